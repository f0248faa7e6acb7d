/*
 * Tests the quick start guide screen, which shows bundled HTML pages in a web view under tabs. The
 * action bar is in list mode and chooses between two tab sets. setUp opens the guide and keeps the
 * web view and the tab host. show() selects a tab by tag and returns the URL the web view last
 * loaded, which is how each tab is matched to its page. The web view's client and its JavaScript
 * object registered as android are called directly to reach range links and PDF opening.
 */
package com.welvibex.eTool;

import static com.welvibex.eTool.TestSupport.find;
import static com.welvibex.eTool.TestSupport.tap;
import static com.welvibex.eTool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.ui.WebViewJsInterface;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The quick start guide: its two tab sets of bundled pages, range links, PDFs and video. */
@RunWith(RobolectricTestRunner.class)
public class QuickStartGuideTest {

    /**
     * Prefix for bundled pages, in the file URL form the web view loads from assets.
     */
    private static final String PAGES = "file:///android_asset/webContent/html/";
    @ClassRule
    public static final ExternalResource BSL = TestSupport.bsl();
    private EToolActivity activity;
    private View root;
    private WebView page;
    private TabHost tabs;

    @Before
    public void openGuide() throws Exception {
        TestSupport.waitForUpdate();
        activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        tap(root, "Quick start guide");
        page = (WebView) root.findViewById(R.id.tab_webview_editorial);
        tabs = (TabHost) root.findViewById(android.R.id.tabhost);
    }

    /** Selects a tab; the first tab added is selected the same way when a tab set is shown. */
    private String show(String tag) throws Exception {
        tabs.setCurrentTabByTag(tag);
        waitFor(() -> true);
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * Resolves a path under the app's external eLibrary folder, where the video and copied PDFs
     * are placed.
     */
    private File external(String path) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "eLibrary/" + path);
    }

    @Test
    public void actionBarListPicksATabSetAndEachTabLoadsItsPage() throws Exception {
        ActionBar actionBar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
        assertNotNull(find(root, "Discover the offer"));
        // The video is already in external storage once the guide has opened.
        assertTrue(external("videos/Canalis_movie_ENL_0001.mp4").exists());
        assertEquals(PAGES + "discoverTabContent/concept.html", show("CONCEPT"));
        assertEquals(PAGES + "discoverTabContent/offer.html", show("OFFER"));
        assertEquals(PAGES + "discoverTabContent/advantages.html", show("ADVANTAGE"));

        // Item 1 is the second tab set. Its tabs, Retail among them, replace those of the first
        // set.
        actionBar.setSelectedNavigationItem(1);
        waitFor(() -> find(root, "Retail") != null);
        assertEquals(PAGES + "applicationTabContent/warehouse.html", show("WAREHOUSE"));
        assertEquals(PAGES + "applicationTabContent/datacenter.html", show("DATA_CENTER"));
        assertEquals(PAGES + "applicationTabContent/office.html", show("OFFICE"));
        assertEquals(PAGES + "applicationTabContent/workshop.html", show("WORKSHOP"));
        assertEquals(PAGES + "applicationTabContent/retail.html", show("RETAIL"));
    }

    @Test
    public void rangeLinkOpensTheRangeOverThePageUntilTheNextTab() throws Exception {
        show("CONCEPT");
        StackLayout stack = (StackLayout) root.findViewById(R.id.container_editorial).getParent();
        // The client returns true for an etoolrange link, so it handles the link itself and pushes
        // R1's range view as a second stack child.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "etoolrange:R1"));
        waitFor(() -> stack.getChildCount() == 2 && find(stack.getChildAt(1), "Canalis KN catalogue") != null);
        // Selecting another tab pops the range view, leaving one child.
        show("ADVANTAGE");
        assertEquals(1, stack.getChildCount());
    }

    @Test
    public void openPdfCopiesTheBundledPdfAndViewsItButNotOutsideItsFolder() throws Exception {
        // The object registered under the name android. openPdf copies the named bundled PDF into
        // eLibrary/pdf and starts a viewer on the copy.
        WebViewJsInterface android = (WebViewJsInterface) shadowOf(page).getJavascriptInterface("android");
        android.openPdf("QuickStartGuide.pdf");
        File copy = external("pdf/QuickStartGuide.pdf");
        assertEquals(592, copy.length());
        Intent viewed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals("application/pdf", viewed.getType());
        assertEquals(copy.getAbsolutePath(), viewed.getData().getPath());

        // A name containing .. is refused: a toast is shown, no file appears at eLibrary/x.pdf,
        // and no activity is started, so the next started activity is null.
        android.openPdf("../x.pdf");
        assertEquals("No PDF readable from asset with file path : ../x.pdf", ShadowToast.getTextOfLatestToast());
        assertFalse(external("x.pdf").exists());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void leavingDropsTheListAndPausesTheVideoAndComingBackRestoresIt() throws Exception {
        // Leaving for Catalog switches the action bar to standard mode and loads the pause script
        // into the page. Returning to the guide restores list mode.
        activity.getSlidingMenu().showMenu();
        tap(root, "Catalog");
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getActionBar().getNavigationMode());
        assertEquals("javascript:pauseVideo()", shadowOf(page).getLastLoadedUrl());
        activity.getSlidingMenu().showMenu();
        tap(root, "Quick start guide");
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, activity.getActionBar().getNavigationMode());
    }
}
