/*
 * Adds a description, a URL and HTML data to the shared model, and keeps the product id in the
 * base id.
 */
package com.welvibex.eTool.model;

/**
 * A product row of the PRODUCTS table. Its product id is the model id.
 */
public class ProductModel extends AbstractModel {

	private String productDescription;
	private String productUrl;
	private String productHtmlData;

	public ProductModel(String productId) {
		super(productId, ModelType.PRODUCT);
		// All three start as empty strings, so the getters return null only after a setter was
		// given null.
		this.productDescription = "";
		this.productUrl = "";
		this.productHtmlData = "";
	}

	/**
	 * Reads the base id, so a later setId also changes the product id.
	 */
	public String getProductId() {
		return getId();
	}

	public String getProductDescription() {
		return productDescription;
	}
	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getProductUrl() {
		return productUrl;
	}
	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	public String getProductHtmlData() {
		return productHtmlData;
	}
	public void setProductHtmlData(String productHtmlData) {
		this.productHtmlData = productHtmlData;
	}
}
