package com.welvibex.eTool.controller;

import android.os.AsyncTask;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.DocumentAdapter;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller de gestion des données des documents.
 */
public class DataDocumentController {

    /**
     * TAG de log.
     */
    public final String LOG_TAG = getClass().getSimpleName();

    /**
     * Adapter de gestion de la base de données.
     */
    private DocumentAdapter dBAdapter;

    /**
     * Listeners en attente de modification de la base de données.
     */
    private List<DataBaseModificationListener> listeners;


    /**
     * Constructeur.
     */
    public DataDocumentController() {

        Logger.d(LOG_TAG, "DataDocumentController constructor entry()");
        this.dBAdapter = new DocumentAdapter();
        // A notification from a worker thread iterates a snapshot while listeners come and go.
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Enregistre un listener.
     *
     * @param listener Listener à enregistrer.
     */
    public void registerListener(final DataBaseModificationListener listener) {

        Logger.d(LOG_TAG, "registerListener() entry");

        // The equality check keeps each listener at most once, so it is notified once per change.
        if (!listeners.contains(listener)) {

            listeners.add(listener);
        }
    }

    /**
     * Désenregistre un listener.
     *
     * @param listener Listener à désenregistrer.
     */
    public void unregisterListener(final DataBaseModificationListener listener) {

        Logger.d(LOG_TAG, "unregisterListener() entry");

        // Removing an absent listener is a no-op; with the registration check there is never more
        // than one entry to remove.
        if (listeners.contains(listener)) {

            listeners.remove(listener);
        }
    }

    /**
     * Récupère les documents appartenant à une gamme.
     * WARNING, cette méthode ne doit pas être exécutée depuis un main thread.
     *
     * @param idRange l'id de la gamme.
     * @return La liste des documents associés à cette gamme.
     */
    public List<DocumentModel> getDocumentByRange(final String idRange) {

        Logger.d(LOG_TAG, "getDocumentByRange() entry  - idRange : " + idRange);
        // Synchronous database read; from the main thread use getDocumentByRangeInBackground.
        return dBAdapter.getListDocumentForOneRange(idRange);
    }

    /**
     * Récupère les documents associés à une gamme, asynchrone.
     *
     * @param idRequest Id de la méthode appelante.
     * @param listener  implémentation de {@link com.welvibex.eTool.controller.DataControllerCallback}.
     * @param idRange   l'id de la gamme.
     */
    public void getDocumentByRangeInBackground(final String idRequest, final DataControllerCallback listener, final String idRange) {

        Logger.d(LOG_TAG, "getDocumentByRangeInBackground() entry  - idRange : " + idRange);
        // idRange is handed back as the extra argument of onDataReceived, so the caller knows
        // which range the documents belong to.
        new AsyncTaskGetDocumentByRange(idRequest, idRange, listener).execute();
    }

    /**
     * Met à jour les données de téléchargement d'un document.
     *
     * @param document Document dont on veut mettre les données à jour.
     */
    public void updateDownloadDocumentData(DocumentModel document) {
        // Listeners are told only when at least one row changed. A result of zero or less notifies
        // nobody.
        int res = dBAdapter.updateDocumentForDownload(document);
        if (res > 0) {
            // Listeners run on the caller's thread. Through updateDownloadDocumentDataInBackground
            // that is a worker thread, so any UI work in a listener must be posted to the main
            // thread.
            for (final DataBaseModificationListener listener : listeners) {
                listener.onDocumentModification(document);
            }
        }
    }

    /**
     * Met à jour les données de téléchargement d'un document de manière asynchrone.
     *
     * @param documentModel Document dont on veut mettre les données à jour.
     */
    public void updateDownloadDocumentDataInBackground(final DocumentModel documentModel) {

        Logger.d(LOG_TAG, "updateDownloadDocumentDataInBackground() entry");
        // The document is the task's first parameter. The update and its notifications run on a
        // worker thread, and the caller gets no completion callback.
        new AsyncTaskUpdateDownloadDocumentData().execute(documentModel);
    }

    /**
     * Récupère la liste des documents téléchargeant ou téléchargés.
     * La méthode est synchrone.
     *
     * @return La liste des documents correspondants.
     */
    public List<DocumentModel> getDownloadedOrDownloadingDocuments() {
        Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocuments() entry");
        return dBAdapter.getDownloadingOrDownloadedDocuments();
    }

    /**
     * Récupère la liste des documents téléchargeant ou téléchargés
     *
     * @param idRequest Id de la méthode appelante.
     * @param listener  implémentation de {@link com.welvibex.eTool.controller.DataControllerCallback}.
     */
    public void getDownloadedOrDownloadingDocumentsInBackground(final String idRequest, final DataControllerCallback listener) {

        Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() entry");
        // The list reaches the listener on the main thread, tagged with idRequest.
        new AsyncTaskGetDownloadedOrDownloadingDocuments(idRequest, listener).execute();

    }


    /**
     * Met à jour l'etat favoris d'un document.
     *
     * @param document Document dont on veut mettre les données à jour.
     */
    public void updateFavoriteDocument(DocumentModel document) {

        // Same rule as for download data: only a changed row triggers listeners, and they run on
        // the calling thread, a worker thread through updateFavoriteDocumentInBackground.
        int res = dBAdapter.updateStateFavorite(document);
        if (res > 0) {
            for (final DataBaseModificationListener listener : listeners) {
                listener.onDocumentModification(document);
            }
        }
    }

    /**
     * Met à jour l'état favoris d'un document de manière asynchrone.
     *
     * @param documentModel Document dont on veut mettre les données à jour.
     */
    public void updateFavoriteDocumentInBackground(final DocumentModel documentModel) {

        Logger.d(LOG_TAG, "updateFavoriteDocumentInBackground() entry");
        // Like the download update, the caller gets no completion callback; changes are seen only
        // through registered listeners.
        new AsyncTaskUpdateFavoriteDocument().execute(documentModel);
    }

    /**
     * Récupère l'ensemble des documents de manière asynchrone.
     *
     * @param idCallback Id de la méthode appelante.
     * @param listener   implémentation de {@link com.welvibex.eTool.controller.DataControllerCallback}.
     */
    public void getAllDocuments(final String idCallback, DataControllerCallback listener) {

        // Asynchronous: the full list is read on a worker thread and arrives through
        // onDataReceived on the main thread, tagged with idCallback.
        new GetAllDocumentsTask(idCallback, listener).execute();

    }

    /**
     * Récupère la liste de document.
     * La méthode est synchrone.
     *
     * @return la liste de tous les documents.
     */
    private List<DocumentModel> getListOfAllDocuments() {
        Logger.d(LOG_TAG, "getListOfAllDocuments");
        return dBAdapter.getListOfAllDocuments();
    }

    /**
     * Same pattern for favorites: read on a worker thread, then delivered with idCallback on the
     * main thread.
     */
    public void getFavorites(final String idCallback, DataControllerCallback listener) {
        new GetFavoritesTask(idCallback, listener).execute();
    }

    /**
     * Récupère la liste des documents favoris.
     * Cette méthode est synchrone
     *
     * @return la liste des documents favoris.
     */
    private List<DocumentModel> getListOfFavoriteDocument() {
        Logger.d(LOG_TAG, "getListOfFavoriteDocument() entry");
        return dBAdapter.getListOfFavoritesDocuments();
    }

    /**
     * Mets à jour un document
     *
     * @param listDocument listDocument document utilisée pour la mise à jour
     * @param action       type d'action sur la Database
     */
    public void addOrUpdateDocument(final List<DocumentModel> listDocument, DataBaseHelper.ACTION_DATABASE action) {
        Logger.d(LOG_TAG, "addOrUpdateDocument()");
        // Inserts and updates made here notify no listener.
        dBAdapter.updateOrAddListOfDocument(listDocument, action);
    }

    /**
     * Supprime une liste de documents.
     *
     * @param listDocument La liste des documents à supprimer.
     */
    public void deleteDocuments(List<DocumentModel> listDocument) {

        Logger.d(LOG_TAG, "deleteDocuments()");
        // Deletions notify no listener either.
        dBAdapter.deleteDocuments(listDocument);
    }

    /**
     * ---------------------------------------------------------------------
     * AsyncTasks
     * ---------------------------------------------------------------------
     */

    private class AsyncTaskUpdateFavoriteDocument extends AsyncTask<DocumentModel, Void, Void> {

        @Override
        protected Void doInBackground(DocumentModel... params) {
            // Only params[0] is used; any further documents passed to execute are ignored.
            updateFavoriteDocument(params[0]);
            return null;
        }
    }

    private class AsyncTaskUpdateDownloadDocumentData extends AsyncTask<DocumentModel, Void, Void> {

        @Override
        protected Void doInBackground(DocumentModel... params) {
            updateDownloadDocumentData(params[0]);
            return null;
        }
    }

    private class AsyncTaskGetDocumentByRange extends AsyncTask<String, Boolean, List<DocumentModel>> {

        private final String idRequest;
        private final DataControllerCallback listener;
        private final String idRange;

        public AsyncTaskGetDocumentByRange(String idRequest, String idRange, DataControllerCallback listener) {

            this.idRequest = idRequest;
            this.listener = listener;
            this.idRange = idRange;
        }

        @Override
        protected void onPostExecute(List<DocumentModel> result) {

            Logger.d(LOG_TAG, "getDocumentByRangeInBackground() - onPostExecute");
            // With a null listener the result is logged and discarded.
            if (listener == null) {

                Logger.w(LOG_TAG, "getDocumentByRangeInBackground() - NO lISTENER FOUND");
            } else {

                listener.onDataReceived(idRequest, result, idRange);
            }
        }

        @Override
        protected void onPreExecute() {

            Logger.d(LOG_TAG, "getDocumentByRangeInBackground() - onPreExecute");
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            Logger.d(LOG_TAG, "getDocumentByRangeInBackground() - onProgressUpdate");
        }

        @Override
        protected List<DocumentModel> doInBackground(String... params) {

            Logger.d(LOG_TAG, "getDocumentByRangeInBackground() - do in Background()");
            // Uses the idRange given to the constructor; execute() is called with no arguments, so
            // params is empty.
            final List<DocumentModel> res = getDocumentByRange(idRange);
            Logger.d(LOG_TAG, "getDocumentByRangeInBackground() - size : " + res.size());
            return res;
        }
    }

    private class AsyncTaskGetDownloadedOrDownloadingDocuments extends AsyncTask<String, Boolean, List<DocumentModel>> {

        private final String idRequest;
        private final DataControllerCallback listener;

        public AsyncTaskGetDownloadedOrDownloadingDocuments(String idRequest, DataControllerCallback listener) {

            this.idRequest = idRequest;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(List<DocumentModel> result) {

            Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() - onPostExecute");
            if (listener == null) {

                Logger.w(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() - NO lISTENER FOUND");
            } else {

                listener.onDataReceived(idRequest, result);
            }
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() - onProgressUpdate");
        }

        @Override
        protected List<DocumentModel> doInBackground(String... params) {

            Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() - do in Background()");
            // Synchronous read, done here on the worker thread.
            final List<DocumentModel> res = getDownloadedOrDownloadingDocuments();
            Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() - size : " + res.size());
            return res;
        }
    }

    private class GetFavoritesTask extends AsyncTask<Void, Void, List<DocumentModel>> {
        private String idCallback;
        private DataControllerCallback listener;

        GetFavoritesTask(String idCallback, DataControllerCallback listener) {
            this.idCallback = idCallback;
            this.listener = listener;
        }

        @Override
        protected List<DocumentModel> doInBackground(Void... params) {

            // Runs on a worker thread, as getListOfFavoriteDocument is synchronous.
            return getListOfFavoriteDocument();
        }

        @Override
        protected void onPostExecute(final List<DocumentModel> result) {
            Logger.d(LOG_TAG, "GetFavoritesTask() - onPostExecute");
            if (listener == null) {
                Logger.w(LOG_TAG, "GetFavoritesTask() - NO lISTENER FOUND");
            } else {
                listener.onDataReceived(idCallback, result);
            }

        }
    }

    private class GetAllDocumentsTask extends AsyncTask<Void, Void, List<DocumentModel>> {
        private String idCallback;
        private DataControllerCallback listener;

        GetAllDocumentsTask(String idCallback, DataControllerCallback listener) {
            this.idCallback = idCallback;
            this.listener = listener;
        }

        @Override
        protected List<DocumentModel> doInBackground(Void... params) {

            // Runs on a worker thread, as getListOfAllDocuments is synchronous.
            return getListOfAllDocuments();
        }

        @Override
        protected void onPostExecute(final List<DocumentModel> result) {
            Logger.d(LOG_TAG, "GetAllDocumentsTask() - onPostExecute");
            if (listener == null) {
                Logger.w(LOG_TAG, "GetAllDocumentsTask() - NO lISTENER FOUND");
            } else {
                listener.onDataReceived(idCallback, result);
            }

        }
    }
}
