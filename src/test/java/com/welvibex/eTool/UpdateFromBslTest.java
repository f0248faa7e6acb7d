/*
 * Checks the catalogue update end to end. A class rule copies the bundled catalogue.xml into
 * target/bsl-update and runs the BSL server on that copy; the application's start-up update stores
 * it, and the tests read the result through the DataBaseManager controllers. The second test
 * rewrites the copy with text replacements and runs another update in the test thread. After each
 * test the copy is restored.
 */
package com.welvibex.eTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.webservices.UpdatedManager;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The update from the BSL stand-in, started by the application as it starts. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFromBslTest {

    /**
     * Today's date as yyyy-MM-dd, the form compared with searchDate; the edited entries use it as
     * their changed date.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private static final File DATA = new File("target/bsl-update/catalogue.xml");
    /**
     * Read once when the class loads; every edit and every restore starts from this text.
     */
    private static final String BASE = read("stubs/bsl/data/catalogue.xml");
    @ClassRule
    public static final ExternalResource BSL = TestSupport.bsl(() -> {
        DATA.getParentFile().mkdirs();
        Files.write(DATA.toPath(), BASE.getBytes("UTF-8"));
        return DATA;
    });

    private DataBaseManager db;

    @After
    public void restoreData() throws Exception {
        Files.write(DATA.toPath(), BASE.getBytes("UTF-8"));
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String searchDate() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("eToolPreferences", Context.MODE_PRIVATE)
                .getString("searchDate", null);
    }

    /** Waits for the update that the application started, and for its writes. */
    @Before
    public void waitForFirstUpdate() throws Exception {
        // Beyond the stored date, the wait also requires R3 to have its two documents, so document
        // links are in the database before a test reads them.
        TestSupport.waitForDatabase();
        db = EToolApplication.getDBManager();
        TestSupport.waitFor(() -> TODAY.equals(searchDate()) && db.getDataDocumentController().getDocumentByRange("R3").size() == 2);
    }

    /**
     * Sorting makes the comparisons independent of the order in which the controllers return
     * models.
     */
    private List<String> ids(List<? extends com.welvibex.eTool.model.AbstractModel> models) {
        List<String> ids = new java.util.ArrayList<String>();
        for (com.welvibex.eTool.model.AbstractModel model : models) {
            ids.add(model.getId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    @Test
    public void firstStartStoresTheCatalogueWithEveryLink() throws Exception {
        assertEquals(TODAY, searchDate());
        // The map keys are sorted through a stream because the map's iteration order is not relied
        // on.
        assertEquals("[B1, B2]", db.getDataBusinessController().getAllBusiness().keySet().stream().sorted().toList().toString());
        assertEquals("[F1, F2]", db.getDataFunctionController().getFunctionsForBusiness("B1").keySet().stream().sorted().toList().toString());
        assertEquals("[F2, F3]", db.getDataFunctionController().getFunctionsForBusiness("B2").keySet().stream().sorted().toList().toString());
        List<FamilyModel> families = db.getDataFamilyController().getFamilyByFonction("F1");
        assertEquals("[FA1, FA2]", ids(families).toString());
        // Picks FA1 whichever list position it holds before checking its picture id.
        assertEquals("PIC_FA1", families.get(families.get(0).getId().equals("FA1") ? 0 : 1).getPictureId());
        List<RangeModel> ranges = db.getDataRangeController().getRangeByFamily("FA1");
        assertEquals("[R1, R2]", ids(ranges).toString());
        RangeModel r1 = db.getDataRangeController().getRange("R1");
        assertEquals("Canalis KN", r1.getName());
        // The products URL points at the local server's port, BSL_PORT.
        assertEquals("http://localhost:8642/products/R1", r1.getProductsURL());
        List<DocumentModel> documents = db.getDataDocumentController().getDocumentByRange("R1");
        assertEquals("[D1, D2]", ids(documents).toString());
        DocumentModel d1 = documents.get(documents.get(0).getId().equals("D1") ? 0 : 1);
        assertEquals("canalis_kn_catalogue.pdf", d1.getFileName());
        assertEquals("FILE1", d1.getFileId());
        // R3 starts with D4 and D6; the second test checks that D6 is gone after its document is
        // deleted.
        assertEquals("[D4, D6]", ids(db.getDataDocumentController().getDocumentByRange("R3")).toString());
    }

    @Test
    public void laterStartAppliesUpdatesDeletionsAdditionsAndLinkChanges() throws Exception {
        // Each replace must match an exact snippet of the base catalogue, including attribute
        // order and line breaks. A snippet that is not found leaves the text unchanged, and the
        // matching assertion then fails. For example, B2 gains deleted="true", so getAllBusiness
        // afterwards holds only B1.
        String changed = BASE
                .replace("id=\"B1\" type=\"1\" name=\"Industry\" changed=\"2015-02-01\"", "id=\"B1\" type=\"1\" name=\"Industry and plants\" changed=\"" + TODAY + "\"")
                .replace("id=\"B2\" type=\"1\" name=\"Buildings\" changed=\"2015-02-01\"", "id=\"B2\" type=\"1\" name=\"Buildings\" deleted=\"true\" changed=\"" + TODAY + "\"")
                .replace("name=\"Lighting control\" picture=\"PIC_F2\" parents=\"B1 B2\" changed=\"2015-02-01\"", "name=\"Lighting\" picture=\"PIC_F2\" parents=\"B1 B2\" changed=\"" + TODAY + "\"")
                .replace("parents=\"B2\" changed=\"2015-02-01\"", "parents=\"B2\" deleted=\"true\" changed=\"" + TODAY + "\"")
                .replace("parents=\"F3\" changed=\"2015-02-01\"", "parents=\"F3\" deleted=\"true\" changed=\"" + TODAY + "\"")
                .replace("<range id=\"R1\"", "<category id=\"FA5\" type=\"3\" name=\"Cable trays\" picture=\"PIC_FA1\" parents=\"F1\" changed=\"" + TODAY + "\"/>"
                        + "<range id=\"R6\" name=\"Wibe\" description=\"Cable trays\" families=\"FA5\" created=\"" + TODAY + "\" changed=\"" + TODAY + "\"/><range id=\"R1\"")
                .replace("name=\"Canalis KS\" description=\"Busbar trunking for distribution\"", "name=\"Canalis KSA\" description=\"Busbar trunking for distribution\"")
                .replace("families=\"FA1\" created=\"2015-02-01\" changed=\"2015-02-01\"/>\n    <range id=\"R3\"", "families=\"FA1\" created=\"2015-02-01\" changed=\"" + TODAY + "\"/>\n    <range id=\"R3\"")
                .replace("families=\"FA4\" created=\"2015-02-01\" changed=\"2015-02-01\"", "families=\"FA4\" created=\"2015-02-01\" deleted=\"true\" changed=\"" + TODAY + "\"")
                .replace("title=\"Canalis KN catalogue\"", "title=\"Canalis KN catalogue 2\"")
                .replace("ranges=\"R1\" changed=\"2015-02-01\"/>\n    <document id=\"D2\"", "ranges=\"R1 R6\" changed=\"" + TODAY + "\"/>\n    <document id=\"D2\"")
                .replace("ranges=\"R5 R3\" changed=\"2015-02-01\"", "ranges=\"R5 R3\" deleted=\"true\" changed=\"" + TODAY + "\"");
        Files.write(DATA.toPath(), changed.getBytes("UTF-8"));

        // The update runs synchronously in the test thread, so the assertions follow it directly
        // without waitFor.
        new UpdatedManager().getUpdateWithBSL();

        // With a single key left, the unsorted keySet order cannot vary.
        assertEquals("[B1]", db.getDataBusinessController().getAllBusiness().keySet().toString());
        assertEquals("Industry and plants", db.getDataBusinessController().getAllBusiness().get("B1").getName());
        assertEquals("Lighting", db.getDataFunctionController().getFunctionsForBusiness("B1").get("F2").getName());
        assertFalse(db.getDataFunctionController().getFunctionsForBusiness("B2").containsKey("F3"));
        assertEquals("[FA1, FA2, FA5]", ids(db.getDataFamilyController().getFamilyByFonction("F1")).toString());
        assertTrue(db.getDataFamilyController().getFamilyByFonction("F3").isEmpty());
        assertEquals("Canalis KSA", db.getDataRangeController().getRange("R2").getName());
        assertEquals("[R6]", ids(db.getDataRangeController().getRangeByFamily("FA5")).toString());
        assertTrue(db.getDataRangeController().getRangeByFamily("FA4").isEmpty());
        // getAllRanges hands its result to a callback, so fetch waits until the data arrives.
        List<RangeModel> all = TestSupport.fetch(l -> db.getDataRangeController().getAllRanges("id", l));
        assertFalse(ids(all).contains("R5"));
        // The retitled document is also linked to the new range R6, so R6's first document carries
        // the new title.
        assertEquals("Canalis KN catalogue 2", db.getDataDocumentController().getDocumentByRange("R6").get(0).getTitle());
        // Deleting the document linked to R5 and R3 leaves only D4 for R3.
        assertEquals("[D4]", ids(db.getDataDocumentController().getDocumentByRange("R3")).toString());
        assertTrue(db.getDataDocumentController().getDocumentByRange("R5").isEmpty());
    }
}
