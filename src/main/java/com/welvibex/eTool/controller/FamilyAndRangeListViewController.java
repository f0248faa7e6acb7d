/*
 * Shows, for one function, a list of families with their ranges, and keeps the family lists in a
 * cache keyed by function id. On a first visit it queries the families in the background, then
 * asks for the ranges of each family. countRequest counts the range answers still pending, and the
 * adapter gets the list only when that count is back to zero. A family change reported by the
 * database clears the whole cache and reloads the current function.
 */
package com.welvibex.eTool.controller;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.CatalogFamiliesAndRangesListViewAdapter;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FamilyAndRangeListViewController implements DataControllerCallback, DataBaseModificationListener {

    public final String LOG_TAG = getClass().getSimpleName();

    private static final String ID_GET_RANGE_FOR_FAMILY = "GET_RANGE_FOR_FAMILY";
    private static final String ID_GET_ALL_FAMILIES = "GET_ALL_FAMILIES";

    private DataFamilyController dataFamilyController;
    private DataRangeController dataRangeController;
    /**
     * Family lists by function id; the FamilyModel objects in them also hold the ranges that
     * arrive later.
     */
    private Map<String, List<FamilyModel>> mapFamilies;

    private String currentId = null;
    /**
     * Families of the function on screen; range answers are attached to its members.
     */
    private List<FamilyModel> currentList = null;
    /**
     * Range requests still pending: it goes up once per request and down once per answer or error,
     * and the list is shown when it reaches zero.
     */
    private int countRequest = 0;


    private RelativeLayout familiesAndRangesLayout;
    private ListView familiesAndRangesListView;
    private TextView businessNameTv;
	private TextView functionNameTv;
    private CatalogFamiliesAndRangesListViewAdapter catalogFamiliesAndRangesAdapter;
    private Activity context;


    public FamilyAndRangeListViewController(Activity context, ViewGroup container) {
        Logger.d(LOG_TAG, "FamilyAndRangeListViewController entry() constructor");
        this.context = context;
        dataFamilyController = EToolApplication.getDBManager().getDataFamilyController();
        dataFamilyController.registerListener(this);
        dataRangeController = EToolApplication.getDBManager().getDataRangeController();
        mapFamilies = new HashMap<String, List<FamilyModel>>();
        // Inflate all the layout objects
        familiesAndRangesLayout = (RelativeLayout) context.getLayoutInflater()
                .inflate(R.layout.catalog_families_ranges_layout, null);
        familiesAndRangesListView = (ListView) familiesAndRangesLayout.findViewById(R.id.itemFamilyRangeListView);
        catalogFamiliesAndRangesAdapter = new CatalogFamiliesAndRangesListViewAdapter(context, 0, new ArrayList<AbstractModel>());
        familiesAndRangesListView.setAdapter(catalogFamiliesAndRangesAdapter);

        businessNameTv = (TextView) familiesAndRangesLayout.findViewById(R.id.itemBusinessNameTextView);
		functionNameTv = (TextView) familiesAndRangesLayout.findViewById(R.id.itemFunctionNameTextView);
    }

    /**
     * Sets the header texts, then either gives the cached families straight to the adapter or
     * starts the family query.
     */
    public void setData(String idFunction, String functionName, String businessName) {
        Logger.d(LOG_TAG, "setData entry() idFunction=" + idFunction + ", name=" + functionName);
        currentId = idFunction;

        businessNameTv.setText(businessName);
		functionNameTv.setText(functionName);

        if (mapFamilies.containsKey(idFunction)) {
            List<FamilyModel> families = mapFamilies.get(idFunction);
            currentList = families;
            catalogFamiliesAndRangesAdapter.setNewList(families);
        } else {
            Logger.d(LOG_TAG, "setData - call controller");
            dataFamilyController.getFamilyByFonctionInBackground(ID_GET_ALL_FAMILIES, this, idFunction);
        }
    }

    public RelativeLayout getFamiliesAndRangesLayout() {
        return familiesAndRangesLayout;
    }

    public ListView geFamiliesAndRangesListView() {
        return familiesAndRangesListView;
    }

    /**
     * Linear search by id in currentList, which must already be set. A null id or no match returns
     * null.
     */
    private FamilyModel getFamilyByIdInCurrentList(String idFamily) {
        if (idFamily != null) {
            Iterator<FamilyModel> iterator = currentList.iterator();

            while (iterator.hasNext()) {
                FamilyModel family = iterator.next();
                if (family.getId().equals(idFamily)) {
                    return family;
                }
            }
        }
        return null;
    }

    @Override
    public void onDataReceived(String idCallback, Object result, Object... aParams) {
        if ((idCallback != null) && (idCallback.equals(ID_GET_ALL_FAMILIES))) {
            // Ignores family answers for a function that is no longer current.
            if (aParams[0].equals(currentId)) {
                Logger.d(LOG_TAG, "onDataReceived ID_GET_ALL_FAMILIES");
                List<FamilyModel> res = (List<FamilyModel>) result;
                currentList = res;
                mapFamilies.put(currentId, res);

                // request the ranges of each family; the list is shown once all have answered
                Iterator<FamilyModel> iterator = res.iterator();
                while (iterator.hasNext()) {
                    FamilyModel family = iterator.next();
                    // The family id goes with the request and comes back as aParams[0] in the
                    // range answer.
                    dataRangeController.getRangeByFamilyInBackground(ID_GET_RANGE_FOR_FAMILY, family.getId(), this);
                    countRequest++;
                }
                // With no family there is no range answer to wait for: the empty list is shown now.
                if (countRequest == 0) {
                    catalogFamiliesAndRangesAdapter.setNewList(currentList);
                }
            }
        } else if ((idCallback != null) && (idCallback.equals(ID_GET_RANGE_FOR_FAMILY))) {
            Logger.d(LOG_TAG, "onDataReceived ID_GET_RANGE_FOR_FAMILY");
            String idFamily = (String) aParams[0];
            List<RangeModel> resRange = (List<RangeModel>) result;
            FamilyModel family = getFamilyByIdInCurrentList(idFamily);
            // A range answer for a family not in currentList is dropped, but it still counts down
            // below.
            if (family != null) {
                Logger.d(LOG_TAG, "onDataReceived no family with id " + idFamily + " found for this ranges");
                family.setRanges(resRange);
            }

            countRequest--;
            // Example: three families raise the count to 3. Two answers and one error bring it
            // back to 0, and the list is shown once.
            if (countRequest == 0) {
                catalogFamiliesAndRangesAdapter.setNewList(currentList);
            }
        }
    }

    @Override
    public void onErrorReceived(String idCallback, String error) {
        // Only range errors count down. An error on the family query leaves the view as it was.
        if ((idCallback != null) && (idCallback.equals(ID_GET_RANGE_FOR_FAMILY))) {
            countRequest--;
            if (countRequest == 0) {
                catalogFamiliesAndRangesAdapter.setNewList(currentList);
            }
        }
    }

    @Override
    public void onRangeModification(RangeModel range) {

    }

    @Override
    public void onFamilyModification() {
        Logger.d(LOG_TAG, "onFamilyModification entry()");
        // The cache is cleared for every function, since the change could touch any of them, and
        // then the current function is queried again through the same onDataReceived path.
        mapFamilies.clear();
        dataFamilyController.getFamilyByFonctionInBackground(ID_GET_ALL_FAMILIES, this, currentId);
    }

    @Override
    public void onDocumentModification(DocumentModel document) {

    }

    @Override
    public void onBusinessModification(Map<String, BusinessModel> listBusiness) {

    }

}
