/*
 * Result and error callbacks, each keyed by the request id given with the call.
 */
package com.welvibex.eTool.controller;

public interface DataControllerCallback {

    public void onDataReceived(String idCallback, Object data, Object... objects);

    public void onErrorReceived(String idCallback, String errorMsg);
}
