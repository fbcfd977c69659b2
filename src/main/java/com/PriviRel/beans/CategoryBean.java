/*
 * Mutable holder for a category's name, login email, password and image path; each setter stores
 * its argument as given and each getter returns it unchanged.
 */
package com.PriviRel.beans;

public class CategoryBean {

	private String name;
	private String email;
	private String password;
	private String imagePath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
