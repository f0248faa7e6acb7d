/*
 * Holds a document type: an id passed to AbstractModel with the DOCTYPE type, plus a label that
 * starts empty.
 */
package com.welvibex.eTool.model;

public class DocTypeModel extends AbstractModel {
	
	private String label;

	public DocTypeModel(String docTypeId) {
		super(docTypeId, ModelType.DOCTYPE);
		this.label = "";
	}

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

}
