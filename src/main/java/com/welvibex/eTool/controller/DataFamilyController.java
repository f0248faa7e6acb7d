/*
 * Wraps a FamilyAdapter for family reads and writes, and keeps a set of modification listeners.
 * Reads come straight from getFamilyByFonction, or from a one-shot AsyncTask that runs the same
 * method off the main thread. That task hands the list, tagged with the caller's request id and
 * function id, to a DataControllerCallback on the main thread. Writes and family-range relation
 * changes go straight to the adapter on the calling thread and notify no one. callListener sends
 * onFamilyModification to the registered listeners when it is invoked.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.FamilyAdapter;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataFamilyController {

	private FamilyAdapter familyAdapter;
	private List<DataBaseModificationListener> listeners;

	/**
	 * Field initializers run before the constructor body, so the constructor's first log already
	 * carries this tag. getClass() yields the runtime class name.
	 */
	public final String LOG_TAG = getClass().getSimpleName();
	
	
	
	public DataFamilyController() {
		Logger.d(LOG_TAG, "DataFamilyController constructor entry()");

		familyAdapter = new FamilyAdapter();
		// A notification from a worker thread iterates a snapshot while listeners come and go.
		listeners = new CopyOnWriteArrayList<DataBaseModificationListener>();
	}


	public void registerListener(DataBaseModificationListener listener) {
		Logger.d(LOG_TAG, "registerListener() entry");
		
		// Membership is tested with equals, so registering the same listener twice leaves one
		// entry, and that listener is notified once.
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
	
	/**
	 * The listeners registered when the call starts are notified, even those that unregister from
	 * inside onFamilyModification.
	 */
	public void callListener() {
		Logger.d(LOG_TAG, "callListener() entry");
		
		if(listeners.size() > 0) {
			for (DataBaseModificationListener listener : listeners) {
				listener.onFamilyModification();
			}
		}
	}

	
	public List<FamilyModel> getFamilyByFonction(String idFonction) {
		Logger.d(LOG_TAG, "getFamilyByFonction() entry  - idFonction : " + idFonction);
		
		return familyAdapter.getFamiliesForFonction(idFonction);
	}

	public void getFamilyByFonctionInBackground(String idRequest, DataControllerCallback listener, String idFunction) {
		Logger.d(LOG_TAG, "getFamilyByFonctionInBackground() entry  - idFunction : " + idFunction);
		
		// The task's constructor takes the function id before the callback, the reverse of this
		// method's parameters. Each call builds a new task because an AsyncTask instance can be
		// executed only once.
		new AsyncTaskGetFamiliesForFonction(idRequest, idFunction, listener).execute();
	}

	
	
	/**
	 * Writes pass through on the calling thread and fire no listener. The action is handed to the
	 * adapter unchanged.
	 */
	public void addOrUpdateFamilies(List<FamilyModel> listObject, DataBaseHelper.ACTION_DATABASE action) {
		Logger.d(LOG_TAG, "addOrUpdateFunction()");
		familyAdapter.addOrUpdateFamily(listObject, action);
	}

	public void deleteFamilies(List<String> listObject) {
		Logger.d(LOG_TAG, "deleteFamilies()");
		familyAdapter.deleteFamilies(listObject);
	}
	
	public void addFamilyAndRangesRelation(String familyId, List<String> rangesId) {
		Logger.d(LOG_TAG, "addFamilyAndRangesRelation() " + familyId);

		familyAdapter.addFamilyAndRangesRelation(familyId, rangesId);
	}

	public void deleteFamilyAndRangesRelation(String familyId, List<String> rangesId) {
		Logger.d(LOG_TAG, "deleteFamilyAndRangesRelation() " + familyId);

		familyAdapter.deleteFamilyAndRangesRelation(familyId, rangesId);
	}

	
	
	
	// ------------------------------------------------------------------------------
	//
	// AsyncTask Classes
	//
	// ------------------------------------------------------------------------------

	private class AsyncTaskGetFamiliesForFonction extends AsyncTask<String, Boolean, List<FamilyModel>> {
		private final DataControllerCallback listener;
		private final String idRequest;
		private final String idFunction;

		public AsyncTaskGetFamiliesForFonction(String idRequest, String idFunction, DataControllerCallback listener) {
			this.idRequest = idRequest;
			this.listener = listener;
			this.idFunction = idFunction;
		}
		
		@Override
		protected void onPostExecute(List<FamilyModel> result) {
			Logger.d(LOG_TAG, "getFamilyByFonctionInBackground() - onPostExecute");

			// A null callback only logs a warning: the query has already run, and its result is
			// dropped.
			if (listener == null) {
				Logger.w(LOG_TAG, "getFamilyByFonctionInBackground() - NO lISTENER FOUND");
			} else {
				// Runs on the main thread. The function id is passed along so that one callback
				// can tell replies for different functions apart.
				listener.onDataReceived(idRequest, result, idFunction);
			}
		}
		
		@Override
		protected void onPreExecute() {
			Logger.d(LOG_TAG, "getFamilyByFonctionInBackground() - onPreExecute");
		}
		
		@Override
		protected void onProgressUpdate(Boolean... values) {
			Logger.d(LOG_TAG, "getFamilyByFonctionInBackground() - onProgressUpdate");
		}
		
		@Override
		protected List<FamilyModel> doInBackground(String... params) {
			Logger.d(LOG_TAG, "getFamilyByFonctionInBackground() - do in Background()");
			// The varargs params are empty; the function id comes from the field captured at
			// construction.
			return DataFamilyController.this.getFamilyByFonction(idFunction);
		}
	}


}
