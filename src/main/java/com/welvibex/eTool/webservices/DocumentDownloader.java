package com.welvibex.eTool.webservices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.broadcastReceivers.ConnectivityListener;
import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.controller.DataDocumentController;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each document is in at most one of two maps, both keyed by document id: documentInDownload while
 * its task runs, documentWaitingNetworkForDownload while it waits for a connection.
 */
public class DocumentDownloader implements ConnectivityListener {
	private static final String NOTIFICATION_SERVICE = Context.NOTIFICATION_SERVICE;
	public final String LOG_TAG = getClass().getSimpleName();
	private HashMap<String, DocumentModel> documentInDownload;
	private HashMap<String, DocumentModel> documentWaitingNetworkForDownload;
	private DataDocumentController dataDocumentController;
	private boolean internetAvailable;
	private EToolActivity eToolActivity;

	private static String pdfDir;

	static {
		Context context = EToolApplication.getContext();
		// pdfDir is resolved once, when the class loads, from two string resources. It is relative
		// to the app's external files directory.
		pdfDir = (String) TextUtils.concat(context.getString(R.string.externalRootDirectory),
				context.getString(R.string.pdfDirectory));
	}

	public DocumentDownloader() {

		Logger.d(LOG_TAG, "DocumentDownloader constructor");

		documentInDownload = new HashMap<String, DocumentModel>();
		documentWaitingNetworkForDownload = new HashMap<String, DocumentModel>();
		dataDocumentController = EToolApplication.getDBManager().getDataDocumentController();

		NetworkInfo networkInfo = InternetConnectionReceiver.getCurrentNetworkInfo();
		// Starts from the current network state, because the listener registered next only reports
		// later changes.
		this.internetAvailable = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
		InternetConnectionReceiver.registerConnectivityListener(this);
	}

	public boolean isInDownload(String documentId) {
		return documentInDownload.containsKey(documentId);
	}

