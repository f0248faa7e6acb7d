/*
 * Reads an update response with SAX and sorts the documents it lists by action (delete, update,
 * add), and also maps each range id to the ids of the deleted or updated documents that name it.
 * startElement opens a new document or locale and records range relations. endElement fills fields
 * from the text that characters collected and files each finished document under its action.
 * endDocument adds the announced total to currentNbUpdate and raises noUpdateThisTime when that
 * total is zero. A range relation takes the document's id as it stands when the range element
 * opens, so the id element must come before the range elements.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.LocaleModel;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.TagParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateDocumentParser extends DefaultHandler
{
	private final String LOG_TAG = this.getClass().getSimpleName();
	/**
	 * Set only by endDocument when the announced total is zero and never cleared here, so it stays
	 * true if the instance parses again.
	 */
	public boolean noUpdateThisTime = false;
	/**
	 * Grows by the announced total of each parse with this instance.
	 */
	public int currentNbUpdate = 0;

	private DocumentModel currentDocument;
	private LocaleModel currentLocale;
	
	private String currentValue = "";
	private String currentType = "";
	/**
	 * Read from the return element's total attribute; stays 0 when that attribute is absent.
	 */
	private int nbDocumentWillBeUpdated;

	/**
	 * Keyed by the action name, each list in document order.
	 */
	private Map<String, List<DocumentModel>> documents = new HashMap<String, List<DocumentModel>>();
	private Map<String, List<String>> deletedBindRangeDocument = new HashMap<String, List<String>>();
	private Map<String, List<String>> updatedBindRangeDocument = new HashMap<String, List<String>>();
	
	/**
	 * Returns null, not an empty list, when the response had no document with this action; the
	 * same holds for the two getters below.
	 */
	public List<DocumentModel> getDocumentsToDeleted()
	{
		return documents.get(DataBaseHelper.ACTION_DATABASE.ACTION_DELETE.name());
	}
	
	public List<DocumentModel> getDocumentsToUpdated()
	{
		return documents.get(DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE.name());
	}
	
	public List<DocumentModel> getDocumentsToAdded()
	{
		return documents.get(DataBaseHelper.ACTION_DATABASE.ACTION_ADD.name());
	}
	
	public Map<String,List<String>> getDeletedBindRangeDocument()
	{
		return deletedBindRangeDocument;
	}
	
	public Map<String,List<String>> getUpdatedBindRangeDocument()
	{
		return updatedBindRangeDocument;
	}
	
	public UpdateDocumentParser()
	{
		super();
		
		Logger.v(LOG_TAG, "UpdateDocumentParser constructor");
	}
	
	@Override
	public void startDocument() throws SAXException
	{
		Logger.v(LOG_TAG, "Start parsing document");
	}
	
	@Override
	public void startElement(String namespaceURI,  String localName, String qName, Attributes atts) throws SAXException
	{
		// Starting each element with an empty buffer keeps a leaf's value free of text from
		// earlier siblings.
		currentValue = "";
		Logger.v(LOG_TAG, "startElement: namespaceURI: " + namespaceURI + ", localName: " + localName + ", qName: " + qName);
		
		if(localName.equals(TagParser.RETURN_TAG))
		{
			int nbAtts = atts.getLength();
			for (int i = 0; i < nbAtts ; i++)
			{
				if(TagParser.NRTOTALRESULT_TAG.equals(atts.getQName(i)))
				{				
					// A non-numeric value makes parseInt throw NumberFormatException and ends the
					// parse.
					nbDocumentWillBeUpdated = Integer.parseInt(atts.getValue(i));
				}
			}
		}
		if(localName.equals(TagParser.DOC_TAG))
		{
			// The id stays empty until the document's id element closes.
			currentDocument = new DocumentModel("");
			// The type attribute must be present; without it currentType is null and the
			// comparisons below throw NullPointerException.
			currentType = atts.getValue(TagParser.TYPE_ATTR);
			
			// Wire values become action names, so a type such as "MOVE" is kept as its own key
			// that none of the getters read.
			if(currentType.equals("UPDATE")) currentType = DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE.name();
			if(currentType.equals("DELETE")) currentType = DataBaseHelper.ACTION_DATABASE.ACTION_DELETE.name();
			if(currentType.equals("ADD")) currentType = DataBaseHelper.ACTION_DATABASE.ACTION_ADD.name();
		}
		else if(localName.equals(TagParser.LOCALE_TAG))
		{
			currentLocale = new LocaleModel();
		}
		else if(localName.equals(TagParser.RANGE_TAG))
		{
			// add to list of range for this document
			int nbAtts = atts.getLength();
			for (int i = 0; i < nbAtts ; i++)
			{
				if(TagParser.RANGE_ID_ATTR.equals(atts.getQName(i)))
				{				
					// The relation takes the id that currentDocument has at this moment.
					putRelation(atts.getValue(i));
				}
			}
		}
	}
	
	/**
	 * Only DELETE and UPDATE documents record relations; ADD and any other type record none.
	 */
	public void putRelation(String idRange)
	{
		Logger.d(LOG_TAG, "putRelation for rangeId: " + idRange);
		if(currentType.equals(DataBaseHelper.ACTION_DATABASE.ACTION_DELETE.name()))
		{
			Logger.d(LOG_TAG, "putRelation DELETE");
			putBindValue(deletedBindRangeDocument, idRange);
		}
		else if(currentType.equals(DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE.name()))
		{
			Logger.d(LOG_TAG, "putRelation UPDATE");
			putBindValue(updatedBindRangeDocument, idRange);
		}
	}
	
	/**
	 * Example: range "R1" named by D1 and then by D2 gives {"R1": ["D1", "D2"]}; the same pair
	 * given twice is stored twice.
	 */
	private void putBindValue(Map<String, List<String>> map, String idRange)
	{
		if(map.containsKey(idRange))
		{
			Logger.d(LOG_TAG, "putBindValue: map contains key:"+idRange);
			List<String> res = map.get(idRange);
			res.add(currentDocument.getId());
		}
		else
		{
			Logger.d(LOG_TAG, "putBindValue: map doesn't contain key:"+idRange);
			List<String> newList = new ArrayList<String>();
			newList.add(currentDocument.getId());
			map.put(idRange, newList);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		Logger.v(LOG_TAG, "endElement: namespaceURI: " + namespaceURI + ", localName: " + localName + ", qName: " + qName);
		if(localName.equals(TagParser.DOC_TAG))
		{
			Logger.v(LOG_TAG, "endElement: it is DOC");
			// The document goes into its list only when its element closes, after all its fields
			// are set.
			if(documents.containsKey(currentType))
			{
				Logger.v(LOG_TAG, "documents contain: " + currentType);
				List<DocumentModel> res = documents.get(currentType);
				res.add(currentDocument);
			}
			else
			{
				Logger.v(LOG_TAG, "documents don't contain: " + currentType);
				List<DocumentModel> newList = new ArrayList<DocumentModel>();
				newList.add(currentDocument);
				documents.put(currentType, newList);
			}
		}
		else if(localName.equals(TagParser.DOC_ID_TAG))
		{
			currentDocument.setId(currentValue);
		}
		else if(localName.equals(TagParser.TITLE_TAG))
		{
			currentDocument.setTitle(currentValue);
		}
		else if(localName.equals(TagParser.REF_TAG))
		{
			currentDocument.setReference(currentValue);
		}
		else if(localName.equals(TagParser.LOCALE_TAG))
		{
			// The locale is attached at its end tag, once its country and language elements have
			// closed.
			currentDocument.addLocale(currentLocale);
		}
		else if(localName.equals(TagParser.ISO_COUNTRY_TAG))
		{
			currentLocale.setCountry(currentValue);
		}
		else if(localName.equals(TagParser.ISO_LANGUAGE_TAG))
		{
			currentLocale.setLanguage(currentValue);
		}
		else if(localName.equals(TagParser.FILE_EXTENSION_TAG))
		{
			currentDocument.setFileExtension(currentValue);
		}
		else if(localName.equals(TagParser.FILE_ID_TAG))
		{
			currentDocument.setFileId(currentValue);
		}
		else if(localName.equals(TagParser.FILE_SIZE_TAG))
		{
			currentDocument.setFileSize(currentValue);
		}
		else if(localName.equals(TagParser.FILENAME_TAG))
		{
			currentDocument.setFileName(currentValue);
		}
	}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
    	// SAX may split one element's text over several calls; the chunks are joined, from the
    	// element's start.
    	currentValue = currentValue.concat(new String(ch, start, length));
    }

	@Override
	public void endDocument() throws SAXException 
	{
		Logger.v(LOG_TAG, "End parsing document");
		currentNbUpdate += nbDocumentWillBeUpdated;
		
		// Only the announced total is checked, not how many documents were actually parsed.
		if(nbDocumentWillBeUpdated == 0)
			noUpdateThisTime = true;
	}
}
