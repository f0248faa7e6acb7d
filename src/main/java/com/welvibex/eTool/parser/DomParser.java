/*
 * Turns XML responses, read from an InputStream, into FamilyModel, BusinessModel, FunctionModel
 * and RangeModel objects using the standard DOM API. Each public method builds its own
 * DocumentBuilder, installs the shared resolver, parses the whole stream, and walks the direct
 * children of the first "return" element (or, for ranges, of every "ranges" element). Each
 * recognised child's text is copied into a model setter. The methods keep no mutable state between
 * calls, so they can be called in any order. Parse and configuration failures are logged and give
 * a null result; other runtime exceptions are not caught.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DomParser Class
 * This class is used to parse the received XML.
 */
public class DomParser {

	/**
	 * Simple class name, used as the tag on every log line this parser writes.
	 */
	private final String LOG_TAG = getClass().getSimpleName();
	
    public final static String rangeId_tag = "rangeId";
    
    public final static String range_tag = "range";
    /**
     * Child of each "ranges" element in parseUpdatedRanges; only its own children supply the range
     * fields there.
     */
    public final static String detail_tag = "detail";

    /**
     * Name of the element whose direct children hold the fields in every single-model parse; only
     * the first match in document order is read.
     */
    public final static String root_tag = "return";
    
    /**
     * Tag names are compared with equalsIgnoreCase, so "ID" or "Id" in the XML also match these
     * constants, but a prefixed name such as "x:id" does not, because getNodeName returns the
     * qualified name.
     */
    public final static String id_tag = "id";
    /**
     * In every parse method, categoryName goes to the model's name, whatever model type is built.
     */
    public final static String categoryName_tag = "categoryName";
    public final static String pictureId_tag = "pictureId";
    
	/**
	 * Holds a nested id and subcategoryName; in the binding parses each occurrence becomes one
	 * child model.
	 */
	public final static String subcategories_tag = "subcategories";
	public final static String subcategories_name_tag = "subcategoryName";
	
	/**
	 * Each occurrence becomes one RangeModel: directly under "return" in
	 * parseFamilyDetailAndBinding, and at any depth in parseUpdatedRanges.
	 */
	public final static String ranges_tag = "ranges";
    
    public final static String rangeName_tag = "rangeName";
    public final static String shortDescription_tag = "shortDescription";
    
