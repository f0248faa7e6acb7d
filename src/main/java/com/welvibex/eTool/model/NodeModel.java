/*
 * Holds one node of a tree: its oid, description, picture id, integer level and three flags. It
 * also holds child NodeModel entries keyed by oid and NodeProductModel entries keyed by getId(),
 * reached through getNode and getProduct.
 */
package com.welvibex.eTool.model;

import java.util.HashMap;
import java.util.Map;

public class NodeModel {

	private String oid;
	private String description;
	private String pictureId;
	/**
	 * Starts at 0 and changes only through setLevel; addNode does not derive a child's level from
	 * its parent's.
	 */
	private int level;
	/**
	 * These three flags start false and change only through their setters, whatever nodes or
	 * products the node holds.
	 */
	private boolean hasDocument;
	private boolean hasProduct;
	private boolean hasConfigurable;
	/**
	 * Children are keyed by the oid read at addNode time, so a node added before setOId sits under
	 * the empty key.
	 */
	private Map<String, NodeModel> nodes;
	private Map<String, NodeProductModel> nodeProducts;

	public NodeModel() {
		super();
		this.oid = "";
		this.description = "";
		this.pictureId = "";
		this.level = 0;
		this.hasDocument = false;
		this.hasProduct = false;
		this.hasConfigurable = false;
		this.nodes = new HashMap<String, NodeModel>();
		this.nodeProducts = new HashMap<String, NodeProductModel>();
	}

	public String getOId() {
		return oid;
	}
	public void setOId(String oId) {
		this.oid = oId;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getPictureId() {
		return pictureId;
	}
	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}
	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	public boolean hasDocument() {
		return hasDocument;
	}
	public void setHasDocument(boolean hasDocument) {
		this.hasDocument = hasDocument;
	}
	
	public boolean hasProduct() {
		return hasProduct;
	}
	public void setHasProduct(boolean hasProduct) {
		this.hasProduct = hasProduct;
	}
	
	public boolean hasConfigurable() {
		return hasConfigurable;
	}
	public void setHasConfigurable(boolean hasConfigurable) {
		this.hasConfigurable = hasConfigurable;
	}

	public Map<String, NodeModel> getNodes() {
		return nodes;
	}
	public void setNodes(Map<String, NodeModel> nodes) {
		this.nodes = nodes;
	}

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

	/**
	 * Looks up by the product's getId(), so passing its oid finds nothing unless the two match.
	 */
	public NodeProductModel getProduct(String nodeProdcutId) {
		return this.nodeProducts.get(nodeProdcutId);
	}
	/**
	 * Keyed by getId() rather than getOId(), unlike the child nodes; a product whose id is already
	 * present replaces the earlier one.
	 */
	public void addProduct(NodeProductModel nodeProductModel) {
		this.nodeProducts.put(nodeProductModel.getId(), nodeProductModel);
	}
}
