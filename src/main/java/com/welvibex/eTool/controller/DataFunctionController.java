/*
 * Fronts a FunctionAdapter: it looks up the functions of a business as a map, writes lists of
 * functions under a given database action, deletes them by id, and links or unlinks a function
 * with families. getFunctionsForBusinessInBackground runs the same lookup in a new AsyncTask and
 * delivers the result on the main thread. Listener registration keeps a plain ArrayList without
 * duplicates. Every other call runs synchronously on the caller's thread.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;
import android.util.Pair;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.FunctionAdapter;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataFunctionController {

	private FunctionAdapter functionAdapter;
	private List<DataBaseModificationListener> listeners;

	public final String LOG_TAG = getClass().getSimpleName();

	
	
	public DataFunctionController() {
		functionAdapter = new FunctionAdapter();
		// Unlike the family controller's list, this ArrayList has no synchronization; register and
		// unregister change it in place.
		listeners = new ArrayList<DataBaseModificationListener>();
	}

	
	public void registerListener(DataBaseModificationListener listener) {
		Logger.d(LOG_TAG, "registerListener() entry");
		
		// Duplicates are rejected by equals, so a listener appears at most once.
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
	

	public Map<String, FunctionModel> getFunctionsForBusiness(String businessId) {
		Logger.d(LOG_TAG, "getFunctionsForBusiness()");

		return functionAdapter.getFunctionsForBusiness(businessId); 
	}
	
	public void getFunctionsForBusinessInBackground(String idRequest, DataControllerCallback listener, String businessId) {
		Logger.d(LOG_TAG, "getFunctionsForBusinessInBackground()");

		// Each call creates a fresh task. The business id is stored in the task rather than passed
		// as an execute argument.
		new AsyncTaskGetFunctionsForBusiness(idRequest, listener, businessId).execute();
	}
	
	
	public void addOrUpdateFunction(List<FunctionModel> listObject, DataBaseHelper.ACTION_DATABASE action) {
		Logger.d(LOG_TAG, "addOrUpdateFunction()");
		functionAdapter.addOrUpdateFunction(listObject, action);
	}
	
	public void deleteFunctions(List<String> listObject) {
		Logger.d(LOG_TAG, "deleteFunctions()");
		functionAdapter.deleteFunctions(listObject);
	}
	
	/**
	 * Delegates to the adapter's function-to-family relation insert. The method name puts family
	 * first, but the first argument is the function id.
	 */
	public void addFamilyAndFunctionsRelation(String functionId, List<String> familiesId) {
		Logger.d(LOG_TAG, "addFamilyAndFunctionsRelation() " + functionId);

		functionAdapter.addFunctionAndFamilyRelation(functionId, familiesId);
	}

	public void deleteFamilyAndFunctionsRelation(String functionId, List<String> familiesId) {
		Logger.d(LOG_TAG, "deleteFamilyAndFunctionsRelation() " + functionId);

		functionAdapter.deleteFunctionAndFamilyRelation(functionId, familiesId);
	}
	
	
	
	// ------------------------------------------------------------------------------
	//
	// AsyncTask Classes
	//
	// ------------------------------------------------------------------------------

	private class AsyncTaskGetFunctionsForBusiness extends AsyncTask<Void, Boolean, Map<String, FunctionModel>> {
		/**
		 * Shadows the outer tag, so this task's logs carry its own class name.
		 */
		public final String LOG_TAG = getClass().getSimpleName();

		private final DataControllerCallback listener;
		private final String idRequest;
		private final String businessId;

		public AsyncTaskGetFunctionsForBusiness(String idRequest, DataControllerCallback listener, String businessId) {
			this.idRequest = idRequest;
			this.listener = listener;
			this.businessId = businessId;
		}

		@Override
		protected void onPostExecute(Map<String, FunctionModel> result) {
			Logger.d(LOG_TAG, "onPostExecute()");
			
			if (listener == null) {
				Logger.w(LOG_TAG, "onPostExecute() - No listener Found");
			} else {
				// The map is wrapped in a Pair whose first element is the business id, and the id
				// is also passed as the last argument, so the receiver gets it twice. For example,
				// a business id b1 yields Pair(b1, map) plus b1.
				listener.onDataReceived(idRequest, new Pair<String, Map<String, FunctionModel>>(businessId, result), businessId);
			}
		}

		@Override
		protected void onPreExecute() {
			Logger.d(LOG_TAG, "onPreExecute()");
		}
		
		@Override
		protected void onProgressUpdate(Boolean... progress) {
			Logger.d(LOG_TAG, "onProgressUpdate()");
		}

		@Override
		protected Map<String, FunctionModel> doInBackground(Void... params) {
			Logger.d(LOG_TAG, "doInBackground()");
			// Runs on the worker thread and calls the outer synchronous lookup, so both paths
			// share one query.
			return DataFunctionController.this.getFunctionsForBusiness(businessId);

		}
	}

	
}
