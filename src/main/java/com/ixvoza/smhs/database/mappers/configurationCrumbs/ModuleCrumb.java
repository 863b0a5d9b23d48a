/*
 * Describes one dashboard module entry as a plain bean of strings, flags and numbers, with no
 * validation or derived values, so any value set is returned unchanged by its getter.
 */
package com.ixvoza.smhs.database.mappers.configurationCrumbs;

public class ModuleCrumb {

	private String moduleID;
	private String moduleType;
	private String activationType;
	private String moduleName;
	private boolean customerSpecific;
	private String category;
	private boolean download;
	private String conditions;
	/**
	 * Both insertion fields are plain numbers with no ordering rule enforced here; an int and a
	 * long respectively, defaulting to zero.
	 */
	private int insertionOrder;
	private long insertionTime;
	/**
	 * Stored as an int rather than a boolean, so callers decide what each number means; it starts
	 * at zero.
	 */
	private int activaded;

	public String getModuleID() {
		return moduleID;
	}
	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}
	public String getModuleType() {
		return moduleType;
	}
	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}
	public String getActivationType() {
		return activationType;
	}
	public void setActivationType(String activationType) {
		this.activationType = activationType;
	}
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	public boolean isCustomerSpecific() {
		return customerSpecific;
	}
	public void setCustomerSpecific(boolean customerSpecific) {
		this.customerSpecific = customerSpecific;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public boolean isDownload() {
		return download;
	}
	public void setDownload(boolean download) {
		this.download = download;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public int getInsertionOrder() {
		return insertionOrder;
	}
	public void setInsertionOrder(int insertionOrder) {
		this.insertionOrder = insertionOrder;
	}
	public long getInsertionTime() {
		return insertionTime;
	}
	public void setInsertionTime(long insertionTime) {
		this.insertionTime = insertionTime;
	}
	public int getActivaded() {
		return activaded;
	}
	/**
	 * The parameter is spelled differently from the field, but it writes that same field.
	 */
	public void setActivaded(int activated) {
		this.activaded = activated;
	}
}
