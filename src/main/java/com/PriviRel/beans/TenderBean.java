/*
 * Carries one tender's listing data: identifiers, value strings, location, dates, company and
 * department names, brief text, per-user flags, group-sharing details and a selection flag. Nearly
 * every field is a String, so dates, values and flags come in already formatted and are returned
 * unchanged. It implements Serializable with a fixed version id so instances can be written and
 * read back while the field set stays compatible.
 */
package com.PriviRel.beans;

import java.io.Serializable;

public class TenderBean implements Serializable
{

	/**
	 * Java serialization compares this value on read, so it matches only while field types and
	 * layout stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String subNo, tcno;
	private String state, country;
	/**
	 * tenderValue and tenderValueFull are separate strings; nothing here derives one from the
	 * other, so whoever fills the bean must set both.
	 */
	private String tenderValue, companyName, closingDate;
	private String isFav, isView, keyWord, custId, tenderDate,continent, tenderValueFull;
	private String groupTenderShareDate,groupId,firstSharedTender;
	private String currency, updatedate, scannedImg, tSrno, deptName, tenderBrief, city;
	private String docpath;
	private String isCorrigendum,isDocument,isPq;
	/**
	 * A primitive count, so a bean whose count was never set reports 0 comments.
	 */
	private int groupCommentCount;
	/**
	 * Initialised to false, the same as Java's default for boolean; exposed as the bean property
	 * selected through isSelected and setSelected.
	 */
	private boolean isSelected=false;
	
	
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public int getGroupCommentCount() {
		return groupCommentCount;
	}
	public void setGroupCommentCount(int groupCommentCount) {
		this.groupCommentCount = groupCommentCount;
	}
	public String getGroupTenderShareDate() {
		return groupTenderShareDate;
	}
	public void setGroupTenderShareDate(String groupTenderShareDate) {
		this.groupTenderShareDate = groupTenderShareDate;
	}
	public String getIsPq() {
		return isPq;
	}
	public void setIsPq(String isPq) {
		this.isPq = isPq;
	}
	public String getIsDocument() {
		return isDocument;
	}
	public void setIsDocument(String isDocument) {
		this.isDocument = isDocument;
	}
	public String getIsCorrigendum() {
		return isCorrigendum;
	}
	public void setIsCorrigendum(String isCorrigendum) {
		this.isCorrigendum = isCorrigendum;
	}
	public String getFirstSharedTender() {
		return firstSharedTender;
	}
	public void setFirstSharedTender(String firstSharedTender) {
		this.firstSharedTender = firstSharedTender;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getTenderDate() {
		return tenderDate;
	}
	public void setTenderDate(String tenderDate) {
		this.tenderDate = tenderDate;
	}
	public String getContinent() {
		return continent;
	}
	public void setContinent(String continent) {
		this.continent = continent;
	}
	public String getTenderValueFull() {
		return tenderValueFull;
	}
	public void setTenderValueFull(String tenderValueFull) {
		this.tenderValueFull = tenderValueFull;
	}
	public String getKeyWord() {
		return keyWord;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public String getIsFav() {
		return isFav;
	}
	public void setIsFav(String isFav) {
		this.isFav = isFav;
	}
	public String getIsView() {
		return isView;
	}
	public void setIsView(String isView) {
		this.isView = isView;
	}
	public String getSubNo() {
		return subNo;
	}
	public void setSubNo(String subNo) {
		this.subNo = subNo;
	}
	public String getTcno() {
		return tcno;
	}
	public void setTcno(String tcno) {
		this.tcno = tcno;
	}
	public String getTenderValue() {
		return tenderValue;
	}
	public void setTenderValue(String tenderValue) {
		this.tenderValue = tenderValue;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getTenderBrief() {
		return tenderBrief;
	}
	public void setTenderBrief(String tenderBrief) {
		this.tenderBrief = tenderBrief;
	}
	public String getClosingDate() {
		return closingDate;
	}
	public void setClosingDate(String closingDate) {
		this.closingDate = closingDate;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	/**
	 * Here and in getupdatedate, getscannedImg and getdocpath the letter after get or set is
	 * lowercase; introspection still derives the properties companyName, updatedate, scannedImg
	 * and docpath, but direct calls must use these exact spellings.
	 */
	public String getcompanyName() {
		return companyName;
	}
	public void setcompanyName(String companyName) {
		this.companyName = companyName;
	}
	/**
	 * Introspection derives the property tSrno, since only the first letter is lowercased and it
	 * already is.
	 */
	public String gettSrno() {
		return tSrno;
	}
	public void settSrno(String tSrno) {
		this.tSrno = tSrno;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getupdatedate() {
		return updatedate;
	}
	public void setupdatedate(String updatedate) {
		this.updatedate = updatedate;
	}
	public String getscannedImg() {
		return scannedImg;
	}
	public void setscannedImg(String scannedImg) {
		this.scannedImg = scannedImg;
	}
	public String getdocpath() {
		return docpath;
	}
	public void setdocpath(String docpath) {
		this.docpath = docpath;
	}
	

}
