/*
 * Shows the user's documents in a list with a filter row that switches between all documents and
 * downloaded ones only. It also holds a download-all button and a filter button, whose click
 * handlers callers supply. setData fills the list adapter and creates it on the first call.
 * setPendingDownloadsList or refreshPendingDownloadsList supply the pending, downloading and
 * downloaded lists that the filter row toggles between. The pendingDownloadsShown flag is shared
 * by the filter click handler, the title logic and the connection check, which together decide the
 * row title and whether the download-all button shows. Both setData and setPendingDownloadsList
 * must have run before the filter row is clicked, since its handler uses the adapter and all three
 * lists.
 */
package com.welvibex.eTool.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.FileUtil;
import com.welvibex.eTool.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDocumentsContentView extends RelativeLayout {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    public final String LOG_TAG = this.getClass().getSimpleName();

    private RelativeLayout filterByDownloadStateLayout;
    private Button downloadAllButton;
    private TextView filterByDownloadStateTitle;
    private List<DocumentModel> pendingDownloadsList;
    private List<DocumentModel> downloadingList, downloadedList;
    /**
     * pendingDownloadsShown is true while the list holds every document and false while it holds
     * downloaded ones only; availableConnection holds the result of the latest network check.
     */
    private boolean pendingDownloadsShown, availableConnection;

    private Context mContext;
    private ListView myDocumentsListView = null;
    private DocumentListAdapter myDocumentsListAdapter = null;
    private Button filterButton;
    private AdapterView.OnItemClickListener myDocumentsListItemClickListener = null;

    public MyDocumentsContentView(Context context) {
        super(context);
        Logger.d(LOG_TAG, "MyDocumentsContentView constructor entry()");


        mContext = context;
        // The view starts in the all-documents state, so the first title uses the hide-pending
        // strings.
        pendingDownloadsShown = true;


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_docs, this, true);

        filterByDownloadStateLayout = (RelativeLayout) findViewById(R.id.my_documents_download_state_filter_layout);
        filterByDownloadStateTitle = (TextView) findViewById(R.id.my_documents_download_state_filter_title);
        downloadAllButton = (Button) findViewById(R.id.my_documents_download_all_button);
        filterButton = (Button) findViewById(R.id.my_docs_filter_button);
        myDocumentsListView = (ListView) findViewById(R.id.my_docs_list_view);

        //Hide the filter controls until documents are set
        List<DocumentModel> emptyList = new ArrayList<DocumentModel>();
        // An empty list takes the size-0 branch, so the filter row becomes GONE and the filter
        // button INVISIBLE.
        checkListEmpty(emptyList);

        filterByDownloadStateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag; leaving the all-documents state narrows the list to
                // downloadedList.
                if (pendingDownloadsShown) {
                    pendingDownloadsShown = !pendingDownloadsShown;
                    setFilterDownloadStateTitleAndLayout();
                    // Hidden here explicitly because setFilterDownloadStateTitleAndLayout runs the
                    // connection check only when at least one download is pending.
                    hideDownloadAllButton();
                    myDocumentsListAdapter.setNewList(downloadedList);
                } else {
                    pendingDownloadsShown = !pendingDownloadsShown;
                    //Display all the documents
                    setFilterDownloadStateTitleAndLayout();
                    // Re-evaluates the download-all button now that pending documents are shown
                    // again; it appears only if the network reports CONNECTED.
                    checkAvailableConnection();
                    // Builds a fresh list so the addAll calls leave the caller's
                    // pendingDownloadsList unchanged; the order is pending, then downloading, then
                    // downloaded.
                    List<DocumentModel> allDocsList = new ArrayList<DocumentModel>(pendingDownloadsList);
                    allDocsList.addAll(downloadingList);
                    allDocsList.addAll(downloadedList);
                    myDocumentsListAdapter.setNewList(allDocsList);
                }
            }
        });
    }

    /*
     * Call from ui thread only
     */
    public void setOnClickFilterButtonListerner(final OnClickListener onClickFilterButton) {
        Logger.d(LOG_TAG, "setOnClickFilterButtonListerner() entry" + onClickFilterButton.toString());
        filterButton.setOnClickListener(onClickFilterButton);
    }

    /*
     * Call from ui thread only
     */
    public void setOnClickDownloadAllButtonListerner(final OnClickListener onClickDownloadAllButton) {
        Logger.d(LOG_TAG, "setOnClickDownloadAllButtonListerner() entry" + onClickDownloadAllButton.toString());
        downloadAllButton.setOnClickListener(onClickDownloadAllButton);
    }

    /*
     * Call from ui thread only
     */
    public void setData(List<DocumentModel> listData) {
        Logger.d(LOG_TAG, "setData() entry");
        // The adapter is created and attached on the first call only; later calls reuse it through
        // refreshDocumentsList.
        if (myDocumentsListAdapter == null) {
            Logger.d(LOG_TAG, "setData() create adapter for first time in document list");

            myDocumentsListAdapter = new DocumentListAdapter(mContext);
            myDocumentsListView.setAdapter(myDocumentsListAdapter);
            myDocumentsListAdapter.setNewList(listData);
            myDocumentsListView.setOnItemClickListener(myDocumentsListItemClickListener);
        } else {
            Logger.d(LOG_TAG, "setData() new List");
            refreshDocumentsList(listData);
        }
        checkListEmpty(listData);
        // Runs after checkListEmpty so the pending count has the last word on the filter row: with
        // five documents but no pending downloads, the row ends GONE even though checkListEmpty
        // made it VISIBLE.
        setFilterDownloadStateTitleAndLayout();
    }

    /**
     * Keeps the three given lists by reference and updates the filter row from the new pending
     * count; the list currently shown does not change.
     */
    public void setPendingDownloadsList(List<DocumentModel> pendingDownloadsList, List<DocumentModel> downloadingList, List<DocumentModel> downloadedList) {
        this.pendingDownloadsList = pendingDownloadsList;
        this.downloadingList = downloadingList;
        this.downloadedList = downloadedList;
        setFilterDownloadStateTitleAndLayout();
    }


    public ListView getListView() {
        return myDocumentsListView;
    }

    public DocumentListAdapter getListAdapter() {
        return myDocumentsListAdapter;
    }

    /**
     * Sets the filter row's visibility and title from the pending count and pendingDownloadsShown,
     * and does nothing while pendingDownloadsList is null. For example, three pending downloads
     * with the flag true make the row VISIBLE with the plural hide-pending string formatted with
     * 3; after a click clears the flag, the plural show-pending string with 3 is used instead.
     */
    private void setFilterDownloadStateTitleAndLayout() {
        if (pendingDownloadsList != null) {
            switch (pendingDownloadsList.size()) {
                // With no pending downloads there is nothing to toggle, so the row is removed from
                // the layout.
                case 0:
                    filterByDownloadStateLayout.setVisibility(View.GONE);
                    break;
                case 1: {
                    filterByDownloadStateLayout.setVisibility(View.VISIBLE);
                    // Also updates the download-all button for the current flag and network state.
                    checkAvailableConnection();
                    if (pendingDownloadsShown) {
                        filterByDownloadStateTitle.setText(mContext.getResources().getString(R.string.myDocsHideDownloadPendingStateTitleSingle, pendingDownloadsList.size()));
                    } else {
                        filterByDownloadStateTitle.setText(mContext.getResources().getString(R.string.myDocsShowDownloadPendingStateTitleSingle, pendingDownloadsList.size()));
                    }
                }
                break;
                default: {
                    filterByDownloadStateLayout.setVisibility(View.VISIBLE);
                    checkAvailableConnection();
                    if (pendingDownloadsShown) {
                        filterByDownloadStateTitle.setText(mContext.getResources().getString(R.string.myDocsHideDownloadPendingStateTitlePlural, pendingDownloadsList.size()));
                    } else {
                        filterByDownloadStateTitle.setText(mContext.getResources().getString(R.string.myDocsShowDownloadPendingStateTitlePlural, pendingDownloadsList.size()));
                    }
                }
                break;
            }
        }
    }

    /**
     * The stored value is overwritten by the next checkAvailableConnection call, which reads the
     * network state itself.
     */
    public void setAvailableConnection(boolean availableConnection) {
        this.availableConnection = availableConnection;

    }

    /**
     * Needs the adapter from an earlier setData call; swaps the adapter's list and then updates
     * both filter controls.
     */
    public void refreshDocumentsList(List<DocumentModel> myDocList) {
        Logger.d(LOG_TAG, "refreshDocumentsList() entry");
        myDocumentsListAdapter.setNewList(myDocList);
        checkListEmpty(myDocList);
        setFilterDownloadStateTitleAndLayout();
    }

    /**
     * Same effect as setPendingDownloadsList: stores the three lists by reference and updates the
     * filter row.
     */
    public void refreshPendingDownloadsList(List<DocumentModel> pendingDownloadsList, List<DocumentModel> downloadingList, List<DocumentModel> downloadedList) {
        this.pendingDownloadsList = pendingDownloadsList;
        this.downloadingList = downloadingList;
        this.downloadedList = downloadedList;
        setFilterDownloadStateTitleAndLayout();
    }

    public void showDownloadAllButton() {
        downloadAllButton.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike GONE.
     */
    public void hideDownloadAllButton() {
        downloadAllButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows or hides both filter controls by whether the given list is empty;
     * setFilterDownloadStateTitleAndLayout may hide the filter row again afterwards.
     */
    private void checkListEmpty(List<DocumentModel> list) {
        //Hide the filter controls when there is nothing to filter
        if (list.size() == 0) {
            filterByDownloadStateLayout.setVisibility(View.GONE);
            filterButton.setVisibility(View.INVISIBLE);
        } else {
            filterByDownloadStateLayout.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
        }
    }

    private void checkAvailableConnection() {
        NetworkInfo networkInfo = InternetConnectionReceiver.getCurrentNetworkInfo();

        // Counts as connected only when network info exists and its state is CONNECTED; a null
        // result means no connection.
        availableConnection = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        // Downloaded documents need no download, so the button stays hidden while only they show.
        if (availableConnection && pendingDownloadsShown) {
            showDownloadAllButton();
        } else {
            hideDownloadAllButton();
        }
    }

    /**
     * Asks whether to open the document, with its title inserted into the message. The dialog is
     * not cancelable, so back or an outside touch does not close it and the user must pick a
     * button.
     */
    public void showPopupDialog(final DocumentModel documentModel, final File documentFile) {
        Logger.d(LOG_TAG, "showPopupDialog() entry");
        String message = String.format(mContext.getResources().getString(R.string.messagePopupBeforeOpenDocument), documentModel.getTitle());
        new AlertDialog.Builder(mContext).setTitle(R.string.titlePopup).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.openBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the file through FileUtil, then closes the dialog.
                        FileUtil.openPdfDocument(mContext,documentModel.getTitle(),documentFile);
                        dialog.dismiss();

                    }
                }).setNegativeButton(R.string.saveBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        // The negative button only closes the dialog and leaves the file as it is.
                        dialog.dismiss();
                    }
                }).show();
    }
}
