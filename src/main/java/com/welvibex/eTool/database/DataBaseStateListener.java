package com.welvibex.eTool.database;

/**
 * Listener interface for tracking state change on database like: ready, close, etc...
 */
public interface DataBaseStateListener {

    /**
     * this method is call when database is created and ready to be open. Default action should be to update bound variable of data not ready.
     *
     * @return true if listener must be removed from database.
     */
    public boolean onDataBaseReady();

    /**
     * This method is called when database is close. Default action should be free inner structre.
     */
    public void onDataBaseClose();
}
