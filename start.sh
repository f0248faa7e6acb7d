#!/usr/bin/env bash
# Starts the BSL stand-in, then the app under Robolectric as its host (AppHost), and runs the steps
# given as the first argument, "|" between steps; further arguments go to Maven (see README).
cd "$(dirname "$0")"
exec mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false "-Dsteps=${1:-}" "${@:2}"
