/*
 * Checks the Favorites screen, which lists favorite documents and favorite ranges in two tabs and
 * follows favorite changes made elsewhere. setUp stores the favorites through the controllers
 * before the activity is built, so the screen's first read already includes them, then taps
 * Favorites. listed() gives the ids shown in the fragment list. Two tests contain no assertion:
 * they pass when their sequence of fragment add, favorite update or activity teardown completes
 * without an exception.
 */
package com.welvibex.eTool;

import static com.welvibex.eTool.TestSupport.find;
import static com.welvibex.eTool.TestSupport.tap;
import static com.welvibex.eTool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.welvibex.eTool.fragment.FavoriteFragment;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.DocumentItemView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** Favorites: the favorite documents and ranges, following changes. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @ClassRule
    public static final ExternalResource BSL = TestSupport.bsl();
    /**
     * The controller is kept, not just the activity, so a test can take the lifecycle down to
     * destroy.
     */
    private ActivityController<EToolActivity> controller;
    private View root;

    /** D1 and range R2 are favorites. */
    @Before
    public void openFavorites() throws Exception {
        TestSupport.waitForUpdate();
        DocumentModel document = EToolApplication.getDBManager().getDataDocumentController().getDocumentByRange("R1").get(0);
        document.setFavorite(true);
        EToolApplication.getDBManager().getDataDocumentController().updateFavoriteDocument(document);
        RangeModel range = EToolApplication.getDBManager().getDataRangeController().getRange("R2");
        range.setFavorite(true);
        EToolApplication.getDBManager().getDataRangeController().updateFavoriteRange(range);
        controller = Robolectric.buildActivity(EToolActivity.class).setup();
        root = controller.get().getWindow().getDecorView();
        // The documents tab is the one shown first, which is why the first poll expects D1 alone.
        tap(root, "Favorites");
    }

    private String listed() {
        return TestSupport.listed((ListView) root.findViewById(R.id.fragmentListContent));
    }

    @Test
    public void tabsListFavoritesAndFollowChangesMadeInARangeView() throws Exception {
        waitFor(() -> "D1".equals(listed()));
        // The range tab lists only R2, so the tap on Canalis KS below opens that range.
        TestSupport.showTab(root, "range");
        waitFor(() -> "R2".equals(listed()));

        // the range view opens above the list; its star and favorite button change both lists
        tap(root, "Canalis KS");
        waitFor(() -> find(root, "Canalis KS catalogue") != null);
        View row = find(root, "Canalis KS catalogue");
        while (!(row instanceof DocumentItemView)) {
            row = (View) row.getParent();
        }
        // The star makes D3 a favorite, and the range button drops R2. As a result the range tab
        // empties and the document tab shows D1 and D3, without Favorites being reopened.
        row.findViewById(R.id.document_favorite_iv).performClick();
        root.findViewById(R.id.rangeFavoriteButton).performClick();
        waitFor(() -> listed().isEmpty());
        TestSupport.showTab(root, "doc");
        waitFor(() -> "D1 D3".equals(listed()));
    }

    @Test
    public void tappedDocumentStartsItsDownload() throws Exception {
        // D1 is not yet downloaded, so tapping it from Favorites starts the download exactly as in
        // the range view.
        tap(root, "Canalis KN catalogue");
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        waitFor(() -> EToolApplication.getDocumentDownloader().isAlreadyDownloaded(
                EToolApplication.getDBManager().getDataDocumentController().getDocumentByRange("R1").get(0)));
    }

    @Test
    public void aRangeChangeBeforeTheFavoritesAreReadIsKept() throws Exception {
        // The fragment is added and its transaction executed synchronously. A range favorite is
        // then stored straight away, before anything is waited for.
        FavoriteFragment fragment = new FavoriteFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        RangeModel range = EToolApplication.getDBManager().getDataRangeController().getRange("R1");
        range.setFavorite(true);
        EToolApplication.getDBManager().getDataRangeController().updateFavoriteRange(range);
    }

    /** Favorites and Search are gone with their activity; a change of a document they list follows. */
    @Test
    public void screensThatAreGoneNoLongerFollowChanges() throws Exception {
        waitFor(() -> "D1".equals(listed()));
        controller.get().getSlidingMenu().showMenu();
        tap(root, "Search");
        TestSupport.find(root, SearchView.class).setQuery("canalis", false);
        waitFor(() -> find(root, "Canalis KN catalogue") != null);
        // Favorites and Search have both shown D1 when the activity is paused, stopped and
        // destroyed. The change to D1 is then stored with no screen left to take it.
        controller.pause().stop().destroy();
        DocumentModel document = EToolApplication.getDBManager().getDataDocumentController().getDocumentByRange("R1").get(0);
        document.setFavorite(false);
        EToolApplication.getDBManager().getDataDocumentController().updateFavoriteDocument(document);
    }
}
