/*
 * Handles all range access through a RangeAdapter: per-family, favorite and full range lists,
 * single lookups, bulk add, update and delete, and range-document relations. Reads either return
 * directly or run in a one-shot AsyncTask whose onPostExecute hands the list to a
 * DataControllerCallback on the main thread. Favorite toggles are the only write that notifies
 * listeners. updateFavoriteRange saves the flag and, when the adapter reports a positive result,
 * calls onRangeModification on each registered listener. Its background variant does this on a
 * worker thread.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;

import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.RangeAdapter;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataRangeController {

	private RangeAdapter dBAdapter;
	private List<DataBaseModificationListener> listeners;

	public final String LOG_TAG = getClass().getSimpleName();
	
	public DataRangeController() {
		Logger.d(LOG_TAG, "DataRangeController constructor entry()");
		
		dBAdapter = new RangeAdapter();
		// A notification from a worker thread iterates a snapshot while listeners come and go.
		listeners = new CopyOnWriteArrayList<DataBaseModificationListener>();
	}


	public void registerListener(DataBaseModificationListener listener) {
		Logger.d(LOG_TAG, "registerListener() entry");
		
		// Duplicates are rejected by equals, so each listener is called once per change.
		if (! listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void unregisterListener(DataBaseModificationListener listener) {
		Logger.d(LOG_TAG, "unregisterListener() entry");
		
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	
	public List<RangeModel> getRangeByFamily(String idFamily) {
		Logger.d(LOG_TAG, "getRangeByFamily() entry  - idFamily : " + idFamily);
		
		return dBAdapter.getListRangeForOneFamily(idFamily);
	}

	public void getRangeByFamilyInBackground(String idRequest, String idFamily, DataControllerCallback listener) {
		Logger.d(LOG_TAG, "getRangeByFamilyInBackground() entry - idRequest : " + idRequest);

		// The argument order here is request, family, callback, which matches the task
		// constructor.
		new AsyncTaskGetRangeByFamily(idRequest, idFamily, listener).execute();
	}
	
	/**
	 * Despite its name, this returns nothing. The full list arrives through the callback together
	 * with the request id.
	 */
	public void getAllRanges(String idRequest, DataControllerCallback listener){
		new GetAllRangesTask(idRequest,listener).execute();
		
	}
	
	public void addRangeAndDocumentsRelation(String rangeId, List<String> documentsId) {
		Logger.d(LOG_TAG, "addRangeAndDocumentsRelation(): " + rangeId);
		dBAdapter.addRangeAndDocumentsRelation(rangeId, documentsId);
	}

	public void deleteRangeAndDocumentsRelation(String rangeId, List<String> documentsId) {
		Logger.d(LOG_TAG, "deleteRangeAndDocumentsRelation() " + rangeId);
		dBAdapter.deleteRangeAndDocuments(rangeId, documentsId);
	}
	
	
	
	/**
	 * 
	 * This is the function to call to get the Favorites Rangess
	 * @param idCallback 
	 * @param listener 
	 */
	public void getFavoritesRanges(String idCallback, DataControllerCallback listener){
		// The callback id is echoed back unchanged so the caller can match the reply.
		new GetFavoritesRangesTask(idCallback,listener).execute();
	}
	
	/**
	 * 
	 *
	* This is the private method that do the reading
	* @return List of all favorites RangeModel
	 */
	private List<RangeModel> getListOfFavoritesRanges() {
		Logger.d(LOG_TAG, "getListOfFavoritesRanges()");
		// Called only from GetFavoritesRangesTask, so it runs on the worker thread.
		return dBAdapter.getListOfFavoritesRanges();
	}
	
	
	
	/**
	 * 
	 *
	* This is the method to call to update one Range in the db and warn the listeners
	* @param range
	 */
	public void updateFavoriteRange(RangeModel range) {
		// The adapter's int result controls notification. A value of 1 notifies every listener
		// with the same RangeModel instance, while 0 or less notifies none.
		int res = dBAdapter.updateStateFavorite(range);
		if (res > 0) {
			// Call registered listeners
			for (DataBaseModificationListener listener : listeners) {
				listener.onRangeModification(range);
			}
		}
	}
	
	
	/**
	 * 
	 *
	* This is the public method to call to update the DB and warn the listeners (in background),
	 *
	* @param document to update
	 */
	public void updateFavoriteRangeInBackground(RangeModel document){
		Logger.d(LOG_TAG, "updateFavoriteRangeInBackground() entry");
		// The range is passed as the execute argument. No callback is reported, so listeners are
		// the only sign that the write took effect.
		new AsyncTaskUpdateFavoriteRange().execute(document);
	}
	
	
	/**
	 * Single lookup by id on the calling thread; what comes back for an unknown id depends on the
	 * adapter.
	 */
	public RangeModel getRange(String rangeId){
		return dBAdapter.getRange(rangeId);
	}
	
	
	public void updateManyRange(ArrayList<RangeModel> rangeList){
		// An empty list skips the adapter; a null list throws NullPointerException here.
		if (rangeList.size()!=0){
			dBAdapter.updateManyRange(rangeList);
		}
	}
	
	public void deleteManyRange(ArrayList<RangeModel> rangeList){
		// Same empty-list guard as updateManyRange.
		if (rangeList.size()!=0){
			dBAdapter.deleteManyRange(rangeList);
		}
	}
	
	public void addManyRange(ArrayList<RangeModel> rangeList){
		// Same empty-list guard as updateManyRange.
		if (rangeList.size()!=0){
			dBAdapter.addManyRange(rangeList);
		}
	}
	
	// ------------------------------------------------------------------------------
	//
	// AsyncTask Classes
	//
	// ------------------------------------------------------------------------------
	
