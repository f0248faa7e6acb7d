/*
 * Holds a named category with its own oid string and a map of NodeCharacteristicModel entries
 * keyed by their oid; unlike most models here it does not extend AbstractModel.
 */
package com.welvibex.eTool.model;

import java.util.HashMap;
import java.util.Map;

public class NodeCategoryModel {
	
	private String oid;
	private String name;
	/**
	 * The key is read from getOId() when addCharacteristic runs, so set the characteristic's oid
	 * first. Characteristics added with the default empty oid share one key and replace each
	 * other.
	 */
	private Map<String, NodeCharacteristicModel> nodeCharacteristics;

	public NodeCategoryModel() {
		super();
		this.oid = "";
		this.name = "";
		this.nodeCharacteristics = new HashMap<String, NodeCharacteristicModel>();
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
	public void setName(String pName) {
		this.name = pName;
	}

	public Map<String, NodeCharacteristicModel> getNodeCharacteristics() {
		return nodeCharacteristics;
	}
	public void setNodeCharacteristics(
			Map<String, NodeCharacteristicModel> nodeCharacteristics) {
		this.nodeCharacteristics = nodeCharacteristics;
	}

	public NodeCharacteristicModel getCharacteristic(String characteristicId) {
		return this.nodeCharacteristics.get(characteristicId);
	}

	public void addCharacteristic(NodeCharacteristicModel nodeCharacteristicModel) {
		this.nodeCharacteristics.put(nodeCharacteristicModel.getOId(), nodeCharacteristicModel);
	}
}
