package com.welvibex.eTool.database;

import android.content.Context;

import com.welvibex.eTool.controller.DataBusinessController;
import com.welvibex.eTool.controller.DataDocumentController;
import com.welvibex.eTool.controller.DataFamilyController;
import com.welvibex.eTool.controller.DataFunctionController;
import com.welvibex.eTool.controller.DataProductController;
import com.welvibex.eTool.controller.DataRangeController;
import com.welvibex.eTool.util.Logger;

/**
 * Holds one controller per data area and tracks database readiness from DataBaseHelper state
 * events.
 */
public class DataBaseManager implements DataBaseStateListener {

    private final String TAG = getClass().getSimpleName();

    private Context context;

    /**
     * Stays false until the helper's background copy or check has finished, and goes back to false
     * on close.
     */
    private boolean isReady = false;

    private DataDocumentController       dataDocumentController;
    private DataFamilyController         dataFamilyController;
    private DataFunctionController       dataFunctionController;
    private DataRangeController          dataRangeController;
    private DataBusinessController       dataBusinessController;
    private DataProductController        dataProductController;

    /**
     * The controllers are created right away, before the database is ready.
     */
    public DataBaseManager(Context context) {
        this.context = context;
        this.dataDocumentController = new DataDocumentController();
        this.dataFamilyController = new DataFamilyController();
        this.dataFunctionController = new DataFunctionController();
        this.dataRangeController = new DataRangeController();
        this.dataBusinessController = new DataBusinessController();
        this.dataProductController = new DataProductController();
    }

    /**
     * It initializes the database if not present for the first time launch of application
     */
    public void initDB() {
        // Clears the forced re-copy, so an existing database file is kept.
        DataBaseHelper.setForceClean(false);
        // Registers before initIfNeeded, so the ready event posted after the background task
        // reaches this manager.
        DataBaseHelper.addStateListener(this);
        DataBaseHelper.initIfNeeded();
    }

    /**
     * Method used to get the {@link DataDocumentController}
     *
     * @return The {@link DataDocumentController}
     */
    public DataDocumentController getDataDocumentController() {
        return dataDocumentController;
    }

    public DataFamilyController getDataFamilyController() {
        return dataFamilyController;
    }

    /**
     * get DataFunctionController that allow to access position to read or write on function table.
     *
     * @return DataFunctionController
     */
    public DataFunctionController getDataFunctionController() {
        return dataFunctionController;
    }

    /**
     * get DataRangeController that allow to access position to read or write on range table.
     *
     * @return DataRangeController
     */
    public DataRangeController getDataRangeController() {
        return dataRangeController;
    }

    public DataBusinessController getDataBusinessController() {
        return dataBusinessController;
    }

    public DataProductController getDataProductController() {
        return dataProductController;
    }

    /**
     * this method is called by {@link DataBaseHelper} when database is created in a asynchronous task and ready to be used.
     * It is only designed to change the database status and normal user should NOT call it.
     * User should call {@link DataBaseManager#isReady} in order to know if database is ready.
     */
    @Override
    public boolean onDataBaseReady() {
        Logger.v(TAG, "set database to ready");
        isReady = true;
        // Returning false keeps this manager registered, so it also hears ready events after the
        // helper is rebuilt.
        return false; // always listen to database event.
    }

    /**
     * this method is called by {@link DataBaseHelper} when database is close.
     * It is only designed to change the database status and normal user should NOT call it.
     * User should call {@link DataBaseManager#isReady} in order to know if database is ready.
     */
    @Override
    public void onDataBaseClose() {
        Logger.v(TAG, "set database to not ready");
        isReady = false;
    }

    /**
     * this method can be call in order to know if database is ready.
     *
     * @return true if database is ready.
     */
    public boolean isReady() {
        // Logs on every call.
        Logger.v(TAG, "isReady =" + (isReady ? "TRUE" : "FALSE"));
        return isReady;
    }
}
