/*
 * Holds one function with a name, picture id, image path, description and label, plus a map of
 * FamilyModel children keyed by family id. The id and FUNCTION type go to AbstractModel.
 */
package com.welvibex.eTool.model;

import java.util.HashMap;
import java.util.Map;

public class FunctionModel extends AbstractModel {

	private String imagePath;
	private String name;
	private String description;
	private String label;
	private String pictureId;
	/**
	 * Keyed by FamilyModel.getId() when addFamily runs; the getter returns this same map object.
	 */
	private Map<String, FamilyModel> families;
	
	/**
	 * Only name and picture id come from the caller; image path, description and label start
	 * empty.
	 */
	public FunctionModel(String functionId, String functionName, String functionPictureId) {
		super(functionId, ModelType.FUNCTION);
		this.imagePath = "";
		this.name = functionName;
		this.description = "";
		this.label = "";
		this.pictureId = functionPictureId;
		this.families = new HashMap<String, FamilyModel>();
	}
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String functionName) {
		this.name = functionName;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getPictureId() {
		return pictureId;
	}
	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}
	
	public Map<String, FamilyModel> getFamilies() {
		return families;
	}
	public void setFamilies(Map<String, FamilyModel> families) {
		this.families = families;
	}

	/**
	 * Returns null for an id that was never added.
	 */
	public FamilyModel getFamily(String familyId) {
		return families.get(familyId);
	}
	/**
	 * Adding a family with an existing id replaces the earlier one.
	 */
	public void addFamily(FamilyModel familyModel) {
		families.put(familyModel.getId(), familyModel);
	}
}
