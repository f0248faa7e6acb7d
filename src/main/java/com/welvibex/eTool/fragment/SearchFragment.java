/*
 * Searches documents, ranges and products behind a search bar with four tabs, and opens a tapped
 * range or product as a detail view stacked over the list. Each query text change goes to doQuery
 * once the database manager reports ready. The first query, or one made after the adapter asks for
 * a reload, starts three background requests. Their answers come back through onDataReceived or
 * onErrorReceived, and the adapter filters only after all three have answered. The filtered count
 * then arrives in onDataFiltered, which picks between the result list and a no-result message. A
 * database listener refreshes rows whose document changed.
 */
package com.welvibex.eTool.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SearchViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataControllerCallback;
import com.welvibex.eTool.controller.DataDocumentController;
import com.welvibex.eTool.controller.DataProductController;
import com.welvibex.eTool.controller.DataRangeController;
import com.welvibex.eTool.controller.DocumentsAndProductsViewController;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.MultiTypeAdapter;
import com.welvibex.eTool.ui.MultiTypeAdapterListener;
import com.welvibex.eTool.util.DocumentsHelper;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.TabUtil;
import com.welvibex.eTool.util.XitiUtil;

import java.util.List;
import java.util.Map;

public class SearchFragment extends Fragment implements DataControllerCallback,
		TabHost.OnTabChangeListener, MultiTypeAdapterListener {

	/**
	 * The constant names double as tab tags: newTab passes name() and onTabChanged maps the id
	 * back with valueOf.
	 */
	public enum SearchTabs {
		ALL, DOCUMENT, RANGE, PRODUCT
	}

	private final String LOG_TAG = getClass().getSimpleName();

	private StackLayout stackLayout;
	private DocumentsAndProductsViewController documentsAndProductsViewController;

	private StackLayout searchFragment;
	private LinearLayout searchAndTabContainer;
	private TabHost tabHost;

	private ListView listView;
	private LinearLayout waitResultContentView;
	private ProgressBar progressBar;
	private TextView noResultView;

	private MultiTypeAdapter listAdapter;
	private View searchView;

	/**
	 * Number of the three load requests still unanswered; filtering starts when it falls to zero.
	 */
	private int needFilter;

	private DataRangeController rangeDataController;
	private DataDocumentController documentsDataController;
	private DataProductController productDataController;

	/**
	 * Request ids, compared in onDataReceived to tell which list a result fills.
	 */
	private final String documentIdRequest = "SEARCH_ALL_DOCUMENTS";
	private final String rangeIdRequest = "SEARCH_ALL_RANGES";
	private final String productIdRequest = "SEARCH_ALL_PRODUCTS";

	/**
	 * Last filter applied; stays null until the first query, which is what makes doQuery load data
	 * instead of only filtering.
	 */
	private String currentFilter;

	public SearchFragment() {
	}

	/**
	 * Registered on all three data controllers in onCreateView and removed in onDestroyView; only
	 * document changes act here.
	 */
	private DataBaseModificationListener databaseModificationListener = new DataBaseModificationListener() {
		public void onFamilyModification() {
		}

		public void onRangeModification(RangeModel range) {
		}

		public void onDocumentModification(DocumentModel document) {
			// changeDoc tells whether the adapter held that document; the refresh is posted to the
			// UI thread because the adapter's views may only be touched there.
			if (listAdapter.changeDoc(document))
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listAdapter.notifyDataSetChanged();
					}
				});
		}

		@Override
		public void onBusinessModification(Map<String, BusinessModel> listBusiness) {
		}

	};

	/**
	 * Action lors d'un tap sur une ligne
	 */
	private AdapterView.OnItemClickListener onRowClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View row, int position,
				long id) {
			int type = listAdapter.getItemViewType(position);
			Object item = listAdapter.getItem(position);
			// The view type decides the cast, so the rows of each type must hold that kind of model.
			switch (type) {
			case MultiTypeAdapter.DOCUMENT_TYPE:
				DocumentsHelper.actionOnClickRowDocument(getActivity(),
						(DocumentModel) item, XitiUtil.DOC_DOWNLOAD_Search);
				break;
			case MultiTypeAdapter.RANGE_TYPE:
				showRange((RangeModel) item);
				break;
			case MultiTypeAdapter.PRODUCT_TYPE:
				showProduct((ProductModel) item);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a fresh controller for the range and pushes its view at index 1 of the stack, where
	 * removeStack will look for it.
	 */
	protected void showRange(RangeModel item) {
		documentsAndProductsViewController = new DocumentsAndProductsViewController(
				getActivity(), null);
		documentsAndProductsViewController.setData(item, "");
		stackLayout.addView(documentsAndProductsViewController.getView(), 1,
				stackLayout.generateLayoutParams(false, false, "0.;1.", 0));
	}

	protected void showProduct(ProductModel item) {
		// Both views are built on the application context and not on the activity.
		FrameLayout fl = new FrameLayout(EToolApplication.getContext());
		WebView productWebView = new WebView(EToolApplication.getContext());
		productWebView.getSettings().setJavaScriptEnabled(true);
		// On a load error the page is replaced by a no-data HTML page built from a resource
		// template, so the user sees a message instead of a browser error.
		productWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logger.d(LOG_TAG, "onReceivedError()");
				Resources r = EToolApplication.getContext().getResources();
				String noProductsHtmlPage = String.format(
						r.getString(R.string.noDataWebview),
						r.getString(R.string.error_no_data_found));
				Logger.d(LOG_TAG, "noProductsHtmlPage = " + noProductsHtmlPage);
				view.loadData(noProductsHtmlPage,
						r.getString(R.string.htmlTypeUTF8), null);
			}

		});

		productWebView.loadUrl(item.getProductUrl());
		fl.addView(productWebView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Goes at index 1 like a range view, so a new detail is placed over the list and
		// removeStack takes it away.
		stackLayout.addView(fl, 1,
				stackLayout.generateLayoutParams(false, false, "0.;1.", 0));
		XitiUtil.markPage(String.format(XitiUtil.SEARCH_SHOW_PRODUCT, item.getProductId()));
	}

	private SearchViewCompat.OnQueryTextListenerCompat onQueryListener = new SearchViewCompat.OnQueryTextListenerCompat() {
		@Override
		public boolean onQueryTextChange(final String newFilter) {
			// While the database is not ready, the same text is tried again every second on a
			// Handler of the calling thread until it is, and false is returned for now.
			if (EToolApplication.getDBManager().isReady()) {
				return doQuery(newFilter);
			} else {
				// database not ready yet: retry later
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						onQueryTextChange(newFilter);
					}
				};
				handler.postDelayed(r, 1000);
			}
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		searchFragment = (StackLayout) inflater.inflate(R.layout.fragment_with_tab,
				null, false);
		tabHost = (TabHost) searchFragment.findViewById(android.R.id.tabhost);

		// Views for the three states shown after a search: result list, progress bar, and
		// no-result text.
		searchAndTabContainer = (LinearLayout) searchFragment
				.findViewById(R.id.searchAndTabContainer);
		stackLayout = (StackLayout) searchFragment.findViewById(R.id.stackLayout);
		waitResultContentView = (LinearLayout) searchFragment
				.findViewById(R.id.fragmentLinearLayoutContent);
		progressBar = (ProgressBar) searchFragment
				.findViewById(R.id.fragmentProgressBarContent);
		noResultView = (TextView) searchFragment
				.findViewById(R.id.fragmentNoContentTextView);
		// The same listener goes on each controller, so any of them can report a modification.
		documentsDataController = EToolApplication.getDBManager()
				.getDataDocumentController();
		documentsDataController.registerListener(databaseModificationListener);

		rangeDataController = EToolApplication.getDBManager()
				.getDataRangeController();
		rangeDataController.registerListener(databaseModificationListener);

		productDataController = EToolApplication.getDBManager()
				.getDataProductController();
		productDataController.registerListener(databaseModificationListener);

		initSearchBar();
		initList();
		// From here on stackLayout is the inflated root and not the child found above, so detail
		// views are added to and removed from the root.
		stackLayout = searchFragment;

		// Runs after the search bar and the list exist, because setting up tabs can report a tab
		// change that uses listAdapter.
		initTab();
		return searchFragment;
	}

	/** The listener registered in onCreateView is taken off the application's controllers. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		documentsDataController.unregisterListener(databaseModificationListener);
		rangeDataController.unregisterListener(databaseModificationListener);
		productDataController.unregisterListener(databaseModificationListener);
	}

	/**
	 * initialise la barre de recherche
	 */
	private void initSearchBar() {
		searchView = SearchViewCompat.newSearchView(getActivity());
		// SearchViewCompat gives null on platforms without a search view; the fragment then runs
		// with no search bar.
		if (searchView != null) {
			final float scale = getResources().getDisplayMetrics().density;
			// 45 dp rounded to pixels; at density 2.0 that is 45 × 2 + 0.5 = 90.5, cast down to
			// 90.
			final int searchBarHeightInPix = (int) (45f * scale + 0.5f);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, searchBarHeightInPix);
			searchView.setLayoutParams(lp);
			// Index 0 puts the bar above the tabs already in the container.
			searchAndTabContainer.addView(searchView, 0);
			SearchViewCompat.setSubmitButtonEnabled(searchView, true);
			SearchViewCompat.setOnQueryTextListener(searchView, onQueryListener);
			// Opens the bar expanded rather than as a search icon.
			SearchViewCompat.setIconified(searchView, false);
		}
	}

	/**
	 * initialise la liste
	 */
	private void initList() {
		listView = (ListView) searchFragment.findViewById(R.id.fragmentListContent);
		listAdapter = new MultiTypeAdapter(getActivity());
		listAdapter.registerListener(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(onRowClickListener);
		// Any touch on the list hides the keyboard; returning false lets the list still scroll and
		// handle the tap.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard();
				return false;
			}
		});
	}

	/**
	 * initialise les tab
	 */
	private void initTab() {
		tabHost.setup();
		tabHost.addTab(newTab(SearchTabs.ALL, R.string.tab_all));
		tabHost.addTab(newTab(SearchTabs.DOCUMENT, R.string.tab_document));
		tabHost.addTab(newTab(SearchTabs.RANGE, R.string.tab_range));
		tabHost.addTab(newTab(SearchTabs.PRODUCT, R.string.tab_product));
		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * initialise un tabSpec selon un tab
	 * 
	 * @param tabTag
	 * @param resourceLabelId
	 * @return le tabSpec
	 */
	private TabHost.TabSpec newTab(SearchTabs tabTag, int resourceLabelId) {
		String tag = tabTag.name();
		Logger.d(LOG_TAG, "newTab(): tag=" + tag);
		View tabview = LayoutInflater.from(getActivity()).inflate(
				R.layout.editorial_tab, (ViewGroup) searchFragment.findViewById(android.R.id.tabs), false);
		return TabUtil.initNewTab(tabHost, tabview, tag, resourceLabelId);
	}

	/**
	 * Appelé lorsque l'on change de tab
	 */
	@Override
	public void onTabChanged(String tabId) {
		Logger.d(LOG_TAG, "onTabChanged(): tabId=" + tabId);
		closeKeyboard();
		// Tags from newTab are the enum names, so valueOf maps them back; an id not in the enum
		// would throw IllegalArgumentException.
		SearchTabs tab = SearchTabs.valueOf(tabId);
		listAdapter.setCurrentTAB(tab);
		switch (tab) {
		case DOCUMENT:
		case RANGE:
		case PRODUCT:
			// Switching to a single-type tab closes an open detail view; the ALL tab leaves it in
			// place.
			removeStack();
			break;
		default:
			break;
		}
		listAdapter.updateTab(tab);
	}

	/**
	 * Supprime la vue de leur stack
	 */
	private void removeStack() {
		// Only one detail view sits at index 1, above the list at index 0, so at most one view is
		// removed.
		if (stackLayout.getChildCount() > 1)
			stackLayout.removeViewAt(1);
	}

	/**
	 * Ferme le clavier
	 */
	private void closeKeyboard() {
		// Each step is checked because there may be no focused view or window token to hide the
		// keyboard from.
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		if (inputManager != null)
			if (getActivity().getCurrentFocus() != null) {
				if (getActivity().getCurrentFocus().getWindowToken() != null)
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), 0);
			}
	}

	/**
	 * Requete pour trouver l'ensemble des fiches
	 */
	protected void loadData() {
		// The three requests answer asynchronously; the counter set below waits for one answer
		// from each before filtering.
		documentsDataController.getAllDocuments(documentIdRequest, this);
		rangeDataController.getAllRanges(rangeIdRequest, this);
		productDataController.getAllProductsInBackground(productIdRequest, this);
		needFilter = 3;
		// Clears the adapter's reload flag, so later text changes only filter until the adapter
		// asks for a reload again.
		listAdapter.setNeedReload(false);
	}

	/**
	 * fait les requetes si besoin puis filtre
	 * 
	 * @param newFilter
	 * @return true
	 */
	protected boolean doQuery(final String newFilter) {
		// An empty or cleared query also closes any detail view shown over the list.
		if (newFilter == null || newFilter.isEmpty()) {
			removeStack();
		}

		if (newFilter != null) {
			// Example: typing "a" first loads all data; then "ab" only filters, since
			// currentFilter is "a" and no reload is needed; sending "ab" again does nothing.
			if (currentFilter == null || listAdapter.needReloadData()) {
				currentFilter = newFilter;
				loadData();
			} else if (!currentFilter.equals(newFilter)) {
				currentFilter = newFilter;
				filterData();
			}
		}
		return true;
	}

	/**
	 * applique le filtre sur la liste
	 */
	protected void filterData() {
		// An empty filter shows no progress bar, so clearing the text leaves the list as it is
		// while filtering runs.
		if (currentFilter != null && !currentFilter.isEmpty()) {
			showProgressBar();
		}

		// The count is reported back through onDataFiltered, the listener method registered with
		// the adapter in initList.
		listAdapter.getFilter().filter(currentFilter);
	}

	public void cleanData() {
		listAdapter.cleanData();

	}

	public void reloadDataIfNeeded() {
		// Re-runs the current non-empty filter through doQuery; it reloads only when the adapter
		// needs it, because an unchanged filter is otherwise skipped.
		if (currentFilter != null && !currentFilter.isEmpty()) {
			doQuery(currentFilter);
		}
	}

	/**
	 * Permet de montrer une progressbar lors du chargement
	 */
	private void showProgressBar() {
		Logger.d(LOG_TAG, "show ProgressBar() entry");
		listView.setVisibility(View.GONE);
		waitResultContentView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
	}

	/**
	 * Permet de montrer les résultats
	 */
	private void showResult() {
		Logger.d(LOG_TAG, "showResult() entry");
		listView.setVisibility(View.VISIBLE);
		waitResultContentView.setVisibility(View.GONE);
	}

	/**
	 * Permet de montrer une textView indiquant qu'il n'y pas de résultats
	 */
	private void showNoResultTextView() {
		Logger.d(LOG_TAG, "showNoResultTextView() entry");
		listView.setVisibility(View.GONE);
		waitResultContentView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		noResultView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDataReceived(String idCallback, Object result, Object... params) {
		// The result must be a non-null List. An empty list replaces the list the adapter held for
		// that type, so deleted items are not found any more.
		if (result != null) {
			if (idCallback.equals(documentIdRequest)) {
				listAdapter.setDocumentList(((List<DocumentModel>) result));
			} else if (idCallback.equals(rangeIdRequest)) {
				listAdapter.setRangeList((List<RangeModel>) result);
			} else if (idCallback.equals(productIdRequest)) {
				listAdapter.setProductList(((List<ProductModel>) result));
			}
		}
		// each of the three requests counts once, even when it returns nothing
		needFilter--;
		// Example: after loadData sets 3, a document result, a range error and a product result
		// take it to 2, 1 and 0, and only the third answer starts filtering.
		if (needFilter == 0) {
			filterData();
		}
	}

	@Override
	public void onErrorReceived(String idRequest, String errorCode) {
		// a failed request counts as answered, so the others are still filtered
		needFilter--;
		if (needFilter == 0) {
			filterData();
		}
	}

	/**
	 * montre une textView si le nombre de résultat est à 0, ou montre la liste
	 * des résultats
	 */
	@Override
	public void onDataFiltered(int nbResults) {
		Logger.d(LOG_TAG, "@@ onDataFiltered - nbResults = " + nbResults);
		// Zero results with an empty filter still shows the (empty) list; the no-result message
		// appears only for a real search text.
		if (nbResults == 0 && currentFilter != null && currentFilter.length() > 0) {
			showNoResultTextView();
		} else {
			showResult();
		}
		// A null filter is recorded as an empty string.
		XitiUtil.markSearch(currentFilter != null ? currentFilter : "", nbResults);
	}
}
