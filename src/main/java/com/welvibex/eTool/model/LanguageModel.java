/*
 * Holds one language: an id passed to AbstractModel with the LANGUAGE type, and a label that
 * starts empty.
 */
package com.welvibex.eTool.model;

public class LanguageModel extends AbstractModel {
	
	private String label;

	public LanguageModel(String languageId) {
		super(languageId, ModelType.LANGUAGE);
		this.label = "";
	}

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

}
