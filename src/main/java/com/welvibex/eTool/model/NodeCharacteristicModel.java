/*
 * Holds one characteristic with oid, name and description strings that start empty, and a map of
 * NodeValueModel entries keyed by each value's oid.
 */
package com.welvibex.eTool.model;

import java.util.HashMap;
import java.util.Map;

public class NodeCharacteristicModel {
	
	private String oid;
	private String name;
	private String description;
	private Map<String, NodeValueModel> nodeValues;

	public NodeCharacteristicModel() {
		super();
		this.oid = "";
		this.name = "";
		this.description = "";
		this.nodeValues = new HashMap<String, NodeValueModel>();
	}

	public String getOId() {
		return oid;
	}
	public void setOId(String oId) {
		this.oid = oId;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public Map<String, NodeValueModel> getNodeValues() {
		return nodeValues;
	}
	public void setNodeValues(Map<String, NodeValueModel> nodeValues) {
		this.nodeValues = nodeValues;
	}

	public NodeValueModel getValue(String valueId) {
		return this.nodeValues.get(valueId);
	}

	/**
	 * Reads getOId() at call time, so setOId must come before adding. A value whose oid is already
	 * present replaces the earlier one, and later oid changes do not rekey the map.
	 */
	public void addValue(NodeValueModel nodeValueModel) {
		this.nodeValues.put(nodeValueModel.getOId(), nodeValueModel);
	}
}
