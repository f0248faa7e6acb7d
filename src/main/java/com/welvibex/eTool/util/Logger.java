package com.welvibex.eTool.util;

import android.util.Log;

/**
 * This class is used for logging. It wraps the android.util.Log class. This lets us replace the default log
 * mechanism.
 * 
 */
public class Logger {
    /** Whether to enable the log */
    public static final boolean enableLog = false;

    /** The level of the log to display */
    private static final int logLevel = Log.VERBOSE;

    /** List of class names for which the logs should be activated */
    private static String[] m_ClassOnDebug = { "Exemple" };

    /**
     * Sends a debug message.
     * 
     * @param tag
     *            The tag of the message
     * @param msg
     *            The message to send
     */
    public static void d(String tag, String msg) {
        // Every level below goes through the same tag filter. Neither enableLog nor logLevel is
        // consulted here, so the filter alone decides whether anything is logged.
        if (checkClass(tag))
            Log.d(tag, msg);
    }

    /**
     * Sends an info message.
     * 
     * @param tag
     *            The tag of the message
     * @param msg
     *            The message to send
     */
    public static void i(String tag, String msg) {
        if (checkClass(tag))
            Log.i(tag, msg);
    }

    /**
     * Sends an error message.
     * 
     * @param tag
     *            The tag of the message
     * @param msg
     *            The message to send
     * @param e
     *            The exception to include in the error message
     */
    public static void e(String tag, String msg, Exception e) {
        if (checkClass(tag))
            Log.e(tag, msg, e);
    }

    /**
     * Sends a verbose message.
     * 
     * @param tag
     *            The tag of the message
     * @param msg
     *            The message to send
     */
    public static void v(String tag, String msg) {
        if (checkClass(tag))
            Log.v(tag, msg);
    }

    /**
     * Sends a warning message.
     * 
     * @param tag
     *            The tag of the message
     * @param msg
     *            The message to send
     */
    public static void w(String tag, String msg) {
        if (checkClass(tag))
            Log.w(tag, msg);
    }

    /**
     * Check if the parameter corresponds to one of the registered classes for debugging
     * 
     * @param TAG
     *            The name of the class
     */
    private static boolean checkClass(String TAG) {
        boolean res = false;

        // Only tags exactly equal to an entry in m_ClassOnDebug are logged, and the match is
        // case-sensitive. A null tag or an empty array never logs.
        if (TAG != null && m_ClassOnDebug.length > 0) {
            for (String nameClass : m_ClassOnDebug) {
                if (TAG.equals(nameClass)) {
                    res = true;
                    // The first match is enough, so a duplicate entry in the array changes
                    // nothing.
                    break;
                } // if
            } // for
        }
        return res;
    }
}
