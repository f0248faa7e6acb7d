/*
 * Drives the document list of range R1 through the running activity. setUp waits for the catalogue
 * update, builds EToolActivity, taps through Power distribution into Canalis KN, and waits until
 * its rows are shown. Tests tap rows and then check the toast, the downloader's in-progress state,
 * the DOCUMENTS status read by stored(), the PDF under the external eLibrary folder, and the row's
 * state picture. Downloads finish asynchronously, so each outcome is polled with waitFor rather
 * than checked right after the tap. TestSupport.setNetwork switches connectivity to exercise the
 * offline queue.
 */
package com.welvibex.eTool;

import static com.welvibex.eTool.TestSupport.find;
import static com.welvibex.eTool.TestSupport.tap;
import static com.welvibex.eTool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.DocumentModel.DownloadState;
import com.welvibex.eTool.ui.DocumentItemView;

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
import java.util.List;

/** Documents of a range: download, open, notify, offline queue, favorite star. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * JUnit applies this rule once around all tests of the class, not around each test.
     */
    @ClassRule
    public static final ExternalResource BSL = TestSupport.bsl();
    private EToolActivity activity;
    private View root;

    /** Opens range Canalis KN, whose documents are D1 and D2. */
    @Before
    public void openRange() throws Exception {
        TestSupport.waitForUpdate();
        activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
        tap(root, "Power distribution");
        tap(root, "Canalis KN");
        waitFor(() -> find(root, "Canalis KN installation guide") != null);
    }

    /**
     * Scans R1's documents fresh from the database on every call, so a polling lambda sees status
     * changes the downloader writes. Returns null when the id is not among them.
     */
    private static DocumentModel stored(String id) {
        for (DocumentModel document : EToolApplication.getDBManager().getDataDocumentController().getDocumentByRange("R1")) {
            if (document.getId().equals(id)) {
                return document;
            }
        }
        return null;
    }

    /**
     * The expected location of a downloaded PDF is the external files dir, then eLibrary/pdf, then
     * the name. Tests check both the file's length and the path carried by the viewer intent.
     */
    private static File pdf(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return new File(context.getExternalFilesDir(null), "eLibrary/pdf/" + name);
    }

    /**
     * Climbs from the title's text view through its parents to the enclosing DocumentItemView, so
     * the title must sit inside such a row. It then reports which drawable resource the row's
     * download-state image was created from.
     */
    private int rowPicture(String title) {
        View row = find(root, title);
        while (!(row instanceof DocumentItemView)) {
            row = (View) row.getParent();
        }
        return shadowOf(((ImageView) row.findViewById(R.id.document_downloadStateImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapDownloadsNotifiesAndASecondTapOpens() throws Exception {
        tap(find(root, "Canalis KN catalogue"));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        assertTrue(EToolApplication.getDocumentDownloader().isInDownload("D1"));
        // D1 is still in download, so the second tap shows the in-progress toast instead of
        // starting another download.
        tap(find(root, "Canalis KN catalogue"));
        assertEquals("Download in progress, please wait", ShadowToast.getTextOfLatestToast());

        // Status, file, row picture and notification each update at their own moment, so the
        // status is awaited before the others are checked.
        waitFor(() -> stored("D1").getStatus() == DownloadState.downloadStateDownloaded);
        // The whole file must be on disk, which is checked by its byte length.
        assertEquals(602, pdf("canalis_kn_catalogue.pdf").length());
        waitFor(() -> rowPicture("Canalis KN catalogue") == R.drawable.picto_doc_downloaded);
        // The first notification posted is the one for the catalogue. Its content intent is saved
        // by the shadow, which lets the target activity class be compared.
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Canalis KN catalogue is downloaded",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
        // tapping the notification opens the app
        assertEquals(EToolActivity.class.getName(), shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // a second banner, then Close removes its own banner only, and Open opens the PDF
        tap(root, "Canalis KN installation guide");
        waitFor(() -> find(root, "Canalis KN installation guide is downloaded") != null);
        // Two banners are shown at this point. The close button is looked up from the installation
        // guide banner's text parent, so only that banner's button is tapped.
        View secondBanner = (View) find(root, "Canalis KN installation guide is downloaded").getParent();
        tap(secondBanner.findViewById(R.id.closeNofitBtn));
        assertNull(find(root, "Canalis KN installation guide is downloaded"));
        // Open acts on the catalogue banner that remains: that banner goes away and the viewer
        // intent for its PDF is started.
        tap(root, "Open");
        assertNull(find(root, "Canalis KN catalogue is downloaded"));
        assertViewed("canalis_kn_catalogue.pdf");

        // The row is already downloaded, so tapping it opens the file directly with no new
        // download.
        tap(root, "Canalis KN catalogue");
        assertViewed("canalis_kn_catalogue.pdf");
    }

    private void assertViewed(String name) {
        // Takes the next started activity, so each call consumes one intent. The intent must be a
        // VIEW of type application/pdf whose data path is the stored file.
        Intent viewed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals("application/pdf", viewed.getType());
        assertEquals(pdf(name).getAbsolutePath(), viewed.getData().getPath());
    }

    @Test
    public void offlineTapQueuesTheDocumentUntilTheConnectionReturns() throws Exception {
        // Offline, the tap only marks D1 as to be downloaded and writes no file. Turning the
        // network back on is enough for the queued download to complete, with no further tap.
        TestSupport.setNetwork(activity, false);
        tap(root, "Canalis KN catalogue");
        assertEquals("No connection: the document will be downloaded when the connection returns",
                ShadowToast.getTextOfLatestToast());
        waitFor(() -> stored("D1").getStatus() == DownloadState.downloadStateToBeDownloaded);
        assertFalse(pdf("canalis_kn_catalogue.pdf").exists());

        TestSupport.setNetwork(activity, true);
        waitFor(() -> stored("D1").getStatus() == DownloadState.downloadStateDownloaded);
        assertTrue(pdf("canalis_kn_catalogue.pdf").exists());
    }

    @Test
    public void failedDownloadGoesBackToBeDownloaded() throws Exception {
        // D2 is pointed at the file id NO_SUCH_FILE with raw SQL. The range is then left through
        // Canalis KS and reopened, so its rows are read after the change.
        DataBaseHelper.instance().getWritableDatabase().execSQL("UPDATE DOCUMENTS SET FILE_ID = 'NO_SUCH_FILE' WHERE ID = 'D2'");
        tap(root, "Canalis KS");
        tap(root, "Canalis KN");
        tap(root, "Canalis KN installation guide");
        // Both conditions are required: D2 back to to-be-downloaded, and no longer in download.
        // The failure has to have fully settled before the file is checked.
        waitFor(() -> stored("D2").getStatus() == DownloadState.downloadStateToBeDownloaded
                && !EToolApplication.getDocumentDownloader().isInDownload("D2"));
        assertFalse(pdf("canalis_kn_installation.pdf").exists());
    }

    @Test
    public void downloadedFileRemovedFromDiskShowsAsToBeDownloaded() throws Exception {
        tap(root, "Canalis KN catalogue");
        waitFor(() -> stored("D1").getStatus() == DownloadState.downloadStateDownloaded);
        // The file is removed while the row still says downloaded. Reopening the range makes the
        // stored state fall back and the row show the redownload picture.
        assertTrue(pdf("canalis_kn_catalogue.pdf").delete());
        tap(root, "Canalis KS");
        tap(root, "Canalis KN");
        waitFor(() -> stored("D1").getStatus() == DownloadState.downloadStateToBeDownloaded);
        waitFor(() -> rowPicture("Canalis KN catalogue") == R.drawable.picto_redownload);
    }

    @Test
    public void starTogglesTheFavoriteAndStoresIt() throws Exception {
        View row = find(root, "Canalis KN catalogue");
        while (!(row instanceof DocumentItemView)) {
            row = (View) row.getParent();
        }
        ImageView star = (ImageView) row.findViewById(R.id.document_favorite_iv);
        // Each click flips the favorite. The first click stores it and shows the active bookmark;
        // the second clears it, and the favorites reader then returns an empty list.
        star.performClick();
        waitFor(() -> stored("D1").isFavorite());
        assertEquals(R.drawable.icon_bookmark_small_active, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        waitFor(() -> !stored("D1").isFavorite());
        List<DocumentModel> favorites = TestSupport.fetch(l -> EToolApplication.getDBManager().getDataDocumentController().getFavorites("id", l));
        assertTrue(favorites.isEmpty());
    }
}