	/*******************************************************************************
	 * Manage the downloading documents
	 * 
	 * @param document
	 *            the document to be downloaded
	 */
	public void getPdfDocument(DocumentModel document) {

		String docId = document.getId();

		Logger.d(LOG_TAG, "getPdfDocument() for" + docId);
		if (internetAvailable) {

			// A document already downloading is ignored, so repeated taps never start parallel
			// tasks for one id.
			if (!documentInDownload.containsKey(docId)) {

				// Add it to documentInDownload, and out of the waiting map if an interrupted
				// download put it there
				documentInDownload.put(document.getId(), document);
				documentWaitingNetworkForDownload.remove(docId);
				// Change state of the document to downloading
				document.setStatus(DocumentModel.DownloadState.downloadStateDownloading);
				// The downloading status is persisted before the task starts, so the database
				// shows it as downloading while the task runs.
				dataDocumentController.updateDownloadDocumentDataInBackground(document);

				FileDownloaderTask task = new FileDownloaderTask(document);
				// Runs on the shared thread pool, so several documents can download at the same
				// time.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
		} else {
			// When offline, the document is queued once and marked to be downloaded.
			// onConnectionStateChanged starts it later.
			if (!documentWaitingNetworkForDownload.containsKey(docId)) {
				documentWaitingNetworkForDownload.put(document.getId(), document);
				document.setStatus(DocumentModel.DownloadState.downloadStateToBeDownloaded);
				dataDocumentController.updateDownloadDocumentDataInBackground(document);
			}

		}
	}

	/*******************************************************************************
	 * Manage the finished downloading
	 * 
	 * @param document
	 *            the document downloaded
	 */
	public void onFinishedDownloaded(DocumentModel document, File documentPdf) {
		String docId = document.getId();
		Logger.d(LOG_TAG, "onFinishedDownloaded" + docId);

		// The status becomes downloaded even if the id was no longer tracked.
		if (documentInDownload.containsKey(docId)) {

			// Remove it from documentInDownload
			documentInDownload.remove(docId);
		}

		// Change state of the document to downloaded
		document.setStatus(DocumentModel.DownloadState.downloadStateDownloaded);
		// Change downloadDate of the document
		document.setDownloadedDate(Long.toString(System.currentTimeMillis() / 1000));
		// Change state in DB
		dataDocumentController.updateDownloadDocumentDataInBackground(document);
		// The seconds timestamp set above is stored as text; for example, 12,345 ms becomes "12".
		notifyFinishedDownload(document.getTitle());

		String downloadNotificationMessageString = String.format(EToolApplication.getContext()
				.getText(R.string.downloadedDocumentMessage).toString(), document.getTitle());
		Spanned downloadNotificationMessage = Html.fromHtml(downloadNotificationMessageString);

		// Notify the user for end of download
		showNotification(downloadNotificationMessage, document);

	}

	/*******************************************************************************
	 * Manage the not-finished downloading
	 * 
	 * @param document
	 *            the document whose download was cancelled
	 */
	public void onCancelDownloaded(DocumentModel document) {
		String docId = document.getId();
		Logger.d(LOG_TAG, "onFinishedDownloaded id=" + docId);

		// The status is reset only while the id is still tracked, so a cancel after completion
		// leaves the downloaded status.
		if (documentInDownload.containsKey(docId)) {

			// Remove it from documentInDownload
			documentInDownload.remove(docId);
			document.setStatus(DocumentModel.DownloadState.downloadStateNull);
			dataDocumentController.updateDownloadDocumentDataInBackground(document);
		}
	}

	/*******************************************************************************
	 * In case of interruption of the downloading, we change the state of the document to "waiting for download" to get
	 * it downloaded again in the future.
	 * 
	 * @param document
	 *            the document to download
	 */
	public void onInterruptDownload(DocumentModel document) {
		String docId = document.getId();
		if (documentInDownload.containsKey(docId)) {

			documentInDownload.remove(docId);

			// Moving the document to the waiting map lets the next connection event restart it.
			documentWaitingNetworkForDownload.put(docId, document);
			document.setStatus(DocumentModel.DownloadState.downloadStateToBeDownloaded);
			dataDocumentController.updateDownloadDocumentDataInBackground(document);

		}
	}

	/*******************************************************************************
	 * If the connection status changes to connected, the documentWaitingNetworkForDownload are downloaded
	 * 
	 * @param newInfo
	 *            the actual NetworkInfo
	 */
	@Override
	public void onConnectionStateChanged(NetworkInfo newInfo) {
		if (newInfo == null || !newInfo.isConnected()) {
			internetAvailable = false;
		} else {
			internetAvailable = true;
			if (!documentWaitingNetworkForDownload.isEmpty()) {
				// A copy of the keys is iterated because the map is modified inside the loop.
				// Iterating the live key set would throw ConcurrentModificationException.
				String[] allKeys = documentWaitingNetworkForDownload.keySet().toArray(new String[0]);
				int nbKey = allKeys.length;

				for (int i = 0; i < nbKey; i++) {
					DocumentModel document = documentWaitingNetworkForDownload.get(allKeys[i]);
					// Still connected at this point, so this starts the task. The entry is removed
					// afterwards, so a document already downloading is simply dropped from the
					// queue.
					getPdfDocument(document);
					documentWaitingNetworkForDownload.remove(document.getId());
				}
			}
		}
	}

	/**
	 * Scan the existing files to verify if they exist or not and mark the missing ones as to be downloaded.
	 */
	public void checkFile(List<DocumentModel> listToCheck) {
		Logger.d(LOG_TAG, "checkFile() entry");

		// A copy is iterated, so the caller's list may change without disturbing this loop.
		List<DocumentModel> list = new ArrayList<DocumentModel>();
		list.addAll(listToCheck);

		for (DocumentModel document : list) {
			// If a document is marked 'downloaded' in db but the file corresponding does not exist, so change the
			// status to toBeDownloaded
			if (document.getStatus().equals(DocumentModel.DownloadState.downloadStateDownloaded)) {
				// Only documents marked downloaded whose file is missing get reset. Other statuses
				// are left untouched.
				if (!isAlreadyDownloaded(document)) {
					Logger.v(LOG_TAG, "File : " + document.getFileName()
							+ " does not exist - change state to toBeDownloaded in BDD");
					document.setStatus(DocumentModel.DownloadState.downloadStateToBeDownloaded);
					dataDocumentController.updateDownloadDocumentDataInBackground(document);
				}

			}
		}

	}

	public boolean isAlreadyDownloaded(DocumentModel document) {
		// Checks only that the file exists at the expected path, not that it is complete.
		File documentFile = getDownloadedDocument(document);
		return documentFile.exists();
	}

	public File getDownloadedDocument(DocumentModel document) {
		// The path is the external files directory, then pdfDir, then the document's file name.
		File fileDirectory = new File(EToolApplication.getContext().getExternalFilesDir(null), pdfDir);
		return new File(fileDirectory, document.getFileName());
	}

	private void notifyFinishedDownload(String title) {

		Context context = EToolApplication.getContext();

		String messageDownload = context.getText(R.string.notificationDownloadFinished).toString();

		String messageDownloadWithTitle = String.format(messageDownload, title);
		// Notify
		// The intent to launch when the user clicks the expanded notification: the app's activity
		Intent intent = new Intent(context, EToolActivity.class);
		// Request code 0 and flags 0 are used for every download.
		PendingIntent pIntent = PendingIntent.getActivity(EToolApplication.getContext().getApplicationContext(), 0,
				intent, 0);

		// this is deprecated in API 16 but we need
		// to support early versions
		Notification notification = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // if API >= 16
			notification = new Notification.Builder(context)
					.setContentTitle(context.getText(R.string.app_name))
					.setContentText(messageDownloadWithTitle).setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pIntent).build();
		} else {
			// NotificationCompat.Builder has been added in v4 support library
			// NotificationCompat.Builder has setContentIntent available in any API level
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setContentTitle(context.getText(R.string.app_name))
					.setContentText(messageDownloadWithTitle).setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pIntent);
			// Builders are used on API 16 and up; older versions use the support library builder.
			notification = builder.getNotification();
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

		// Clear the notification once the user taps on it
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Notification id 0 is reused, so each finished download replaces the previous
		// notification.
		manager.notify(0, notification);

	}

	/*******************************************************************************
	 * Declenche la notification associée au document téléchargé
	 * 
	 * @param message
	 *            le message à afficher
	 * @param doc
	 *            le document téléchargé
	 */
	private void showNotification(Spanned message, DocumentModel doc) {
		// Nothing is shown while no activity is attached through seteToolActivity.
		if (eToolActivity != null) {
			eToolActivity.showNotification(message, doc);
		}
	}

	public boolean isInternetAvailable() {
		return internetAvailable;
	}

	public EToolActivity geteToolActivity() {
		return eToolActivity;
	}

	public void seteToolActivity(EToolActivity eToolActivity) {
		Logger.d(LOG_TAG, "eToolActivity setted");
		this.eToolActivity = eToolActivity;
	}

}
