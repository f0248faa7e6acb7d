package com.welvibex.eTool;

import static com.welvibex.eTool.TestSupport.tap;
import static com.welvibex.eTool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.CatalogBusinessAndFunctionsListViewAdapter;
import com.welvibex.eTool.ui.CatalogFamiliesAndRangesListViewAdapter;
import com.welvibex.eTool.webservices.DownloadedDrawable;
import com.welvibex.eTool.webservices.ImageDownloader;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;


/** The catalogue, from the start of the app against the BSL stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @ClassRule
    public static final ExternalResource BSL = TestSupport.bsl();
    private EToolActivity activity;
    private View root;

    @Before
    public void startApp() throws Exception {
        // The update finishes before the activity is built, so the activity reads the updated
        // database.
        TestSupport.waitForUpdate();
        activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        // The catalogue counts as shown once the text "Lumière Eco" is on screen.
        waitFor(() -> TestSupport.find(root, "Lumière Eco") != null);
    }

    @Test
    public void catalogueListsBusinessesAndFunctionsAndOpensTheFirstFunction() throws Exception {
        for (String text : new String[] {"Industry", "Buildings", "Power distribution", "Energy monitoring"}) {
            assertNotNull(text, TestSupport.find(root, text));
        }
        // the function at position 1 is opened by itself, with its families and their ranges
        ListView functions = (ListView) root.findViewById(R.id.itemListView);
        // The item at position 1 must be a FunctionModel for this cast, and its name must match
        // the opened function's header.
        String first = ((com.welvibex.eTool.model.FunctionModel) functions.getItemAtPosition(1)).getName();
        assertEquals(first, ((TextView) root.findViewById(R.id.itemFunctionNameTextView)).getText().toString());
        assertNotNull(TestSupport.find(root, "Éclairage intérieur"));
    }

    @Test
    public void rangeShowsItsDocumentsFavoriteInfoAndProducts() throws Exception {
        tap(root, "Power distribution");
        tap(root, "Canalis KN");
        waitFor(() -> TestSupport.find(root, "Canalis KN installation guide") != null);
        assertNotNull(TestSupport.find(root, "Canalis KN catalogue"));
        assertEquals("Busbar trunking", ((TextView) root.findViewById(R.id.rangeHeaderView)).getText().toString());

        // favorite: stored, and the icon follows
        ImageView favorite = (ImageView) root.findViewById(R.id.rangeFavoriteButton);
        favorite.performClick();
        // The favorite is stored in the background, so the test polls the database for range R1
        // instead of asserting at once.
        waitFor(() -> EToolApplication.getDBManager().getDataRangeController().getRange("R1").isFavorite());
        assertEquals(R.drawable.icon_bookmark_big_active, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        // The second click sets the stored flag back to not favorite.
        favorite.performClick();
        waitFor(() -> !EToolApplication.getDBManager().getDataRangeController().getRange("R1").isFavorite());

        // info shows the presentation, and hides it again
        root.findViewById(R.id.rangeInfoButton).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rangeDetailView).getVisibility());
        assertEquals("Prefabricated busbar trunking from 40 to 100 A for lighting and small power.",
                ((TextView) root.findViewById(R.id.rangeDescription)).getText().toString());
        root.findViewById(R.id.rangeInfoButton).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.rangeDetailView).getVisibility());

        // products: the range's products page, or the no-data page when it fails to load
        tap(root, "Products");
        WebView page = TestSupport.find(root.findViewById(R.id.documentsOrProductsContentView), WebView.class);
        assertEquals("http://localhost:8642/products/R1", shadowOf(page).getLastLoadedUrl());
        // Calling the client's onReceivedError directly, with error code -2, brings up the no-data
        // page without a real network failure.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", "http://localhost:8642/products/R1");
        assertTrue(shadowOf(page).getLastLoadData().data.contains("No data found."));
        tap(root, "Documents");
        assertNotNull(TestSupport.find(root, "Canalis KN catalogue"));

        // another function replaces the families and the range view
        StackLayout stack = (StackLayout) root.findViewById(R.id.stackLayout);
        // The count drops from three to two because StackLayout.addView removes the panes from the
        // insertion index upward before it adds the new one.
        assertEquals(3, stack.getChildCount());
        tap(root, "Energy monitoring");
        assertEquals(2, stack.getChildCount());
    }

    @Test
    public void typeFilterListsTheTypesAndAllRestoresTheList() throws Exception {
        SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
        // The types are inserted after the update and before the range opens, so the filter must
        // read them from the database rather than from data loaded at startup.
        db.execSQL("INSERT INTO DOCTYPES VALUES ('T1', 'Catalogue'), ('T2', 'Guide')");
        db.execSQL("INSERT INTO DOCTYPES_BY_DOCUMENTS VALUES ('T1', 'D1'), ('T2', 'D2')");
        tap(root, "Power distribution");
        tap(root, "Canalis KN");
        waitFor(() -> TestSupport.find(root, "Canalis KN installation guide") != null);

        tap(root, "Filter");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list holds three rows, and two types were inserted.
        assertEquals(3, dialog.getListView().getCount());
        tap(dialog.getWindow().getDecorView(), "Guide");
        // Choosing Guide hides the catalogue and keeps the installation guide; choosing All later
        // brings the catalogue back.
        assertNull(TestSupport.find(root, "Canalis KN catalogue"));
        assertNotNull(TestSupport.find(root, "Canalis KN installation guide"));

        tap(root, "Filter");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "All");
        assertNotNull(TestSupport.find(root, "Canalis KN catalogue"));
    }

    @Test
    public void picturesComeFromTheStandInAndThePlaceholderStaysForAnUnknownId() throws Exception {
        waitFor(() -> ImageDownloader.getImagePath("PIC_F1") != null);
        ImageView known = new ImageView(activity);
        ImageView unknown = new ImageView(activity);
        ImageDownloader.setImage("PIC_F1", known);
        ImageDownloader.setImage("NO_SUCH_PICTURE", unknown);
        BitmapDrawable placeholder = DownloadedDrawable.defaultImage;
        assertNotSame(placeholder.getBitmap(), ((BitmapDrawable) known.getDrawable()).getBitmap());
        // The unknown picture first shows a DownloadedDrawable while the lookup runs. It then ends
        // on the shared placeholder bitmap, and no path is stored for it.
        waitFor(() -> !(unknown.getDrawable() instanceof DownloadedDrawable));
        assertSame(placeholder.getBitmap(), ((BitmapDrawable) unknown.getDrawable()).getBitmap());
        assertNull(ImageDownloader.getImagePath("NO_SUCH_PICTURE"));
    }

    @Test
    public void reusedRowsShowOnlyTheirOwnPictureAndTexts() throws Exception {
        ListView parent = new ListView(activity);
        List<AbstractModel> functions = Arrays.asList(new FunctionModel("F8", "Lighting", "PIC_F1"), new FunctionModel("F9", null, null));
        CatalogBusinessAndFunctionsListViewAdapter functionRows = new CatalogBusinessAndFunctionsListViewAdapter(activity, 0, functions);
        // The row built for position 0 is passed back as convertView for position 1, whose name
        // and picture are null. The row must come back with no picture and empty text, not with
        // the Lighting data.
        View row = functionRows.getView(1, functionRows.getView(0, null, parent), parent);
        assertNull(((ImageView) row.findViewById(R.id.itemLeftImageView)).getDrawable());
        assertEquals("", ((TextView) row.findViewById(R.id.itemTextView)).getText().toString());

        RangeModel full = new RangeModel("R8", "Canalis KT", "Busbar");
        full.setPictureId("PIC_F1");
        FamilyModel family = new FamilyModel("FA9", "Busbar trunking");
        RangeModel bare = new RangeModel("R9", null, null);
        bare.setPictureId(null);
        family.setRanges(Arrays.asList(full, bare));
        CatalogFamiliesAndRangesListViewAdapter rangeRows = new CatalogFamiliesAndRangesListViewAdapter(activity, 0, new java.util.ArrayList<AbstractModel>());
        rangeRows.setNewList(Arrays.asList(family));
        // Likewise the row for position 1 is reused for position 2, and it must show no picture,
        // no title and no description.
        row = rangeRows.getView(2, rangeRows.getView(1, null, parent), parent);
        assertNull(((ImageView) row.findViewById(R.id.itemLeftImageView)).getDrawable());
        assertEquals("", ((TextView) row.findViewById(R.id.itemTitleTextView)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.itemDescriptionTextView)).getText().toString());
    }

    /** The update removes the families of the function shown, then a business. */
    @Test
    public void listsFollowRemovedFamiliesAndBusinesses() throws Exception {
        SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
        db.execSQL("DELETE FROM FAMILIES_BY_FUNCTIONS");
        // The rows are deleted directly, and callListener is what tells the views that the data
        // changed.
        EToolApplication.getDBManager().getDataFamilyController().callListener();
        waitFor(() -> TestSupport.find(root, "Éclairage intérieur") == null);

        db.execSQL("DELETE FROM BUSINESS WHERE NAME = 'Industry'");
        EToolApplication.getDBManager().getDataBusinessController().callListener();
        // Only the removed business disappears, and Buildings stays listed.
        waitFor(() -> TestSupport.find(root, "Industry") == null);
        assertNotNull(TestSupport.find(root, "Buildings"));
    }
}
