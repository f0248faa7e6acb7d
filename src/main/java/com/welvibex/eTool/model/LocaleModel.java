/*
 * Joins a language and a country with an underscore into a label: language "fr" and country "BE"
 * give "fr_BE".
 */
package com.welvibex.eTool.model;

/**
 * A document locale. Its label, language then country (for example "en_GB"), keys the locales of
 * a DocumentModel.
 */
public class LocaleModel {

	private String language = "";
	private String country = "";

	public void setLanguage(String language) {
		this.language = language;
	}
	public void setCountry(String country) {
		this.country = country;
	}

	public String getLabel() {
		return language + "_" + country;
	}
}