    // Resolves every external entity to empty content so received XML can't pull in outside resources
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Returning a non-null source stops the parser from opening the systemId itself, which
            // it would do if the resolver returned null.
            return new InputSource(new StringReader(""));
        }
    };
    
    /**
     * Builds one FamilyModel from the first "return" element: name, id and pictureId come from its
     * leaf children, and each "ranges" child adds one RangeModel through addRange, in document
     * order.
     */
    public FamilyModel parseFamilyDetailAndBinding(InputStream is) {
    	Logger.d(LOG_TAG, "parseFamilyDetailAndBinding entry()");
        // A new default factory per call, so parsing is neither namespace aware nor validating.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Set before parse so that this parse uses the resolver; it applies only to this
            // builder.
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();

            // Searches every descendant of the document element but not the document element
            // itself, so a response whose root is "return" with no nested "return" gives an empty
            // list.
            NodeList items = root.getElementsByTagName(root_tag);
            
            // Starts from empty strings; any field missing from the XML keeps the value the
            // constructor set.
            FamilyModel family = new FamilyModel("", "");
            
            // With no "return" element this is null, and the getChildNodes call below throws a
            // NullPointerException that none of the catch blocks handle.
            Node item = items.item(0);
            
            // Child nodes include whitespace text nodes named "#text"; they match no tag and are
            // skipped.
            NodeList properties = item.getChildNodes();
            for (int j = 0; j < properties.getLength(); j++) {
                Node property = properties.item(j);
                String name = property.getNodeName();
                
                if (name.equalsIgnoreCase(categoryName_tag)) {
                    // Reads only the first child node's value, so an empty element such as
                    // <categoryName/> has no child and throws a NullPointerException. When a tag
                    // repeats, the last value wins.
                    family.setName(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(id_tag)) {
                	family.setId(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(pictureId_tag)) {
                    family.setPictureId(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(ranges_tag)) {
                    // A fresh RangeModel per "ranges" element, so two such elements give two
                    // ranges; a field repeated inside one element overwrites its earlier value.
                    RangeModel range = new RangeModel("", "", "");
                    NodeList rangeNode = property.getChildNodes();
                    
                    for (int k = 0; k < rangeNode.getLength(); k++) {
                        Node rangeSubProperty= rangeNode.item(k);
                        
                        String nameTagRange = rangeSubProperty.getNodeName();
                        if (nameTagRange.equalsIgnoreCase(id_tag)) {
                            range.setId(rangeSubProperty.getFirstChild().getNodeValue());
                         } else if (nameTagRange.equalsIgnoreCase(pictureId_tag)) {
                        	range.setPictureId(rangeSubProperty.getFirstChild().getNodeValue());
                        } else if (nameTagRange.equalsIgnoreCase(rangeName_tag)) {
                            range.setName(rangeSubProperty.getFirstChild().getNodeValue());
                        } else if (nameTagRange.equalsIgnoreCase(shortDescription_tag)) {
                        	// Here shortDescription goes to setDescription, while
                        	// parseUpdatedRanges passes the same tag to setPresentation.
                        	range.setDescription(rangeSubProperty.getFirstChild().getNodeValue());
                        }
                    }
                    // Added even when none of its children matched, in which case it carries only
                    // the constructor values.
                    family.addRange(range);
                }
            }
            return family;
            
        } catch (ParserConfigurationException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (SAXException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (IOException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        }
        // Reached only after one of the three caught exceptions has been logged.
        return null;
    }
    
    /**
     * Same walk as parseFamilyDetailAndBinding, but only name, id and pictureId are read; any
     * "ranges" children are ignored.
     */
    public FamilyModel parseFamilyDetail(InputStream is) {
    	Logger.d(LOG_TAG, "parseFamilyDetail entry()");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            
            NodeList items = root.getElementsByTagName(root_tag);
            
            FamilyModel family = new FamilyModel("", "");
            
            Node item = items.item(0);
            
            NodeList properties = item.getChildNodes();
            for (int j = 0; j < properties.getLength(); j++) {
                Node property = properties.item(j);
                String name = property.getNodeName();
                
                if (name.equalsIgnoreCase(categoryName_tag)) {
                    family.setName(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(id_tag)) {
                	family.setId(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(pictureId_tag)) {
                    family.setPictureId(property.getFirstChild().getNodeValue());
                }
            }
            return family;
            
        } catch (ParserConfigurationException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (SAXException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (IOException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        }
        return null;
    }
    
    /**
     * Reads only categoryName and id from the first "return" element into a BusinessModel;
     * pictureId is not read here.
     */
    public BusinessModel parseBusinessDetail(InputStream is) {
    	Logger.d(LOG_TAG, "parseBusinessDetail entry()");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();

            NodeList items = root.getElementsByTagName(root_tag);
            
            BusinessModel business = new BusinessModel("", "");
            
            Node item = items.item(0);
            
            NodeList properties = item.getChildNodes();
            for (int j = 0; j < properties.getLength(); j++) {
                Node property = properties.item(j);
                String name = property.getNodeName();
                
                if (name.equalsIgnoreCase(categoryName_tag)) {
                	business.setName(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(id_tag)) {
                	business.setId(property.getFirstChild().getNodeValue());
                }
            }
            return business;
            
        } catch (ParserConfigurationException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (SAXException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (IOException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        }
        return null;
    }
    
    /**
     * Like parseBusinessDetail, plus one FunctionModel per "subcategories" child, built from its
     * id and subcategoryName and added with addFunction in document order.
     */
    public BusinessModel parseBusinessDetailAndBinding(InputStream is) {
    	Logger.d(LOG_TAG, "parseBusinessDetailAndBinding entry()");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            
            NodeList items = root.getElementsByTagName(root_tag);
            
            BusinessModel business = new BusinessModel("", "");
            
            Node item = items.item(0);
            
            NodeList properties = item.getChildNodes();
            for (int j = 0; j < properties.getLength(); j++) {
                Node property = properties.item(j);
                String name = property.getNodeName();
                
                if (name.equalsIgnoreCase(categoryName_tag)) {
                	business.setName(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(id_tag)) {
                	business.setId(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(subcategories_tag)) {
                    // A new model per subcategories element, so an element with neither tag still
                    // adds a FunctionModel holding only its constructor values.
                    FunctionModel function = new FunctionModel("", "", "");
                    NodeList subcategoriesNode = property.getChildNodes();
                    
                    for (int k = 0; k < subcategoriesNode.getLength(); k++) {
                        Node rangeSubProperty= subcategoriesNode.item(k);
                        
                        String nameTagFunction = rangeSubProperty.getNodeName();
                        if (nameTagFunction.equalsIgnoreCase(id_tag)) {
                            function.setId(rangeSubProperty.getFirstChild().getNodeValue());
                            Logger.d(LOG_TAG, "function name : " + rangeSubProperty.getFirstChild().getNodeValue());
                         } else if (nameTagFunction.equalsIgnoreCase(subcategories_name_tag)) {
                        	Logger.d(LOG_TAG, "function id : " + rangeSubProperty.getFirstChild().getNodeValue());
                        	function.setName(rangeSubProperty.getFirstChild().getNodeValue());
                        }
                    }
                    business.addFunction(function);
                }
            }
            return business;
            
        } catch (ParserConfigurationException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (SAXException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (IOException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        }
        return null;
    }
    
    /**
     * Reads the same three fields as parseFamilyDetail (name, id, pictureId), but into a
     * FunctionModel.
     */
    public FunctionModel parseFunctionDetail(InputStream is) {
    	Logger.d(LOG_TAG, "parseFunctionDetail entry()");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();

            NodeList items = root.getElementsByTagName(root_tag);
            
            FunctionModel function = new FunctionModel("", "", "");
            
            Node item = items.item(0);
            
            NodeList properties = item.getChildNodes();
            for (int j = 0; j < properties.getLength(); j++) {
                Node property = properties.item(j);
                String name = property.getNodeName();
                
                if (name.equalsIgnoreCase(categoryName_tag)) {
                	function.setName(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(id_tag)) {
                	function.setId(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(pictureId_tag)) {
                	function.setPictureId(property.getFirstChild().getNodeValue());
                }
            }
            return function;
            
        } catch (ParserConfigurationException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (SAXException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (IOException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        }
        return null;
    }
    
    /**
     * Like parseFunctionDetail, but each "subcategories" element also becomes one FamilyModel,
     * with its subcategoryName going to the family name.
     */
    public FunctionModel parseFunctionDetailAndBinding(InputStream is) {
    	Logger.d(LOG_TAG, "parseFunctionDetailAndBinding entry()");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            
            NodeList items = root.getElementsByTagName(root_tag);
            
            FunctionModel function = new FunctionModel("", "", "");
            
            Node item = items.item(0);
            
            NodeList properties = item.getChildNodes();
            for (int j = 0; j < properties.getLength(); j++) {
                Node property = properties.item(j);
                String name = property.getNodeName();
                
                if (name.equalsIgnoreCase(categoryName_tag)) {
                	function.setName(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(id_tag)) {
                	function.setId(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(pictureId_tag)) {
                	function.setPictureId(property.getFirstChild().getNodeValue());
                } else if (name.equalsIgnoreCase(subcategories_tag)) {
                    // Here subcategories become FamilyModel children of a function, the opposite
                    // direction to parseBusinessDetailAndBinding, which builds FunctionModel
                    // children of a business.
                    FamilyModel family= new FamilyModel("", "");
                    NodeList subcategoriesNode = property.getChildNodes();
                    
                    for (int k = 0; k < subcategoriesNode.getLength(); k++) {
                        Node rangeSubProperty= subcategoriesNode.item(k);
                        
                        String nameTagFunction = rangeSubProperty.getNodeName();
                        if (nameTagFunction.equalsIgnoreCase(id_tag)) {
                            family.setId(rangeSubProperty.getFirstChild().getNodeValue());
                            Logger.d(LOG_TAG, "family name : " + rangeSubProperty.getFirstChild().getNodeValue());
                         } else if (nameTagFunction.equalsIgnoreCase(subcategories_name_tag)) {
                        	family.setName(rangeSubProperty.getFirstChild().getNodeValue());
                        }
                    }
                    function.addFamily(family);
                }
            }
            return function;
            
        } catch (ParserConfigurationException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (SAXException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (IOException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        }
        return null;
    }
    
    /**
     * This Method parses the updated ranges.
     * @param is Inputstream of the received XML.
     */
	public List<RangeModel> parseUpdatedRanges(InputStream is) {
    	Logger.d(LOG_TAG, "parseUpdatedRanges entry()");
    	// If the XML parses but has no "ranges" element, this list is returned empty; null still
    	// means a parse failure.
    	List<RangeModel> listResult = new ArrayList<RangeModel>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();

            // Collects every "ranges" element at any depth below the document element, in document
            // order. Each one yields a range, as in parseFamilyDetailAndBinding.
            NodeList items = root.getElementsByTagName(ranges_tag);
            
            for (int i = 0; i < items.getLength(); i ++) {
                Node item = items.item(i);
                String name = item.getNodeName();
            
	            if (name.equalsIgnoreCase(ranges_tag)) {
	            	RangeModel range = new RangeModel("", "", "");
	            	
		            NodeList properties = item.getChildNodes();
		            for (int j = 0; j < properties.getLength(); j++) {
		                Node property = properties.item(j);
		                String nameRangeNode = property.getNodeName();
		                
		                // Only fields under a "detail" child are read, so an id or rangeName
		                // placed directly inside "ranges" is ignored here, unlike in
		                // parseFamilyDetailAndBinding. With several detail children, later values
		                // overwrite earlier ones.
		                if (nameRangeNode.equalsIgnoreCase(detail_tag)) {
		                
			                NodeList nodeListRange = property.getChildNodes();
			                for (int k = 0; k < nodeListRange.getLength(); k ++) {
			                	Node rangeDetailNode = nodeListRange.item(k);
			                	String nameTag = rangeDetailNode.getNodeName();
			                	
			                	if (nameTag.equalsIgnoreCase(id_tag)) {
			                		range.setId(rangeDetailNode.getFirstChild().getNodeValue());
			                	} else if (nameTag.equalsIgnoreCase(rangeName_tag)) {
			                		range.setName(rangeDetailNode.getFirstChild().getNodeValue());
			                	} else if (nameTag.equalsIgnoreCase(pictureId_tag)) {
			                		range.setPictureId(rangeDetailNode.getFirstChild().getNodeValue());
			                	} else if (nameTag.equalsIgnoreCase(shortDescription_tag)) {
			                		range.setPresentation(rangeDetailNode.getFirstChild().getNodeValue());
			                	}
			                }
		                }
		            }
	            	// One entry per "ranges" element, even one without a detail child; for
	            	// example, three ranges elements give three entries.
	            	listResult.add(range);
	            }
            }
            return listResult;
        } catch (ParserConfigurationException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (SAXException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        } catch (IOException e) {
        	Logger.e(LOG_TAG, "Exception occured in parsing", e);
        }
        return null;
    }
}
