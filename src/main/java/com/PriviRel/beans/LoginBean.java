/*
 * Holds login and listing state as strings: customer and subscription numbers, filter and search
 * text, a token, status flags, mobile details and credit. Each getter returns the field exactly as
 * last set, so turning flags such as isLive or isMobileVerfy into booleans or numbers is left to
 * the caller.
 */
package com.PriviRel.beans;

public class LoginBean {

	/**
	 * Every field here is a String and starts as null, so reading a flag before it is set yields
	 * null, not an empty string or false.
	 */
	private String custId, isFilterFlag, subno, isForm, userstatus, filterQuery,
			filterText, searchText, token, categoryName, message, isLive,
			mobileNo, credit, isMobileVerfy;
	/**
	 * Declared apart from the other fields but follows the same get/set pattern and null default.
	 */
	private String isSwitchProfile;
	

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	/**
	 * Accessor names keep the field's spelling, so bean property resolution and direct calls both
	 * use isMobileVerfy exactly as written.
	 */
	public String getIsMobileVerfy() {
		return isMobileVerfy;
	}

	public void setIsMobileVerfy(String isMobileVerfy) {
		this.isMobileVerfy = isMobileVerfy;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getIsFilterFlag() {
		return isFilterFlag;
	}

	public void setIsFilterFlag(String isFilterFlag) {
		this.isFilterFlag = isFilterFlag;
	}

	public String getSubno() {
		return subno;
	}

	public void setSubno(String subno) {
		this.subno = subno;
	}

	public String getIsForm() {
		return isForm;
	}

	public void setIsForm(String isForm) {
		this.isForm = isForm;
	}

	public String getUserstatus() {
		return userstatus;
	}

	public void setUserstatus(String userstatus) {
		this.userstatus = userstatus;
	}

	public String getFilterQuery() {
		return filterQuery;
	}

	public void setFilterQuery(String filterQuery) {
		this.filterQuery = filterQuery;
	}

	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIsLive() {
		return isLive;
	}

	public void setIsLive(String isLive) {
		this.isLive = isLive;
	}

	public String getIsSwitchProfile() {
		return isSwitchProfile;
	}

	public void setIsSwitchProfile(String isSwitchProfile) {
		this.isSwitchProfile = isSwitchProfile;
	}

}
