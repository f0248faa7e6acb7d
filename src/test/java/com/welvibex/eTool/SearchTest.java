/*
 * Tests the search screen across documents, ranges and products. setUp inserts two product rows
 * with SQL, each with a URL on the local test server, and then opens Search. search() sets the
 * query without submitting it and waits for the search to settle. listed() gives ids in the
 * combined list's order, which the assertions show as documents, then ranges, then products. Each
 * tab narrows the list to one kind.
 */
package com.welvibex.eTool;

import static com.welvibex.eTool.TestSupport.find;
import static com.welvibex.eTool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.ui.MultiTypeAdapter;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Search over documents, ranges and products. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @ClassRule
    public static final ExternalResource BSL = TestSupport.bsl();
    private EToolActivity activity;
    private View root;

    @Before
    public void openSearch() throws Exception {
        TestSupport.waitForUpdate();
        // Products are inserted after the update and before the activity is built, so the first
        // product search already sees them.
        DataBaseHelper.instance().getWritableDatabase().execSQL("INSERT INTO PRODUCTS (ID, DESCRIPTION, URL) VALUES "
                + "('LV429', 'Compact NSX circuit breaker', 'http://localhost:8642/products/R3'), ('XB4', 'Pushbutton', 'http://localhost:8642/products/R9')");
        activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        TestSupport.tap(root, "Search");
    }

    private void search(String query) throws Exception {
        TestSupport.find(root, SearchView.class).setQuery(query, false);
        // Either condition ends the wait: the progress bar is no longer visible, or the result
        // layout is not shown at all.
        waitFor(() -> root.findViewById(R.id.fragmentProgressBarContent).getVisibility() != View.VISIBLE
                || !root.findViewById(R.id.fragmentLinearLayoutContent).isShown());
    }

    private String listed() {
        return TestSupport.listed((ListView) root.findViewById(R.id.fragmentListContent));
    }

    @Test
    public void everyWordMatchesWhateverTheCaseAndAccentsInEachTab() throws Exception {
        // A plain lowercase query matches one document and one range.
        search("eclairage");
        waitFor(() -> "D5 R4".equals(listed()));
        assertNotNull(find(root, "Documents"));
        assertNotNull(find(root, "Ranges"));
        // Both words must match, so only the two catalogues D1 and D3 remain.
        search("CANALIS catalogue");
        waitFor(() -> "D1 D3".equals(listed()));
        // circuit matches one range and one product. Each tab then keeps only its own kind, and
        // the Documents tab has none and shows the empty message.
        search("circuit");
        waitFor(() -> "R3 LV429".equals(listed()));
        TestSupport.showTab(root, "PRODUCT");
        waitFor(() -> "LV429".equals(listed()));
        TestSupport.showTab(root, "RANGE");
        waitFor(() -> "R3".equals(listed()));
        TestSupport.showTab(root, "DOCUMENT");
        waitFor(() -> listed().isEmpty() && find(root, "No result found") != null);
        // words are searched as typed, brackets included
        search("kn");
        waitFor(() -> "D1 D2".equals(listed()));
        // The bracket is kept as part of the word, so no title matches kn( and the list empties.
        search("kn(");
        waitFor(() -> listed().isEmpty() && find(root, "No result found") != null);
    }

    @Test
    public void tappedResultsOpenTheirDocumentRangeOrProduct() throws Exception {
        // One result of each kind. A document tap starts its download, a range tap pushes the
        // range view as the second stack child, and a product tap loads the product URL in a web
        // view.
        search("nsx");
        waitFor(() -> "D4 R3 LV429".equals(listed()));
        TestSupport.tap(root, "Compact NSX user guide");
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        StackLayout stack = (StackLayout) root.findViewById(R.id.searchAndTabContainer).getParent();
        TestSupport.tap(root, "Moulded case circuit breakers");
        waitFor(() -> stack.getChildCount() == 2 && find(stack.getChildAt(1), "Compact NSX") != null);

        TestSupport.showTab(root, "PRODUCT");
        TestSupport.tap(root, "LV429");
        WebView page = TestSupport.find(stack.getChildAt(1), WebView.class);
        assertEquals("http://localhost:8642/products/R3", shadowOf(page).getLastLoadedUrl());
        // When a load error is reported to the client, the page content is replaced with data
        // containing No data found.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", "http://localhost:8642/products/R3");
        assertTrue(shadowOf(page).getLastLoadData().data.contains("No data found."));
    }

    @Test
    public void leavingSearchClearsItAndComingBackReloads() throws Exception {
        search("powerlogic");
        waitFor(() -> "D6 R5".equals(listed()));
        activity.getSlidingMenu().showMenu();
        TestSupport.tap(root, "Catalog");
        ListView list = (ListView) root.findViewById(R.id.fragmentListContent);
        // Going to Catalog leaves the shared list's adapter marked as needing reload. Coming back
        // to Search reruns the query and shows the same two results.
        assertTrue(((MultiTypeAdapter) list.getAdapter()).needReloadData());
        activity.getSlidingMenu().showMenu();
        TestSupport.tap(root, "Search");
        waitFor(() -> "D6 R5".equals(listed()));
    }
}
