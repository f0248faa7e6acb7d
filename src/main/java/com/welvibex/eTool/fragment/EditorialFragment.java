/*
 * Shows editorial HTML pages from the app's assets in a WebView under a TabHost, with two tab sets
 * picked from a list in the action bar: three discovery tabs or five application tabs. Picking an
 * entry calls setupTabs, which rebuilds the tabs. onTabChanged then loads the page for the
 * selected tab and records an analytics mark. Links containing etoolrange open a
 * documents-and-products view stacked at index 1 over the web content, and each tab change takes
 * it off again. The WebView also gets a JavaScript bridge, a fullscreen video host through
 * WebChromeClient, and a bundled video copied to external storage.
 */
package com.welvibex.eTool.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataRangeController;
import com.welvibex.eTool.controller.DocumentsAndProductsViewController;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.WebViewJsInterface;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.TabUtil;
import com.welvibex.eTool.util.XitiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SetJavaScriptEnabled") public class EditorialFragment extends Fragment implements TabHost.OnTabChangeListener {
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Marks that no tab set has been built yet; onTabChanged returns at once while
	 * currentControlViewIndex holds it.
	 */
	private static final int NO_CHOICE = -1;
	/**
	 * Each constant's name is used as a tab id, and onTabChanged parses that id back with valueOf,
	 * so renaming a constant changes the id.
	 */
	public static enum TABS {
		CONCEPT, OFFER, ADVANTAGE, WAREHOUSE, DATA_CENTER, OFFICE, WORKSHOP, RETAIL
	};
	private static final String URL_TAB_CONCEPT = "file:///android_asset/webContent/html/discoverTabContent/concept.html";
	private static final String URL_TAB_OFFRE = "file:///android_asset/webContent/html/discoverTabContent/offer.html";
	private static final String URL_TAB_AVANTAGE = "file:///android_asset/webContent/html/discoverTabContent/advantages.html";
	private static final String URL_TAB_WAREHOUSE = "file:///android_asset/webContent/html/applicationTabContent/warehouse.html";
	private static final String URL_TAB_DATA_CENTER = "file:///android_asset/webContent/html/applicationTabContent/datacenter.html";
	private static final String URL_TAB_ATELIER = "file:///android_asset/webContent/html/applicationTabContent/workshop.html";
	private static final String URL_TAB_OFFICE = "file:///android_asset/webContent/html/applicationTabContent/office.html";
	private static final String URL_TAB_RETAIL = "file:///android_asset/webContent/html/applicationTabContent/retail.html";
	/**
	 * Substrings looked for in clicked link URLs; a range link is expected as a prefix and an id
	 * joined by one colon.
	 */
	protected static final CharSequence URL_ETOOLRANGE = "etoolrange";
	protected static final CharSequence URL_ETOOLPRODUCT = "etoolproduct";

	private StackLayout stackLayout;
	private FrameLayout editorialContent;
	private WebView contentWebView = null;
	/**
	 * Tab set now built: 0 for the three discovery tabs, 1 for the five application tabs.
	 */
	protected int currentControlViewIndex = NO_CHOICE;
	/**
	 * Position of the selected tab within its set; it can also be changed through
	 * setCurrentTabIndex.
	 */
	private int currentTabIndex = 0;
	private DocumentsAndProductsViewController documentsAndProductsViewController;
	private DataRangeController rangeDataController;
	private WebChromeClient webChromeClient;
	private TabHost tabHost;
	/**
	 * Frame that hosts the WebView's fullscreen video view while the WebView is hidden.
	 */
	FrameLayout videoFullscreen;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Logger.d(LOG_TAG, "onCreateView entry");

		stackLayout = (StackLayout) inflater.inflate(R.layout.editorial, null, false);

		editorialContent = (FrameLayout) stackLayout.findViewById(R.id.container_editorial);

		contentWebView = (WebView) stackLayout.findViewById(R.id.tab_webview_editorial);
		tabHost = (TabHost) stackLayout.findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);

		videoFullscreen = (FrameLayout) editorialContent.findViewById(R.id.video_fullscreen);

		currentTabIndex = 0;
		initWebView();
		initActionBarSpinner(inflater);
		// Used to resolve range ids taken from etoolrange links.
		rangeDataController = EToolApplication.getDBManager().getDataRangeController();

		return stackLayout;
	}

	private void initActionBarSpinner(LayoutInflater inflater) {
		// Initializing the Spinner adapter from String array
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(EToolApplication.getContext(), android.R.layout.simple_spinner_dropdown_item, EToolApplication.getContext().getResources().getStringArray(R.array.drop_down_array_values));
		// Getting the ActionBar
		ActionBar actionBar = getActivity().getActionBar();
		// Setting the action bar navigation mode to list navigation mode
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Defining ActionBar.OnNavigationListener
		ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {			
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
					// Entry 0 builds the discovery tabs and entry 1 builds the application tabs;
					// other entries do nothing.
					switch (itemPosition) {
					case 0:
						setupTabs(0);
						break;
					case 1:
						setupTabs(1);
						break;
					default:
						break;
					}
					return false;
			}
		};
		actionBar.setListNavigationCallbacks(spinnerAdapter, navigationListener);
	}


	@SuppressLint("NewApi") private void initWebView() {
		Logger.d(LOG_TAG, "initWebView() entry");
		
		// The copy runs synchronously on each view creation; once the file exists, later runs keep
		// it.
		initVideo();
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setAllowFileAccess(true);
        contentWebView.getSettings().setSupportZoom(false);
		contentWebView.getSettings().setBuiltInZoomControls(false);
		contentWebView.getSettings().setDisplayZoomControls(false);
		// setAllowUniversalAccessFromFileURLs exists from API 16 on, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}
		
		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {				
				if (url.contains(URL_ETOOLRANGE)) {
					// For example, 'etoolrange:42' splits into two parts and opens range 42. A URL
					// with more or fewer colons falls through to the default handling.
					String[] urlArray = url.split(":");
					if (urlArray.length == 2) {
						String rangeId = urlArray[1];
						RangeModel item = rangeDataController.getRange(rangeId);
						// Returning true stops the WebView from loading the link itself.
						showRange(item);
						return true;
					}
				}

				if (url.contains(URL_ETOOLPRODUCT)) {
					// product links are not handled here
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Only asset URLs that carry a query are served here, with the query removed.
                // Every other request returns null and is loaded normally.
                if ( (url.indexOf("file:///android_asset") == 0) && ( url.contains("?") ) ) {
                    InputStream stream = null;
                    String lURL = url.substring( 22 , url.length() );
                    lURL = lURL.substring( 0 , lURL.indexOf("?") );

                    try {
                        stream = getActivity().getAssets().open(lURL);
                        // The response is always labelled text/html in UTF-8. If the asset cannot
                        // be opened, the code falls through to null and the WebView loads the URL
                        // itself.
                        return new WebResourceResponse("text/html", "UTF-8", stream);
                    } catch (IOException e) {
                    }
                }

                return null;
            }
		});

		webChromeClient = new WebChromeClient() {
			private View mCustomView;
			private CustomViewCallback mCustomViewCallback;

			// Moves the page's fullscreen view into videoFullscreen and hides the WebView. While
			// one view is already shown, a second request is refused through its callback.
			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

				contentWebView.setVisibility(View.GONE);
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}

				videoFullscreen.addView(view);

				mCustomView = view;
				mCustomViewCallback = callback;

				videoFullscreen.setVisibility(View.VISIBLE);
			}

			@Override
			public void onHideCustomView() {
				// Does nothing when no view is shown, which lets pauseVideo call this at any time.
				if (mCustomView == null) return;

				mCustomView.setVisibility(View.GONE);
				videoFullscreen.removeView(mCustomView);
				mCustomView = null;
				videoFullscreen.setVisibility(View.GONE);
				mCustomViewCallback.onCustomViewHidden();
				contentWebView.setVisibility(View.VISIBLE);
			}
		};
		contentWebView.setWebChromeClient(webChromeClient);
		// Page scripts reach the bridge object as window.android.
		contentWebView.addJavascriptInterface(new WebViewJsInterface(this), "android");
	}


	/**
	 * A failed copy is only logged, and the fragment still opens.
	 */
	private void initVideo() {
		try {
			copyVideoOnExternalStorage("Canalis_movie_ENL_0001.mp4");
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}



	/**
	 * Puts the range's documents view at stack index 1 over the web content, with an empty title.
	 * The analytics mark reads the item's name after the view is added.
	 */
	protected void showRange(RangeModel item) {
		documentsAndProductsViewController = new DocumentsAndProductsViewController(getActivity(), null);
		documentsAndProductsViewController.setData(item, "");
		stackLayout.addView(documentsAndProductsViewController.getView(), 1, stackLayout.generateLayoutParams(false, false, "0.;1.", 0));
		XitiUtil.markPage(String.format(XitiUtil.RANGE_VIEW_SHOWN, item.getName()));
	}

	/**
	 * Removes only the child at index 1, the slot showRange fills, and leaves the first child in
	 * place.
	 */
	private void removeStack() {
		if (stackLayout.getChildCount()>1) {
			stackLayout.removeViewAt(1);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Stops playback and leaves fullscreen whenever the fragment is paused.
		pauseVideo();
	}

	/**
	 * tabHost.setup runs on every call. Tabs are rebuilt only when the chosen set differs from the
	 * current one, and they are cleared first unless no set was built yet.
	 */
	private void setupTabs(int choice) {
		Logger.d(LOG_TAG, "setupTabs() entry");
		tabHost.setup();
		if (currentControlViewIndex != choice) {
			if (currentControlViewIndex != NO_CHOICE) {
				tabHost.clearAllTabs();
			}
			// Set before the tabs are added, so any onTabChanged calls made while they are added
			// use the new set.
			currentControlViewIndex = choice;

			switch (choice) {
			case 0:
				tabHost.addTab(newTab(TABS.CONCEPT, R.string.tab_concept));
				tabHost.addTab(newTab(TABS.OFFER, R.string.tab_offre));
				tabHost.addTab(newTab(TABS.ADVANTAGE, R.string.tab_avantage));
				break;
			case 1:
				tabHost.addTab(newTab(TABS.WAREHOUSE, R.string.tab_warehouse));
				tabHost.addTab(newTab(TABS.DATA_CENTER, R.string.tab_data_center));
				tabHost.addTab(newTab(TABS.OFFICE, R.string.tab_office));
				tabHost.addTab(newTab(TABS.WORKSHOP, R.string.tab_atelier));
				tabHost.addTab(newTab(TABS.RETAIL, R.string.tab_retail));
				break;
			}
		}
	}

	private TabHost.TabSpec newTab(TABS tag, int labelId) {
		String tagName = tag.name();
		Logger.d(LOG_TAG, "newTab(): tag=" + tagName);
		// The tabs widget is given only as the parent for layout parameters; the indicator is not
		// attached here.
		View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.editorial_tab, (ViewGroup) editorialContent.findViewById(android.R.id.tabs), false);
		return TabUtil.initNewTab(tabHost, indicator, tagName, labelId);
	}

	@Override
	public void onTabChanged(String tabId) {
		Logger.d(LOG_TAG, "onTabChanged(): tabId=" + tabId);

		// valueOf throws on a tab id that is not a TABS name.
		final EditorialFragment.TABS newtab = EditorialFragment.TABS.valueOf(tabId);

		// In set 0, the inner switch loads the page and control then continues below, where the
		// second switch matches none of the set-0 tags. Set 1 goes straight below. With no set
		// built, the method returns.
		switch (currentControlViewIndex) {
		case 0:
			switch (newtab) {
			case CONCEPT:
				removeStack();
				contentWebView.loadUrl(URL_TAB_CONCEPT);
				currentTabIndex = 0;
				XitiUtil.markEditorialTab(XitiUtil.EDITORIAL_GOTO_Concept);
				break;

			case OFFER:
				contentWebView.loadUrl(URL_TAB_OFFRE);
				currentTabIndex = 1;
				XitiUtil.markEditorialTab(XitiUtil.EDITORIAL_GOTO_Offer);
				break;

			case ADVANTAGE:
				removeStack();
				contentWebView.loadUrl(URL_TAB_AVANTAGE);
				currentTabIndex = 2;
				XitiUtil.markEditorialTab(XitiUtil.EDITORIAL_GOTO_Advantage);
				break;

			default:
				break;
			}
			break;
		case 1:
			break;
		default:
			return;
		}

		// Reached by both sets, so a stacked range view is removed on every tab change.
		removeStack();

		switch (newtab) {
		case WAREHOUSE:
			contentWebView.loadUrl(URL_TAB_WAREHOUSE);
			currentTabIndex = 0;
			XitiUtil.markEditorialTab(XitiUtil.EDITORIAL_GOTO_Warehouse);
			return;

		case DATA_CENTER:
			contentWebView.loadUrl(URL_TAB_DATA_CENTER);	
			currentTabIndex = 1;
			XitiUtil.markEditorialTab(XitiUtil.EDITORIAL_GOTO_DataCenter);
			return;

		case OFFICE:
			contentWebView.loadUrl(URL_TAB_OFFICE);
			currentTabIndex = 2;
			XitiUtil.markEditorialTab(XitiUtil.EDITORIAL_GOTO_Office);
			return;

		case WORKSHOP:
			contentWebView.loadUrl(URL_TAB_ATELIER);
			currentTabIndex = 3;
			XitiUtil.markEditorialTab(XitiUtil.EDITORIAL_GOTO_Workshop);
			return;

		case RETAIL:
			contentWebView.loadUrl(URL_TAB_RETAIL);
			currentTabIndex = 4;
			XitiUtil.markEditorialTab(XitiUtil.EDITORIAL_GOTO_Retail);
			return;

		default:
			break;
		}
	}

	public void setCurrentTabIndex(int tabIndex) {
		this.currentTabIndex = tabIndex;
	}



	/**
	 * Replaces whatever the video frame holds with the given container; an empty frame simply
	 * receives it.
	 */
	protected void addContentView(FrameLayout customViewContainer, FrameLayout.LayoutParams layoutParams) {
		FrameLayout videoContainer = (FrameLayout) editorialContent.findViewById(R.id.video_fullscreen);
		if (videoContainer.getChildCount()>0) {
			videoContainer.removeAllViews();
		}
		videoContainer.addView(customViewContainer, layoutParams);
	}

	/**
	 * The copy is made only when the target file does not exist yet, so later starts reuse it; a
	 * copy that fails is removed, so the next start copies again. openFd works only on assets
	 * stored uncompressed in the APK.
	 */
	private File copyVideoOnExternalStorage(String videoFileName) throws IOException {
		// The target folder is the app's external files directory joined with two path parts from
		// string resources, and it is created when absent.
		CharSequence directoryExternalName  = TextUtils.concat(getString(R.string.externalRootDirectory), getString(R.string.videoDirectory));
		File videoDirectory = new File(getActivity().getExternalFilesDir(null), (String) directoryExternalName);
		if(!videoDirectory.exists()){
			videoDirectory.mkdirs();
		}

		File videoForAllFile = new File(videoDirectory, videoFileName);
		if (!videoForAllFile.exists()) {
			AssetFileDescriptor assets = getActivity().getAssets().openFd("webContent/videos/" + videoFileName);
			FileInputStream inputStream = assets.createInputStream();

			OutputStream out = null;
			try {
				videoForAllFile.createNewFile();
				out = new FileOutputStream(videoForAllFile);

				byte[] buf = new byte[1024];
				int len;
				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				while ( (len = inputStream.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} catch (IOException e) {
				videoForAllFile.delete();
				throw e;
			} finally {
				// Closing the stream also closes the asset's file descriptor.
				inputStream.close();
				if (out != null) {
					out.close();
				}
			}
		}
		return videoForAllFile;
	}

	/**
	 * Asks the page's pauseVideo script to stop playback, then leaves fullscreen. A null WebView
	 * before onCreateView is logged rather than thrown.
	 */
	public void pauseVideo(){
		try {
			contentWebView.loadUrl("javascript:pauseVideo()");
		} catch (NullPointerException ex) {
			Logger.e(LOG_TAG, "NullPointerException in pause Video()", ex);
		}

		if (webChromeClient != null) {
			webChromeClient.onHideCustomView();
		}
	}

	/**
	 * Switches the action bar to standard mode, hiding the tab-set list; reShowActionBarSpinner
	 * switches it back to list mode.
	 */
	public void removeActionBarSpinner() {
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	public void reShowActionBarSpinner() {
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	}	
}
