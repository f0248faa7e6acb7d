/*
 * Creates process-wide singletons when the application starts (its context, an initialized
 * database manager and a document downloader), exposes them through static getters, then starts a
 * background update check. The getters return null until onCreate has run.
 */
package com.welvibex.eTool;

import android.app.Application;
import android.content.Context;

import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.webservices.DocumentDownloader;
import com.welvibex.eTool.webservices.UpdatedManager;

public class EToolApplication extends Application {

    private static Context context;

    private static DataBaseManager dataBaseManager;

    private static DocumentDownloader documentDownloader;

    private final String LOG_TAG = getClass().getSimpleName();

    @Override
    public void onCreate() {

        Logger.i(LOG_TAG, "Creation EToolApplication");

        context = getApplicationContext();

        dataBaseManager = new DataBaseManager(this);
        // initDB runs on the main thread, before the update thread is started.
        dataBaseManager.initDB();

        documentDownloader = new DocumentDownloader();

        // Check for updates as soon as the application starts
        startUpdate();
    }

    private void startUpdate() {
        // The thread is neither stored nor joined, so onCreate returns without waiting for the
        // check.
        final Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final UpdatedManager manager = new UpdatedManager();
                manager.getUpdateWithBSL();
            }
        });
        Logger.d(LOG_TAG, "Launch update thread");
        updateThread.start();
    }

    public static Context getContext() {
        return context;
    }

    public static DataBaseManager getDBManager() {
        return dataBaseManager;
    }

    public static DocumentDownloader getDocumentDownloader() {
        return documentDownloader;
    }
}
