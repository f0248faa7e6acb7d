/*
 * Holds one downloadable document: text metadata, file details, a progress value, a favorite flag,
 * a DownloadState, a list of DocTypeModel entries and a map of LocaleModel entries keyed by label.
 * The constructor gives every string except the three dates an empty value, so those dates read
 * null until they are set.
 */
package com.welvibex.eTool.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentModel extends AbstractModel {
	
	private String title;
	private String bannerURL;
	private String reference;
	private String pictureId;
	/**
	 * The three date fields are plain strings with no parsing here, and the constructor leaves
	 * them null.
	 */
	private String documentDate;
	private String downloadedDate;
	private String lastOpennedDate;
	/**
	 * Starts at 0.0f; the setter accepts any float without a range check.
	 */
	private float progress;
	private String fileId;
	private String fileName;
	private String fileExtension;
	/**
	 * Size is kept as a String, so comparing sizes numerically needs parsing first.
	 */
	private String fileSize;
	private boolean isFavorite;
	private DownloadState status;
	/**
	 * A list, so the same DocTypeModel may appear more than once, and insertion order is kept.
	 */
	private List<DocTypeModel> docTypes;
	/**
	 * Keyed by each LocaleModel's getLabel() at the moment addLocale runs; changing a label
	 * afterwards does not move the entry.
	 */
	private Map<String, LocaleModel> locales;
	
	public DocumentModel(String documentId) {
		super(documentId, ModelType.DOCUMENT);
		this.title = "";
		this.bannerURL = "";
		this.reference = "";
		this.pictureId = "";
		this.progress = 0.0f;
		this.fileId = "";
		this.fileName = "";
		this.fileExtension = "";
		this.fileSize = "";
		this.isFavorite = false;
		// New documents begin in downloadStateNull until setStatus changes it.
		this.status = DownloadState.downloadStateNull;
		this.docTypes = new ArrayList<DocTypeModel>();
		this.locales = new HashMap<String, LocaleModel>();
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getBannerURL() {
		return bannerURL;
	}
	public void setBannerURL(String bannerURL) {
		this.bannerURL = bannerURL;
	}
	
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public String getPictureId() {
		return pictureId;
	}
	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}
	public float getProgress() {
		return progress;
	}
	public void setProgress(float progress) {
		this.progress = progress;
	}
	
	public String getDocumentDate() {
		return documentDate;
	}
	public void setDocumentDate(String documentTimestamp) {
		this.documentDate = documentTimestamp;
	}
	
	public String getDownloadedDate() {
		return downloadedDate;
	}
	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}
	
	public String getLastOpennedDate() {
		return lastOpennedDate;
	}
	public void setLastOpennedDate(String lastOpennedDate) {
		this.lastOpennedDate = lastOpennedDate;
	}
	
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileExtension() {
		return fileExtension;
	}
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}
	
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public List<DocTypeModel> getDocTypes() {
		return this.docTypes;
	}
	public void setDocTypes(List<DocTypeModel> docTypes) {
		this.docTypes = docTypes;
	}
	
	public Map<String, LocaleModel> getLocales() {
		return this.locales;
	}
	public void setLocales(Map<String, LocaleModel> locales) {
		this.locales = locales;
	}
	
	/**
	 * Returns null when no locale was added under localeLabel.
	 */
	public LocaleModel getLocale(String localeLabel) {
		return this.locales.get(localeLabel);
	}
	/**
	 * A locale whose label is already present replaces the earlier one.
	 */
	public void addLocale(LocaleModel localeModel) {
		this.locales.put(localeModel.getLabel(), localeModel);
	}
	
	public boolean isFavorite() {
		return isFavorite;
	}
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
	
	public DownloadState getStatus() {
		return status;
	}
	public void setStatus(DownloadState status) {
		this.status = status;
	}
	
	/**
	 * The class does not check transitions: setStatus accepts any of these values, in any order.
	 */
	public enum DownloadState {
		downloadStateNull,
		downloadStateToBeDownloaded,
		downloadStateDownloading,
		downloadStateDownloaded
	}

}
