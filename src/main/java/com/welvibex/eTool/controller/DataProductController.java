/*
 * Gives access to stored products through a ProductAdapter. It offers a bulk insert, a synchronous
 * fetch of all products, and a background fetch. The background fetch hands its result to a
 * DataControllerCallback on the main thread together with the caller's request id.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;

import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.ProductAdapter;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DataProductController {
	
	private ProductAdapter dBAdapter;
	private List<DataBaseModificationListener> listeners;

	public final String LOG_TAG = getClass().getSimpleName();
	
	
	
	public DataProductController() {
		Logger.d(LOG_TAG, "DataProductController constructor entry()");
		
		dBAdapter = new ProductAdapter();
		listeners = new ArrayList<DataBaseModificationListener>();
	}


	public void registerListener(DataBaseModificationListener listener) {
		Logger.d(LOG_TAG, "registerListener() entry");
		
		// The equals-based check keeps each listener at most once.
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

	
	public void addAllProducts(List<ProductModel> productList ){
		Logger.d(LOG_TAG, "addAllProducts() entry");
		// Runs on the calling thread and notifies no listener.
		dBAdapter.addAllProducts(productList);
	}
	
	public List<ProductModel> getAllProducts(){
		return dBAdapter.getAllProducts();
	}
	
	public void getAllProductsInBackground(String idRequest, DataControllerCallback listener) {
		Logger.d(LOG_TAG, "getAllBusinessInBackground()");

		// Returns at once; the list arrives later, in the task's onPostExecute.
		new AsyncTaskGetAllProducts(idRequest,listener).execute();
	}
	
	
	// ------------------------------------------------------------------------------
	//
	// AsyncTask Classes
	//
	// ------------------------------------------------------------------------------
	
	private class AsyncTaskGetAllProducts extends AsyncTask<Void, Void, List<ProductModel>> {
		/**
		 * Shadows the outer tag, so this task logs under its own simple name.
		 */
		public final String LOG_TAG = getClass().getSimpleName();

		private final DataControllerCallback listener;
		private final String idRequest;
		
		public AsyncTaskGetAllProducts(String idRequest, DataControllerCallback listener) {
			this.idRequest = idRequest;
			this.listener = listener;
		}

		@Override
		protected void onPostExecute(List<ProductModel> result) {
			Logger.d(LOG_TAG, "onPostExecute()");
			
			// Without a callback, the fetched list is only logged as having no listener and is
			// then discarded.
			if (listener == null) {
				Logger.w(LOG_TAG, "onPostExecute() - No listener Found");
			} else {
				// Two-argument form: no extra key accompanies the list, unlike the family and
				// range lookups.
				listener.onDataReceived(idRequest, result);
			}
		}

		@Override
		protected List<ProductModel> doInBackground(Void... params) {
			Logger.d(LOG_TAG, "doInBackground()");
			// Worker-thread call into the same synchronous fetch that getAllProducts exposes.
			return DataProductController.this.getAllProducts();
		}
		
	}
	
	
	

}
