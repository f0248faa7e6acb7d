/*
 * Maps rows of the RANGES table to RangeModel objects and back, and keeps the DOCUMENTS_BY_RANGES
 * link table between ranges and documents. Every read builds a cursor (family join, favorites, all
 * rows or one id) and hands it to fillRangeList, which appends one RangeModel per row before the
 * caller closes the cursor. Writes build their ContentValues through
 * getRangeContentValuesForUpdate, with getRangeContentValuesForAdd adding the ID for inserts, and
 * the batch methods run their loops in one transaction that commits at endTransaction.
 */
package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RangeAdapter {
	
	/**
	 * Holds the RANGES column names, the document link-table names and the SQL strings the read
	 * methods pass to rawQuery.
	 */
	public static final class Range {
		public static final String TABLE_NAME = "RANGES";
		
		
		public static final String ID = "ID";
		public static final String NAME = "NAME";
		public static final String DESCRIPTION ="DESCRIPTION";
		public static final String PRESENTATION = "PRESENTATION";
		public static final String PICTURE_ID = "PICTURE_ID";
		public static final String PRODUCTS_HTML_DATA = "PRODUCTS_HTML_DATA";
		public static final String DOCS_HTML_DATA = "DOCS_HTML_DATA";
		public static final String PRODUCTS_URL = "PRODUCTS_URL";
		public static final String DOCS_URL = "DOCS_URL";
		public static final String IS_VISITED = "IS_VISITED";
		public static final String IS_FAVORITE = "IS_FAVORITE";
		public static final String DOCS_PARSING_STATE = "DOCS_PARSING_STATE";

		public static final String WHERE_CONDITION = "ID=?";
		
		public static final String RANGE_ID_FIELDNAME = "RANGE_ID";
		public static final String DOCUMENT_ID_FIELDNAME = "DOCUMENT_ID";
		public static final String TABLE_RELATION = "DOCUMENTS_BY_RANGES";
		/**
		 * Placeholders are bound in order, range id first and document id second, as
		 * deleteRangeAndDocuments passes them.
		 */
		public static final String WHERE_DELETE_RELATION="RANGE_ID=? AND DOCUMENT_ID=?";

		
		/**
		 * Inner join of RANGES_BY_FAMILIES (a) with RANGES (b) on the range id, filtered by the
		 * bound family id; SELECT * also returns link-table columns that fillRangeList does not
		 * read.
		 */
		public static final String GET_RANGE_BY_ID_FAMILY_query = "SELECT * FROM RANGES_BY_FAMILIES a, RANGES b WHERE a.RANGE_ID=b.ID AND a.FAMILY_ID=?";
		public static final String GET_FAVORITES_RANGES_query = "SELECT * FROM RANGES WHERE IS_FAVORITE=1";
		public static final String GET_RANGE_query = "SELECT * FROM RANGES WHERE ID=?";
		public static final String GET_ALL_RANGES_query = "SELECT * FROM RANGES";

		
	}
	
	private final String LOG_TAG = getClass().getSimpleName();


	public List<RangeModel> getListRangeForOneFamily (String idFamily) {
		Logger.d(LOG_TAG,"getListRangeForOneFamily() entry");

		List<RangeModel> result = new ArrayList<RangeModel>();
		SQLiteDatabase database = DataBaseHelper.instance().getReadableDatabase();
		Cursor cursor = database.rawQuery(Range.GET_RANGE_BY_ID_FAMILY_query, new String[] {idFamily});
		fillRangeList(database, result, cursor);
		cursor.close();
		
		return result;
	}


	/**
	 * Appends to the caller's list and leaves closing the cursor to the caller. Indexes are
	 * resolved once, so the cursor must expose every Range column read here; a flag becomes true
	 * only when the stored integer is exactly 1, so 0 and 2 both give false.
	 */
	private void fillRangeList(SQLiteDatabase database, List<RangeModel> result, Cursor cursor) {
		int idColumnIndex = cursor.getColumnIndex(Range.ID);
		int nameColumnIndex = cursor.getColumnIndex(Range.NAME);
		int descriptionColumnIndex = cursor.getColumnIndex(Range.DESCRIPTION);
		int productsHtmlDataColumnIndex = cursor.getColumnIndex(Range.PRODUCTS_HTML_DATA);
		int productsUrlColumnIndex = cursor.getColumnIndex(Range.PRODUCTS_URL);
		int docsHtmlDataColumnIndex = cursor.getColumnIndex(Range.DOCS_HTML_DATA);
		int docsUrlColumnIndex = cursor.getColumnIndex(Range.DOCS_URL);
		int presentationColumnIndex = cursor.getColumnIndex(Range.PRESENTATION);
		int pictureIdColumnIndex = cursor.getColumnIndex(Range.PICTURE_ID);
		int isVisitedColumnIndex = cursor.getColumnIndex(Range.IS_VISITED);
		int isFavoriteColumnIndex = cursor.getColumnIndex(Range.IS_FAVORITE);

		
		int countRanges = cursor.getCount();
		for (int iRange = 0; iRange < countRanges; iRange++) {
			cursor.moveToPosition(iRange);
			String id = cursor.getString(idColumnIndex);
			String name = cursor.getString(nameColumnIndex);
			String description = cursor.getString(descriptionColumnIndex);
			
			RangeModel range = new RangeModel(id, name, description);
			
			range.setProductsHTMLData(cursor.getString(productsHtmlDataColumnIndex));
			range.setProductsURL(cursor.getString(productsUrlColumnIndex));
			range.setDocsHTMLData(cursor.getString(docsHtmlDataColumnIndex));
			range.setDocsURL(cursor.getString(docsUrlColumnIndex));
			range.setPresentation(cursor.getString(presentationColumnIndex));
			range.setPictureId(cursor.getString(pictureIdColumnIndex));
			range.setVisited(cursor.getInt(isVisitedColumnIndex) == 1);
			range.setFavorite(cursor.getInt(isFavoriteColumnIndex) == 1);						
			result.add(range);
		}
	}

	public List<RangeModel> getListOfAllRanges () {
		Logger.d(LOG_TAG,"getListOfAllRanges()");

		List<RangeModel> result = new ArrayList<RangeModel>();
		SQLiteDatabase database = DataBaseHelper.instance().getReadableDatabase();
		Log.i(LOG_TAG, "getListOfAllRanges request to DB wil be made");
		Cursor cursor = database.rawQuery(Range.GET_ALL_RANGES_query, null);

		fillRangeList(database, result, cursor);
		cursor.close();
		
		return result;
	}
	
	
	public List<RangeModel> getListOfFavoritesRanges () {
		Logger.d(LOG_TAG,"getListOfFavoritesRanges()");

		List<RangeModel> result = new ArrayList<RangeModel>();
		SQLiteDatabase database = DataBaseHelper.instance().getReadableDatabase();
		Cursor cursor = database.rawQuery(Range.GET_FAVORITES_RANGES_query, null);

		fillRangeList(database, result, cursor);
		cursor.close();
		
		return result;
	}
	
	/**
	 * Writes only IS_FAVORITE for the range's id and returns the number of rows changed, 0 when no
	 * row has that id; the boolean is stored by SQLite as 1 or 0, matching the == 1 check in
	 * fillRangeList.
	 */
	public int updateStateFavorite (RangeModel range) {
		Logger.d(LOG_TAG,"updateStateFavorite");

		String rangeId			= range.getId();
		boolean isFavorite	= range.isFavorite();

		ContentValues contentValues = new ContentValues();
		contentValues.put(RangeAdapter.Range.IS_FAVORITE, isFavorite);

		SQLiteDatabase database = DataBaseHelper.instance().getReadableDatabase();
		return database.update(RangeAdapter.Range.TABLE_NAME, contentValues, RangeAdapter.Range.WHERE_CONDITION, new String[]{rangeId});

	}
	
	/**
	 * A null column list selects every column. Expects a stored id: the first matching row is
	 * returned, and an unknown id leaves the list empty so result.get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public RangeModel getRange (String rangeId) {
		Logger.d(LOG_TAG,"getRange()");
		
		SQLiteDatabase database = DataBaseHelper.instance().getReadableDatabase();
		Cursor cursor = database.query(Range.TABLE_NAME, null, Range.WHERE_CONDITION, new String[]{rangeId}, null, null, null);
		List<RangeModel> result = new ArrayList<RangeModel>();
		
		
		fillRangeList(database, result, cursor);
		cursor.close();
		
		return result.get(0);		
	}

	/**
	 * If any update throws, endTransaction runs without setTransactionSuccessful and none of the
	 * updates is kept; an id with no row is simply matched by nothing.
	 */
	public void updateManyRange(ArrayList<RangeModel> rangeList) {
		Logger.d(LOG_TAG,"updateManyRange");
		SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
		int nbRange = rangeList.size();
		database.beginTransaction();
		try {

			for (int i = 0; i < nbRange; i++)
			{
				RangeModel range = rangeList.get(i);
			
				ContentValues contentValues = getRangeContentValuesForUpdate (range);		
				database.update(Range.TABLE_NAME, contentValues, Range.WHERE_CONDITION, new String[]{range.getId()});

			}
			database.setTransactionSuccessful();
		} finally {
			// ends the transaction even when a write throws
			database.endTransaction();
		}
	}

	
	/**
	 * Single update outside any transaction; returns the rows matched by the id, 0 when the range
	 * is not stored.
	 */
	public int updateRange(RangeModel range) {
		Logger.d(LOG_TAG,"updateRange");
		
		ContentValues contentValues = getRangeContentValuesForUpdate (range);
		
		SQLiteDatabase database = DataBaseHelper.instance().getReadableDatabase();
		return database.update(Range.TABLE_NAME, contentValues, Range.WHERE_CONDITION, new String[]{range.getId()});
	}	

	/**
	 * Deletes each range row by id inside one transaction; rows in DOCUMENTS_BY_RANGES are not
	 * touched here.
	 */
	public void deleteManyRange (ArrayList<RangeModel> rangeList)
	{
		Logger.d(LOG_TAG,"deleteManyRange");
		
		SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
		int nbRange = rangeList.size();
		database.beginTransaction();

		for (int i = 0; i < nbRange; i++)
		{
			RangeModel range = rangeList.get(i);
			database.delete(Range.TABLE_NAME, RangeAdapter.Range.WHERE_CONDITION, new String[]{range.getId()});
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	/**
	 * Inserts every range with its ID; columns that getRangeContentValuesForUpdate does not set
	 * get whatever the table schema gives unspecified columns.
	 */
	public void addManyRange (ArrayList<RangeModel> rangeList)
	{
		Logger.d(LOG_TAG,"addManyRange");
		
		SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();

		int nbRange = rangeList.size();

		database.beginTransaction();
		for (int i = 0; i < nbRange; i++)
		{
			RangeModel range = rangeList.get(i);
			
			ContentValues contentValues = getRangeContentValuesForAdd (range);
			
			database.insert(Range.TABLE_NAME, null, contentValues);			
			contentValues.clear();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	/**
	 * Same values as for an update plus the ID key, so inserts and updates write the same five
	 * data columns.
	 */
	private ContentValues getRangeContentValuesForAdd (RangeModel range)
	{
		ContentValues contentValues = getRangeContentValuesForUpdate(range);
		contentValues.put(Range.ID, range.getId());
		return contentValues;
	}
	
	/**
	 * Only NAME, PICTURE_ID, DESCRIPTION, PRESENTATION and PRODUCTS_URL are written, so on update
	 * the HTML data, DOCS_URL and the visited and favorite flags keep their stored values and a
	 * favorite set through updateStateFavorite survives updateRange.
	 */
	private ContentValues getRangeContentValuesForUpdate (RangeModel range)
	{
		ContentValues contentValues = new ContentValues();

		contentValues.put(Range.NAME, range.getName());
		contentValues.put(Range.PICTURE_ID, range.getPictureId());
		contentValues.put(Range.DESCRIPTION, range.getDescription());
		contentValues.put(Range.PRESENTATION, range.getPresentation());
		contentValues.put(Range.PRODUCTS_URL, range.getProductsURL());

		return contentValues;
	}
	
	/**
	 * Inserts one DOCUMENTS_BY_RANGES row per document id, all for the same rangeId; an empty list
	 * commits an empty transaction.
	 */
	public void addRangeAndDocumentsRelation(String rangeId, List<String> documentsId) {
		Logger.d(LOG_TAG, "addRangeAndDocumentsRelation : "+rangeId);
		
		ContentValues contentValues = new ContentValues();
		SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
		int nbId = documentsId.size();
		database.beginTransaction();
		for (int i = 0; i < nbId; i++)
		{
			contentValues.put(Range.RANGE_ID_FIELDNAME, rangeId);
			contentValues.put(Range.DOCUMENT_ID_FIELDNAME, documentsId.get(i));
			database.insert(Range.TABLE_RELATION, null, contentValues);
			contentValues.clear();
		}
		database.setTransactionSuccessful();
		database.endTransaction();		
	}

	
	/**
	 * Removes the link rows pairing rangeId with each listed document id; a pair with no row
	 * deletes nothing.
	 */
	public void deleteRangeAndDocuments(String rangeId, List<String> documentsId) {
		Logger.d(LOG_TAG, "deleteRangeAndDocuments : "+rangeId);

		SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
		int nbId = documentsId.size();
		database.beginTransaction();
		for (int i = 0; i < nbId; i++)
		{
			database.delete(Range.TABLE_RELATION, 
					Range.WHERE_DELETE_RELATION, 
					new String[]{rangeId, documentsId.get(i)});
		}
		database.setTransactionSuccessful();
		database.endTransaction();		
	}
}
