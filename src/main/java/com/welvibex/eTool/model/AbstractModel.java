/*
 * Holds the id and model kind shared by the catalogue models; the kind is fixed at construction
 * while the id stays settable.
 */
package com.welvibex.eTool.model;

/**
 * Base of the catalogue models: an id, which parsers may set after construction, and the kind of
 * model, which the list adapters use to pick a row layout.
 */
public abstract class AbstractModel {

	private String id;
	private ModelType modelType;

	public AbstractModel(String id, ModelType modelType) {
		this.id = id;
		this.modelType = modelType;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public ModelType getModelType() {
		return modelType;
	}

	/**
	 * One constant per kind of catalogue model.
	 */
	public enum ModelType {
		BUSINESS,
		DOCTYPE,
		DOCUMENT,
		FAMILY,
		FUNCTION,
		LANGUAGE,
		NODEPRODUCT,
		PRODUCT,
		RANGE
	}
}
