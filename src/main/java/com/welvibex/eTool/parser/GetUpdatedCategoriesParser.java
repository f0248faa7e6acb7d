/*
 * Collects, in one SAX pass over a category update response, which category ids are to be added,
 * updated or deleted and which parent-child bindings change. Each category element's type
 * attribute sets the action, and its id and typeId children set the current id and kind. At the
 * end of a category, its id is filed under the action in the map for its kind. At the end of a
 * parentCategoryId, the current id is filed under that parent in an added or deleted binding map.
 * These steps share fields that carry over from element to element, so child order inside a
 * category matters.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.TagParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetUpdatedCategoriesParser extends DefaultHandler {

	private final String LOG_TAG = this.getClass().getSimpleName();
	
	public static final String ADD = "ADD";
	public static final String DELETE = "DELETE";
	public static final String UPDATE = "UPDATE";
	
	private static final int CATEGORY_TYPE_BUSINESS = 1;
	private static final int CATEGORY_TYPE_FONCTION = 2;
	private static final int CATEGORY_TYPE_FAMILLE = 3;
	
	/**
	 * Taken from the total-result attribute of the return element; stays 0 if that attribute never
	 * appears.
	 */
	private int nbCategoriesWillBeUpdated;
	private Map<String, List<String>> businessId = new HashMap<String, List<String>>();
	private Map<String, List<String>> functionsId = new HashMap<String, List<String>>();
	private Map<String, List<String>> familyId = new HashMap<String, List<String>>();
	
	private Map<String, List<String>> deletedBindBusinnessFunction = new HashMap<String, List<String>>();
	private Map<String, List<String>> deletedBindFamiliesFunction = new HashMap<String, List<String>>();
	
	private Map<String, List<String>> addedBindBusinnessFunction = new HashMap<String, List<String>>();
	private Map<String, List<String>> addedBindFamiliesFunction = new HashMap<String, List<String>>();
	
	/**
	 * Carried across categories, so a category without a typeId reuses the previous category's
	 * type.
	 */
	private int currentType = 0;
	private String currentAction;
	private String currentId = null;
	/**
	 * Cleared at each element start and filled by characters, so at an element's end it holds the
	 * text read since the last element start inside it.
	 */
	private String currentValue = "";
	
	/**
	 * Grows by this document's total at endDocument, so reusing the handler for another document
	 * adds up the totals.
	 */
	public int currentNbUpdate = 0;
	
	/**
	 * This class only ever sets it to true, so after one zero-count document it stays true even if
	 * the handler is reused.
	 */
	public boolean noUpdateThisTime = false;
	
	/**
	 * Returns null, not an empty list, when no category had the action exactly "UPDATE"; otherwise
	 * it returns the list held in the map.
	 */
	public List<String> getUpdateBusinessId() {
		return businessId.get(UPDATE);
	}
	
	public List<String> getUpdateFunctionsId() {
		return functionsId.get(UPDATE);
	}
	
	public List<String> getUpdateFamilyId() {
		return familyId.get(UPDATE);
	}
	
	public List<String> getDeleteBusinessId() {
		return businessId.get(DELETE);
	}
	
	public List<String> getDeleteFunctionsId() {
		return functionsId.get(DELETE);
	}
	
	public List<String> getDeleteFamilyId() {
		return familyId.get(DELETE);
	}
	
	public Map<String, List<String>> getAddedBindBusinnessFunction() {
		return addedBindBusinnessFunction;
	}
	
	public Map<String, List<String>> getAddedBindFamiliesFunction() {
		return addedBindFamiliesFunction;
	}
	
	public Map<String, List<String>> getDeletedBindBusinnessFunction() {
		return deletedBindBusinnessFunction;
	}
	
	public Map<String, List<String>> getDeletedBindFamiliesFunction() {
		return deletedBindFamiliesFunction;
	}
	
	@Override
	public void startDocument () throws SAXException {
		Logger.i(LOG_TAG, "Start parsing document");
	}

	@Override
	public void endDocument () throws SAXException {
		Logger.i(LOG_TAG, "Finish parsing document");
		currentNbUpdate += nbCategoriesWillBeUpdated;
		if (nbCategoriesWillBeUpdated == 0){
			noUpdateThisTime = true;
		}
	}

	@Override
	public void startElement (String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		currentValue = "";
		
		// The action is the raw attribute value, and map keys and the UPDATE and DELETE lookups
		// are case-sensitive, so "update" is stored under its own key.
		if (localName.equals(TagParser.category_tag)){
			//get ADD DELETE UPDATE from type attribute of category
			for (int index = 0; index < atts.getLength(); index++){
				if (atts.getLocalName(index).equalsIgnoreCase(TagParser.TYPE_ATTR)){
					currentAction = atts.getValue(index);
				}
			}
			return;
		}
		
		if (localName.equals(TagParser.RETURN_TAG)){
			int nbAtts = atts.getLength();
			for (int i=0;i<nbAtts;i++){
				if (TagParser.NRTOTALRESULT_TAG.equals(atts.getQName(i))){
					// A non-numeric value makes Integer.parseInt throw NumberFormatException,
					// which propagates out of the parse.
					nbCategoriesWillBeUpdated = Integer.parseInt(atts.getValue(i));
					Logger.d(LOG_TAG, "nbCategoriesWillBeUpdated=" + nbCategoriesWillBeUpdated);
				}
			}
		}
	}

	@Override
	public void endElement (String namespaceURI, String localName, String qName)
			throws SAXException {
		
		if (localName.equals(TagParser.category_id_tag)){
			currentId = currentValue;
		} else
		if (localName.equals(TagParser.category_typeid_tag)){
			int type = Integer.parseInt(currentValue);
			// Only the last digit picks the kind: typeId 21 gives 1 (business), 13 gives 3
			// (family), and 20 gives 0, which matches no case, so that category is not recorded.
			currentType = type%10;
		} else
		if (localName.equals(TagParser.category_tag)){
			//the end of the category, put the id in the corresponding list
			switch (currentType){
			case CATEGORY_TYPE_BUSINESS:
				setBindValue(businessId);
				break;
			case CATEGORY_TYPE_FONCTION:
				setBindValue(functionsId);
				break;
			case CATEGORY_TYPE_FAMILLE:
				setBindValue(familyId); 
				break;
			}
		} else 
		//end of parentCategoryId
		if (localName.equals(TagParser.category_parentid_tag)){
			
			// Uses currentId and currentType, so a category's id and typeId must end before its
			// parentCategoryId, and currentAction must already be set or putRelation throws a
			// NullPointerException.
			putRelation();
			
		}
	}

	/**
	 * Keyed by the parent (currentValue, the parentCategoryId), listing its children.
	 */
	private void putBindValue(Map<String, List<String>> map){
		// For example, child F7 with parent B2 followed by child F8 with parent B2 gives {B2: [F7,
		// F8]}; duplicates are kept.
		if (map.containsKey(currentValue)){
			List<String> res = map.get(currentValue);
			res.add(currentId);
		} else {
			List<String> newList = new ArrayList<String>();
			newList.add(currentId);
			map.put(currentValue, newList);
		}
	}

	private void setBindValue(Map<String, List<String>> map){
		if (map.containsKey(currentAction)){
			List<String> res = map.get(currentAction);
			res.add(currentId);
		} else {
			List<String> newList = new ArrayList<String>();
			newList.add(currentId);
			map.put(currentAction, newList);
		}
	}

	/**
	 * SAX may split one element's text over several calls; the chunks are joined, from the
	 * element's start.
	 */
	@Override
	public void characters (char ch[], int start, int length)
			throws SAXException {
		//keep the text of the current element
		currentValue = currentValue.concat(new String(ch, start, length));
	}

	public void putRelation(){
		// Any action other than exactly DELETE, UPDATE included, goes to the added maps; business
		// categories match no case, so their parents are not recorded.
		if (currentAction.equals(GetUpdatedCategoriesParser.DELETE)){
			//The current action is del, then add the bind value into the delete map
			switch (currentType){
			case GetUpdatedCategoriesParser.CATEGORY_TYPE_FONCTION:
				putBindValue(deletedBindBusinnessFunction);
				break;
			case GetUpdatedCategoriesParser.CATEGORY_TYPE_FAMILLE:
				putBindValue(deletedBindFamiliesFunction);
				break;
			}
		} else {
			//The action is not del, then put the relationship in the corresponding list
			switch (currentType){
			case GetUpdatedCategoriesParser.CATEGORY_TYPE_FONCTION:
				putBindValue(addedBindBusinnessFunction);
				break;
			case GetUpdatedCategoriesParser.CATEGORY_TYPE_FAMILLE:
				putBindValue(addedBindFamiliesFunction);
				break;
			}
		}
	}
}
