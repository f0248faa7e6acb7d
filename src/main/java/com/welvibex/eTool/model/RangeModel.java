/*
 * Holds one range with display text, favorite and visited flags, product and document URL strings
 * with their HTML text, and a document parsing state. It has five collections: maps of nodes keyed
 * by oid and of products, document types and languages keyed by getId(), plus an ordered list of
 * documents. Its two constructors differ only in whether name and description come from the caller
 * or start empty.
 */
package com.welvibex.eTool.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RangeModel extends AbstractModel {

	private String name;
	private String description;
	private String pictureId;
	private String imagePath;
	private boolean isFavorite;
	private boolean isVisited;
	private String presentation;
	private String productsURL;
	/**
	 * productsHTMLData and docsHTMLData hold HTML as plain strings starting empty; nothing here
	 * parses them.
	 */
	private String productsHTMLData;
	private String docsHTMLData;
	private String docsURL;
	/**
	 * An int starting at 0 with no named states; the setter accepts any value.
	 */
	private int docsParsingState;
	/**
	 * Nodes are keyed by getOId() read at addNode time, so the node's oid must be set before
	 * adding it.
	 */
	private Map<String, NodeModel> nodes;
	/**
	 * Products are keyed by getId(), not by their separate oid, so getNodeProduct must be given
	 * that id.
	 */
	private Map<String, NodeProductModel> nodeProducts;
	private Map<String, DocTypeModel> docTypes;
	/**
	 * The only collection here without an add method; callers append through the list getDocuments
	 * returns, which is this same field.
	 */
	public List<DocumentModel> documents;
	/**
	 * Languages are keyed by getId(); adding one whose id is already present replaces it.
	 */
	private Map<String, LanguageModel> languages;

	/**
	 * Takes name and description from the caller; all other fields get the same defaults as in the
	 * one-argument constructor, so a new field must be initialised in both.
	 */
	public RangeModel(String rangeId, String rangeName, String rangeDescription) {
		super(rangeId, ModelType.RANGE);
		this.name = rangeName;
		this.description = rangeDescription;
		this.pictureId = "";
		this.imagePath = "";
		this.isFavorite = false;
		this.isVisited = false;
		this.presentation = "";
		this.productsURL = "";
		this.productsHTMLData = "";
		this.docsHTMLData = "";
		this.docsURL = "";
		this.docsParsingState = 0;
		this.nodes = new HashMap<String, NodeModel>();
		this.nodeProducts = new HashMap<String, NodeProductModel>();
		this.docTypes = new HashMap<String, DocTypeModel>();
		this.documents = new ArrayList<DocumentModel>();
		this.languages = new HashMap<String, LanguageModel>();
	}
	
	/**
	 * Sets name and description to empty strings; setName and setDescription can fill them later.
	 */
	public RangeModel(String rangeId) {
		super(rangeId, ModelType.RANGE);
		this.name = "";
		this.description = "";
		this.pictureId = "";
		this.imagePath = "";
		this.isFavorite = false;
		this.isVisited = false;
		this.presentation = "";
		this.productsURL = "";
		this.productsHTMLData = "";
		this.docsHTMLData = "";
		this.docsURL = "";
		this.docsParsingState = 0;
		this.nodes = new HashMap<String, NodeModel>();
		this.nodeProducts = new HashMap<String, NodeProductModel>();
		this.docTypes = new HashMap<String, DocTypeModel>();
		this.documents = new ArrayList<DocumentModel>();
		this.languages = new HashMap<String, LanguageModel>();
	}
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String rangeName) {
		this.name = rangeName;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String rangeDescription) {
		this.description = rangeDescription;
	}
	
	public String getPictureId() {
		return pictureId;
	}
	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}
	
	public boolean isFavorite() {
		return isFavorite;
	}
	public void setFavorite(boolean isFavoriteFlag) {
		this.isFavorite = isFavoriteFlag;
	}

	public boolean isVisited() {
		return isVisited;
	}
	public void setVisited(boolean isVisitedFlag) {
		this.isVisited = isVisitedFlag;
	}
	
	public String getPresentation() {
		return presentation;
	}
	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}
	
	public String getProductsURL() {
		return productsURL;
	}
	public void setProductsURL(String productsURL) {
		this.productsURL = productsURL;
	}

	public String getProductsHTMLData() {
		return productsHTMLData;
	}
	public void setProductsHTMLData(String productsHTMLData) {
		this.productsHTMLData = productsHTMLData;
	}
	
	public String getDocsHTMLData() {
		return docsHTMLData;
	}
	public void setDocsHTMLData(String docsHTMLData) {
		this.docsHTMLData = docsHTMLData;
	}
	
	public String getDocsURL() {
		return docsURL;
	}
	public void setDocsURL(String docsURL) {
		this.docsURL = docsURL;
	}
	
	public int getDocsParsingState() {
		return docsParsingState;
	}
	public void setDocsParsingState(int docsParsingState) {
		this.docsParsingState = docsParsingState;
	}

	public Map<String, NodeModel> getNodes() {
		return nodes;
	}
	public void setNodes(Map<String, NodeModel> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Returns null when no node was added under nodeId.
	 */
	public NodeModel getNode(String nodeId) {
		return this.nodes.get(nodeId);
	}

	public void addNode(NodeModel nodeModel) {
		this.nodes.put(nodeModel.getOId(), nodeModel);
	}

	public Map<String, NodeProductModel> getNodeProducts() {
		return nodeProducts;
	}
	public void setNodeProducts(Map<String, NodeProductModel> nodeProducts) {
		this.nodeProducts = nodeProducts;
	}

	public NodeProductModel getNodeProduct(String nodeProductId) {
		return this.nodeProducts.get(nodeProductId);
	}

	public void addNodeProduct(NodeProductModel nodeProductModel) {
		this.nodeProducts.put(nodeProductModel.getId(), nodeProductModel);
	}

	public Map<String, DocTypeModel> getDocTypes() {
		return docTypes;
	}
	public void setDocTypes(Map<String, DocTypeModel> docTypes) {
		this.docTypes = docTypes;
	}

	/**
	 * Looks up by the doc type's getId() and returns null if it is absent.
	 */
	public DocTypeModel getDocType(String docTypeId) {
		return this.docTypes.get(docTypeId);
	}

	/**
	 * A doc type whose id is already present replaces the earlier entry, so the map holds at most
	 * one per id.
	 */
	public void addDocType(DocTypeModel docTypeModel) {
		this.docTypes.put(docTypeModel.getId(), docTypeModel);
	}

	public List<DocumentModel> getDocuments() {
		return documents;
	}
	/**
	 * Stores the given list itself, so later changes to it show through getDocuments.
	 */
	public void setDocuments(List<DocumentModel> documents) {
		this.documents = documents;
	}

	public Map<String, LanguageModel> getLanguages() {
		return languages;
	}
	public void setLanguages(Map<String, LanguageModel> languages) {
		this.languages = languages;
	}

	/**
	 * Returns null for a language id that was never added.
	 */
	public LanguageModel getLanguage(String languageId) {
		return this.languages.get(languageId);
	}

	public void addLanguage(LanguageModel languageModel) {
		this.languages.put(languageModel.getId(), languageModel);
	}
}
