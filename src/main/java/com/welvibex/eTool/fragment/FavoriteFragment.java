/*
 * Shows the user's favorite documents and ranges in one list, and two tabs switch which adapter
 * that list uses. onCreateView asks the application's document and range controllers for both
 * favorite lists and tags each request with its own id, so onDataReceived can route each reply to
 * the matching adapter. The fragment also registers as a modification listener, so later favorite
 * changes patch the lists in memory and refresh the adapters. A tapped document goes to
 * DocumentsHelper, while a tapped range stacks a documents-and-products view over the content.
 */
package com.welvibex.eTool.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataControllerCallback;
import com.welvibex.eTool.controller.DataDocumentController;
import com.welvibex.eTool.controller.DataRangeController;
import com.welvibex.eTool.controller.DocumentsAndProductsViewController;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.DocumentListAdapter;
import com.welvibex.eTool.ui.RangeListAdapter;
import com.welvibex.eTool.util.DocumentsHelper;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.TabUtil;
import com.welvibex.eTool.util.XitiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A fragment that shows the favorites, in one tab for documents and one for ranges.
 *
 */
public class FavoriteFragment extends Fragment implements TabHost.OnTabChangeListener, DataControllerCallback, DataBaseModificationListener {

	/** Used to log message. */
	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * The tabhost.
	 */
	private TabHost tabHost;

	/**
	 * The content.
	 */
	private StackLayout favoriteContent;
	/**
	 * Points to the same inflated StackLayout as favoriteContent; it is the one used to push range
	 * detail views.
	 */
	private StackLayout stackLayout;

	/**
	 * The tabs tags.
	 */
	private static final String TAB_DOCUMENT = "doc";
	/**
	 * Compared in onTabChanged to pick the adapter for the shared list.
	 */
	private static final String TAB_RANGE = "range";

	/**
	 * A single ListView serves both tabs; only its adapter is swapped.
	 */
	private ListView favoritesList;
	private DocumentListAdapter documentsListAdapter;
	private RangeListAdapter rangeListAdapter;

	private DataDocumentController dataDocumentController;
	private DataRangeController dataRangeController;
	private List<DocumentModel> documents = null;
	private List<RangeModel> ranges = null;
	/**
	 * Rebuilt by DocumentsHelper.buildListTypeOfDocuments each time documents is replaced or
	 * patched.
	 */
	private Map<String, List<DocumentModel>> documentsByTypes;
	/**
	 * Sent with each fetch and compared in onDataReceived and onErrorReceived to tell the two
	 * replies apart.
	 */
	private final String idRequestDoc = "GET_FAVORITES_DOCUMENTS";
	private final String idRequestRange = "GET_FAVORITES_RANGES";
	private DocumentsAndProductsViewController documentsAndProductsViewController;

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		stackLayout = favoriteContent = (StackLayout) inflater.inflate(R.layout.fragment_with_tab, null, false);
		tabHost = (TabHost) favoriteContent.findViewById(android.R.id.tabhost);

		dataDocumentController = EToolApplication.getDBManager().getDataDocumentController();
		dataRangeController = EToolApplication.getDBManager().getDataRangeController();
		// Registering is what makes onDocumentModification and onRangeModification fire;
		// onDestroyView undoes it.
		dataDocumentController.registerListener(this);
		dataRangeController.registerListener(this);

		// Start empty so a modification callback that arrives before the fetch replies can still
		// iterate and append.
		documents = new ArrayList<DocumentModel>();
		ranges = new ArrayList<RangeModel>();
		documentsByTypes = new HashMap<String, List<DocumentModel>>();

