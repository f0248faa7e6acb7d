/*
 * Names of XML elements and attributes in the web service responses, grouped by response kind;
 * matching is exact, case-sensitive String.equals, as DocumentParser does with localName.
 */
package com.welvibex.eTool.util;

public class TagParser {

	public static final String TITLE_TAG = "title";

	public static final String TYPE_TAG = "type";
	/**
	 * Same text as TYPE_TAG: one names an element, this one an attribute, so both match "type".
	 */
	public static final String TYPE_ATTR = "type";

	public static final String RANGE_TAG = "range";
	public static final String RANGE_ID_ATTR = "rangeId";

	public static final String PICTUREID_TAG = "pictureId";
	/**
	 * Equal to RANGE_ID_ATTR; the element and attribute forms share the name rangeId.
	 */
	public static final String RANGEID_TAG = "rangeId";

	// FOR category
	public static final String category_tag = "category";
	public static final String category_id_tag = "categoryId";
	public static final String category_typeid_tag = "categoryTypeId";
	public static final String category_parentid_tag = "parentCategoryId";
	/**
	 * The category block uses short names such as "r", "p" and "par"; they must equal the names in
	 * the response exactly, so changing one breaks matching.
	 */
	public static final String range_tag = "r";
	public static final String range_id_tag = "rId";
	public static final String product_tag = "p";
	public static final String product_id_tag = "pId";
	public static final String product_desc_tag = "par";

	// FOR Range
	public static final String NRTOTALRESULT_TAG = "nrTotalResult";
	public static final String RANGENAME_TAG = "rangeName";
	public static final String SHORTDESCRIPTION_TAG = "shortDescription";
	public static final String PRESENTATION1_TAG = "presentation1";
	public static final String PRODUCTSELECTORURL_TAG = "productSelectorUrl";
	
	// FOR Document
	public static final String DOC_TAG = "doc";
	/**
	 * The file id element is plain "id", distinct from DOC_ID_TAG "docId".
	 */
	public static final String FILE_ID_TAG = "id";
	public static final String FILE_SIZE_TAG = "size";
	public static final String FILENAME_TAG = "filename";
	public static final String FILE_EXTENSION_TAG = "extension";
	public static final String DOC_ID_TAG = "docId";
	
	public static final String LOCALE_TAG = "locale";
	public static final String ISO_LANGUAGE_TAG = "isoLanguage";
	public static final String ISO_COUNTRY_TAG = "isoCountry";
	/**
	 * The SAX handlers compare these names against localName, which SAX fills only when namespace
	 * processing is on. In a file download the content of this element is the base64-encoded PDF.
	 */
	public static final String RETURN_TAG = "return";
	
	public static final String REF_TAG = "reference";
	public static final String CATEGORIES_ID_TAG = "categoriesIds";
}
