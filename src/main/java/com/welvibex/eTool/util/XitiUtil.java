/*
 * Holds the analytics tag strings used across the app and thin helpers over the ATTag library:
 * initXitiTag sets up the static attag from the subdomain, site id and subsite, and each mark
 * method builds a fresh ATParams, fills page, level or click data and sends it at once. Callers
 * build tag names from the constants below, filling the %s patterns with String.format.
 */
package com.welvibex.eTool.util;

import com.at.ATParams;
import com.at.ATTag;
import com.welvibex.eTool.EToolApplication;

public class XitiUtil {

	/**
	 * Read when the class first loads, so EToolApplication.getContext() must already return a
	 * context; a null there fails class initialization.
	 */
	public static final String LOG_TAG = EToolApplication.getContext().getClass().getSimpleName();

	// Xiti KEYS
	public static String SUBDOMAIN = "logc279";
	public static String SITEID = "YOUR_XITI_SITE_ID";
	public static String SUBSITE = "";

	/**
	 * markPage and markDownloadDoc send LEVEL_2_AUTRE, markEditorialTab sends LEVEL_2_EDITORIAL,
	 * and markTagNoLevel sends none.
	 */
	public static String LEVEL_2_AUTRE = "0";
	public static String LEVEL_2_EDITORIAL = "1";

	// for page display logs
	// -----------------------
	public static final String MENUBAR_Home = "Home";
	public static final String MENUBAR_QuickStartGuide = "QuickStartGuide";
	public static final String MENUBAR_MyDocuments = "MyDocuments";
	public static final String MENUBAR_Favorites = "Favorites";
	public static final String MENUBAR_Search = "Search";

	public static final String RANGE_DOCUMENTS_SHOWN = "Range::Documents";
	public static final String RANGE_PRODUCTS_SHOWN = "Range::Products";
	public static final String RANGE_DETAIL_SHOWN = "Range::presentation";

	/**
	 * For example FileUtil formats this with a file name guide.pdf into Document::guide.pdf.
	 */
	public static final String DOCUMENT_OPEN = "Document::%s";
	public static final String RANGE_VIEW_SHOWN = "Range::%s";

	public static final String SEARCH_SHOW_PRODUCT = "Product::%s";

	// for tab logs
	// ------------
	public static final String EDITORIAL_GOTO_Concept = "Concept";
	public static final String EDITORIAL_GOTO_Workshop = "Workshop";
	public static final String EDITORIAL_GOTO_Retail = "Retail";
	public static final String EDITORIAL_GOTO_Office = "Office";
	public static final String EDITORIAL_GOTO_Warehouse = "Warehouse";
	public static final String EDITORIAL_GOTO_DataCenter = "DataCenter";
	public static final String EDITORIAL_GOTO_Offer = "Offer";
	public static final String EDITORIAL_GOTO_Advantage = "Advantage";

	public static final String FAVORITES_GOTAB_Documents = "Favorites::documents";
	public static final String FAVORITES_GOTAB_Ranges = "Favorites::ranges";
	// for action logs
	// ---------------
	public static final String DOC_DOWNLOAD_MyDocuments = "MyDocuments";
	public static final String DOC_DOWNLOAD_Favorites = "Favorites";
	public static final String DOC_DOWNLOAD_Search = "Search";

	public static final String ADD_RANGE_BOOKMARK_TAG = "rangebookmark::add::%s";
	public static final String ADD_DOCUMENT_BOOKMARK_TAG = "documentbookmark::add::%s";
	public static final String REMOVE_RANGE_BOOKMARK_TAG = "rangebookmark::remove::%s";
	public static final String REMOVE_DOCUMENT_BOOKMARK_TAG = "documentbookmark::remove::%s";

	public static final String FILTER_IN_Document = "MyDocuments::filter";
	public static final String FILTER_IN_Range = "Range::landing::filter";

	public static final String RANGE_DETAIL = "range::details::%s";
	public static final String RANGE_DOCUMENTS = "documentview";
	public static final String RANGE_PRODUCTS = "productview";

	public static final String FUNCTION_TAG = "function::%s";

	public static ATTag attag = null;

	public static void initXitiTag() {
		attag = ATTag.init(EToolApplication.getContext(), SUBDOMAIN, SITEID, SUBSITE);
	}

	public static void markPage(String tag) {
		Logger.d(LOG_TAG, "markPage() " + tag);

		ATParams atp = new ATParams();
		atp.setPage(tag);
		atp.setLevel2(LEVEL_2_AUTRE);
		atp.xt_sendTag();
	}

	public static void markTagNoLevel(String tag) {
		ATParams atp = new ATParams();
		atp.setPage(tag);
		atp.xt_sendTag();
	}

	/**
	 * Each call uses a new ATParams, so no click data carries over between tags.
	 */
	public static void markClick(String level, String tag, ATParams.clicType type) {
		ATParams atp = new ATParams();
		atp.xt_click(level, tag, type);
		atp.xt_sendTag();
	}

	public static void markEditorialTab(String tag) {
		markClick(LEVEL_2_EDITORIAL, tag, ATParams.clicType.navigation);
	}

	// need whether the DOC_DOWNLOAD_* or DOCUMENT_OPEN & nomFichier attached
	public static void markDownloadDoc(String fromWhere, String docName) {
		// E.g. fromWhere MyDocuments and docName a.pdf send the download click MyDocuments::a.pdf.
		markClick(LEVEL_2_AUTRE, fromWhere + "::" + docName, ATParams.clicType.download);
	}

	/**
	 * The page is always the literal Search and the result count goes as its decimal text, e.g. 12
	 * becomes "12".
	 */
	public static void markSearch(String searchKeyword, int nbResult) {
		ATParams atp = new ATParams();
		atp.setPage("Search");
		atp.setSearchEngineKeywords(searchKeyword, String.valueOf(nbResult));
		atp.xt_sendTag();
	}
}
