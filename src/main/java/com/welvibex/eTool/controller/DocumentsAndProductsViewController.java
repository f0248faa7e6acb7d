/*
 * Shows the documents of one range in a RangeContentView and keeps each range's document list in a
 * cache keyed by range id, so showing a range again skips the database. On a first visit, setData
 * starts a background query, and onDataReceived fills the view and the cache. After either path
 * the documents are grouped by type into documentsByTypes and handed to the DocumentDownloader to
 * check their files. As a database listener, the controller swaps changed documents into every
 * cached list and refreshes the list on the UI thread. The filter button opens a dialog built from
 * documentsByTypes, which shows one type or the full list again.
 */
package com.welvibex.eTool.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.DocumentListAdapter;
import com.welvibex.eTool.ui.RangeContentView;
import com.welvibex.eTool.util.DocumentsHelper;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.XitiUtil;
import com.welvibex.eTool.webservices.DocumentDownloader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocumentsAndProductsViewController implements DataControllerCallback, DataBaseModificationListener {

   public final String LOG_TAG = getClass().getSimpleName();

    private static final String ID_GET_DOCUMENTS = "GET_DOCUMENTS";

    /**
     * Id of the range on screen; it keys the cache and lets late answers for another range be
     * dropped.
     */
    private String currentId = null;

    private DocumentDownloader documentDownloader;
    private DataDocumentController dataDocumentController;
    /**
     * Cache of document lists by range id; nothing in this class removes entries, and
     * onDocumentModification edits the stored lists in place.
     */
    private Map<String, List<DocumentModel>> mapDocuments;
    private RangeContentView documentsAndProductsLayout;

    private Activity context;

    public DocumentsAndProductsViewController(Activity context, ViewGroup container) {
        Logger.d(LOG_TAG, "FamilyAndRangeListViewController entry() constructor");
        this.context = context;
        dataDocumentController = EToolApplication.getDBManager().getDataDocumentController();
        mapDocuments = new HashMap<String, List<DocumentModel>>();

        // Inflate all the layout objects
        documentsAndProductsLayout = new RangeContentView(context);
        documentsAndProductsLayout.setOnClickFilterButtonListerner(onClickFilterButton);
        documentsAndProductsLayout.setDocumentsListItemClickListener(createItemClickListenerProduct());
        documentDownloader = EToolApplication.getDocumentDownloader();
        // documentsByTypes is set up here because its declaration further down has no initializer,
        // and setData, onDataReceived and the filter dialog all read it.
        dataDocumentController.registerListener(this);
        documentsByTypes = new HashMap<String, List<DocumentModel>>();
    }

    /**
     * Needs a RangeModel, because of the cast below. A cached list is shown at once; otherwise the
     * answer arrives later in onDataReceived, and until then the view keeps its previous list.
     */
    public void setData(AbstractModel range, String rangeNameForNamingDocument) {
        Logger.d(LOG_TAG, "setData entry() range=" + range);

        currentId = range.getId();
        documentsAndProductsLayout.setRangeViewContentData((RangeModel) range, rangeNameForNamingDocument);
        if (mapDocuments.containsKey(currentId)) {
            List<DocumentModel> documents = mapDocuments.get(currentId);
            documentsAndProductsLayout.setData(documents);
            DocumentsHelper.buildListTypeOfDocuments(documentsByTypes, mapDocuments.get(currentId));

            documentDownloader.checkFile(documents);
        } else {
            Logger.d(LOG_TAG, "setData - call controller id " + currentId);
            dataDocumentController.getDocumentByRangeInBackground(ID_GET_DOCUMENTS, this, currentId);
        }
    }

    public RelativeLayout getView() {
        return documentsAndProductsLayout;
    }


    private AdapterView.OnItemClickListener createItemClickListenerProduct() {

        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The clicked document is read back from the list adapter by position, so the list
                // must use a DocumentListAdapter.
                DocumentModel doc = (DocumentModel) ((DocumentListAdapter) adapter.getAdapter())
                        .getItem(position);

                // The range name comes from the view, which setData filled through
                // setRangeViewContentData.
                String rangeName = documentsAndProductsLayout.getCurrentRange().getName();
                DocumentsHelper.actionOnClickRowDocument(context, doc, rangeName);
            }
        };
    }

    @Override
    public void onDataReceived(String idCallback, Object result, Object... aParams) {
        if ((idCallback != null) && (idCallback.equals(ID_GET_DOCUMENTS))) {
            // Answers whose first extra parameter is not currentId are ignored, so a slow answer
            // for a range the user already left is neither shown nor cached.
            if (aParams[0].equals(currentId)) {
                Logger.d(LOG_TAG, "onDataReceived ID_GET_DOCUMENTS");
                List<DocumentModel> res = (List<DocumentModel>) result;
                mapDocuments.put(currentId, res);
                documentsAndProductsLayout.setData(res);

                // Rebuilt from the list just stored, so the filter dialog offers this range's
                // types.
                DocumentsHelper.buildListTypeOfDocuments(documentsByTypes, mapDocuments.get(currentId));

                documentDownloader.checkFile(res);

            }
        }
    }

    @Override
    public void onErrorReceived(String idCallback, String error) {
        if ((idCallback != null) && (idCallback.equals(ID_GET_DOCUMENTS))) {
            Logger.d(LOG_TAG, "onErrorReceived ID_GET_DOCUMENTS");
        }
    }

    /**
     * Touches the adapter, so callers reach it through runOnUiThread.
     */
    private void refreshUi() {
        DocumentListAdapter adapter = documentsAndProductsLayout.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRangeModification(RangeModel range) {
    }

    @Override
    public void onFamilyModification() {
    }

    @Override
    public void onDocumentModification(DocumentModel document) {
        // Looks in every cached list, not just the current range's, by document id. find is reset
        // for each list, so each list has at most one match replaced, and the loop over that list
        // stops there.
        boolean find = false;
        Collection<List<DocumentModel>> all = mapDocuments.values();
        for (List<DocumentModel> oneListe : all)
        {
            // each cached list may hold the document
            find = false;
            Iterator<DocumentModel> it = oneListe.iterator();
            while (!find && it.hasNext())
            {
                DocumentModel doc = it.next();

                if (document.getId().equals(doc.getId()))
                {
                    int index = oneListe.indexOf(doc);
                    // set keeps the list size, and the loop ends right after because find becomes
                    // true.
                    oneListe.set(index, document);
                    // rebuild the documents grouped by type
                    DocumentsHelper.buildListTypeOfDocuments(documentsByTypes, mapDocuments.get(currentId));
                    find = true;
                }
            }
        }

        // The adapter is notified on the UI thread even when no list held the document.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });
    }

    @Override
    public void onBusinessModification(Map<String, BusinessModel> listBusiness) {

    }

    /*
     * MODULE Product Filter chooser - BEGIN of functions
     */
    private Map<String, List<DocumentModel>> documentsByTypes;

    /**
     * Needs the context to be an EToolActivity for its support FragmentManager, and records a tag
     * through XitiUtil on each opening.
     */
    View.OnClickListener onClickFilterButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = ((EToolActivity) context).getSupportFragmentManager();
            DialogFragment typeFilterChooser = new TypeFilterChooser();
            typeFilterChooser.show(fm, "TypeFilterChooser");
            XitiUtil.markTagNoLevel(XitiUtil.FILTER_IN_Range);
        }
    };

    /**
     * Being an inner class lets the dialog read the controller's documentsByTypes and view; the
     * annotation silences the lint check that wants fragments declared static.
     */
    @SuppressLint("ValidFragment")
    public class TypeFilterChooser extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.chooseTypeDialogTitle);


            Set<String> keySet = documentsByTypes.keySet();
            // The array has one slot more than there are types, and the last slot is the "all"
            // option. With types A and B it becomes A, B, All, in HashMap key order.
            final String[] filterTypeName = keySet.toArray(new String[keySet.size() + 1]);
            // add last option for list : ALL
            filterTypeName[keySet.size()] = context.getString(R.string.selectAllFilterType);

            builder.setItems(filterTypeName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Picking the last entry (index 2 in the example) restores the full list; any
                    // other index shows only that type's documents.
                    if (which != (filterTypeName.length - 1))
                    {
                        List<DocumentModel> docTypeFilteredList = documentsByTypes.get(filterTypeName[which]);
                        documentsAndProductsLayout.refreshDocumentsList(docTypeFilteredList);
                    }
                    else
                    {
                        documentsAndProductsLayout.refreshDocumentsListFromStart();
                    }
                }
            });

            return builder.create();
        }

    }

    /*
     * MODULE Product Filter chooser - END of functions
     */

}
