/*
 * Runs the main screen: a sliding side menu whose items swap fragments inside one container, an
 * action bar tinted by network state, and download banners added to the content. A menu click
 * reaches a select method, which calls setFragment to hide the old fragment and show or create the
 * new one, then highlights the clicked item. currentFragment, the cached item views and the
 * highlighted item id are shared by these steps and outlive a menu rebuild after a configuration
 * change. onCreate builds the menu before onAttachedToWindow clicks the default item, and onStart
 * and onStop pair the connectivity listener registration.
 */
package com.welvibex.eTool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.eTool.broadcastReceivers.ConnectivityListener;
import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.fragment.CatalogFragment;
import com.welvibex.eTool.fragment.EditorialFragment;
import com.welvibex.eTool.fragment.FavoriteFragment;
import com.welvibex.eTool.fragment.MyDocumentsFragment;
import com.welvibex.eTool.fragment.SearchFragment;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.FileUtil;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.XitiUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class EToolActivity extends SlidingFragmentActivity implements ConnectivityListener {

	/**
	 * Means no item has been highlighted yet, so rebuildSlidingMenu skips restoring one.
	 */
	private static final int EMPTY_CHOICE = -1;

	private final String TAG = getClass().getSimpleName();

	Context context;

	/**
	 * Parent that showNotification inserts banners into; null until onCreate looks it up.
	 */
	private ViewGroup mainActivityContainer;
	/**
	 * Fragment last made visible by setFragment, or null before the first selection; it is
	 * compared with the fragment found by tag to detect a reselection.
	 */
	private Fragment currentFragment;

	/**
	 * Cached by getMenuBarItems and fetched again whenever the menu layout is replaced, since
	 * unselectAllMenuItemsBackgroundColor writes to them.
	 */
	private TextView myDocsItem;
	private TextView catalogItem;
	private TextView searchItem;
	private TextView favoritesItem;

	/**
	 * Stays null until that item is first clicked, hence the null check when clearing highlights.
	 */
	protected TextView quickStartGuideItem;

	/**
	 * View id of the highlighted menu item, kept so rebuildSlidingMenu can highlight it again on the
	 * rebuilt menu.
	 */
	private int currentSelectedMenuBarItem = EMPTY_CHOICE;

	@Override
	@SuppressLint("DefaultLocale")
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must come before the findViewById below, or the container lookup returns null.
		setContentView(R.layout.activity_etool);

		initSlidingMenu();

		initActionBar();

		EToolApplication.getDocumentDownloader().seteToolActivity(this);

		mainActivityContainer = (ViewGroup) findViewById(R.id.mainActivityContainer);

		XitiUtil.initXitiTag();
	}

	private void initSlidingMenu() {

		setBehindContentView(R.layout.notification);
		setBehindContentView(R.layout.slide_menu_bar);

		setSlidingActionBarEnabled(false);

		final SlidingMenu sm = getSlidingMenu();
		sm.setBehindWidthRes(R.dimen.slidingMenu_width);
		sm.setTouchModeBehind(2);
		sm.setTouchModeAbove(2);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// Runs after the behind view is set so the lookups search the menu layout now in place.
		getMenuBarItems();

	}

	// Rebuilds the sliding menu after a configuration change and restores the selected item
	private void rebuildSlidingMenu() {
		// Inflating the menu again lets resources for the new configuration, such as the menu
		// width, take effect.
		setBehindContentView(R.layout.slide_menu_bar);
		final SlidingMenu sm = getSlidingMenu();
		sm.setBehindWidthRes(R.dimen.slidingMenu_width);
		sm.setTouchModeBehind(2);
		sm.setTouchModeAbove(2);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);

		setActionBarHomeButton();

		// The old item views belong to the replaced layout, so they are fetched again before a
		// highlight is applied.
		getMenuBarItems();
		if (currentSelectedMenuBarItem != EMPTY_CHOICE) {
			setSelectedMenuBarItemBackgroundColor(getSlidingMenu().getMenu().findViewById(
					currentSelectedMenuBarItem));
		}
	}

	private void initActionBar() {
		setActionBarHomeButton();
		setActionBarBackground(null);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionBarHomeButton() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	/**
	 * Uses the given info, else the receiver's current info; only a CONNECTED state picks the
	 * normal background. A null argument with no current info, or a DISCONNECTED state, both give
	 * sde_actionbar_disconnected.
	 */
	private void setActionBarBackground(NetworkInfo newNetworkInfo) {
		NetworkInfo networkInfo;
		if (newNetworkInfo != null) {
			networkInfo = newNetworkInfo;
		} else {
			networkInfo = InternetConnectionReceiver.getCurrentNetworkInfo();
		}

		final int backgroundResId = networkInfo != null
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED ? R.drawable.sde_actionbar
				: R.drawable.sde_actionbar_disconnected;
		final Drawable goodDrawable = getResources().getDrawable(backgroundResId);

		final ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(goodDrawable);
		// Toggling the title forces the action bar to redraw with the new background
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		initDefaultView();
	}

	private void initDefaultView() {
		// performClick runs the item's own click handler, so the first screen goes through the
		// same select and setFragment path as a tap; showMenu then leaves the menu open whatever
		// setFragment's toggle did.
		findViewById(getDefaultSelectedMenuItemId()).performClick();
		showMenu();
	}

	/**
	 * Subclasses may override this; the id must name a view findViewById can reach that has a
	 * click handler.
	 */
	protected int getDefaultSelectedMenuItemId() {
		return R.id.menuBar_catalog_item;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration is dropped in onStop, so changes while stopped are missed and the current
		// state is applied here at once.
		InternetConnectionReceiver.registerConnectivityListener(this);
		final NetworkInfo networkInfo = InternetConnectionReceiver.getCurrentNetworkInfo();
		onConnectionStateChanged(networkInfo);

		// Only a MyDocumentsFragment that is the current screen also receives the state.
		if (currentFragment != null) {
			if (currentFragment instanceof MyDocumentsFragment) {
				((MyDocumentsFragment) currentFragment).onConnectionStateChanged(networkInfo);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		InternetConnectionReceiver.unRegisterConnectivityListener(this);
	}

	@Override
	public void onConnectionStateChanged(final NetworkInfo newInfo) {
		setActionBarBackground(newInfo);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		rebuildSlidingMenu();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Each select method switches the fragment first, then highlights the tapped item. Ids with no
	 * screen in setFragment, such as this one, leave the current screen shown but still move the
	 * highlight.
	 */
	public void selectMyProductList(final View v) {
		Logger.i(TAG, "selectMyProductList");

		setFragment(R.id.fragmentMyProducts);

		setSelectedMenuBarItemBackgroundColor(v);
	}

	public void selectMyDocs(final View v) {
		Logger.i(TAG, "selectMyDocs");

		setFragment(R.id.fragmentMyDocs);

		setSelectedMenuBarItemBackgroundColor(v);
	}

	public void selectCatalog(final View v) {
		Logger.i(TAG, "selectCatalog");

		setFragment(R.id.fragmentCatalog);

		setSelectedMenuBarItemBackgroundColor(v);
	}

	public void selectSearch(final View v) {
		Logger.i(TAG, "selectSearch");
		setFragment(R.id.fragmentSearch);

		setSelectedMenuBarItemBackgroundColor(v);
	}

	public void selectFaq(final View v) {
		Logger.i(TAG, "selectFaq");

		setFragment(R.id.fragmentFaq);

		setSelectedMenuBarItemBackgroundColor(v);
	}

	public void selectQuickStartGuide(final View v) {
		Logger.i(TAG, "selectQuickStartGuide");
		// The item has no id to look it up by, so it is kept here for its highlight to be reset.
		quickStartGuideItem = (TextView) v;

		setFragment(R.id.fragmentEditorial);

		setSelectedMenuBarItemBackgroundColor(v);
	}

	public void selectSettings(final View v) {
		Logger.i(TAG, "selectSettings");

		setFragment(R.id.fragmentSettings);

		setSelectedMenuBarItemBackgroundColor(v);
	}

	public void selectMyFavorites(final View v) {
		Logger.i(TAG, "selectFavorites");

		setFragment(R.id.fragmentMyFavorites);
		setSelectedMenuBarItemBackgroundColor(v);
	}

	public void showNotification(final Spanned message, final DocumentModel doc) {

		// Inflating against the container gives matching layout params, while false defers
		// attaching to addView below.
		final ViewGroup downloadNotificationLay = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.notification, mainActivityContainer, false);
		((TextView) downloadNotificationLay.findViewById(R.id.notificationMessageTextView))
				.setText(message);
		downloadNotificationLay.findViewById(R.id.closeNofitBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// Each banner's buttons remove only that banner, so several banners can
						// stack independently.
						mainActivityContainer.removeView(downloadNotificationLay);
					}
				});

		downloadNotificationLay.findViewById(R.id.openDocumentBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						mainActivityContainer.removeView(downloadNotificationLay);
						// The banner is removed first; what to open comes from the downloader's
						// lookup for doc.
						FileUtil.openPdfDocument(
								context,
								doc.getTitle(),
								EToolApplication.getDocumentDownloader().getDownloadedDocument(
										doc));
					}
				});
		// Index 0 places the newest banner first in the container.
		mainActivityContainer.addView(downloadNotificationLay, 0);
	}

	/**
	 * Fragments stay in the manager tagged with the decimal string of their id, so each screen is
	 * created once and later only hidden or shown. Example: picking catalog first finds no tag,
	 * adds a new CatalogFragment; picking search hides it; picking catalog again finds it by tag
	 * and just shows it.
	 */
	private void setFragment(final int fragmentId) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(Integer.toString(fragmentId));
		// Reselecting the current screen skips this block and only toggles the menu.
		if (currentFragment == null || !currentFragment.equals(fragment)) {
			if (currentFragment != null) { // Hide old fragment
				// Leaving the editorial screen removes its spinner and pauses its video; a re-show
				// below restores the spinner.
				if (currentFragment instanceof EditorialFragment) {
					((EditorialFragment) currentFragment).removeActionBarSpinner();
					((EditorialFragment) currentFragment).pauseVideo();
				}
				// Search data is cleared only when moving to another screen.
				if (fragmentId != R.id.fragmentSearch) {
					if (currentFragment instanceof SearchFragment) {
						((SearchFragment) currentFragment).cleanData();
					}
				}
				fragmentManager.beginTransaction().hide(currentFragment).commit();
			}

			if (fragment == null) { // Create new fragment
				if (fragmentId == R.id.fragmentMyDocs) {
					fragment = new MyDocumentsFragment();
					XitiUtil.markPage(XitiUtil.MENUBAR_MyDocuments);
				} else if (fragmentId == R.id.fragmentCatalog) {
					fragment = new CatalogFragment();
					XitiUtil.markPage(XitiUtil.MENUBAR_Home);
				} else if (fragmentId == R.id.fragmentEditorial) {
					fragment = new EditorialFragment();
					XitiUtil.markPage(XitiUtil.MENUBAR_QuickStartGuide);
				} else if (fragmentId == R.id.fragmentSearch) {
					fragment = new SearchFragment();
					XitiUtil.markPage(XitiUtil.MENUBAR_Search);
				} else if (fragmentId == R.id.fragmentMyFavorites) {
					fragment = new FavoriteFragment();
					XitiUtil.markPage(XitiUtil.MENUBAR_Favorites);
				} else {
					// No screen for this item: the one shown before stays shown.
					if (currentFragment != null) {
						fragmentManager.beginTransaction().show(currentFragment).commit();
					}
					return;
				}
				fragmentManager.beginTransaction()
						.add(R.id.fragmentContainer, fragment, Integer.toString(fragmentId))
						.commit();
			} else { // Show old fragment
				// The casts below rely on each tag only ever being added with the matching class
				// in the create branch.
				fragmentManager.beginTransaction().show(fragment).commit();

				// On re-show, documents refresh and search reloads only if needed; other screens
				// are only marked.
				if (fragmentId == R.id.fragmentMyDocs) {
					((MyDocumentsFragment) fragment).refreshData();
					XitiUtil.markPage(XitiUtil.MENUBAR_MyDocuments);
				} else if (fragmentId == R.id.fragmentCatalog) {
					XitiUtil.markPage(XitiUtil.MENUBAR_Home);
				} else if (fragmentId == R.id.fragmentEditorial) {
					((EditorialFragment) fragment).reShowActionBarSpinner();
					XitiUtil.markPage(XitiUtil.MENUBAR_QuickStartGuide);
				} else if (fragmentId == R.id.fragmentSearch) {
					((SearchFragment) fragment).reloadDataIfNeeded();
					XitiUtil.markPage(XitiUtil.MENUBAR_Search);
				} else if (fragmentId == R.id.fragmentMyFavorites) {
					XitiUtil.markPage(XitiUtil.MENUBAR_Favorites);
				}
			}

			currentFragment = fragment;
		}
		// Flips the menu whenever a selection gets this far, reselection included.
		toggle();
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	protected void getMenuBarItems() {
		// Each of these ids must exist in the menu layout, since all four are later used without
		// null checks.
		myDocsItem = (TextView) getSlidingMenu().getMenu().findViewById(R.id.menuBar_myDocs_item);

		catalogItem = (TextView) getSlidingMenu().getMenu().findViewById(R.id.menuBar_catalog_item);

		searchItem = (TextView) getSlidingMenu().getMenu().findViewById(R.id.menuBar_search_item);

		favoritesItem = (TextView) getSlidingMenu().getMenu().findViewById(
				R.id.menuBar_favorite_item);
	}

	@SuppressLint("NewApi")
	private void setSelectedMenuBarItemBackgroundColor(final View v) {
		// Stored first so rebuildSlidingMenu can restore the highlight on a fresh menu.
		currentSelectedMenuBarItem = v.getId();
		final Drawable greenColor = getResources().getDrawable(R.drawable.menu_bar_item_color_bg);
		unselectAllMenuItemsBackgroundColor();
		// setBackground exists from API 16; older versions use setBackgroundDrawable, hence the
		// suppressed NewApi lint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(greenColor);
		} else {
			v.setBackgroundDrawable(greenColor);
		}
	}

	/**
	 * Resets only the four cached items and, once seen, the quick start item.
	 */
	protected void unselectAllMenuItemsBackgroundColor() {
		final int bgColor = getResources().getColor(R.color.menuBarUnselectedItemBackgroundColor);
		myDocsItem.setBackgroundColor(bgColor);
		catalogItem.setBackgroundColor(bgColor);
		searchItem.setBackgroundColor(bgColor);
		favoritesItem.setBackgroundColor(bgColor);
		if (quickStartGuideItem != null) {
			quickStartGuideItem.setBackgroundColor(bgColor);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, final KeyEvent event) {
		boolean result;
		final boolean slidingMenuShown = getSlidingMenu().isMenuShowing();
		switch (keyCode) {
		// Back is consumed: it opens the hidden menu, and a press with the menu open finishes the
		// activity.
		case KeyEvent.KEYCODE_BACK:
			result = true;
			if (!slidingMenuShown) {
				toggle();
			} else {
				finish();
			}
			break;
		default:
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
