package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the BUSINESS table and its FUNCTIONS_BY_BUSINESS relation. Each method gets the
 * database through DataBaseHelper.instance(), which counts one usage.
 */
public class BusinessAdapter {

    /* Constants */

    private final String TAG = getClass().getSimpleName();

    /* Table */

    public static final String BUSINESS_TABLE = "BUSINESS";

    /* Field */

    public static final String NAME_FIELDNAME = "NAME";
    public static final String ID_FIELDNAME = "ID";
    public static final String ISHIDDEN_FIELDNAME = "IS_HIDDEN";
    public static final String RANK_FIELDNAME = "RANK";

    /**
     * One placeholder, bound to the business id.
     */
    public static final String WHERE_CONDITION = ID_FIELDNAME + "=?";

    /* Table */

    public static final String TABLE_RELATION = "FUNCTIONS_BY_BUSINESS";

    /* Field */

    public static final String BUSINESS_ID_FIELDNAME = "BUSINESS_ID";
    public static final String FUNCTION_ID_FIELDNAME = "FUNCTION_ID";

    /* Where */

    public static final String WHERE_DELETE_RELATION =
        FUNCTION_ID_FIELDNAME + "=? AND " + BUSINESS_ID_FIELDNAME + "=?";

    /**
     * Read all business that are in the application
     *
     * @return a Map of all business read in the DB, key is the id of each business
     */
    public Map<String, BusinessModel> getAllBusiness() {
        // Keyed by id. If two rows share an id, the one read last stays in the map.
        final Map<String, BusinessModel> businessMap =
            new HashMap<String, BusinessModel>();

        final SQLiteDatabase database =
            DataBaseHelper.instance().getReadableDatabase();
        final Cursor businessCursor =
            database.query(BUSINESS_TABLE, new String[] { ID_FIELDNAME, NAME_FIELDNAME, ISHIDDEN_FIELDNAME,
                    RANK_FIELDNAME }, null, null, null, null, null);

        // An empty table gives an empty map, not null.
        final int countBusiness = businessCursor.getCount();

        for (int iBusiness = 0; iBusiness < countBusiness; iBusiness++) {
            businessCursor.moveToPosition(iBusiness);
            final String id = businessCursor.getString(businessCursor.getColumnIndex(ID_FIELDNAME));
            final String name = businessCursor.getString(businessCursor.getColumnIndex(NAME_FIELDNAME));
            Logger.i(TAG + ":" + "getAllBusiness", "id " + id + " name " + name);
            final BusinessModel businessModel = new BusinessModel(id, name);

            // Any nonzero stored value counts as hidden.
            final int isHidden = businessCursor.getInt(businessCursor.getColumnIndex(ISHIDDEN_FIELDNAME));
            businessModel.setHidden(isHidden != 0);
            businessModel.setRank(businessCursor.getInt(businessCursor.getColumnIndex(RANK_FIELDNAME)));

            businessMap.put(id, businessModel);
        }

        businessCursor.close();

        return businessMap;
    }

    /**
     * Allows to add or update all the business that have been read
     *
     * @param businessList of business to add to the database
     * @param action of application to the database th enumeration refers to {@link
     * com.welvibex.eTool.database.DataBaseHelper#ACTION_DATABASE}
     */
    public void addOrUpdateBusiness(final List<BusinessModel> businessList, final DataBaseHelper.ACTION_DATABASE action) {
        Logger.i(TAG, "addOrUpdateBusiness : " + businessList.size());
        final SQLiteDatabase database =
            DataBaseHelper.instance().getWritableDatabase();
        // One ContentValues is reused for every row and cleared at the end of each pass.
        final ContentValues values = new ContentValues();
        final int nbBusiness = businessList.size();
        // The whole list is written in one transaction and committed by setTransactionSuccessful
        // followed by endTransaction.
        database.beginTransaction();
        try {
            for (int i = 0; i < nbBusiness; i++) {
                final BusinessModel business = businessList.get(i);

                values.put(NAME_FIELDNAME, business.getName());
                // The boolean is stored as 1 or 0, which matches the nonzero check in getAllBusiness.
                values.put(ISHIDDEN_FIELDNAME, business.isHidden());
                values.put(RANK_FIELDNAME, business.getRank());

                switch (action) {
                    case ACTION_ADD:
                        // ID is put only for inserts. Updates match the row through WHERE_CONDITION
                        // instead.
                        values.put(ID_FIELDNAME, business.getId());
                        database.insert(BUSINESS_TABLE, null, values);
                        break;
                    case ACTION_UPDATE:
                        final int nbRowsEffected = database.update(BUSINESS_TABLE, values, WHERE_CONDITION, new String[] {
                                business.getId() });

                        // Zero rows updated means the id is absent, so the row is inserted with its
                        // id. For example, a list of 3 with 2 known ids gives 2 updates and 1 insert.
                        if (nbRowsEffected == 0) {
                            values.put(ID_FIELDNAME, business.getId());
                            database.insert(BUSINESS_TABLE, null, values);
                        }

                        break;
                    // ACTION_DELETE lands here and writes nothing. Rows are deleted through
                    // deleteBusiness.
                    default:
                        Logger.d(TAG, "action does not exist...");
                        break;
                }

                // Without this, the ID put for an insert would carry into the next row's update
                // values.
                values.clear();

            }
            database.setTransactionSuccessful();
        } finally {
            // ends the transaction even when a write throws
            database.endTransaction();
        }
    }

    /**
     * This method allows to delete the business list which are contained in this adapter from the DB
     *
     * @param businessIdString is the list of business ids to delete from the database
     */
    public void deleteBusiness(final List<String> businessIdString) {
        Logger.d(TAG, "deleteBusiness : " + businessIdString.size());
        final SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
        final int nbId = businessIdString.size();
        database.beginTransaction();

        for (int i = 0; i < nbId; i++) {
            // An id that is not present deletes zero rows and raises no error.
            database.delete(BUSINESS_TABLE, WHERE_CONDITION, new String[] {
                    businessIdString.get(i) });
        }
        database.setTransactionSuccessful();
        database.endTransaction();

    }

    /**
     * This method is called from the global controller and allow to add a business to a function
     *
     * @param businessId the id of business
     * @param functionsId the id of function
     */
    public void addFunctionAndBusinessRelation(final String businessId, final List<String> functionsId) {

        Logger.d(TAG, "addFunctionAndBusinessRelation : " + businessId);

        final ContentValues values = new ContentValues();

        final SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();

        final int nbId = functionsId.size();
        database.beginTransaction();

        for (int i = 0; i < nbId; i++) {

            // The business id is put again on every pass because clear() empties the values at the
            // end of each one.
            values.put(BUSINESS_ID_FIELDNAME, businessId);
            values.put(FUNCTION_ID_FIELDNAME, functionsId.get(i));

            database.insert(TABLE_RELATION, null, values);

            values.clear();
        }

        database.setTransactionSuccessful();
        database.endTransaction();

    }

    /**
     * This method is called from the global controller and allow to remove a business from functions
     *
     * @param businessId the id of business
     * @param functionsId the id of function
     */
    public void deleteFunctionAndBusinessRelations(final String businessId, final List<String> functionsId) {
        Logger.d(TAG, "deleteFunctionAndBusinessRelations : " + businessId);

        final SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();

        final int nbId = functionsId.size();
        database.beginTransaction();

        for (int i = 0; i < nbId; i++) {

            // arguments follow WHERE_DELETE_RELATION: function id first, then business id
            database.delete(TABLE_RELATION, WHERE_DELETE_RELATION, new String[] {
                    functionsId.get(i), businessId });
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
