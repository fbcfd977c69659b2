/*
 * Carries display and location details for a single document as plain fields set and read through
 * accessors, with no validation.
 */
package com.PriviRel.beans;

/**
 * Unlike CommentBean and TenderBean, this class does not implement Serializable.
 */
public class DocumentBean {
private String displayName, isOtherDocAvailable, docMessage, documentPath,documentName;
/**
 * Stored as an int that defaults to 0, while the flag-like isOtherDocAvailable is a String that
 * defaults to null.
 */
private int isNIT;


public String getDisplayName() {
	return displayName;
}
public void setDisplayName(String displayName) {
	this.displayName = displayName;
}

public int getIsNIT() {
	return isNIT;
}
public void setIsNIT(int isNIT) {
	this.isNIT = isNIT;
}
public String getIsOtherDocAvailable() {
	return isOtherDocAvailable;
}
public void setIsOtherDocAvailable(String isOtherDocAvailable) {
	this.isOtherDocAvailable = isOtherDocAvailable;
}
public String getDocMessage() {
	return docMessage;
}
public void setDocMessage(String docMessage) {
	this.docMessage = docMessage;
}
public String getDocumentPath() {
	return documentPath;
}
public void setDocumentPath(String documentPath) {
	this.documentPath = documentPath;
}
public String getDocumentName() {
	return documentName;
}
public void setDocumentName(String documentName) {
	this.documentName = documentName;
}

}
