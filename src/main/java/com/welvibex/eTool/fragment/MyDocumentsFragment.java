/*
 * Hosts the view that MyDocumentsViewController builds and forwards connectivity changes to it.
 * onCreateView creates the controller, registers it with InternetConnectionReceiver, loads its
 * data and returns its view; onDestroyView unregisters it. The controller exists only after
 * onCreateView, so refreshData must not be called before then, while onConnectionStateChanged
 * checks for null.
 */
package com.welvibex.eTool.fragment;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.controller.MyDocumentsViewController;
import com.welvibex.eTool.util.Logger;

public class MyDocumentsFragment extends Fragment {

	/** Used to log message. */
	private final String LOG_TAG = getClass().getSimpleName();

	private MyDocumentsViewController myDocumentsViewController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(LOG_TAG, "onCreateView() entry");
		myDocumentsViewController = new MyDocumentsViewController(getActivity(),container);
		// Registered before loading, so the controller hears network changes from the start.
		InternetConnectionReceiver.registerConnectivityListener(myDocumentsViewController);
		myDocumentsViewController.setData();
		return myDocumentsViewController.getView();
	}

	/**
	 * The controller is null until onCreateView has run.
	 */
	public void refreshData() {
		myDocumentsViewController.refreshList();
	}

	@Override
	public void onDestroyView() {
		// Unregistered before super, matching the registration in onCreateView.
		InternetConnectionReceiver.unRegisterConnectivityListener(myDocumentsViewController);
		super.onDestroyView();
	}

	public void onConnectionStateChanged(NetworkInfo networkInfo) {
		if (myDocumentsViewController != null) {
			myDocumentsViewController.onConnectionStateChanged(networkInfo);
		}
	}
}
