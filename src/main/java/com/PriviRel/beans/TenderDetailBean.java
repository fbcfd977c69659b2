/*
 * Holds the detail view of one tender: product, number, value, closing date, company and location
 * text, document and scanned-image paths with their messages, display flags, and the fields of a
 * single corrigendum. All state is plain fields with paired accessors, and apart from the int
 * viewType every field is a String that starts as null. No method combines or checks fields, so
 * any link between a flag string such as isDocAvailable and the path it relates to is kept by
 * whoever fills the bean.
 */
package com.PriviRel.beans;

/**
 * Unlike TenderBean, this class does not implement Serializable.
 */
public class TenderDetailBean {

	private String productname;
	/**
	 * TcNo, TenderMiscellaneous, DocMessage, ScnedImg, ScanImgMessage and ShowTenderDoc start with
	 * a capital letter; their setters assign without this because the lowercase parameter names do
	 * not shadow these fields.
	 */
	private String TcNo;
	private String closingDate;
	private String value;
	private String tenderNo;
	private String companyName;
	private String preQualification;
	/**
	 * The only primitive field here, so it reads 0 until set.
	 */
	private int viewType;
	private String title, productDetails;
	private String location, TenderMiscellaneous, DocMessage, ScnedImg, ScanImgMessage, ShowTenderDoc;
	private String isLike, docPath, isDocAvailable, corrigendumDocMessage;
	private String isCorrigendumDoc, subscrbMessage, isShowLink;
	
	/**
	 * These seven fields describe just one corrigendum at a time: its id, detail text, publish
	 * date, and document and scanned image with their names.
	 */
	private String corrigendumId;
	private String corrigendumDetail;
	private String corrigendumPublishedOn;
	private String corrigendumDoc;
	private String corrigendumDocName;
	private String corrigendumScnimg;
	private String corrigendumScnimgName;
	
	
	
	public String getIsLike() {
		return isLike;
	}
	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}
	public String getScnedImg() {
		return ScnedImg;
	}
	public void setScnedImg(String scnedImg) {
		ScnedImg = scnedImg;
	}
	public String getDocMessage() {
		return DocMessage;
	}
	public void setDocMessage(String docMessage) {
		DocMessage = docMessage;
	}
	public String getScanImgMessage() {
		return ScanImgMessage;
	}
	public void setScanImgMessage(String scanImgMessage) {
		ScanImgMessage = scanImgMessage;
	}
	public String getShowTenderDoc() {
		return ShowTenderDoc;
	}
	public void setShowTenderDoc(String showTenderDoc) {
		ShowTenderDoc = showTenderDoc;
	}
	public String getDocPath() {
		return docPath;
	}
	public void setDocPath(String docPath) {
		this.docPath = docPath;
	}
	public String getIsDocAvailable() {
		return isDocAvailable;
	}
	public void setIsDocAvailable(String isDocAvailable) {
		this.isDocAvailable = isDocAvailable;
	}
	public String getCorrigendumDocMessage() {
		return corrigendumDocMessage;
	}
	public void setCorrigendumDocMessage(String corrigendumDocMessage) {
		this.corrigendumDocMessage = corrigendumDocMessage;
	}
	public String getIsCorrigendumDoc() {
		return isCorrigendumDoc;
	}
	public void setIsCorrigendumDoc(String isCorrigendumDoc) {
		this.isCorrigendumDoc = isCorrigendumDoc;
	}
	public String getSubscrbMessage() {
		return subscrbMessage;
	}
	public void setSubscrbMessage(String subscrbMessage) {
		this.subscrbMessage = subscrbMessage;
	}
	public String getIsShowLink() {
		return isShowLink;
	}
	public void setIsShowLink(String isShowLink) {
		this.isShowLink = isShowLink;
	}
	public String getTenderNo() {
		return tenderNo;
	}
	public void setTenderNo(String tenderNo) {
		this.tenderNo = tenderNo;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getPreQualification() {
		return preQualification;
	}
	public void setPreQualification(String preQualification) {
		this.preQualification = preQualification;
	}
	public String getProductDetails() {
		return productDetails;
	}
	public void setProductDetails(String productDetails) {
		this.productDetails = productDetails;
	}
	public String getClosingDate() {
		return closingDate;
	}
	public void setClosingDate(String closingDate) {
		this.closingDate = closingDate;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getTenderMiscellaneous() {
		return TenderMiscellaneous;
	}
	public void setTenderMiscellaneous(String tenderMiscellaneous) {
		TenderMiscellaneous = tenderMiscellaneous;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	/**
	 * Introspection maps getTcNo to the property tcNo, not TcNo, because only the first letter is
	 * lowercased when the second is not uppercase.
	 */
	public String getTcNo() {
		return TcNo;
	}
	public void setTcNo(String tcNo) {
		TcNo = tcNo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Returned as a plain int with no range check, so callers decide what each value means.
	 */
	public int getViewType() {
		return viewType;
	}
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	
	public String getCorrigendumDetail() {
		return corrigendumDetail;
	}
	/**
	 * The parameter is spelled corrigendumDeatail; the write still reaches corrigendumDetail
	 * because the assignment names this.corrigendumDetail explicitly.
	 */
	public void setCorrigendumDetail(String corrigendumDeatail) {
		this.corrigendumDetail = corrigendumDeatail;
	}
	public String getCorrigendumDoc() {
		return corrigendumDoc;
	}
	public void setCorrigendumDoc(String corrigendumDoc) {
		this.corrigendumDoc = corrigendumDoc;
	}
	public String getCorrigendumDocName() {
		return corrigendumDocName;
	}
	public void setCorrigendumDocName(String corrigendumDocName) {
		this.corrigendumDocName = corrigendumDocName;
	}
	public String getCorrigendumId() {
		return corrigendumId;
	}
	public void setCorrigendumId(String corrigendumId) {
		this.corrigendumId = corrigendumId;
	}
	public String getCorrigendumPublishedOn() {
		return corrigendumPublishedOn;
	}
	public void setCorrigendumPublishedOn(String corrigendumPublishedOn) {
		this.corrigendumPublishedOn = corrigendumPublishedOn;
	}
	public String getCorrigendumScnimg() {
		return corrigendumScnimg;
	}
	public void setCorrigendumScnimg(String corrigendumScnimg) {
		this.corrigendumScnimg = corrigendumScnimg;
	}
	public String getCorrigendumScnimgName() {
		return corrigendumScnimgName;
	}
	public void setCorrigendumScnimgName(String corrigendumScnimgName) {
		this.corrigendumScnimgName = corrigendumScnimgName;
	}
	
	
	
	

}
