/*
 * Reads and writes function rows in the FUNCTIONS table and their links to families in
 * FAMILIES_BY_FUNCTIONS, each method taking its SQLiteDatabase from the DataBaseHelper singleton.
 * getFunctionsForBusiness joins the business link table with FUNCTIONS and turns each row into a
 * FunctionModel keyed by id. The write methods loop over a list inside one transaction, so each
 * batch is committed together at endTransaction after setTransactionSuccessful.
 */
package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionAdapter {

    public static final String ID_FIELDNAME = "ID";
    public static final String NAME_FIELDNAME = "NAME";
    public static final String DESCRIPTION_FIELDNAME = "DESCRIPTION";
    public static final String PICTUREID_FIELDNAME = "PICTURE_ID";
    public static final String LABEL_FIELDNAME = "LABEL";

	public static final String FUNCTION_TABLE = "FUNCTIONS";
	public static final String TABLE_RELATION = "FAMILIES_BY_FUNCTIONS";
	public static final String WHERE_CONDITION = "ID=?";
	public static final String FUNCTION_ID_FIELDNAME = "FUNCTION_ID";
	public static final String FAMILY_ID_FIELDNAME="FAMILY_ID";
	/**
	 * The placeholders take the function id first and the family id second, matching the argument
	 * array built in deleteFunctionAndFamilyRelation.
	 */
	public static final String WHERE_DELETE_RELATION="FUNCTION_ID=? AND FAMILY_ID=?";


	private final String TAG = getClass().getSimpleName();
	/**
	 * Inner join of FUNCTIONS_BY_BUSINESS (a) and FUNCTIONS (b) on a.FUNCTION_ID=b.ID, filtered by
	 * the bound business id; SELECT * returns the columns of both tables.
	 */
	public static final String query_GET_FUNCTION_BY_BUSINESS = "SELECT * FROM FUNCTIONS_BY_BUSINESS a, FUNCTIONS b WHERE a.FUNCTION_ID=b.ID AND a.BUSINESS_ID=?";
    
    /**
     * Returns an empty map when the business has no linked functions; because the map is keyed by
     * ID, an id on two result rows keeps only the values of the later row.
     */
    public Map<String,FunctionModel> getFunctionsForBusiness ( String businessId ) {
    	Map<String,FunctionModel> functionsMap = new HashMap<String, FunctionModel>();
    	SQLiteDatabase database = DataBaseHelper.instance().getReadableDatabase();
    	
    	Cursor functionsCursor = database.rawQuery(query_GET_FUNCTION_BY_BUSINESS, new String[] {businessId});
    	 
         int countFunctions = functionsCursor.getCount();
         
        for (int iFunction = 0; iFunction < countFunctions; iFunction++) {
        	functionsCursor.moveToPosition(iFunction);
            // Column indexes are looked up by name on each row, so the field-name constants must
            // match the column names the join returns.
            String id = functionsCursor.getString(functionsCursor.getColumnIndex(ID_FIELDNAME));
        	String name = functionsCursor.getString(functionsCursor.getColumnIndex(NAME_FIELDNAME));
        	String pictureId = functionsCursor.getString(functionsCursor.getColumnIndex(PICTUREID_FIELDNAME));
        	
        	Logger.i(TAG+":getFunctionsForBusiness", "id "+id+", name "+name+", pictureId "+pictureId);
        	FunctionModel functionModel = new FunctionModel(id, name, pictureId);
        	functionModel.setDescription(functionsCursor.getString(functionsCursor.getColumnIndex(DESCRIPTION_FIELDNAME)));
        	functionModel.setLabel(functionsCursor.getString(functionsCursor.getColumnIndex(LABEL_FIELDNAME)));
        	
    		functionsMap.put(id, functionModel);
        } 
                
        functionsCursor.close();
        return functionsMap;
    }

	
	
	/**
	 * With ACTION_ADD every function is inserted with its ID; with ACTION_UPDATE each is updated
	 * by ID and inserted only when no row matched, so a list of one stored and one new function
	 * ends with one update and one insert. Any other action writes nothing but still commits.
	 */
	public void addOrUpdateFunction (List<FunctionModel> functionList, DataBaseHelper.ACTION_DATABASE action) {
		Logger.d(TAG, "addOrUpdateFunction : "+functionList.size());
		
		SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		int nbFunction = functionList.size();
		database.beginTransaction();
		try {

			for (int i = 0; i < nbFunction; i++)
			{
				FunctionModel function = functionList.get(i);
			
				contentValues.put(NAME_FIELDNAME, function.getName());
				contentValues.put(DESCRIPTION_FIELDNAME, function.getDescription());
				contentValues.put(LABEL_FIELDNAME, function.getLabel());
				contentValues.put(PICTUREID_FIELDNAME, function.getPictureId());
			
				switch (action)
				{
					case ACTION_ADD:
						// ID is put only on the insert paths, so an update never rewrites the key
						// column.
						contentValues.put(ID_FIELDNAME, function.getId());
						database.insert(FUNCTION_TABLE, null, contentValues);
						break;
					case ACTION_UPDATE:
						int nbRowsEffected = database.update(FUNCTION_TABLE, contentValues, WHERE_CONDITION, new String[]{function.getId()});
						// insert the function when it does not exist yet
						if(nbRowsEffected == 0){
							contentValues.put(ID_FIELDNAME, function.getId());
							database.insert(FUNCTION_TABLE, null, contentValues);
						}
						break;
					default:
						Logger.d(TAG, "action does not exist...");
						break;
				}
				// The ContentValues object is reused; clearing it drops the ID put for an insert
				// so the next element's update does not carry the previous id into its SET clause.
				contentValues.clear(); 			
			}
			// Reached only if no write threw; otherwise endTransaction rolls back the whole batch.
			database.setTransactionSuccessful();
		} finally {
			// ends the transaction even when a write throws
			database.endTransaction();
		}
	}

	
	public void deleteFunctions (List<String> functionsIdList) {
		Logger.d(TAG, "deleteFunctions : "+functionsIdList.size());
		
		SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
		int nbFunction = functionsIdList.size();
		database.beginTransaction();
		for (int i = 0; i < nbFunction; i++)
		{
			database.delete(FUNCTION_TABLE, WHERE_CONDITION, new String[]{functionsIdList.get(i)});
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	/**
	 * Inserts one FAMILIES_BY_FUNCTIONS row per family id, all pointing at the same functionId; an
	 * empty list commits an empty transaction.
	 */
	public void addFunctionAndFamilyRelation(String functionId, List<String> familiesId) {
		Logger.d(TAG, "addFunctionAndFamilyRelation : "+functionId);
		
		ContentValues contentValues = new ContentValues();
		SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
		int nbId = familiesId.size();
		database.beginTransaction();
		for (int i = 0; i < nbId; i++)
		{
			contentValues.put(FunctionAdapter.FUNCTION_ID_FIELDNAME, functionId);
			contentValues.put(FunctionAdapter.FAMILY_ID_FIELDNAME, familiesId.get(i));
			database.insert(FunctionAdapter.TABLE_RELATION, null, contentValues);
			contentValues.clear();
		}
		database.setTransactionSuccessful();
		database.endTransaction();		
	}

	
	/**
	 * Deletes only link rows pairing functionId with each listed family id; a pair with no row
	 * deletes nothing.
	 */
	public void deleteFunctionAndFamilyRelation(String functionId, List<String> familiesId) {
		Logger.d(TAG, "deleteFunctionAndFamilyRelation : "+functionId);

		SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
		int nbId = familiesId.size();
		database.beginTransaction();
		for (int i = 0; i < nbId; i++)
		{
			database.delete(FunctionAdapter.TABLE_RELATION, 
					FunctionAdapter.WHERE_DELETE_RELATION, 
					new String[]{functionId, familiesId.get(i)});
		}
		database.setTransactionSuccessful();
		database.endTransaction();		
	}
	

}
