/*
 * Serializable holder for one advertisement's id, title, description, date and link, all kept as
 * strings exactly as set; no getter or setter parses, checks or converts a value.
 */
package com.PriviRel.beans;

import java.io.Serializable;

public class AdBean implements Serializable {

	/**
	 * Fixed so a serialized ad can still be read back while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String adID;
	private String adTitle;
	private String adDescription;
	private String adDate;
	private String adUrl;

	public String getAdID() {
		return adID;
	}

	public void setAdID(String adID) {
		this.adID = adID;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getAdDescription() {
		return adDescription;
	}

	public void setAdDescription(String adDescription) {
		this.adDescription = adDescription;
	}

	public String getAdDate() {
		return adDate;
	}

	public void setAdDate(String adDate) {
		this.adDate = adDate;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
}
