/*
 * Holds one product of a node. Besides the id and NODEPRODUCT type given to AbstractModel, it has
 * its own oid, text fields, a price with a currency string, two flags and a map of
 * NodeCategoryModel entries keyed by category oid.
 */
package com.welvibex.eTool.model;

import java.util.HashMap;
import java.util.Map;

public class NodeProductModel extends AbstractModel {

	/**
	 * A second identifier kept apart from the id passed to the constructor; NodeModel and
	 * RangeModel key products by getId(), not by this oid.
	 */
	private String oid;
	private String pictureId;
	private String description;
	private String currency;
	private String commercialReference;
	/**
	 * Price starts at 0.0f and is not tied to currency; the setter stores any value.
	 */
	private float price;
	private boolean isCommercialized;
	private boolean isFavorite;
	/**
	 * Categories are keyed by getOId() as read when addCategory runs, so set a category's oid
	 * before adding it; getCategory returns null for an unknown oid.
	 */
	private Map<String, NodeCategoryModel> nodeCategories;

	public NodeProductModel(String nodeProductId) {
		super(nodeProductId, ModelType.NODEPRODUCT);
		this.oid = "";
		this.pictureId = "";
		this.description = "";
		this.currency = "";
		this.commercialReference = "";
		this.price = 0.0f;
		this.isCommercialized = false;
		this.isFavorite = false;
		this.nodeCategories = new HashMap<String, NodeCategoryModel>();
	}

	public String getOId() {
		return oid;
	}
	public void setOId(String oId) {
		this.oid = oId;
	}

	public String getPictureId() {
		return pictureId;
	}
	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCommercialReference() {
		return commercialReference;
	}
	public void setCommercialReference(String commercialReference) {
		this.commercialReference = commercialReference;
	}

	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}

	public boolean isCommercialized() {
		return isCommercialized;
	}
	public void setCommercialized(boolean isCommercialized) {
		this.isCommercialized = isCommercialized;
	}

	public boolean isFavorite() {
		return isFavorite;
	}
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public Map<String, NodeCategoryModel> getNodeCategories() {
		return nodeCategories;
	}
	public void setNodeCategories(
			Map<String, NodeCategoryModel> nodeCategories) {
		this.nodeCategories = nodeCategories;
	}

	public NodeCategoryModel getCategory(String nodeCategoryId) {
		return this.nodeCategories.get(nodeCategoryId);
	}

	public void addCategory(NodeCategoryModel nodeCategoryModel) {
		this.nodeCategories.put(nodeCategoryModel.getOId(), nodeCategoryModel);
	}
}
