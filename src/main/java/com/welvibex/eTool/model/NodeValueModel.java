/*
 * Holds one characteristic value as an oid and a value string, both starting empty;
 * NodeCharacteristicModel keys its values by this oid.
 */
package com.welvibex.eTool.model;

public class NodeValueModel {
	
	private String oid;
	private String value;

	public NodeValueModel() {
		super();
		this.oid = "";
		this.value = "";
	}

	public String getOId() {
		return oid;
	}
	public void setOId(String oId) {
		this.oid = oId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
