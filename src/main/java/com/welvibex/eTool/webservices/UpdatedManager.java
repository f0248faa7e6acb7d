/*
 * Pulls incremental catalogue changes from SOAP web services since a stored date and applies them
 * to the local database. getUpdateWithBSL drives one run: it pages through the categories service,
 * fetches full business, function and family details for each changed id, and writes those to the
 * database. It then pages through the ranges service and the documents service, writing each
 * result. Every paging loop sends searchDate, a page size of 99, and its collector's running count
 * as the first result index. Each database write waits on a state listener when the database is
 * not ready, and a caught request failure sets isUpdateFailed, which keeps the stored date
 * unchanged.
 */
package com.welvibex.eTool.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataBusinessController;
import com.welvibex.eTool.controller.DataDocumentController;
import com.welvibex.eTool.controller.DataFamilyController;
import com.welvibex.eTool.controller.DataFunctionController;
import com.welvibex.eTool.controller.DataRangeController;
import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.database.DataBaseStateListener;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.parser.DomParser;
import com.welvibex.eTool.parser.GetUpdatedCategoriesParser;
import com.welvibex.eTool.parser.UpdateDocumentParser;
import com.welvibex.eTool.parser.UpdateRangeParser;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.webservices.update.UpdatesEvolutions;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Class used to manage update web services.
 *
 */
public class UpdatedManager {

	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Application-wide context taken from EToolApplication; every URL, SOAP template, header name
	 * and value, and targeting value is read from its string resources.
	 */
	private Context context;

	/**
	 * Base address shared by all services; each service URL below is this prefix plus a suffix
	 * resource. urlCollecteDataWebService serves both the business/function detail requests and
	 * the family range requests.
	 */
	private String urlPrefix;
	private String urlUpdatedCategoriesWebService;
	private String urlCollecteDataWebService;
	private String urlUpdateRange;
	private String urlUpdateDocument;

	/**
	 * Day in yyyy-MM-dd form sent as sinceDate in every paging request; loaded from preferences in
	 * the constructor and replaced by referenceDate when it cannot be parsed.
	 */
	private String searchDate;

	// search parameter
	private String brand;
	/**
	 * Document requests put brandDocs and countryDocs in the scope block where every other request
	 * uses brand and country.
	 */
	private String brandDocs;
	private String channel;
	private String country;
	private String countryDocs;
	private String project;
	private String isoCountry;
	private String isoLanguage;

	// Parsers
	private GetUpdatedCategoriesParser categoriesParser;
	/**
	 * Created fresh by startUpdatedDocument; its currentNbUpdate counter is the paging offset, and
	 * its collected lists and maps feed doUpdateInDbForDocument.
	 */
	private UpdateDocumentParser documentParser;
	/**
	 * Collects range changes across all pages: each page gets a new UpdateRangeParser that writes
	 * into this same object, so counts and maps build up here rather than in the handler.
	 */
	private UpdatesEvolutions rangesEvolutions;

	/**
	 * Shared by all business and function detail requests; family detail requests build their own
	 * DomParser instead.
	 */
	private DomParser domParser;

	/**
	 * Each paging loop runs while its flag is true, and a caught failure clears it. Nothing sets
	 * these flags back to true, so a second getUpdateWithBSL call on the same instance skips all
	 * three paging loops.
	 */
	private boolean doUpdateRange = true;
	private boolean doUpdateDocuments = true;
	private boolean doUpdateCategories = true;
	// Set when a request of this run fails, so that its changes are asked for again next time.
	private boolean isUpdateFailed = false;
	/**
	 * Page size sent as maxResults and divisor of the stop test. Example: pages of 99 and 40 give
	 * a count of 139, and 139 % 99 = 40, so the loop stops after the second request. A count that
	 * is an exact multiple, including 0, keeps the loop going unless noUpdateThisTime is set.
	 */
	private int defaultMaxResults = 99;

	// To store the object corresponding to changement
	private List<BusinessModel> businessToUpdate;
	private List<FunctionModel> functionsToUpdate;
	private List<FamilyModel> familiesToUpdate;

	// SAX parser used for range and categories parser
	private SAXParserFactory saxParserFactory;

	// Reference date used when pref is wrong
	private static final String referenceDate = "2014-01-29";

	/**
	 *  Constructor
	 */
	public UpdatedManager() {
		Logger.d(LOG_TAG, "UpdatedManager() constructor entry");

		context = EToolApplication.getContext();
		
		// URLs are built once here, so an existing instance keeps the addresses it was created
		// with.
		urlPrefix = context.getString(R.string.urlPrefix);
		urlUpdatedCategoriesWebService = urlPrefix + context.getString(R.string.urlSuffixCatIncrementalUrl);

		urlCollecteDataWebService = urlPrefix + context.getString(R.string.urlSuffixBaseData);
		urlUpdateRange = urlPrefix + context.getString(R.string.urlSuffixRangeIncrementalUrl);
		urlUpdateDocument = urlPrefix + context.getString(R.string.urlSuffixDocIncrementalUrl);

		domParser = new DomParser();

		businessToUpdate = new ArrayList<BusinessModel>();
		functionsToUpdate = new ArrayList<FunctionModel>();
		familiesToUpdate = new ArrayList<FamilyModel>();

		// One factory serves every reader built by getXmlReader; namespace awareness lets the
		// handlers receive the SOAP envelope's prefixed elements with their namespace URIs.
		saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);