private class AsyncTaskUpdateFavoriteRange extends AsyncTask<RangeModel, Void, Void> {

		@Override
		protected Void doInBackground(RangeModel... params) {
			// Only the first argument is used. The outer method both writes and notifies, on this
			// worker thread.
			updateFavoriteRange(params[0]);
			return null;
		}
		
	}


	private class AsyncTaskGetRangeByFamily extends AsyncTask<Void, Boolean, List<RangeModel>> {
		private final DataControllerCallback listener;
		private final String idRequest;
		private final String idFamily;

		public AsyncTaskGetRangeByFamily(String idRequest, String idFamily, DataControllerCallback listener) {
			this.idRequest = idRequest;
			this.listener = listener;
			this.idFamily = idFamily;
		}
		
		@Override
		protected void onPostExecute(List<RangeModel> result) {
			Logger.d(LOG_TAG, "getListRangeForOneFamily::onPostExecute()");

			// A null callback is logged and the result discarded.
			if (listener == null) {
				Logger.w(LOG_TAG, "getListRangeForOneFamily::onPostExecute() - No listener Found");
			} else {
				// The family id is passed back so replies for different families can be told
				// apart.
				listener.onDataReceived(idRequest, result, idFamily);
			}
		}
		
		@Override
		protected List<RangeModel> doInBackground(Void... params) {
			Logger.d(LOG_TAG, "getListRangeForOneFamily::doInBackground()");
			return DataRangeController.this.getRangeByFamily(idFamily);
		}
		
	}
	
	
	
	private class GetFavoritesRangesTask extends AsyncTask<Void,Void,List<RangeModel>>{

		private String idCallback;
		private DataControllerCallback listener;

		GetFavoritesRangesTask(String idCallback,DataControllerCallback listener){
			this.idCallback=idCallback;
			this.listener=listener;
		}
		
		@Override
		protected List<RangeModel> doInBackground(Void... params) {
			// Runs on the worker thread and delegates to the outer private reader.
			return getListOfFavoritesRanges();

		}

		@Override
		protected void onPostExecute(List<RangeModel> result) {
			Logger.d(LOG_TAG, "GetFavoritesTask() - onPostExecute");

			if (listener == null) {
				Logger.w(LOG_TAG, "GetFavoritesTask() - NO lISTENER FOUND");
			} else {
				// Two-argument form: only the callback id accompanies the list.
				listener.onDataReceived(idCallback, result);
			}
		}
	}
	
	private class GetAllRangesTask extends AsyncTask<Void,Void,List<RangeModel>>{

		private String idCallback;
		private DataControllerCallback listener;

		GetAllRangesTask(String idCallback,DataControllerCallback listener){
			this.idCallback=idCallback;
			this.listener=listener;
		}
		
		@Override
		protected List<RangeModel> doInBackground(Void... params) {
			return getListOfAllRanges();

		}

		@Override
		protected void onPostExecute(List<RangeModel> result) {
			Logger.d(LOG_TAG, "getListOfAllRanges() - onPostExecute");

			if (listener == null) {
				Logger.w(LOG_TAG, "getListOfAllRanges() - NO lISTENER FOUND");
			} else {
				listener.onDataReceived(idCallback, result);
			}
		}
		
		
		/**
		 * Reads the outer class's adapter directly. Unlike the other reads, this one has no public
		 * synchronous counterpart in the controller.
		 */
		private List<RangeModel> getListOfAllRanges() {
			Logger.d(LOG_TAG, "getListOfAllRanges()");
			return dBAdapter.getListOfAllRanges();
		}

	}
	
}
