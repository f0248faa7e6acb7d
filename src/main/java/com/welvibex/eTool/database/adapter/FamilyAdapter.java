/*
 * Reads and writes FAMILIES rows and the RANGES_BY_FAMILIES link rows through the shared database
 * from DataBaseHelper.instance(). Families are read by function ID through a join with
 * FAMILIES_BY_FUNCTIONS and built into FamilyModel objects. Each write method handles a whole list
 * inside one transaction, and a range link is identified by the pair of range ID and family ID.
 */
package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FamilyAdapter {

	public static final String ID 				= "ID";
	public static final String NAME 			= "NAME";
	public static final String PICTURE_ID 		= "PICTURE_ID";
	public static final String DESCRIPTION 		= "DESCRIPTION";
	public static final String WHERE_CONDITION 	= "ID=?";
	
	public static final String TABLE_NAME		= "FAMILIES";
	public static final String TABLE_RELATION	= "RANGES_BY_FAMILIES";
	
	public static final String RANGE_ID_FIELDNAME 	= "RANGE_ID";
	public static final String FAMILY_ID_FIELDNAME = "FAMILY_ID";
	
	/**
	 * Placeholders bind in order: range ID first, then family ID.
	 */
	public static final String WHERE_DELETE_RELATION = "RANGE_ID=? AND FAMILY_ID=?";
	
	public final String LOG_TAG = getClass().getSimpleName();
	
	/**
	 * Joins the function link table with FAMILIES on family ID; one row comes back per family
	 * linked to the bound function ID.
	 */
	public static final String GET_FAMILY_BY_FONCTION_ID_query = "SELECT * FROM " + "FAMILIES_BY_FUNCTIONS a, " + TABLE_NAME + " b WHERE" +
														  " a.FAMILY_ID=b.ID AND a.FUNCTION_ID=?";
	
	/**
	 * Returns one FamilyModel per joined row, with ID, name, description and picture ID read by
	 * column name; an ID with no links gives an empty list.
	 */
	public List<FamilyModel> getFamiliesForFonction(String idFonction) {
		Logger.d( LOG_TAG, "getFamiliesForFonction() entry - functionId =" + idFonction );
		
		List<FamilyModel> listFamilies = new ArrayList<FamilyModel>();
		SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
		Cursor cursor = db.rawQuery( GET_FAMILY_BY_FONCTION_ID_query,  new String[] { idFonction } );
		int countFamilies = cursor.getCount();
		
		for( int iFamily=0; iFamily<countFamilies; iFamily++ ) {
			cursor.moveToPosition(iFamily);
			String id = cursor.getString(cursor.getColumnIndex(ID));
			String name = cursor.getString(cursor.getColumnIndex(NAME));
			
			FamilyModel family = new FamilyModel( id, name );
			
			family.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
			family.setPictureId(cursor.getString(cursor.getColumnIndex(PICTURE_ID)));
			
			listFamilies.add(family);
		}
		cursor.close();
		
		return listFamilies;
	}
	
	/**
	 * Writes name, description and picture ID of every family in one transaction; the list must
	 * not be null, since its size is read first. ACTION_ADD inserts each row with its ID,
	 * ACTION_UPDATE updates by ID, and any other action only logs.
	 */
	public void addOrUpdateFamily( List<FamilyModel> listFamily, DataBaseHelper.ACTION_DATABASE action ) {
		Logger.i(LOG_TAG, "addOrUpdateFamily : " + listFamily.size() );
		
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		ContentValues values = new ContentValues();
		int nbFamily = listFamily.size();
		FamilyModel family;
		db.beginTransaction();
		try {
		
			for( int i=0; i<nbFamily; i++ ) {
				family = listFamily.get(i);
			
				values.put( NAME, family.getName() );
				values.put( DESCRIPTION, family .getDescription() );
				values.put( PICTURE_ID, family.getPictureId() );
			
				switch( action ) {
				case ACTION_ADD :
					values.put( ID, family.getId() );
					db.insert( TABLE_NAME, null, values );
					break;
				case ACTION_UPDATE :
					// Falls back to an insert when no existing row was updated
					int nbRowsEffected = db.update(TABLE_NAME, values, WHERE_CONDITION, new String[] { family.getId() } );
					if( nbRowsEffected == 0 ) {
						// ID is added only for the insert, so the update above never rewrites the
						// key column.
						values.put( ID, family.getId() );
						db.insert( TABLE_NAME, null, values );
					}
					break;
				default :
					Logger.d( LOG_TAG, "action does not exist..." );
				}
			
				// Cleared so the shared ContentValues starts empty for the next family.
				values.clear();
			}
		
			db.setTransactionSuccessful();
		} finally {
			// ends the transaction even when a write throws
			db.endTransaction();
		}
	}
	
	/**
	 * Deletes each family row by ID in one transaction; rows in RANGES_BY_FAMILIES are left as
	 * they are.
	 */
	public void deleteFamilies( List<String> listFamilyId ) {
		Logger.d( LOG_TAG, "deleteFamilies : "+ listFamilyId.size() );
		
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		
		int nbId = listFamilyId.size();
		
		db.beginTransaction();
		for( int i=0; i<nbId; i++ ) {
			db.delete( TABLE_NAME, WHERE_CONDITION, new String[] { listFamilyId.get(i) });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Inserts one link row per range ID, pairing each with familyId, all in one transaction; an
	 * empty list commits an empty transaction.
	 */
	public void addFamilyAndRangesRelation(String familyId, List<String> rangeIdList ) {
		Logger.d( LOG_TAG, "addFamilyAndRangesRelation : "+ familyId );
		ContentValues values = new ContentValues();
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		
		int nbId = rangeIdList.size();
		
		db.beginTransaction();
		for( int i=0; i<nbId; i++ ) {
			values.put( FAMILY_ID_FIELDNAME, familyId );
			values.put( RANGE_ID_FIELDNAME, rangeIdList.get(i) );
			db.insert( TABLE_RELATION, null, values );
			values.clear();
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Removes the link between familyId and each listed range ID, binding range ID before family
	 * ID to match WHERE_DELETE_RELATION.
	 */
	public void deleteFamilyAndRangesRelation(String familyId, List<String> rangeIdList) {
		Logger.d( LOG_TAG, "deleteFamilyAndRangesRelation : "+ familyId );
		
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		
		int nbId = rangeIdList.size();
		
		db.beginTransaction();
		for( int i=0; i<nbId; i++ ) {
			db.delete( TABLE_RELATION, WHERE_DELETE_RELATION, new String[] { rangeIdList.get(i), familyId });
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
}