		// Runs last so that searchDate and the targeting fields are set before any request method
		// can be called.
		initTargetPamareters();
	}

	/**
	 * Init targetting parameters as defined in config
	 */
	private void initTargetPamareters() {
		setSearchDateFromPref();
		brand = context.getString(R.string.brand);
		brandDocs = context.getString(R.string.brandDocs);
		channel = context.getString(R.string.channel);
		country = context.getString(R.string.country);
		countryDocs = context.getString(R.string.countryDocs);
		project = context.getString(R.string.project);
		isoCountry = context.getString(R.string.isoCountry);
		isoLanguage = context.getString(R.string.isoLanguage);
	}

    /**
     * Retrieve the last search date if exist, it is used to know which element are updated since.
     */
    private void setSearchDateFromPref() {
        // Same preferences file that setSearchDateInPref writes. When no searchDate key exists,
        // the defaultSearchDate resource is used, and its format is checked only later by
        // getUpdateWithBSL.
        SharedPreferences eToolPreferences = context.getSharedPreferences("eToolPreferences", Context.MODE_PRIVATE);
        searchDate = eToolPreferences.getString("searchDate", context.getString(R.string.defaultSearchDate));
        Logger.v(LOG_TAG, "@@searchDate = " + searchDate);
    }

	/**
	 *  Run the update service if necessary.
	 */
	public void getUpdateWithBSL() {

		Logger.v(LOG_TAG, "getUpdateWithBSL() entry");

		// get the Actual Date
		Date nowDate;
		Date refDate = null;
		String now;

		// Day-only pattern: both dates parse to local midnight, so refDate is the start of the
		// stored day. Since nowDate carries the current time, a searchDate equal to today still
		// passes nowDate.after(refDate) except exactly at midnight, so storing today's date does
		// not block another update the same day.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		nowDate = new Date();
		now = formatter.format(nowDate);

		Logger.v(LOG_TAG, "now: " + now);
		Logger.v(LOG_TAG, "searchDate: " + searchDate);

		// An unparsable stored value falls back to referenceDate, and searchDate is replaced as
		// well so the requests send the fallback date.
		try {
			refDate = formatter.parse(searchDate);
		} catch (ParseException e) {
			Logger.w(LOG_TAG, "Date parse Exception. Using the one from static: " + referenceDate);
			
			try {
				refDate = formatter.parse(referenceDate);
				searchDate = referenceDate;
			} catch (ParseException e1) {
				Logger.e(LOG_TAG, "Date parse Exception", e1);
			}
		}

		// refDate stays null only when both parses fail; then nothing is requested and the stored
		// date is left alone. A stored date later than now also skips the whole run.
		if (refDate != null) {
			// test if the date now is more fresher
			if (nowDate.after(refDate)) {
				// launch the update search with the reference date (the last luch search date)
				Logger.v(LOG_TAG, "now is more recent than searchDate reference");

				// Must run first: the id lists read below and the binding and delete maps used by
				// performActionInDatabase all come from categoriesParser, which this call creates
				// and fills.
				startUpdatedCategories();

				// return all business Id that need to be updated
				List<String> businessIdList = categoriesParser.getUpdateBusinessId();
				// Each id costs one detail request. A null model from a failed request is skipped,
				// so one failure drops only that business while isUpdateFailed records the
				// failure.
				if (businessIdList != null) {
					for (String businessId : businessIdList) {

						Logger.d(LOG_TAG, "request Business for id :" + businessId);
						BusinessModel business = (BusinessModel) getCatAndSubCatList(businessId, false);
						if (business != null) {
							businessToUpdate.add(business);
						}
					}
				}

				// return all Function Id that need to be updated
				List<String> functionIdList = categoriesParser.getUpdateFunctionsId();
				if (functionIdList != null) {
					for (String functionId : functionIdList) {

						// true selects the function detail parser, and the cast relies on
						// parseFunctionDetail returning a FunctionModel.
						FunctionModel function = (FunctionModel) getCatAndSubCatList(functionId, true);
						if (function != null) {
							functionsToUpdate.add(function);
						}
					}
				}

				// return all Family Id that need to be updated
				List<String> familiesIdList = categoriesParser.getUpdateFamilyId();
				if (familiesIdList != null) {
					for (String familyId : familiesIdList) {

						// Family ids use the range-of-category request instead of the detail
						// request.
						FamilyModel family = getRangeOfCat(familyId);
						if (family != null) {
							familiesToUpdate.add(family);
						}
					}
				}

				// add the updates in database
				doUpdateInDbForCategories();

				// Ranges and documents are fetched after the category write has been applied or
				// deferred. Each phase pages and writes on its own, so a caught request failure in
				// one phase does not skip the later ones.
				startRangeUpdate();

				startUpdatedDocument();

				// store the actual date in pref to use as reference, unless a request failed: the
				// next run then asks again for the changes since the old date
				if (!isUpdateFailed) {
					// now is the formatted current day, so the next run asks for changes since the
					// start of today.
					setSearchDateInPref(now);
				}
			}
		}
	}

	/**
	 * Stores latest date launched a self update.
	 * 
	 * @param dateToSet - the date to set as reference for next update
	 */
	private void setSearchDateInPref(String dateToSet) {
		SharedPreferences userDetails = context.getSharedPreferences("eToolPreferences", Context.MODE_PRIVATE);
		// clear() removes every key in eToolPreferences, not only searchDate, so any other value
		// kept in this file is lost on each successful run. commit() then writes the file
		// synchronously.
		SharedPreferences.Editor edit = userDetails.edit();

		// Clear all data
		edit.clear();

		// Storing the date 
		edit.putString("searchDate", dateToSet);

		// Save
		edit.commit();
	}

	/**
	 * Launch update for functions, business, families
	 */
	private void startUpdatedCategories() {

		Logger.v(LOG_TAG, "startUpdatedCategories() entry");

		// A new parser for each run; its currentNbUpdate begins the paging offset and grows as
		// pages are parsed.
		categoriesParser = new GetUpdatedCategoriesParser();

		while (doUpdateCategories) {
			getUpdatedCategories();
		}

		Logger.v(LOG_TAG, "startUpdatedCategories() END");
	}

	/**
	 * Get updated function, business, family
	 */
	private void getUpdatedCategories() {

		Logger.v(LOG_TAG, "getUpdatedCategories() entry");

		HttpURLConnection urlConnection = null;

		try {

			URL docUrl = new URL(urlUpdatedCategoriesWebService);
			urlConnection = (HttpURLConnection) docUrl.openConnection();

			Logger.v(LOG_TAG, "Launch getUpdatedCategories request");

			String sinceDate = searchDate;
			// The offset is the number of updates parsed so far: 0 on the first page, then 99, 198
			// and so on while full pages come back.
			String firstResult = String.valueOf(categoriesParser.currentNbUpdate);
			String maxResults = String.valueOf(defaultMaxResults);

			// setRequest sends the body and throws IOException for an HTTP status of 400 or above,
			// which the catch below turns into a stopped loop and a failed run.
			setRequest(urlConnection, getUpdateCategoriesRequest(sinceDate, firstResult, maxResults));

			InputStream in = new PureSoapInputStream(urlConnection.getInputStream());

			XMLReader xmlReader = getXmlReader();
			xmlReader.setContentHandler(categoriesParser);
			InputSource is = new InputSource(in);
			is.setEncoding("UTF-8");

			// The same parser instance handles every page, so its state carries over between
			// requests.
			xmlReader.parse(is);
			if (categoriesParser.noUpdateThisTime || (categoriesParser.currentNbUpdate % defaultMaxResults) != 0) {
				doUpdateCategories = false;
			}
		
		} catch (MalformedURLException e) {
			doUpdateCategories = false;
			isUpdateFailed = true;
			Logger.e(LOG_TAG, "MalformedURLException", e);
		} catch (IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
			doUpdateCategories = false;
			isUpdateFailed = true;
		} catch (SAXException e) {
			Logger.e(LOG_TAG, "SAXException", e);
			doUpdateCategories = false;
			isUpdateFailed = true;
		} catch (ParserConfigurationException e) {
			Logger.e(LOG_TAG, "ParserConfigurationException", e);
			doUpdateCategories = false;
			isUpdateFailed = true;
		} catch (Exception e) {
			doUpdateCategories = false;
			isUpdateFailed = true;
			Logger.e(LOG_TAG, "Exception", e);
		} finally {
			// The connection is closed on every path, including after a parse error.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Get updated documents
	 */
	private void getUpdatedDocuments() {

		Logger.v(LOG_TAG, "getUpdatedDocuments() entry");

		HttpURLConnection urlConnection = null;

		try {

			// Only opening the connection and sending the request are retried here; a failure
			// while reading or parsing the response is not.
			URL docUrl = new URL(urlUpdateDocument);

			Logger.v(LOG_TAG, "Launch getUpdatedDocuments request");

			String sinceDate = searchDate;
			String firstResult = String.valueOf(documentParser.currentNbUpdate);
			String maxResults = String.valueOf(defaultMaxResults);

			// Up to five attempts, with no wait between them. Each IOException from openConnection
			// or setRequest counts as one attempt, including an HTTP status of 400 or above.
			int retry = 0;
			boolean done = false;

			// retry the request up to 5 times on IO failure
			while (!done && (retry < 5)) {
				try {
					urlConnection = (HttpURLConnection) docUrl.openConnection();
					setRequest(urlConnection, getUpdateDocumentsRequest(sinceDate, firstResult, maxResults));
					done = true;
				} catch (IOException e) {
					Logger.w(LOG_TAG, "getUpdatedDocuments: IOException for results starting with: " + firstResult + " Try again [" + retry + "]");
					retry++;
					urlConnection.disconnect();
				}
			}

			InputStream in = new PureSoapInputStream(urlConnection.getInputStream());

			XMLReader xmlReader = getXmlReader();
			xmlReader.setContentHandler(documentParser);
			InputSource is = new InputSource(in);
			is.setEncoding("UTF-8");

			xmlReader.parse(is);
			if (documentParser.noUpdateThisTime || (documentParser.currentNbUpdate % defaultMaxResults) != 0) {
				doUpdateDocuments = false;
			}
		
		} catch (MalformedURLException e) {
			doUpdateDocuments = false;
			isUpdateFailed = true;
			Logger.e(LOG_TAG, "MalformedURLException", e);
		} catch (IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
			doUpdateDocuments = false;
			isUpdateFailed = true;
		} catch (SAXException e) {
			Logger.e(LOG_TAG, "SAXException", e);
			doUpdateDocuments = false;
			isUpdateFailed = true;
		} catch (ParserConfigurationException e) {
			Logger.e(LOG_TAG, "ParserConfigurationException", e);
			doUpdateDocuments = false;
			isUpdateFailed = true;
		} catch (Exception e) {
			doUpdateDocuments = false;
			isUpdateFailed = true;
			Logger.e(LOG_TAG, "Exception", e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Get all function and business detail for one specific Id
	 *
	 * @param id
	 * @param isFunctionDetailRequest
	 * @return
	 */
	private AbstractModel getCatAndSubCatList(String id, boolean isFunctionDetailRequest) {

		Logger.v(LOG_TAG, "getCatAndSubCatList() entry");

		HttpURLConnection urlConnection = null;
		AbstractModel model = null;
		try {

			// Same endpoint as getRangeOfCat; only the SOAP body differs.
			URL docUrl = new URL(urlCollecteDataWebService);
			urlConnection = (HttpURLConnection) docUrl.openConnection();

			Logger.v(LOG_TAG, "Launch getCatAndSubCatList request for id : " + id);
			setRequest(urlConnection, getCatAndSubcatListRequest(id));
			InputStream in = new PureSoapInputStream(urlConnection.getInputStream());

			// The flag decides which DomParser method reads the response, and thus which model
			// subclass the caller casts the result to.
			if (isFunctionDetailRequest) {
				model = domParser.parseFunctionDetail(in);
			} else {
				model = domParser.parseBusinessDetail(in);
			}
			// Only MalformedURLException and IOException are caught here; any other exception
			// leaves the method and propagates out of getUpdateWithBSL.
			return model;
		} catch (MalformedURLException e) {
			Logger.e(LOG_TAG, "MalformedURLException", e);
			isUpdateFailed = true;
		} catch (IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
			isUpdateFailed = true;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// null tells the caller the request failed, and the caller then skips this id.
		return null;
	}

	/**
	 * Get all Range detail for one specific Family Id
	 * @param id
	 * @return
	 */
	private FamilyModel getRangeOfCat(String id) {

		Logger.v(LOG_TAG, "getRangeOfCat() entry");

		HttpURLConnection urlConnection = null;
		try {

			URL docUrl = new URL(urlCollecteDataWebService);
			urlConnection = (HttpURLConnection) docUrl.openConnection();

			Logger.v(LOG_TAG, "Launch getRangeOfCat request for id : " + id);
			setRequest(urlConnection, getRangesOfCatRequest(id));

			InputStream in = new PureSoapInputStream(urlConnection.getInputStream());
			// A fresh parser for each family request rather than the shared domParser field.
			DomParser parser = new DomParser();

			return parser.parseFamilyDetail(in);
		} catch (MalformedURLException e) {
			Logger.e(LOG_TAG, "MalformedURLException", e);
			isUpdateFailed = true;
		} catch (IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
			isUpdateFailed = true;
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Exception", e);
			isUpdateFailed = true;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Returns null on any caught failure; unlike getCatAndSubCatList, this method also catches
		// unchecked exceptions.
		return null;
	}

	/**
	 * Set request to send via webservice
	 *
	 * @param urlConnection
	 * @param request
	 * @throws IOException
	 */
	private void setRequest(HttpURLConnection urlConnection, String request) throws IOException {

		Logger.v(LOG_TAG, "@@setRequest() entry "+request);

		// Must be given a connection that has not yet connected, since these settings cannot be
		// changed once the request is sent.
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setConnectTimeout(30 * 1000);
		// A chunk length of 0 asks for the default chunk size, so the body is streamed rather than
		// buffered whole by the connection.
		urlConnection.setChunkedStreamingMode(0);
		// Header names and values both come from string resources, so the connection and
		// content-type headers are configured outside the code.
		urlConnection.setRequestProperty(context.getString(R.string.connexionProperties), context.getString(R.string.connexionPropertiesValue));
		urlConnection.setRequestProperty(context.getString(R.string.contentTypeProperties), context.getString(R.string.contentTypePropertiesValue));

		// The body is encoded with the platform default charset, and its byte count, not its
		// character count, is sent as the content length.
		byte[] soapContentByte = request.getBytes();
		int contentLength = soapContentByte.length;
		urlConnection.setRequestProperty(context.getString(R.string.contentLengthProperties), String.valueOf(contentLength));

		Logger.v(LOG_TAG, "outputstream to write");
		
		// Closing the stream finishes the body; the getResponseCode call that follows waits for
		// the server's reply.
		OutputStream output = new BufferedOutputStream(urlConnection.getOutputStream());
		output.write(soapContentByte);
		output.flush();
		output.close();

		Logger.d(LOG_TAG, "RESPONSE CODE :"+urlConnection.getResponseCode());
		Logger.d(LOG_TAG, "RESPONSE MESSAGE :"+urlConnection.getResponseMessage());
		// HTTP error statuses become an IOException so callers handle them like network failures;
		// the response body is not read in that case.
		if (urlConnection.getResponseCode() >= 400) {
			throw new IOException();
		}	
}

	/**
	 * Update the category from first time parse and insert/delete/update in bdd
	 */
	private void doUpdateInDbForCategories() {

		Logger.v(LOG_TAG, "doUpdateInDbForCategories() entry");

		// wait that the DB is ready to do the import
		DataBaseManager dbManager = EToolApplication.getDBManager();
		// When the database is ready, the write runs on this thread. Otherwise it is deferred to a
		// listener and this method returns at once, so the range and document phases can start
		// before the category write happens.
		if (dbManager.isReady()) {
			performActionInDatabase();
		} else {
			DataBaseStateListener categoriesUpdateListener = new DataBaseStateListener() {

				@Override
				public boolean onDataBaseReady() {
					performActionInDatabase();
					return true;
				}

				@Override
				public void onDataBaseClose() {
				}
			};

			// If the listener cannot be registered, the method calls itself to recheck readiness,
			// repeating until the database is ready or a listener is accepted.
			boolean listenerAdded = DataBaseHelper.addStateListener(categoriesUpdateListener);
			if (!listenerAdded) {
				doUpdateInDbForCategories();
			}
		}

	}

	private void performActionInDatabase() {
		// The controllers are looked up when the write actually runs, which may be inside the
		// ready callback.
		DataBusinessController businessDataController = EToolApplication
				.getDBManager().getDataBusinessController();
		DataFunctionController functionDataController = EToolApplication
				.getDBManager().getDataFunctionController();
		DataFamilyController familyDataController = EToolApplication
				.getDBManager().getDataFamilyController();

		Logger.v(LOG_TAG, "UPDATE OBJECT");
		// Empty lists are skipped. Objects are written first, then new bindings, then removed
		// bindings, then deletions, and the binding maps come straight from categoriesParser.
		if (businessToUpdate.size() > 0) {
			businessDataController.addOrUpdateBusiness(businessToUpdate, DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE);
		}

		if (functionsToUpdate.size() > 0) {
			functionDataController.addOrUpdateFunction(functionsToUpdate, DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE);
		}

		if (familiesToUpdate.size() > 0) {
			familyDataController.addOrUpdateFamilies(familiesToUpdate, DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE);
		}

		Logger.v(LOG_TAG, "ADD NEW BINDING");
		// add new binding Function and business
		Map<String, List<String>> mapBusinessFonction = categoriesParser.getAddedBindBusinnessFunction();
		// Each key maps to the list of ids to bind to it; the key is passed first and its list
		// second.
		Set<String> keys = mapBusinessFonction.keySet();
		for (String key : keys) {
			businessDataController.addFunctionAndBusinessRelation(key, mapBusinessFonction.get(key));
		}

		// add new Family and Function
		Map<String, List<String>> mapFonctionFamilies = categoriesParser.getAddedBindFamiliesFunction();
		keys = mapFonctionFamilies.keySet();
		for (String key : keys) {
			functionDataController.addFamilyAndFunctionsRelation(key, mapFonctionFamilies.get(key));
		}

		Logger.v(LOG_TAG, "DELETE OLD BINDING");
		// remove  binding Function and business
		mapBusinessFonction.clear();
		// The added-binding map is cleared once applied, and the variable is then reused for the
		// deleted bindings.
		mapBusinessFonction = categoriesParser.getDeletedBindBusinnessFunction();
		keys = mapBusinessFonction.keySet();
		for (String key : keys) {
			businessDataController.deleteFunctionAndBusinessRelation(key,
					mapBusinessFonction.get(key));
		}

		// remove Family and Function binding
		mapFonctionFamilies.clear();
		mapFonctionFamilies = categoriesParser.getDeletedBindFamiliesFunction();
		keys = mapFonctionFamilies.keySet();
		for (String key : keys) {
			functionDataController.deleteFamilyAndFunctionsRelation(key,
					mapFonctionFamilies.get(key));
		}

		Logger.v(LOG_TAG, "DELETE OBJECT");
		// delete business
		if (categoriesParser.getDeleteBusinessId() != null) {
			// Deletions run only after all binding changes above have been applied.
			businessDataController.deleteBusiness(categoriesParser.getDeleteBusinessId());
		}

		// delete function
		if (categoriesParser.getDeleteFunctionsId() != null) {
			functionDataController.deleteFunctions(categoriesParser.getDeleteFunctionsId());
		}

		// delete family
		if (categoriesParser.getDeleteFamilyId() != null) {
			familyDataController.deleteFamilies(categoriesParser.getDeleteFamilyId());
		}

		// Listeners are notified for the business and family controllers only, after every change
		// above.
		businessDataController.callListener();
		familyDataController.callListener();
	}
	
	/**
	 * Update the range from the updated range parse and insert/delete in bdd
	 */
	private void startRangeUpdate() {

		Logger.v(LOG_TAG, "startRangeUpdate() entry");

		// A new collector for each run; all range pages add to it.
		rangesEvolutions = new UpdatesEvolutions();

		while (doUpdateRange) {
			updateRanges();
		}

		Logger.i(LOG_TAG, "rangesEvolutions.size " + rangesEvolutions.sizeToString());

		// Runs once after the last page, so the database receives the combined changes of every
		// page.
		doDbUpdateRange();
	}

	/**
	 * Update the range of family  in bdd and select the range to delete add or update
	 */
	private void doDbUpdateRange() {

		// wait that the DB is ready to do the import
		final DataBaseManager dbManager = EToolApplication.getDBManager();
		// Same ready-or-defer pattern as doUpdateInDbForCategories, with the range controller
		// looked up when the write actually runs.
		if (dbManager.isReady()) {
			doUpdateInDbForRange(dbManager.getDataRangeController());
		} else {

			DataBaseStateListener rangeUpdateListener = new DataBaseStateListener() {

				@Override
				public boolean onDataBaseReady() {
					doUpdateInDbForRange(dbManager.getDataRangeController());
					return true;
				}

				@Override
				public void onDataBaseClose() { }
			};

			// When the listener is refused, the method calls itself again, as for categories.
			boolean listenerAdded = DataBaseHelper.addStateListener(rangeUpdateListener);
			if (!listenerAdded) {
				doDbUpdateRange();
			}
		}

	}

	/**
	 * parse documents and add or update/delete them from bdd
	 */
	private void startUpdatedDocument() {

		Logger.i(LOG_TAG, "startUpdatedDocument()");

		// Created here rather than in getUpdatedDocuments, so the offset and the collected changes
		// carry over across pages and retries.
		documentParser = new UpdateDocumentParser();

		while (doUpdateDocuments) {
			getUpdatedDocuments();
		}

		// The document write follows the last page and, like the others, may be deferred until the
		// database is ready.
		doDbUpdateDocument();
	}
	
	/**
	 * update the document in bdd and select the document to delete add or update
	 */
	private void doDbUpdateDocument() {

		// wait that the DB is ready to do the import
		final DataBaseManager dbManager = EToolApplication.getDBManager();
		if (dbManager.isReady()) {
			Logger.d(LOG_TAG, "doDbUpdateDocument: dbManager is ready");
			doUpdateInDbForDocument(dbManager.getDataDocumentController());
		} else {
			Logger.d(LOG_TAG, "doDbUpdateDocument: dbManager is not ready");

			DataBaseStateListener documentUpdateListener = new DataBaseStateListener() {

				@Override
				public boolean onDataBaseReady() {
					Logger.d(LOG_TAG, "doDbUpdateDocument: onDataBaseReady");
					doUpdateInDbForDocument(dbManager.getDataDocumentController());
					return true;
				}

				@Override
				public void onDataBaseClose() {
				}
			};

			boolean listenerAdded = DataBaseHelper.addStateListener(documentUpdateListener);
			if (!listenerAdded) {
				doDbUpdateDocument();
			}
		}
	}

	/**
	 * Delete and insert new Family and Range relation and new range
	 * @param dataRangeController
	 */
	private void doUpdateInDbForRange(DataRangeController dataRangeController)
	{
		Logger.v(LOG_TAG, "doUpdateInDbForRange - deleting binding");
		// Family-range relations go through the family controller, while range rows go through the
		// given range controller.
		DataFamilyController familyDataController = EToolApplication.getDBManager().getDataFamilyController();

		// delete Family and ranges relation
		Map<String, List<String>> mapFamilyRange = rangesEvolutions.getDeletedBindFamilyRanges();
		// Order: old relations are removed first, then ranges are deleted, added and updated, and
		// new relations are written last, after the ranges they refer to have been added.
		Set<String> keys = mapFamilyRange.keySet();
		for (String key : keys) {
			familyDataController.deleteFamilyAndRangesRelation(key, mapFamilyRange.get(key));
            Logger.v(LOG_TAG, "deleteFamilyAndRangesRelation: " + key + ", " + mapFamilyRange.get(key));
        }

		Logger.v(LOG_TAG, "doUpdateInDbForRange - deleting range");
		dataRangeController.deleteManyRange(rangesEvolutions.getElementsToDelete());

		Logger.v(LOG_TAG, "doUpdateInDbForRange - update and add range");
		dataRangeController.addManyRange(rangesEvolutions.getElementsToAdd());
		dataRangeController.updateManyRange(rangesEvolutions.getElementsToUpdate());

		Logger.v(LOG_TAG, "doUpdateInDbForRange - update and add relation");
        //add new Family and ranges relation
		mapFamilyRange = rangesEvolutions.getAddedBindFamilyRanges();
		keys = mapFamilyRange.keySet();
		for (String key : keys) {
			familyDataController.addFamilyAndRangesRelation(key, mapFamilyRange.get(key));
            Logger.v(LOG_TAG, "addFamilyAndRangesRelation: " + key + ", " + mapFamilyRange.get(key));
        }
        
	}

	/**
	 * Delete and insert new Range and Document relation and document
	 * @param dataDocumentController
	 */
    private void doUpdateInDbForDocument(DataDocumentController dataDocumentController) {
    	
    	Logger.v(LOG_TAG, "doUpdateInDbForDocument entry");
    	
		// Both controllers used below are fetched from the database manager at write time.
		DataDocumentController documentDataController = 
			EToolApplication.getDBManager().getDataDocumentController();

        DataRangeController dataRangeController =
        		EToolApplication.getDBManager().getDataRangeController();
        // delete Range and documents relation
		Map<String, List<String>> mapRangeDocuments = documentParser.getDeletedBindRangeDocument();
		// Removing range-document relations comes first, then deleted, updated and added
		// documents, then the new relations.
		Set<String> keys = mapRangeDocuments.keySet();
		
		Logger.v(LOG_TAG, "doUpdateInDbForDocument range to remove relation count: " + keys.size());
		
		for (String key : keys) {
			Logger.v(LOG_TAG, "doUpdateInDbForDocument delete range:" + key + " and document:"
					+ mapRangeDocuments.get(key) + " relation");
			dataRangeController.deleteRangeAndDocumentsRelation(key, mapRangeDocuments.get(key));
		}

		if (documentParser.getDocumentsToDeleted() != null) {
			Logger.v(LOG_TAG, "doUpdateInDbForDocument - deleting [" + documentParser.getDocumentsToDeleted().size() + "] documents");
		} else {
			Logger.v(LOG_TAG, "doUpdateInDbForDocument - deleting [0] documents");
		}
		documentDataController.deleteDocuments(documentParser.getDocumentsToDeleted());

		if (documentParser.getDocumentsToUpdated() != null) {
			Logger.v(LOG_TAG, "doUpdateInDbForDocument - update [" + documentParser.getDocumentsToUpdated().size() + "] documents");
		} else {
			Logger.v(LOG_TAG, "doUpdateInDbForDocument - update [0] documents");
		}
        // Updated and added documents both go through addOrUpdateDocument and differ only in the
        // action constant passed.
        documentDataController.addOrUpdateDocument(
        		documentParser.getDocumentsToUpdated(), DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE);

		if (documentParser.getDocumentsToAdded() != null) {
			Logger.v(LOG_TAG, "doUpdateInDbForDocument - add [" + documentParser.getDocumentsToAdded().size() + "] documents");
		} else {
			Logger.v(LOG_TAG, "doUpdateInDbForDocument - add [0] documents");
		}
        documentDataController.addOrUpdateDocument(
        		documentParser.getDocumentsToAdded(), DataBaseHelper.ACTION_DATABASE.ACTION_ADD);

		Logger.v(LOG_TAG, "doUpdateInDbForDocument - update and add relation");
		
        // update Range and documents relation
		Map<String, List<String>> relationsToUpdate = documentParser.getUpdatedBindRangeDocument();
		// Every entry of this map goes to addRangeAndDocumentsRelation, so its relations are
		// added, with the key passed first and its list of ids second.
		keys = relationsToUpdate.keySet();
		Logger.v(LOG_TAG, "doUpdateInDbForDocument range to add relation count: " + keys.size());
		
		for (String key : keys) {
			dataRangeController.addRangeAndDocumentsRelation(key, relationsToUpdate.get(key));
		}	
	}

	/**
	 *Get updated range from webservice and parse it
	 */
	private void updateRanges() {

		Logger.i(LOG_TAG, "updateRanges");

		HttpURLConnection urlConnection = null;

		try {
			String sinceDate = searchDate;
			// The offset is read from rangesEvolutions, which outlives each page's
			// UpdateRangeParser.
			String firstResult = String.valueOf(rangesEvolutions.currentNbUpdate);
			String maxResults = String.valueOf(defaultMaxResults);

			URL docUrl = new URL(urlUpdateRange);
			urlConnection = (HttpURLConnection) docUrl.openConnection();

			setRequest(urlConnection, getUpdateRangesRequest(sinceDate, firstResult, maxResults));
			
			XMLReader xmlReader = getXmlReader();
			// A new handler for each page, all of them writing into the shared rangesEvolutions.
			xmlReader.setContentHandler(new UpdateRangeParser(rangesEvolutions));
			InputSource is = new InputSource(new PureSoapInputStream(urlConnection.getInputStream()));
			is.setEncoding("UTF-8");

			xmlReader.parse(is);

			// Same stop test as the other loops, read from the shared collector.
			if (rangesEvolutions.noUpdateThisTime || (rangesEvolutions.currentNbUpdate % defaultMaxResults) != 0) {
				doUpdateRange = false;
			}
			
		} catch (MalformedURLException e) {
			Logger.e(LOG_TAG, "MalformedURLException", e);
			doUpdateRange = false;
			isUpdateFailed = true;
		} catch (IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
			doUpdateRange = false;
			isUpdateFailed = true;
		} catch (SAXException e) {
			Logger.e(LOG_TAG, "SAXException", e);
			doUpdateRange = false;
			isUpdateFailed = true;
		} catch (ParserConfigurationException e) {
			Logger.e(LOG_TAG, "ParserConfigurationException", e);
			doUpdateRange = false;
			isUpdateFailed = true;
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Exception", e);
			doUpdateRange = false;
			isUpdateFailed = true;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	private XMLReader getXmlReader() throws ParserConfigurationException, SAXException  {
		// A new parser and reader for each request; the factory is shared, but each reader is used
		// for a single parse.
		SAXParser sp = saxParserFactory.newSAXParser();
		XMLReader xmlReader = sp.getXMLReader();
		// do not resolve external entities from the web service responses
		try {
			// External general and parameter entities are turned off. A reader that rejects these
			// features is still returned after a warning, and parsing continues with its defaults.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			Logger.w(LOG_TAG, "External entities feature not supported");
		}
		return xmlReader;
	}

	/**
	 * Get updated range web service request
	 * @param sinceDate
	 * @param firstResult
	 * @param maxResults
	 * @return request
	 */
	private String getUpdateRangesRequest(String sinceDate, String firstResult, String maxResults) {
		// soapScopeLocale is a format resource taking brand, channel, country, project, ISO
		// country and ISO language in that order; its result becomes the first argument of the
		// request template.
		String scopeLocale = context.getString(R.string.soapScopeLocale, brand, channel, country, project, isoCountry, isoLanguage);
		return context.getString(R.string.soapGetUpdatedRanges, scopeLocale, sinceDate, firstResult, maxResults);
	}

	/**
	 * Get update categories web service request
	 * @param sinceDate
	 * @param firstResult
	 * @param maxResults
	 * @return request
	 */
	private String getUpdateCategoriesRequest(String sinceDate, String firstResult, String maxResults) {
		String scopeLocale = context.getString(R.string.soapScopeLocale, brand, channel, country, project, isoCountry, isoLanguage);
		return context.getString(R.string.soapUpdatedCategories, scopeLocale, sinceDate, firstResult, maxResults);
	}

	/**
	 * Get update document web service request
	 * @param sinceDate
	 * @param firstResult
	 * @param maxResults
	 * @return request
	 */
	private String getUpdateDocumentsRequest(String sinceDate, String firstResult, String maxResults) {
		// The scope here uses brandDocs and countryDocs in the brand and country positions.
		String scopeLocale = context.getString(R.string.soapScopeLocale, brandDocs, channel, countryDocs, project, isoCountry, isoLanguage);
		return context.getString(R.string.soapGetUpdatedDocs, scopeLocale, sinceDate, firstResult, maxResults);
	}

	/**
	 * Get all cat/subcat list
	 * @param id
	 * @return request
	 */
	private String getCatAndSubcatListRequest(String id) {
		// Detail requests carry only the scope and the id, with no date or paging values.
		String scopeLocale = context.getString(R.string.soapScopeLocale, brand, channel, country, project, isoCountry, isoLanguage);
		return context.getString(R.string.soapGetCatAndSubcatList, scopeLocale, id);
	}

	/**
	 * Get all range for one specifig category id
	 * @param id
	 * @return request 
	 */
	private String getRangesOfCatRequest(String id) {
		// Same scope as the detail request; the family id fills the template's second argument.
		String scopeLocale = context.getString(R.string.soapScopeLocale, brand, channel, country, project, isoCountry, isoLanguage);
		return context.getString(R.string.soapGetRangesOfCat, scopeLocale, id);
	}
}
