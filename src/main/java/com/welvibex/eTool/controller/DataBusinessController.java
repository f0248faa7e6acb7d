package com.welvibex.eTool.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.BusinessAdapter;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.util.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller centralisant tout ce qui pourra être fait sur le métier.
 *
 */
public class DataBusinessController {

    /**
     * TAG de log.
     */
    public final String LOG_TAG = getClass().getSimpleName();

    /**
     * Adapter de gestion de métiers.
     */
    private BusinessAdapter businessAdapter = new BusinessAdapter();

    /**
     * Liste des DBListeners en attente de modifications de la DB;
     */
    // A notification from a worker thread iterates a snapshot while listeners come and go.
    private List<DataBaseModificationListener> listeners = new CopyOnWriteArrayList<DataBaseModificationListener>();


    /***************************************************************************
     * LISTENER*
     **************************************************************************/

    /**
     * Permet d'enregistrer le DBListener.
     *
     * @param dbListener L'enregistreur.
     */
    public void registerListener(DataBaseModificationListener dbListener) {

        Logger.d(LOG_TAG, "registerListener() entry");

        // The equality check keeps each listener at most once, so it is notified once per change.
        if (!listeners.contains(dbListener)) {

            listeners.add(dbListener);
        }
    }

    /**
     * Permet de désenregistrer le DBListener (si présent)
     *
     * @param dbListener Le désenregistreur.
     */
    @SuppressWarnings("unused")
    public void unregisterListener(DataBaseModificationListener dbListener) {

        Logger.d(LOG_TAG, "unregisterListener() entry");
        // Removing an absent listener is a no-op; with the registration check there is never more
        // than one entry to remove.
        if (listeners.contains(dbListener)) {

            listeners.remove(dbListener);
        }
    }

    /**
     * Permet d'appeler le DBListener s'il y en a un
     */
    public void callListener() {

        Logger.d(LOG_TAG, "callListener() entry");
        // With no listener, the database is not read at all. Otherwise the businesses are loaded
        // once on the calling thread and the same map goes to every listener, so this must not run
        // on the main thread.
        if (listeners.size() > 0) {
            final Map<String, BusinessModel> businessModels = getAllBusiness();
            for (final DataBaseModificationListener listener : listeners) {
                listener.onBusinessModification(businessModels);
            }
        }
    }


    //-----------------------------------------------------
    //REQUEST METHODS
    //-----------------------------------------------------

    /**
     * Retourne la liste des métiers.
     * WARNING, cette méthode ne doit pas être exécutée depuis un main thread.
     *
     * @return la liste des métiers.
     */
    public Map<String, BusinessModel> getAllBusiness() {
        // Synchronous database read; from the main thread use getAllBusinessInBackground instead.
        Logger.d(LOG_TAG, "getAllBusiness()");
        return businessAdapter.getAllBusiness();
    }

    /**
     * Retourne la liste des métiers.
     *
     * @param idRequest Id de la méthode appelante.
     * @param listener  Implémentation de {@link com.welvibex.eTool.controller.DataControllerCallback}.
     */
    public void getAllBusinessInBackground(String idRequest, DataControllerCallback listener) {

        Logger.d(LOG_TAG, "getAllBusinessInBackground()");
        // Each call starts a new task. The result reaches the listener tagged with idRequest.
        new AsyncTaskGetAllBusiness(idRequest, listener).execute();
    }


    //-----------------------------------------------------
    //MODIFICATION METHODS
    //-----------------------------------------------------

    /**
     * Met à jour la liste des métiers.
     *
     * @param listBusinessModels Liste des métiers.
     * @param action             type d'action sur la Database
     */
    public void addOrUpdateBusiness(List<BusinessModel> listBusinessModels, DataBaseHelper.ACTION_DATABASE action) {

        Logger.d(LOG_TAG, "addOrUpdateBusiness()");
        // No listener is notified here; callListener is the method that reports business changes.
        businessAdapter.addOrUpdateBusiness(listBusinessModels, action);
    }

    /**
     * Supprime une liste de métier.
     *
     * @param listBusinessId Liste des ids de métiers à supprimer.
     */
    public void deleteBusiness(List<String> listBusinessId) {

        Logger.d(LOG_TAG, "deleteBusiness()");
        // Deletion notifies no listener either.
        businessAdapter.deleteBusiness(listBusinessId);
    }

    /**
     * Ajoute une liste d'identifiants de fonctions à un métier.
     *
     * @param idBusiness Identifiant du métier concerné.
     * @param listFunctionId Liste des id de fonctions à associer au métier.
     */
    public void addFunctionAndBusinessRelation(String idBusiness, List<String> listFunctionId) {

        Logger.d(LOG_TAG, "addFunctionAndBusinessRelation() " + idBusiness);
        businessAdapter.addFunctionAndBusinessRelation(idBusiness, listFunctionId);
    }

    /**
     * Supprime les relations entre un métier et une liste de fonctions.
     *
     * @param idBusiness Identifiant du métier concerné.
     * @param listFunctionId   Liste des id de fonctions à desassocier du métier.
     */
    public void deleteFunctionAndBusinessRelation(String idBusiness, List<String> listFunctionId) {

        Logger.d(LOG_TAG, "addFunctionAndBusinessRelation() " + idBusiness);
        businessAdapter.deleteFunctionAndBusinessRelations(idBusiness, listFunctionId);
    }


    //-----------------------------------------------------
    //ASYNCTASK
    //-----------------------------------------------------

    /**
     * Permet de récupérer la liste des métiers dans un AsyncTask et de la renvoyer
     * via {@link com.welvibex.eTool.controller.DataControllerCallback}
     */
    private class AsyncTaskGetAllBusiness extends AsyncTask<Void, Boolean, Map<String, BusinessModel>> {

        /**
         * TAG de log.
         */
        private final String LOG_TAG = getClass().getSimpleName();

        /**
         * Id de requête.
         */
        private final String idRequest;

        /**
         * Listener.
         */
        private final DataControllerCallback listener;

        /**
         * Constructeur.
         *
         * @param idRequest Id de requête.
         * @param listener  Listener.
         */
        public AsyncTaskGetAllBusiness(String idRequest, DataControllerCallback listener) {
            this.idRequest = idRequest;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Map<String, BusinessModel> result) {

            // onPostExecute runs on the main thread. With a null listener the result is only
            // logged and dropped.
            Logger.d(LOG_TAG, "onPostExecute()");
            if (listener == null) {
                Logger.w(LOG_TAG, "onPostExecute() - No listener Found");
            } else {
                listener.onDataReceived(idRequest, result);
            }
        }

        @Override
        protected void onPreExecute() {
            Log.d(LOG_TAG, "onPreExecute()");
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            Log.d(LOG_TAG, "onProgressUpdate()");
        }

        @Override
        protected Map<String, BusinessModel> doInBackground(Void... params) {
            Log.d(LOG_TAG, "doInBackground()");
            // Runs on a worker thread, which is what getAllBusiness requires.
            return getAllBusiness();
        }
    }
}
