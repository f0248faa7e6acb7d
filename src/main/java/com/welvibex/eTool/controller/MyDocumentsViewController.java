package com.welvibex.eTool.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.broadcastReceivers.ConnectivityListener;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.MyDocumentsContentView;
import com.welvibex.eTool.util.DocumentsHelper;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.XitiUtil;
import com.welvibex.eTool.webservices.DocumentDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyDocumentsViewController implements DataControllerCallback, DataBaseModificationListener,
		ConnectivityListener {

	public final String			LOG_TAG						= getClass().getSimpleName();

	/**
	 * Identifies the documents query so the callbacks can match its result or error.
	 */
	private static final String	ID_GET_MY_DOCUMENTS			= "GET_MY_DOCUMENTS";

	private MyDocumentsContentView	myDocumentsLayout;

	private Activity			context;
	private DocumentDownloader	documentDownloader;
	// data
	private String				currentId					= null;
	private DataDocumentController myDocumentsDataController;
	private List<DocumentModel>	myDocumentsList;

	private List<DocumentModel>	pendingDownloadsList;
	private List<DocumentModel>	downloadingList;
	private List<DocumentModel>	downloadedList;

	/** map type - List<DocumentModel> */
	private Map<String, List<DocumentModel>> myDocumentsTypeMap;
	/**
	 * -1 means no filter. Any other value is an index into the type key array shown by the
	 * chooser.
	 */
	private int					whichFilter					= -1;											// no
																												// filter
	/**
	 * The type chosen in the chooser. It is kept by name, because the order of the type keys
	 * changes when a type comes or goes.
	 */
	private String				filterType;

	public MyDocumentsViewController(Activity parentActivity, ViewGroup parentContainer) {
		Logger.d(LOG_TAG, "MyDocumentsViewController entry() constructor");
		this.context = parentActivity;
		this.documentDownloader = EToolApplication.getDocumentDownloader();
		myDocumentsLayout = new MyDocumentsContentView(context);
		myDocumentsDataController = EToolApplication.getDBManager().getDataDocumentController();
		myDocumentsDataController.registerListener(this);

		// Set the listener for type filter
		myDocumentsLayout.setOnClickFilterButtonListerner(onClickFilterButton);

		// Set the listener for download all
		myDocumentsLayout.setOnClickDownloadAllButtonListerner(onClickDownloadAllButton);

		myDocumentsTypeMap = new HashMap<String, List<DocumentModel>>();
	}

	public void setData() {

		Logger.d(LOG_TAG, "setData entry()");

		// Once a list is loaded, the view is rebuilt from it without a query. Otherwise the query
		// runs in the background and the view is built in onDataReceived.
		if (myDocumentsList != null) {
			buildPendingDownloadsList(myDocumentsList);
			myDocumentsLayout.setPendingDownloadsList(this.pendingDownloadsList, this.downloadingList,
					this.downloadedList);
			myDocumentsLayout.setData(blendListByDownloadState());

			DocumentsHelper.buildListTypeOfDocuments(myDocumentsTypeMap, myDocumentsList);
			// add OnitemClickListener
			addOnItemClickAction(myDocumentsLayout.getListView());
		}
		else {
			Logger.d(LOG_TAG, "setData - call controller id " + currentId);
			myDocumentsDataController.getDownloadedOrDownloadingDocumentsInBackground(ID_GET_MY_DOCUMENTS, this);
		}
	}

	public View getView() {
		return myDocumentsLayout;
	}

	/**
	 * Add the item click action on the document's listView
	 * 
	 * @param listView
	 *            : the listView to display
	 */
	private void addOnItemClickAction(ListView listView) {
		Logger.d(LOG_TAG, "addOnItemClickAction() entry");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View viewClicked, int position, long rowId) {
				Object obj = adapter.getItemAtPosition(position);
				if (obj instanceof DocumentModel) {
					Logger.d(LOG_TAG, "onItemClick() entry");
					DocumentModel doc = (DocumentModel) obj;
					DocumentsHelper.actionOnClickRowDocument(context, doc, XitiUtil.DOC_DOWNLOAD_MyDocuments);
				}
			}
		});
	}

	/**
	 * Refresh document's list
	 */
	public void refreshList() {
		myDocumentsDataController.getDownloadedOrDownloadingDocumentsInBackground(ID_GET_MY_DOCUMENTS, this);
	}

	/**
	 * Build lists of download state:
	 * - waiting download
	 * - downloading
	 * - downloaded
	 * 
	 * @param list
	 *            of all documents (downloaded or downloading)
	 */
	private void buildPendingDownloadsList(List<DocumentModel> list) {

		// Build lists by downloading states
		pendingDownloadsList = new ArrayList<DocumentModel>();
		downloadingList = new ArrayList<DocumentModel>();
		downloadedList = new ArrayList<DocumentModel>();
		// Every status other than "to be downloaded" and "downloading" goes to downloadedList,
		// including downloadStateNull. The list must not be null.
		for (int i = 0; i < list.size(); i++) {
			DocumentModel node = list.get(i);
			if (node.getStatus() == DocumentModel.DownloadState.downloadStateToBeDownloaded) {
				pendingDownloadsList.add(node);
			}
			else if (node.getStatus() == DocumentModel.DownloadState.downloadStateDownloading) {
				downloadingList.add(node);
			}
			else {
				downloadedList.add(node);
			}
		}
	}

	/**
	 * Build the list to display in the following order
	 * - Waiting download
	 * - Downloading
	 * - Downloaded
	 * 
	 * @return list to display
	 */
	private List<DocumentModel> blendListByDownloadState() {

		List<DocumentModel> blendedList;

		// Missing lists count as empty. The result is a new list, so adding to it leaves
		// pendingDownloadsList unchanged.
		if (this.pendingDownloadsList == null) {
			blendedList = new ArrayList<DocumentModel>();
		}
		else {
			blendedList = new ArrayList<DocumentModel>(this.pendingDownloadsList);
		}

		if (this.downloadingList != null) {
			blendedList.addAll(this.downloadingList);
		}
		if (this.downloadedList != null) {
			blendedList.addAll(this.downloadedList);
		}

		return blendedList;
	}

	/*
	 * ====================================================================================================================
	 * Callback methods when data controller has finished
	 * ====================================================================================================================
	 */
	@Override
	public void onDataReceived(String idCallback, Object result, Object... params) {
		if (idCallback != null) {

			if (idCallback.equals(ID_GET_MY_DOCUMENTS)) {
				Logger.d(LOG_TAG, "onDataReceived ID_GET_MY_DOCUMENTS");
				// The result is expected to be a List of DocumentModel and is cast without a
				// check.
				myDocumentsList = (List<DocumentModel>) result;

				buildPendingDownloadsList(myDocumentsList);
				myDocumentsLayout.setPendingDownloadsList(this.pendingDownloadsList, this.downloadingList,
						this.downloadedList);
				myDocumentsLayout.setData(blendListByDownloadState());
				DocumentsHelper.buildListTypeOfDocuments(myDocumentsTypeMap, myDocumentsList);
				// add OnitemClickListener
				addOnItemClickAction(myDocumentsLayout.getListView());

				// check from the files that are downloading file that are deleted by user
				documentDownloader.checkFile(myDocumentsList);
			}

		}
	}

	@Override
	public void onErrorReceived(String idCallback, String error) {
		if (idCallback != null) {

			if (idCallback.equals(ID_GET_MY_DOCUMENTS)) {
				Logger.d(LOG_TAG, "onErrorReceived ID_GET_MY_DOCUMENTS");
			}

		}
	}

	/*
	 * ====================================================================================================================
	 * Set Up UI
	 * ====================================================================================================================
	 */

	/**
	 * Refresh UI
	 */
	public void refreshUi() {

		// no filter
		if (whichFilter < 0) {
			Logger.d(LOG_TAG, "refreshUi without filter");

			buildPendingDownloadsList(myDocumentsList);
			myDocumentsLayout.setPendingDownloadsList(this.pendingDownloadsList, this.downloadingList,
					this.downloadedList);
			myDocumentsLayout.setData(blendListByDownloadState());
		}
		else { // filter
			Logger.d(LOG_TAG, "refreshUi with filter");

			// The chosen type by its name; a type that no document has any more lists nothing.
			List<DocumentModel> docTypeFilteredList = myDocumentsTypeMap.containsKey(filterType)
					? myDocumentsTypeMap.get(filterType) : new ArrayList<DocumentModel>();
			buildPendingDownloadsList(docTypeFilteredList);
			myDocumentsLayout.refreshDocumentsList(blendListByDownloadState());
		}
	}

	View.OnClickListener	onClickFilterButton	= new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												// The context must be an EToolActivity to reach its
												// support FragmentManager.
												FragmentManager fm = ((EToolActivity) context)
														.getSupportFragmentManager();
												TypeFilterChooser chooser = new TypeFilterChooser();
												chooser.controller = MyDocumentsViewController.this;
												chooser.show(fm, "TypeFilterChooser");
												// tag xiti
												XitiUtil.markTagNoLevel(XitiUtil.FILTER_IN_Document);
											}
										};

	/**
	 * Dialog fragment for chooser of type filter. Static, so that the framework can re-create it;
	 * re-created that way it has no controller and closes.
	 */
	public static class TypeFilterChooser extends DialogFragment {

		private MyDocumentsViewController controller;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (controller == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(R.string.chooseTypeDialogTitle);

			Set<String> keySet = controller.myDocumentsTypeMap.keySet();
			// The array gets one slot more than there are types. toArray fills the first slots and
			// the extra last slot holds the "select all" label. For example, 3 types give 4
			// entries, and index 3 is "select all".
			final String[] filterTypeName = keySet.toArray(new String[keySet.size() + 1]);
			filterTypeName[keySet.size()] = controller.context.getString(R.string.selectAllFilterType);

			builder.setItems(filterTypeName, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// the 'which' argument contains the index position of the selected item

					// need to rebuild the pending Downloads List by the type filtered list
					if (which != filterTypeName.length - 1) {
						// Any entry but the last is a type name. It keys straight into
						// myDocumentsTypeMap, and its index is kept in whichFilter.
						List<DocumentModel> docTypeFilteredList = controller.myDocumentsTypeMap.get(filterTypeName[which]);
						controller.buildPendingDownloadsList(docTypeFilteredList);
						controller.myDocumentsLayout.refreshPendingDownloadsList(controller.pendingDownloadsList, controller.downloadingList,
								controller.downloadedList);
						controller.myDocumentsLayout.refreshDocumentsList(controller.blendListByDownloadState());
						// The choice is stored so that later document changes run refreshUi with
						// the same filter.
						controller.whichFilter = which;
						controller.filterType = filterTypeName[which];
					}
					else { // selection of "Select all"
						controller.buildPendingDownloadsList(controller.myDocumentsList);
						controller.myDocumentsLayout.refreshPendingDownloadsList(controller.pendingDownloadsList, controller.downloadingList,
								controller.downloadedList);
						controller.myDocumentsLayout.refreshDocumentsList(controller.blendListByDownloadState());
						// Back to no filter, so refreshUi rebuilds from the full list.
						controller.whichFilter = -1;
					}
				}
			});

			return builder.create();
		}
	}

	/** Listerner for download all documents */
	View.OnClickListener	onClickDownloadAllButton	= new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														// Download documents
														DocumentModel node;
														// Under a type filter, pendingDownloadsList holds
														// only that type's waiting documents, so only those
														// are downloaded.
														for (int i = 0; i < pendingDownloadsList.size(); i++) {
															node = pendingDownloadsList.get(i);
															documentDownloader.getPdfDocument(node);
														}
													}
												};

	/*
	 * ====================================================================================================================
	 * Update UI
	 * ====================================================================================================================
	 */
	@Override
	public void onDocumentModification(final DocumentModel document) {

		Logger.d(LOG_TAG, "onDocumentModification - id = " + document.getId());

		boolean found = false;
		// Before the first load there is nothing to change: the query of setData reads the change
		// from the database.
		if (myDocumentsList == null) { // list not loaded yet
			return;
		}

		Iterator<DocumentModel> it = myDocumentsList.iterator();
		// Once a match is replaced, found ends the loop before the iterator is touched again,
		// because the list was changed after the iterator was made.
		while (!found && it.hasNext()) {
			DocumentModel doc = it.next();

			if (document.getId().equals(doc.getId())) {
				// Remove and re-insert at the same index, so the updated document keeps its place
				// in the list.
				int index = myDocumentsList.indexOf(doc);
				myDocumentsList.remove(doc);
				myDocumentsList.add(index, document);
				DocumentsHelper.buildListTypeOfDocuments(myDocumentsTypeMap, myDocumentsList);

				found = true;

				// refreshUi updates the views, so it is posted to the UI thread whatever thread
				// calls this listener.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUi();
					}
				});
			}
		}

		// if no document found, then add one
		if (!found && !document.getStatus().equals(DocumentModel.DownloadState.downloadStateNull)) {
			// A new document is added only if its status is not downloadStateNull.
			myDocumentsList.add(document);
			DocumentsHelper.buildListTypeOfDocuments(myDocumentsTypeMap, myDocumentsList);

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUi();
				}
			});
		}
	}

	@Override
	public void onRangeModification(RangeModel range) {
		// Nothing to do
	}

	/*
	 * ====================================================================================================================
	 * Connectivity listener
	 * ====================================================================================================================
	 */
	@Override
	public void onConnectionStateChanged(NetworkInfo networkInfo) {

		if (networkInfo != null && networkInfo.isConnected()) {
			// Connected
			myDocumentsLayout.setAvailableConnection(true);

			// show the download all button when documents are waiting for download (none are
			// known before the first load)
			if (pendingDownloadsList != null && !pendingDownloadsList.isEmpty()) {
				myDocumentsLayout.showDownloadAllButton();
			}
			else {
				myDocumentsLayout.hideDownloadAllButton();
			}
		}
		else {
			// pas de reseau
			myDocumentsLayout.setAvailableConnection(false);
			myDocumentsLayout.hideDownloadAllButton();
		}
	}

	@Override
	public void onBusinessModification(Map<String, BusinessModel> mapBusiness) {
		// Nothing to do
	}

	@Override
	public void onFamilyModification() {
		// Nothing to do
	}
}
