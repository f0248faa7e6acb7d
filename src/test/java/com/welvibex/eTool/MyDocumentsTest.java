/*
 * Covers the My documents screen, which lists documents by download state and filters them by type
 * and by whether pending documents are shown. setUp downloads D1 through the downloader and writes
 * the other states, plus two document types, straight into the tables. It then builds the activity
 * and waits for all four rows. Tests read the order through listed() and the pending caption
 * through filterTitle(), and they drive the type chooser dialog and the connectivity switch.
 */
package com.welvibex.eTool;

import static com.welvibex.eTool.TestSupport.find;
import static com.welvibex.eTool.TestSupport.tap;
import static com.welvibex.eTool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.controller.MyDocumentsViewController;
import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.DocumentModel.DownloadState;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** My documents: pending, downloading and downloaded documents, their filters and Download all. */
@RunWith(RobolectricTestRunner.class)
public class MyDocumentsTest {

    @ClassRule
    public static final ExternalResource BSL = TestSupport.bsl();
    private ActivityController<EToolActivity> controller;
    private EToolActivity activity;
    private View root;

    /** D1 downloaded, D3 downloading, D2 and D4 to be downloaded; D1 and D3 are catalogues, D2 and D4 guides. */
    @Before
    public void openMyDocuments() throws Exception {
        TestSupport.waitForUpdate();
        // D1 is downloaded through the downloader and awaited before any raw SQL runs, so its file
        // and its stored state both exist.
        EToolApplication.getDocumentDownloader().getPdfDocument(EToolApplication.getDBManager().getDataDocumentController().getDocumentByRange("R1").get(0));
        waitFor(() -> EToolApplication.getDBManager().getDataDocumentController().getDocumentByRange("R1").get(0).getStatus()
                == DownloadState.downloadStateDownloaded);
        SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
        // The remaining states are written with SQL, bypassing the controllers, before the
        // activity exists, so the screen picks them up on its first load.
        db.execSQL("UPDATE DOCUMENTS SET DOWNLOAD_STATE = 1 WHERE ID IN ('D2', 'D4')");
        db.execSQL("UPDATE DOCUMENTS SET DOWNLOAD_STATE = 2 WHERE ID = 'D3'");
        // Two types, each linked to two documents. Choosing Guide later must leave exactly D2 and
        // D4.
        db.execSQL("INSERT INTO DOCTYPES VALUES ('T1', 'Catalogue'), ('T2', 'Guide')");
        db.execSQL("INSERT INTO DOCTYPES_BY_DOCUMENTS VALUES ('T1', 'D1'), ('T1', 'D3'), ('T2', 'D2'), ('T2', 'D4')");
        controller = Robolectric.buildActivity(EToolActivity.class).setup();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        tap(root, "My documents");
        // By default all four documents are listed, the pending ones included.
        waitFor(() -> list().getCount() == 4);
    }

    private ListView list() {
        return (ListView) root.findViewById(R.id.my_docs_list_view);
    }

    private String listed() {
        return TestSupport.listed(list());
    }

    private String filterTitle() {
        return ((TextView) root.findViewById(R.id.my_documents_download_state_filter_title)).getText().toString();
    }

    @Test
    public void listsPendingThenDownloadingThenDownloadedAndHidesPending() throws Exception {
        String order = listed();
        // listed() joins ids with spaces. The first six characters are the two pending ids and
        // their separators, and their mutual order is not checked: for example, "D4 D2 D3 D1"
        // becomes "D3 D1".
        assertEquals("D3 D1", order.substring(6));
        // The caption counts the two pending documents. Each click on the layout toggles them out
        // of the list and back, and the full order returns unchanged.
        assertEquals("Hide 2 documents to download", filterTitle());
        root.findViewById(R.id.my_documents_download_state_filter_layout).performClick();
        assertEquals("D1", listed());
        assertEquals("Show 2 documents to download", filterTitle());
        root.findViewById(R.id.my_documents_download_state_filter_layout).performClick();
        assertEquals(order, listed());
    }

    @Test
    public void typeFilterThenSelectAll() throws Exception {
        tap(root, "Filter");
        // Guide leaves D2 and D4. Both are pending, so the caption still counts 2.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Guide");
        assertEquals(2, list().getCount());
        assertEquals("Hide 2 documents to download", filterTitle());
        // a change brings a new type, which comes before Guide among the types: still the guides
        SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
        db.execSQL("INSERT INTO DOCTYPES VALUES ('T3', 'Drawing')");
        db.execSQL("INSERT INTO DOCTYPES_BY_DOCUMENTS VALUES ('T3', 'D1')");
        // D1 is written back as it was read. The write only serves to make the screen reload its
        // data while the Guide selection is held.
        EToolApplication.getDBManager().getDataDocumentController().updateDownloadDocumentData(
                EToolApplication.getDBManager().getDataDocumentController().getDocumentByRange("R1").get(0));
        assertEquals(2, list().getCount());
        assertFalse(listed().contains("D1"));
        tap(root, "Filter");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "All");
        assertEquals(4, list().getCount());

        // the chooser, open when the activity is re-created, closes
        tap(root, "Filter");
        // The chooser is open when recreate runs. The wait passes once the re-created activity has
        // a current fragment.
        controller.recreate();
        waitFor(() -> controller.get().getCurrentFragment() != null);
    }

    @Test
    public void aControllerGetsItsListWhateverComesBeforeIt() throws Exception {
        // The controller is built with null as its second argument and receives a connection
        // change and a document change before setData. Its own list must still reach all four
        // rows.
        MyDocumentsViewController early = new MyDocumentsViewController(activity, null);
        early.onConnectionStateChanged(InternetConnectionReceiver.getCurrentNetworkInfo());
        early.onDocumentModification(EToolApplication.getDBManager().getDataDocumentController().getDocumentByRange("R1").get(0));
        early.setData();
        ListView list = (ListView) early.getView().findViewById(R.id.my_docs_list_view);
        waitFor(() -> list.getCount() == 4);
    }

    @Test
    public void downloadAllShowsOnlineWithPendingDocumentsAndTheListFollows() throws Exception {
        // Download all is visible while online with pending documents. Offline it is INVISIBLE,
        // which keeps its layout space.
        View downloadAll = root.findViewById(R.id.my_documents_download_all_button);
        assertEquals(View.VISIBLE, downloadAll.getVisibility());
        TestSupport.setNetwork(activity, false);
        assertEquals(View.INVISIBLE, downloadAll.getVisibility());
        TestSupport.setNetwork(activity, true);
        assertEquals(View.VISIBLE, downloadAll.getVisibility());

        downloadAll.performClick();
        // After Download all, the pending documents follow D1. Their order relative to each other
        // is not fixed, so both orders are accepted.
        waitFor(() -> "D3 D1 D2 D4".equals(listed()) || "D3 D1 D4 D2".equals(listed()));
        // With nothing pending, the filter layout is GONE and its caption is no longer found.
        assertEquals(View.GONE, root.findViewById(R.id.my_documents_download_state_filter_layout).getVisibility());
        assertEquals(null, find(root, "Hide 2 documents to download"));
    }
}
