/*
 * Holds one business entry with a display name, a hidden flag, an integer rank and a map of
 * FunctionModel children keyed by each function's getId(). Its id and the BUSINESS type go to
 * AbstractModel.
 */
package com.welvibex.eTool.model;

import java.util.HashMap;
import java.util.Map;

public class BusinessModel extends AbstractModel {

	private String name;
	private boolean isHidden;
	private int rank;
	/**
	 * Keyed by FunctionModel.getId() as read when addFunction runs; getFunctions hands back this
	 * same map object.
	 */
	private Map<String, FunctionModel> functions;
	
	public BusinessModel(String businessId, String businessName) {
		super(businessId, ModelType.BUSINESS);
		this.name = businessName;
		this.isHidden = false;
		this.rank = 0;
		this.functions = new HashMap<String, FunctionModel>();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String businessName) {
		this.name = businessName;
	}
	public boolean isHidden() {
		return isHidden;
	}
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}

	public Map<String, FunctionModel> getFunctions() {
		return functions;
	}
	public void setFunctions(Map<String, FunctionModel> functions) {
		this.functions = functions;
	}

	/**
	 * Returns null when no function was added under functionId.
	 */
	public FunctionModel getFunction(String functionId) {
		return functions.get(functionId);
	}
	/**
	 * A second function with the same id replaces the first.
	 */
	public void addFunction(FunctionModel functionModel) {
		functions.put(functionModel.getId(), functionModel);
	}
}
