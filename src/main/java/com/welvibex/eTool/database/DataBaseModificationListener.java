package com.welvibex.eTool.database;

import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.RangeModel;

import java.util.Map;

/**
 * Callbacks for refreshing the UI after rows change. Only business passes the full current map.
 * Document and range pass one model, and family passes nothing, so implementers must re-read the
 * family data.
 */
public interface DataBaseModificationListener {

    /**
     * This method is called from the DataBaseAdapter each time a new business row is modified
     * The caller of the DataBase modification needs to implement the interface in order to be able to update the UI
     *
     * @param businessMap is the map of all the business currently updated
     */
    public void onBusinessModification(Map<String, BusinessModel> businessMap);

    /**
     * This method is called from the DataBaseAdapter each time a new document row is added
     * The caller of the DataBase modification needs to implement the interface in order to be able to update the UI
     *
     * @param documentModel is the document added to the database
     */
    public void onDocumentModification(DocumentModel documentModel);

    /**
     * This method is called from the DataBaseAdapter each time a new range row is added
     * The caller of the DataBase modification needs to implement the interface in order to be able to update the UI
     *
     * @param rangeModel is the range added to the database
     */
    public void onRangeModification(RangeModel rangeModel);

    /**
     * This method is called from the DataBaseAdapter each time a new family row is added
     * The caller of the DataBase modification needs to implement the interface in order to be able to update the UI
     *
     */
    public void onFamilyModification();
}
