/*
 * Holds one family with a name from the caller, a description and picture id that start empty, and
 * an ordered list of RangeModel children; the id and FAMILY type go to AbstractModel.
 */
package com.welvibex.eTool.model;

import java.util.ArrayList;
import java.util.List;

public class FamilyModel extends AbstractModel {

	private String name;
	private String description;
	private String pictureId;
	/**
	 * A list rather than a map, so addRange keeps insertion order and allows the same range twice,
	 * and there is no lookup by id here.
	 */
	private List<RangeModel> ranges;
	
	public FamilyModel(String familyId, String familyName) {
		super(familyId, ModelType.FAMILY);
		this.name = familyName;
		this.description = "";
		this.pictureId = "";
		this.ranges = new ArrayList<RangeModel>();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String familyName) {
		this.name = familyName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPictureId() {
		return pictureId;
	}
	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}
	public List<RangeModel> getRanges() {
		return ranges;
	}
	public void setRanges(List<RangeModel> ranges) {
		this.ranges = ranges;
	}

	public void addRange(RangeModel range) {
		this.ranges.add(range);
	}
}
