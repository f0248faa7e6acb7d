/*
 * Reads and writes rows of the DOCUMENTS table through the shared database from
 * DataBaseHelper.instance(), turning each row into a DocumentModel. Each read method runs a query
 * and hands its cursor to fillDocumentList. That method builds one model per row and, for each
 * one, runs a second query through getTypesOfDocument to attach the document's doc types; the
 * caller then closes the outer cursor. The three update methods match rows by ID and return the
 * count of changed rows, while the list methods write or delete many rows inside one transaction.
 * Download state is stored as the ordinal of DocumentModel.DownloadState.
 */
package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.DocTypeModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter {

	public static final String TABLE_DOCUMENT = "DOCUMENTS";
	
	public static final String ID 					= "ID";
	public static final String TITLE 				= "TITLE";
	public static final String PICTURE_ID 			= "PICTURE_ID";
	public static final String BANNER_URL 			= "BANNER_URL";
	public static final String DOCUMENT_DATE 		= "DOCUMENT_DATE";
	public static final String FILENAME 			= "FILENAME";
	public static final String FILE_ID 				= "FILE_ID";
	public static final String FILE_SIZE 			= "FILE_SIZE";
	public static final String FILE_EXTENSION 		= "FILE_EXTENSION";
	public static final String REFERENCE 			= "REFERENCE";
	public static final String IS_FAVORITE 			= "IS_FAVORITE";
	public static final String LAST_OPENNED_DATE 	= "LAST_OPENNED_DATE";
	public static final String DOWNLOADED_DATE 		= "DOWNLOADED_DATE";
	
	public static final String LABEL 				= "LABEL";

	public static final String DOWNLOAD_STATE		= "DOWNLOAD_STATE";
	public static final String PROGRESS 			= "PROGRESS";
	
	/**
	 * Selection clause shared by the updates and deletes here; its one placeholder is bound to a
	 * document ID.
	 */
	public static final String WHERE_CONDITION 		= "ID=?";	

	private final String LOG_TAG = getClass().getSimpleName();
	
	/**
	 * Joins the range link table to DOCUMENTS on document ID, so one row comes back per document
	 * linked to the bound range ID; columns are later read by name from the combined row.
	 */
	public static final String GET_DOCUMENT_BY_ID_RANGE_query = 
			"SELECT * FROM " + "DOCUMENTS_BY_RANGES a, " + TABLE_DOCUMENT + " b " +
			"WHERE a.DOCUMENT_ID=b." + ID + " AND a.RANGE_ID=?";
	
	/**
	 * Returns the documents linked to the given range ID, each with its doc types filled in; an ID
	 * with no links gives an empty list.
	 */
	public List<DocumentModel> getListDocumentForOneRange( String idRange ) {
		Logger.d( LOG_TAG, "getListDocumentForOneRange() entry" );
		
		List<DocumentModel> result = new ArrayList<DocumentModel>();
		SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
		Cursor cursor = db.rawQuery( GET_DOCUMENT_BY_ID_RANGE_query,  new String[] { idRange } );
		
		fillDocumentList(db, result, cursor);
		cursor.close();
		
		return result;
	}
	
	/**
	 * Appends one DocumentModel per cursor row to result, visiting positions 0 to getCount()-1.
	 * The same db is passed on so each document's doc types can be queried while this cursor is
	 * still open. Column indices are resolved once before the loop because every row shares the
	 * same layout.
	 */
	private void fillDocumentList(SQLiteDatabase db, List<DocumentModel> result,
			Cursor cursor) {
		int countDocuments = cursor.getCount();
		
		int titleColumnIndex = cursor.getColumnIndex(TITLE);
		int bannerUrlColumnIndex = cursor.getColumnIndex(BANNER_URL);
		int documentDateColumnIndex = cursor.getColumnIndex(DOCUMENT_DATE);
		int fileExtensionColumnIndex = cursor.getColumnIndex(FILE_EXTENSION);
		int fileNameColumnIndex = cursor.getColumnIndex(FILENAME);
		int fileSizeColumnIndex = cursor.getColumnIndex(FILE_SIZE);
		int lastOpenDateColumnIndex = cursor.getColumnIndex(LAST_OPENNED_DATE);
		int downloadDateColumnIndex = cursor.getColumnIndex(DOWNLOADED_DATE);
		int pictureIdColumnIndex = cursor.getColumnIndex(PICTURE_ID);
		int fileIdColumnIndex = cursor.getColumnIndex(FILE_ID);
		int referenceColumnIndex = cursor.getColumnIndex(REFERENCE);
		int progressColumnIndex = cursor.getColumnIndex(PROGRESS);
		int isFavoriteColumnIndex = cursor.getColumnIndex(IS_FAVORITE);
		int downloadStateColumnIndex = cursor.getColumnIndex(DOWNLOAD_STATE);
		
		for( int iDocument=0; iDocument<countDocuments; iDocument++ ) {
			cursor.moveToPosition(iDocument);
			String id = cursor.getString(cursor.getColumnIndex(ID));
			DocumentModel document = new DocumentModel(id);
			
			document.setTitle(cursor.getString(titleColumnIndex));
			document.setBannerURL(cursor.getString(bannerUrlColumnIndex));
			document.setDocumentDate(cursor.getString(documentDateColumnIndex));
			document.setFileExtension(cursor.getString(fileExtensionColumnIndex));
			document.setFileName(cursor.getString(fileNameColumnIndex));
			document.setFileSize(cursor.getString(fileSizeColumnIndex));
			document.setLastOpennedDate(cursor.getString(lastOpenDateColumnIndex));
			document.setDownloadedDate(cursor.getString(downloadDateColumnIndex));

			document.setPictureId(cursor.getString(pictureIdColumnIndex));
			document.setFileId(cursor.getString(fileIdColumnIndex));
			document.setReference(cursor.getString(referenceColumnIndex));
			// PROGRESS is read as a float, unlike the text columns above it.
			document.setProgress(cursor.getFloat(progressColumnIndex));
			
			// Any nonzero stored value counts as favorite; for example, 1 gives true and 0 gives
			// false.
			int favorite = cursor.getInt(isFavoriteColumnIndex);
			if( favorite == 0 ) {
				document.setFavorite(false);
			} else {
				document.setFavorite(true);
			}
			
			// The stored integer is used as an index into the enum's declared values, so it must
			// be an ordinal as written by updateDocumentForDownload; for example, 0 maps to the
			// first declared state.
			int status = cursor.getInt(downloadStateColumnIndex);
			document.setStatus(DocumentModel.DownloadState.values()[status]);
			
			// One extra query runs per document here, so a list of n documents costs n+1 queries
			// in total.
			getTypesOfDocument(db, id, document);
			result.add(document);
		}
	}

	/**
	 * Writes the model's status as its enum ordinal to the row with the model's ID, and writes the
	 * downloaded date only when it is not null, so a null date leaves the stored date unchanged;
	 * returns the number of rows changed.
	 */
	public int updateDocumentForDownload( DocumentModel documentModel ) {
		Logger.d( LOG_TAG, "updateDocumentForDownload" );
		
		String idDoc = documentModel.getId();
		String downloadedDate = documentModel.getDownloadedDate();
		int state = documentModel.getStatus().ordinal();

		ContentValues values = new ContentValues();
		values.put( DOWNLOAD_STATE, state );
		
		if( downloadedDate != null ) {
			values.put( DOWNLOADED_DATE, downloadedDate );
		}
		
		SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
		
		return db.update( TABLE_DOCUMENT, values, WHERE_CONDITION, new String[] { idDoc } );
	}
	
	/**
	 * Writes the model's favorite flag to its row by ID. getListOfFavoritesDocuments selects rows
	 * where this column equals 1, so it relies on a true flag being stored as 1.
	 */
	public int updateStateFavorite( DocumentModel documentModel ) {
		Logger.d( LOG_TAG, "updateStateFavorite" );
		
		String idDoc = documentModel.getId();
		boolean favorite = documentModel.isFavorite();
		
		ContentValues values = new ContentValues();
		values.put( IS_FAVORITE, favorite );
		
		SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
		
		return db.update( TABLE_DOCUMENT, values, WHERE_CONDITION, new String[] { idDoc } );
	}
	
	/**
	 * Sets LAST_OPENNED_DATE for the given document ID to the passed string and returns the number
	 * of rows changed.
	 */
	public int updateDocumentAfterClosing(String documentId, String lastOpennedDate ) {
		Logger.d( LOG_TAG, "updateDocumentAfterClosing() entry" );
		
		ContentValues values = new ContentValues();
		values.put( LAST_OPENNED_DATE, lastOpennedDate );
		
		SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
		
		return db.update( TABLE_DOCUMENT, values, WHERE_CONDITION, new String[] { documentId } );
	}
	
	/**
	 * Writes the six metadata fields of every model in one transaction; a null list does nothing.
	 * ACTION_ADD inserts each row with its ID. ACTION_UPDATE leaves the row holding the model's
	 * fields whether or not it existed before. Any other action only logs once per item. Download
	 * state, favorite and dates are not part of these values, so an update keeps their stored
	 * contents.
	 */
	public void updateOrAddListOfDocument(List<DocumentModel> documentModelList, DataBaseHelper.ACTION_DATABASE action ) {
		if( documentModelList != null ) {
			Logger.d(LOG_TAG, "updateListOfDocument() Size : "+ documentModelList.size() );
			// One ContentValues is reused for all items and cleared at the end of each pass, so no
			// field from one document carries into the next.
			ContentValues values = new ContentValues();
			SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
			
			int nbId = documentModelList.size();
			DocumentModel documentModel;
			
			db.beginTransaction();
			try {
			
				for( int i=0; i<nbId; i++ ) {
					documentModel = documentModelList.get( i );
				
					values.put( TITLE, documentModel.getTitle() );
					values.put( REFERENCE, documentModel.getReference() );
					values.put( FILE_ID, documentModel.getFileId() );
					values.put( FILENAME, documentModel.getFileName() );
					values.put( FILE_EXTENSION, documentModel.getFileExtension() );
					values.put( FILE_SIZE, documentModel.getFileSize() );
				
					switch( action ) {
					case ACTION_ADD :
						values.put( ID, documentModel.getId() );
						db.insert( TABLE_DOCUMENT, null, values );
						break;
					case ACTION_UPDATE :
						// Insert fails silently if the row already exists; the update then refreshes it
						values.put( ID, documentModel.getId() );
					
						db.insert( TABLE_DOCUMENT, null, values );
						// ID is dropped before the update so the SET part changes only the
						// metadata, while the WHERE clause picks the row.
						values.remove( ID );
					
						db.update( TABLE_DOCUMENT, values, WHERE_CONDITION, new String[] { documentModel.getId() } );
						break;
					default :
						Logger.d( LOG_TAG, "action does not exist..." );
					}
				
					values.clear();
				}
			
				// Marked successful only after every item is written; if a write throws first,
				// endTransaction discards the whole batch.
				db.setTransactionSuccessful();
			} finally {
				// ends the transaction even when a write throws
				db.endTransaction();
			}
		}
		
	}
	
	/**
	 * Deletes the row of each listed document by its ID inside one transaction; a null list does
	 * nothing, and an empty list commits an empty transaction.
	 */
	public void deleteDocuments(List<DocumentModel> documentModelList) {
		if( documentModelList != null ) {
			Logger.d(LOG_TAG, "deleteFamilies : "+ documentModelList.size() );
			
			SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
			
			int nbId = documentModelList.size();
			
			db.beginTransaction();
			for( int i=0; i<nbId; i++ ) {
				db.delete( TABLE_DOCUMENT, WHERE_CONDITION, new String[] { documentModelList.get(i).getId() });
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		} 
		
	}
	
	/**
	 * Matches every row whose stored state ordinal is greater than 0, meaning any state except the
	 * first one declared in DownloadState.
	 */
	public static final String GET_DOWNLOADED_OR_DOWNLOADING_DOCUMENTS_query = "SELECT * FROM " + TABLE_DOCUMENT + " " +
			"WHERE DOWNLOAD_STATE > 0";
	
	/**
	 * Returns the documents whose download state is past the first declared state; the argument
	 * array is empty because the query has no placeholders.
	 */
	public List<DocumentModel> getDownloadingOrDownloadedDocuments() {
		Logger.d( LOG_TAG, "getDownloadingOrDownloadedDocuments() entry" );
		
		List<DocumentModel> result = new ArrayList<DocumentModel>();
		SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
		Cursor cursor = db.rawQuery( GET_DOWNLOADED_OR_DOWNLOADING_DOCUMENTS_query,  new String[] { } );
		fillDocumentList(db, result, cursor);
		cursor.close();
		
		return result;
	}
	
	public static final String GET_ALL_DOCUMENTS_query = "SELECT * FROM " + TABLE_DOCUMENT + " ";

	/**
	 * Builds the doc type list for one document from DOCTYPES joined with DOCTYPES_BY_DOCUMENTS
	 * and sets it on the model; a document with no links gets an empty list. Its own cursor is
	 * closed here before returning, so only the caller's cursor stays open.
	 */
	private void getTypesOfDocument(SQLiteDatabase db, String idDocument, DocumentModel documentModel) {
		List<DocTypeModel> listDocType = new ArrayList<DocTypeModel>();
		Cursor cursorDoctype = db.rawQuery( GET_DOCTYPE_BY_ID_DOCUMENT_query, new String[] { idDocument } );
		int countDocType = cursorDoctype.getCount();
		
		for( int iDocType=0; iDocType<countDocType; iDocType++ ) {
			cursorDoctype.moveToPosition(iDocType);
			// ID and LABEL are looked up by name on each row of the joined result.
			String idDocType = cursorDoctype.getString(cursorDoctype.getColumnIndex(ID));
			DocTypeModel docTypeModel = new DocTypeModel(idDocType);
			docTypeModel.setLabel(cursorDoctype.getString(cursorDoctype.getColumnIndex(LABEL)));
			listDocType.add(docTypeModel);
		}
		cursorDoctype.close();
		documentModel.setDocTypes(listDocType);
	}
	
	/**
	 * Returns every document row with its doc types, in the order the query yields them.
	 */
	public List<DocumentModel> getListOfAllDocuments() {
		List<DocumentModel> listDocument = new ArrayList<DocumentModel>();
		SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
		Cursor cursor = db.rawQuery(GET_ALL_DOCUMENTS_query, null);
		fillDocumentList(db, listDocument, cursor);
		cursor.close();
		
		return listDocument ;
	}
	
	public static final String GET_DOCTYPE_BY_ID_DOCUMENT_query = "SELECT * FROM DOCTYPES a, DOCTYPES_BY_DOCUMENTS b" +
																  " WHERE a.ID=b.DOCTYPE_ID AND b.DOCUMENT_ID=?";
	
	public static final String GET_ALL_FAVORITES_DOCUMENTS_query = "SELECT * FROM " + TABLE_DOCUMENT + " " +
			"WHERE IS_FAVORITE=1";
	
	/**
	 * Returns only the documents whose IS_FAVORITE column equals 1, each with its doc types.
	 */
	public List<DocumentModel> getListOfFavoritesDocuments() {
		List<DocumentModel> listDocument = new ArrayList<DocumentModel>();
		
		SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
		Cursor cursor = db.rawQuery( GET_ALL_FAVORITES_DOCUMENTS_query, null);
		fillDocumentList(db, listDocument, cursor);
		cursor.close();
		
		return listDocument ;
	}
}
