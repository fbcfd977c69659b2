/*
 * Holds one switchable profile's category name, email, login marker, password and int type; the
 * login marker is a string rather than a boolean, and type starts at 0.
 */
package com.PriviRel.beans;

public class SwitchProfileBean {

	private String categoryName;
	private String email;
	/**
	 * Compare as text; a caller must know which strings it uses, since no boolean conversion is
	 * done here.
	 */
	private String isLogin;
	private String password;
	private int type;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
