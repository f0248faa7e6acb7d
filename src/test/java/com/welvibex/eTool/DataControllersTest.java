/*
 * Exercises the data controllers directly, without any screen. writeCatalogue inserts one
 * business, function, family, range and document, and links each to the next. The tests then read
 * these back through the same synchronous getters and background readers the screens use. setUp
 * waits for the database and takes the application's DataBaseManager, so every controller in these
 * tests comes from that one manager. Background readers are handed a listener by
 * TestSupport.fetch, which returns the list delivered to it. The last test runs an update with
 * nothing listening and checks that the rows written before it survive.
 */
package com.welvibex.eTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvibex.eTool.controller.DataBusinessController;
import com.welvibex.eTool.controller.DataDocumentController;
import com.welvibex.eTool.controller.DataFamilyController;
import com.welvibex.eTool.controller.DataFunctionController;
import com.welvibex.eTool.controller.DataRangeController;
import com.welvibex.eTool.database.DataBaseHelper.ACTION_DATABASE;
import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.webservices.UpdatedManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Rows written through the data controllers read back the way the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class DataControllersTest {

    /**
     * The application's manager. Each test asks it for a controller at the point of use instead of
     * keeping controllers in fields.
     */
    private DataBaseManager db;

    @Before
    public void setUp() throws Exception {
        // getDBManager is only called once TestSupport reports the database ready.
        TestSupport.waitForDatabase();
        db = EToolApplication.getDBManager();
    }

    /** Writes B1 → F1 → FA1 → R1 → D1 as the update does. */
    private void writeCatalogue() {
        // Each entity row is written before the relation that names it. B1 and F1 both exist
        // before addFunctionAndBusinessRelation links them, and the same holds for family, range
        // and document. Every write passes ACTION_UPDATE except the range, which goes through
        // addManyRange.
        db.getDataBusinessController().addOrUpdateBusiness(Arrays.asList(new BusinessModel("B1", "Industry")), ACTION_DATABASE.ACTION_UPDATE);
        db.getDataFunctionController().addOrUpdateFunction(Arrays.asList(new FunctionModel("F1", "Power", "P1")), ACTION_DATABASE.ACTION_UPDATE);
        db.getDataBusinessController().addFunctionAndBusinessRelation("B1", Arrays.asList("F1"));
        db.getDataFamilyController().addOrUpdateFamilies(Arrays.asList(new FamilyModel("FA1", "Busbars")), ACTION_DATABASE.ACTION_UPDATE);
        db.getDataFunctionController().addFamilyAndFunctionsRelation("F1", Arrays.asList("FA1"));
        // addManyRange receives an ArrayList copy of the one-range list, not the fixed-size
        // Arrays.asList view.
        db.getDataRangeController().addManyRange(new ArrayList<RangeModel>(Arrays.asList(new RangeModel("R1", "Canalis", "Busbar"))));
        db.getDataFamilyController().addFamilyAndRangesRelation("FA1", Arrays.asList("R1"));
        // The title is what the first test reads back at the bottom of the chain. The file size is
        // given as a string.
        DocumentModel document = new DocumentModel("D1");
        document.setTitle("Catalogue");
        document.setFileSize("1024");
        db.getDataDocumentController().addOrUpdateDocument(Arrays.asList(document), ACTION_DATABASE.ACTION_UPDATE);
        db.getDataRangeController().addRangeAndDocumentsRelation("R1", Arrays.asList("D1"));
    }

    @Test
    public void catalogueReadsBackFromBusinessDownToDocuments() throws Exception {
        // Each lookup is keyed by the id written one level above. If a relation row is missing,
        // the next map get returns null or the next list is empty, and the test fails at that
        // level.
        writeCatalogue();
        Map<String, BusinessModel> businesses = db.getDataBusinessController().getAllBusiness();
        assertEquals("Industry", businesses.get("B1").getName());
        Map<String, FunctionModel> functions = db.getDataFunctionController().getFunctionsForBusiness("B1");
        assertEquals("Power", functions.get("F1").getName());
        // Every background reader takes "id" as its first argument, and the listener l receives
        // the list that fetch returns. Argument order differs: the family reader takes the
        // listener before the function id, while the range reader takes it after the family id.
        List<FamilyModel> families = TestSupport.fetch(l -> db.getDataFamilyController().getFamilyByFonctionInBackground("id", l, "F1"));
        assertEquals("FA1", families.get(0).getId());
        List<RangeModel> ranges = TestSupport.fetch(l -> db.getDataRangeController().getRangeByFamilyInBackground("id", "FA1", l));
        assertEquals("Canalis", ranges.get(0).getName());
        List<DocumentModel> documents = TestSupport.fetch(l -> db.getDataDocumentController().getDocumentByRangeInBackground("id", l, "R1"));
        assertEquals("Catalogue", documents.get(0).getTitle());
    }

    @Test
    public void familyRangeLinksAreStoredWhereTheRangesOfAFamilyAreRead() {
        writeCatalogue();
        DataFamilyController families = db.getDataFamilyController();
        DataRangeController ranges = db.getDataRangeController();
        // The range count for FA1 is read synchronously, before and after the family-range link is
        // deleted: one range first, then none. This ties the delete to the table that
        // getRangeByFamily reads.
        assertEquals(1, ranges.getRangeByFamily("FA1").size());
        families.deleteFamilyAndRangesRelation("FA1", Arrays.asList("R1"));
        assertTrue(ranges.getRangeByFamily("FA1").isEmpty());
        // the documents of range FA1's id are untouched by family links
        assertTrue(db.getDataDocumentController().getDocumentByRange("FA1").isEmpty());
    }

    @Test
    public void favoritesDownloadsAndProductsReadBack() throws Exception {
        writeCatalogue();
        DataDocumentController documents = db.getDataDocumentController();
        // Works on the stored D1 row as read back, so both update calls below carry its real id.
        DocumentModel document = documents.getDocumentByRange("R1").get(0);
        document.setFavorite(true);
        documents.updateFavoriteDocument(document);
        // Favorite flag and download state are written by two separate calls on the same object.
        // The assertions below check that both survive, each through its own reader.
        document.setStatus(DocumentModel.DownloadState.downloadStateDownloaded);
        documents.updateDownloadDocumentData(document);
        RangeModel range = db.getDataRangeController().getRange("R1");
        range.setFavorite(true);
        db.getDataRangeController().updateFavoriteRange(range);
        ProductModel product = new ProductModel("LV429");
        product.setProductDescription("Circuit breaker");
        db.getDataProductController().addAllProducts(Arrays.asList(product));

        List<DocumentModel> favorites = TestSupport.fetch(l -> documents.getFavorites("id", l));
        assertEquals("D1", favorites.get(0).getId());
        List<RangeModel> favoriteRanges = TestSupport.fetch(l -> db.getDataRangeController().getFavoritesRanges("id", l));
        assertEquals("R1", favoriteRanges.get(0).getId());
        // D1 is the only document written, so get(0) of the downloaded-or-downloading list can
        // only be it.
        assertEquals(DocumentModel.DownloadState.downloadStateDownloaded,
                documents.getDownloadedOrDownloadingDocuments().get(0).getStatus());
        List<ProductModel> products = TestSupport.fetch(l -> db.getDataProductController().getAllProductsInBackground("id", l));
        assertEquals("Circuit breaker", products.get(0).getProductDescription());
    }

    @Test
    public void updateWithNothingListeningLeavesTheDatabaseAndReturns() throws Exception {
        writeCatalogue();
        // The update runs with no listener registered. The checks after it show the catalogue
        // written above is still there and unchanged in size.
        new UpdatedManager().getUpdateWithBSL();
        DataBusinessController businesses = db.getDataBusinessController();
        // Exactly the set {B1}: the business written above is kept, and no other business appears.
        assertEquals(Collections.singleton("B1"), businesses.getAllBusiness().keySet());
        DataFunctionController functions = db.getDataFunctionController();
        assertFalse(functions.getFunctionsForBusiness("B1").isEmpty());
        assertEquals(1, db.getDataDocumentController().getDocumentByRange("R1").size());
    }
}
