/*
 * Builds a catalog list in which each business row is followed by its function rows. The
 * constructor inflates the layout, registers for business changes and requests every business in
 * the background. onDataReceived then requests the functions of each business, and
 * initializeAdapter builds the list once functionsModels has as many entries as businessModels.
 * onBusinessModification reruns the same cycle on the UI thread. setFragmentHandler has to be
 * called before the first build, since initializeAdapter sends ADAPTER_IS_SET through that
 * handler.
 */
package com.welvibex.eTool.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.CatalogBusinessAndFunctionsListViewAdapter;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessAndFunctionsListViewController implements DataControllerCallback, DataBaseModificationListener {
    /**
     * Message code sent to the fragment handler each time the adapter receives a new list.
     */
    public static final int ADAPTER_IS_SET = 0;
    private static final String ID_GET_ALL_BUSINESS = "GET_ALL_BUSINESS";
    private static final String ID_GET_FUNCTIONS_FOR_BUSINESS = "GET_FUNCTIONS_FOR_BUSINESS";

    public final String LOG_TAG = getClass().getSimpleName();

    /**
     * Controller de Business.
     */
    private DataBusinessController dataBusinessController;

    /**
     * Controller de Function.
     */
    private DataFunctionController dataFunctionController;

    /**
     * Layout contenant une liste.
     */
    private RelativeLayout businessAndFunctionsLayout;

    /**
     * Liste.
     */
    private ListView businessAndFunctionsListView;

    /**
     * Adapter de la liste.
     */
    private CatalogBusinessAndFunctionsListViewAdapter catalogBusinessAndFunctionsAdapter;

    /**
     * Container parent qui contient la liste
     */
    private ViewGroup parentContainer;

    /**
     * Activity parent du contenant
     */
    private Activity parentActivity;

    /**
     * Liste des businessModels
     */
    private Map<String, BusinessModel> businessModels;

    /**
     * {@code Map} des functionsModels par identifiant de BusinessModel.
     */
    @SuppressWarnings("WeakerAccess")
    private Map<String, Map<String, FunctionModel>> functionsModels = new HashMap<>();

    /**
     * Receives ADAPTER_IS_SET; set by setFragmentHandler and read in initializeAdapter.
     */
    private Handler fragmentHandler;

    public BusinessAndFunctionsListViewController(Activity parentActivity, ViewGroup parentContainer) {

        this.parentActivity = parentActivity;
        this.parentContainer = parentContainer;

        this.dataBusinessController = EToolApplication.getDBManager().getDataBusinessController();
        this.dataFunctionController = EToolApplication.getDBManager().getDataFunctionController();

        // Inflated with no parent; getBusinessAndFunctionsLayout hands it out for the caller to
        // attach.
        businessAndFunctionsLayout = (RelativeLayout) this.parentActivity.getLayoutInflater().inflate(R.layout.catalog_business_functions_layout, null);
        businessAndFunctionsListView = (ListView) businessAndFunctionsLayout.findViewById(R.id.itemListView);

        // The listener is registered before the fetch starts, and the fetch replies in
        // onDataReceived with ID_GET_ALL_BUSINESS.
        dataBusinessController.registerListener(this);
        dataBusinessController.getAllBusinessInBackground(ID_GET_ALL_BUSINESS, this);
    }

    public RelativeLayout getBusinessAndFunctionsLayout() {
        return businessAndFunctionsLayout;
    }

    public ListView getBusinessAndFunctionsListView() {
        return businessAndFunctionsListView;
    }

    /**
     * Flattens the two maps into one row list, but only when the counts match: with 3 businesses,
     * the first two function replies do nothing here and the third builds the list.
     */
    @SuppressLint("UseSparseArrays")
    private void initializeAdapter() {
        Logger.d(LOG_TAG, "initializeAdapter() entry");
        // Si les FunctionsModels sont récupérées pour tous les BusinessModels:
        if (functionsModels.size() == businessModels.size()) {

            List<AbstractModel> listModels = new ArrayList<>();

            // mise à jour de la liste, pour chaque BusinessModel :
            // Ajout du BusinessModel
            // Ajout des FunctionsModels correspondants
            // etc.
            Map<Integer, BusinessModel> mapPosBusiness = new HashMap<>();
            // index counts rows in listModels, so mapPosBusiness maps every row position, business
            // or function, to its owning business. Business A with 2 functions followed by B with
            // none gives 0→A, 1→A, 2→A, 3→B.
            int index = 0;
            // Row order follows the iteration order of the HashMap of businesses and of each
            // functions map.
            for (BusinessModel b : businessModels.values()) {
                listModels.add(b);
                mapPosBusiness.put(index, b);
                index++;
                Map<String, FunctionModel> functionsForBusiness = functionsModels.get(b.getId());
                for (FunctionModel f : functionsForBusiness.values()) {
                    listModels.add(f);
                    mapPosBusiness.put(index, b);
                    index ++;
                }
            }

            // The first build creates the adapter and attaches it to the list view; later builds
            // reuse it through refreshList.
            if (catalogBusinessAndFunctionsAdapter == null) {
                catalogBusinessAndFunctionsAdapter = new CatalogBusinessAndFunctionsListViewAdapter(parentActivity, 0, listModels);
                businessAndFunctionsListView.setAdapter(catalogBusinessAndFunctionsAdapter);
            } else {
                catalogBusinessAndFunctionsAdapter.refreshList(listModels);
            }
            catalogBusinessAndFunctionsAdapter.setMapPosBusiness(mapPosBusiness);
            // dispatchMessage runs the handler's handleMessage at once on the calling thread
            // instead of queuing the message.
            fragmentHandler.dispatchMessage(fragmentHandler.obtainMessage(ADAPTER_IS_SET));
        }
    }

    @Override
    public void onDataReceived(final String idCallback, final Object result, final Object... params) {
        Logger.d(LOG_TAG, "onDataReceived() entry " + idCallback);
        // Si on a la liste des BusinessModels et qu'on souhaite récupérer les FunctionsModels associées:
        if (idCallback.equals(ID_GET_ALL_BUSINESS)) {
            // The result is cast to a HashMap, and one functions request is sent per business key;
            // each request replies with ID_GET_FUNCTIONS_FOR_BUSINESS.
            businessModels = (HashMap<String, BusinessModel>) result;
            for (String key : businessModels.keySet()) {
                dataFunctionController.getFunctionsForBusinessInBackground(ID_GET_FUNCTIONS_FOR_BUSINESS, this, key);
            }
            // With no business there is no function reply to wait for: the empty list is set now.
            if (businessModels.isEmpty()) {
                initializeAdapter();
            }
        }
        // Sinon, la liste à récupérer est celle des FunctionsModels:
        else if (idCallback.equals(ID_GET_FUNCTIONS_FOR_BUSINESS)) {
            // The reply is a Pair of a business id and its functions. A second reply for the same
            // id replaces the earlier map and does not raise the count.
            Pair<String, HashMap<String, FunctionModel>> functionsByBusiness = (Pair<String, HashMap<String, FunctionModel>>) result;
            functionsModels.put(functionsByBusiness.first, functionsByBusiness.second);
            initializeAdapter();
        }
    }

    @Override
    public void onErrorReceived(String idCallback, String errorMsg) {

    }

    @Override
    public void onDocumentModification(DocumentModel document) {

    }

    @Override
    public void onRangeModification(RangeModel range) {

    }

    @Override
    public void onBusinessModification(final Map<String, BusinessModel> listBusiness) {
        Logger.d(LOG_TAG, "onBusinessModification() entry ");

        // Runs on the main thread, where the adapter is built from the same maps.
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refills the current map in place, drops the functions of the old businesses,
                // then reloads the functions of every business. Each reply retries the adapter
                // build.
                if (businessModels != null) {
                    businessModels.clear();
                    businessModels.putAll(listBusiness);
                } else {
                    // When no earlier fetch has filled the field, the map passed in is adopted as
                    // it is.
                    businessModels = listBusiness;
                }
                // Without this clear, entries of removed businesses would count toward the size
                // check in initializeAdapter and could trigger a build before the new replies
                // arrive.
                functionsModels.clear();
                for (String key : businessModels.keySet()){
                    dataFunctionController.getFunctionsForBusinessInBackground(ID_GET_FUNCTIONS_FOR_BUSINESS, BusinessAndFunctionsListViewController.this, key);
                }
                if (businessModels.isEmpty()) {
                    initializeAdapter();
                }
            }
        });
    }

    @Override
    public void onFamilyModification() {

    }

    public void setFragmentHandler(Handler messageHandler) {
        fragmentHandler = messageHandler;

    }
}