		favoritesList = (ListView) favoriteContent.findViewById(R.id.fragmentListContent);
		documentsListAdapter = new DocumentListAdapter(getActivity());
		documentsListAdapter.setFavoriteList(true);
		rangeListAdapter = new RangeListAdapter(getActivity());
		// The documents tab is added first and becomes current, and the tab listener is set only
		// after the tabs exist, so onTabChanged does not run for it; the adapter is therefore set
		// here by hand.
		favoritesList.setAdapter(documentsListAdapter);
		favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View viewClicked, int position, long rowId) {
				// One listener serves both adapters, so the item's type decides the action.
				Object obj = adapter.getItemAtPosition(position);
				if (obj instanceof DocumentModel) {
					Logger.d(LOG_TAG, "onItemClick() document entry");
					DocumentModel doc = (DocumentModel) obj;
					DocumentsHelper.actionOnClickRowDocument(getActivity(),doc, XitiUtil.DOC_DOWNLOAD_Favorites);
				} else if (obj instanceof RangeModel) {
					Logger.d(LOG_TAG, "onItemClick() range entry");
					documentsAndProductsViewController = new DocumentsAndProductsViewController(getActivity(), null);
					documentsAndProductsViewController.setData((RangeModel) obj, "");
					// Index 1 places the range view above the tab content, which sits at index 0
					// of the stack.
					stackLayout.addView(documentsAndProductsViewController.getView(), 1, stackLayout.generateLayoutParams(false, false, "0.;1.", 0));
				}
			}
		});

		// A TabHost found by id needs setup() before addTab; the listener comes after the tabs so
		// adding them does not call onTabChanged.
		tabHost.setup();
		tabHost.addTab(newTab(TAB_DOCUMENT, R.string.tab_document));
		tabHost.addTab(newTab(TAB_RANGE, R.string.tab_range));
		tabHost.setOnTabChangedListener(this);

		// Both adapters stay empty until the results arrive through onDataReceived.
		dataDocumentController.getFavorites(idRequestDoc, this);
		dataRangeController.getFavoritesRanges(idRequestRange, this);

		return favoriteContent;
	}

	/** The listeners registered in onCreateView are taken off the application's controllers. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Mirrors the registration in onCreateView, so the controllers stop calling into a
		// fragment whose view is gone.
		dataDocumentController.unregisterListener(this);
		dataRangeController.unregisterListener(this);
	}

	/**
	 * Create a new tab.
	 *
	 * @param tabTag the tag.
	 * @param tabTitle the title.
	 * @return the tabspec
	 */
	private TabHost.TabSpec newTab(String tabTag, int tabTitle) {
		Logger.d(LOG_TAG, "newTab(): tag=" + tabTag);
		// Inflated with the tab widget as parent for its layout params but not attached; TabUtil
		// builds the spec around it.
		View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.editorial_tab,
				(ViewGroup) favoriteContent.findViewById(android.R.id.tabs), false);
		return TabUtil.initNewTab(tabHost, indicator, tabTag, tabTitle);
	}

	/** {@inheritDoc} */
	@Override
	public void onTabChanged(String tabId) {
		Logger.d(LOG_TAG, "onTabChanged(): tabId=" + tabId);
		// Any other tab id is ignored; notifying after the swap makes the list show the adapter's
		// latest data.
		if (TAB_DOCUMENT.equals(tabId)) {
			favoritesList.setAdapter(documentsListAdapter);
			documentsListAdapter.notifyDataSetChanged();
			XitiUtil.markPage(XitiUtil.FAVORITES_GOTAB_Documents);
		} else if (TAB_RANGE.equals(tabId)) {
			favoritesList.setAdapter(rangeListAdapter);
			rangeListAdapter.notifyDataSetChanged();
			XitiUtil.markPage(XitiUtil.FAVORITES_GOTAB_Ranges);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onDataReceived(String idCallback, Object object, Object... params) {
		// A null or unknown id matches neither branch and the data is dropped.
		if (idCallback != null && idCallback.equals(idRequestDoc)) {
			Logger.d(LOG_TAG, "onDataReceived GET_FAVORITES_DOCUMENTS");
			documents = (List<DocumentModel>) object;
			// Regroups by type from the fresh list before the adapter receives it.
			DocumentsHelper.buildListTypeOfDocuments(documentsByTypes, documents);
			documentsListAdapter.setNewList(documents);
		} else if (idCallback != null && idCallback.equals(idRequestRange)) {
			Logger.d(LOG_TAG, "onDataReceived GET_FAVORITES_RANGES");
			ranges = (List<RangeModel>) object;
			rangeListAdapter.setNewList(ranges);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onErrorReceived(String idCallback, String errorMessage) {
		// Errors are only logged, so the list keeps its previous contents, which is empty before
		// any successful reply.
		if (idCallback != null && idCallback.equals(idRequestDoc)) {
			Logger.d(LOG_TAG, "onErrorReceived GET_FAVORITES_DOCUMENTS");
		} else if (idCallback != null && idCallback.equals(idRequestRange)) {
			Logger.d(LOG_TAG, "onErrorReceived GET_FAVORITES_RANGES");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onFamilyModification() {

	}
	/** {@inheritDoc} */
	@Override
	public void onBusinessModification(Map<String, BusinessModel> listBusiness) {
		//List of business function not used for this list
	}

	/** {@inheritDoc} */
	@Override
	public void onDocumentModification(DocumentModel doc) {
		Logger.d(LOG_TAG, "onDocumentModification " + doc);
		boolean isChangeDone = false;
		// Looks for a stored document with the same id: if the update is no longer a favorite, it
		// is removed; otherwise it replaces the old entry at the same index. For [A,B,C] with B
		// still favorite, the result is [A,B',C]; with B unfavorited, it is [A,C]. The flag ends
		// the loop right after the change, so next() is never called again on the modified list.
		Iterator<DocumentModel> iter = documents.iterator();

		while (!isChangeDone && iter.hasNext()) {
			DocumentModel keepDocument = iter.next();
			if (doc.getId().equals(keepDocument.getId())) {
				if (!doc.isFavorite()) {
					documents.remove(keepDocument);
				} else {
					int index = documents.indexOf(keepDocument);
					documents.remove(keepDocument);
					documents.add(index, doc);
				}
				isChangeDone = true;
			}
		}
		// A favorite not yet in the list is appended at the end; a non-favorite that is not in the
		// list changes nothing and skips the refresh.
		if (!isChangeDone && doc.isFavorite()) {
			documents.add(doc);
			isChangeDone = true;
		}
		if (isChangeDone) {
			DocumentsHelper.buildListTypeOfDocuments(documentsByTypes, documents);
			// notifyDataSetChanged must run on the UI thread, so it is posted there whichever
			// thread delivered the callback.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUiDocument();
				}
			});
		}
	}

	private void refreshUiDocument() {
		if (documentsListAdapter != null) {
			documentsListAdapter.notifyDataSetChanged();
		}
	}
	/** {@inheritDoc} */
	@Override
	public void onRangeModification(RangeModel range) {
		// Same find, replace or remove, then append logic as onDocumentModification, without the
		// type grouping. For [R1,R2] with a new favorite R3, the result is [R1,R2,R3].
		Logger.d(LOG_TAG, "onRangeModification " + range);
		boolean isChangeDone = false;
		Iterator<RangeModel> iter = ranges.iterator();
		while (!isChangeDone && iter.hasNext()) {
			RangeModel keepRange = iter.next();
			if (range.getId().equals(keepRange.getId())) {
				if (!range.isFavorite()) {
					ranges.remove(keepRange);
				} else {
					int index = ranges.indexOf(keepRange);
					ranges.remove(keepRange);
					ranges.add(index, range);
				}
				isChangeDone = true;
			}
		}
		if (!isChangeDone && range.isFavorite()) {
			ranges.add(range);
			isChangeDone = true;
		}
		if (isChangeDone) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUiRange();
				}
			});
		}
	}

	private void refreshUiRange() {
		if (rangeListAdapter != null) {
			rangeListAdapter.notifyDataSetChanged();
		}
	}

}
