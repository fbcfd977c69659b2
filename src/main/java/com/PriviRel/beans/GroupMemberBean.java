/*
 * Holds one group member's id, mobile number, name and photo id as strings, an int contact color,
 * and two booleans for selection and the TTUser mark; nothing is validated on set.
 */
package com.PriviRel.beans;

public class GroupMemberBean {

	private String id;
	private String mobileNo;
	private String name;
	private String photoId;
	/**
	 * Starts at 0 until set.
	 */
	private int contactColor;
	private boolean selected;
	private boolean TTUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public int getContactColor() {
		return contactColor;
	}

	public void setContactColor(int contactColor) {
		this.contactColor = contactColor;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The field name begins with capitals, so the accessor pair is isTTUser and setTTUser.
	 */
	public boolean isTTUser() {
		return TTUser;
	}

	public void setTTUser(boolean TTUser) {
		this.TTUser = TTUser;
	}
}
