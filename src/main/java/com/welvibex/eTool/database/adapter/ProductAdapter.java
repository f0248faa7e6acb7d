/*
 * Copies product records between ProductModel objects and the PRODUCTS table: addAllProducts
 * inserts a whole list inside one transaction and getAllProducts reads every row back into a list.
 * Both go through the column names held in the nested Product class.
 */
package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter {

	private static final int NB_INSERT_SIMULTANEOUSLY = 500;
	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Uses plain insert, so a row the database rejects makes insert return -1 rather than throw,
	 * and the loop moves on to the next product.
	 */
	public void addAllProducts(List<ProductModel> productList)
	{
		Logger.i(LOG_TAG, "productList : "+productList.size());
		
		SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
		ContentValues contentValues = new ContentValues();

		int nbProduct = productList.size();
		
		Logger.i(LOG_TAG, "addAllProduct");

		database.beginTransaction();
		for (int i = 0; i < nbProduct; i++)
		{
			ProductModel product = productList.get(i);
			
			contentValues.put(Product.ID_FIELDNAME, product.getProductId());
			contentValues.put(Product.DESCRIPTION, product.getProductDescription());
			contentValues.put(Product.URL, product.getProductUrl());
			contentValues.put(Product.HTML_DATA, product.getProductHtmlData());

			database.insert(Product.TABLE_NAME, null, contentValues);

			contentValues.clear();
			
		}
		
		// Marks the batch successful so endTransaction commits all inserts at once.
		database.setTransactionSuccessful();
		database.endTransaction();
		Logger.i(LOG_TAG, "insert product in table ended");
	}

	
	/**
	 * Returns an empty list for an empty table; the order is the cursor's, which the query leaves
	 * unspecified since it has no ORDER BY.
	 */
	public List<ProductModel> getAllProducts()
	{
		Logger.d(LOG_TAG, "getAllProducts() entry"); 
	
		List<ProductModel> result = new ArrayList<ProductModel>();
		SQLiteDatabase database = DataBaseHelper.instance().getReadableDatabase();
		
		String query = "SELECT * FROM "+Product.TABLE_NAME;
		Cursor productsCursor = database.rawQuery(query, null);		
		
		int countProducts = productsCursor.getCount();
		
		// Indexes are resolved once before the loop because every row of the cursor has the same
		// columns.
		int idColumnIndex = productsCursor.getColumnIndex(Product.ID_FIELDNAME);
		int descriptionColumnIndex = productsCursor.getColumnIndex(Product.DESCRIPTION);
		int urlColumnIndex = productsCursor.getColumnIndex(Product.URL);
		int htmlDataColumnIndex = productsCursor.getColumnIndex(Product.HTML_DATA);

		for (int iProduct = 0; iProduct < countProducts; iProduct++) {
			productsCursor.moveToPosition(iProduct);
			String id = productsCursor.getString(idColumnIndex);
			
			ProductModel productModel = new ProductModel(id);
			productModel.setProductDescription(productsCursor.getString(descriptionColumnIndex));
			productModel.setProductUrl(productsCursor.getString(urlColumnIndex));
			productModel.setProductHtmlData(productsCursor.getString(htmlDataColumnIndex));

			result.add(productModel);
		} 
		productsCursor.close();
		Logger.d(LOG_TAG, "@@@ getAllProducts() result.size"+result.size());		
		return result;
	}

	
    /**
     * Column and table names of the PRODUCTS table, shared by the insert and the read so both
     * agree on the schema.
     */
    public static final class Product {
        public static final String ID_FIELDNAME = "ID";
        public static final String DESCRIPTION ="DESCRIPTION";
        public static final String URL = "URL";
        public static final String HTML_DATA = "HTML_DATA";

        public static final String TABLE_NAME = "PRODUCTS";
    }

}
