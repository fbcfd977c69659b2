/*
 * Describes one plan: id, name, type and amount, plus a second amount and a product id under
 * Google-prefixed names; every value is a string stored without parsing.
 */
package com.PriviRel.beans;

public class PlanBean {

	private String id;
	private String name;
	private String type;
	/**
	 * Text, not a number: any sum or comparison needs parsing first, and an unset amount is null.
	 */
	private String amount;
	private String googlePlanAmount;
	private String googleProductId;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getGooglePlanAmount() {
		return googlePlanAmount;
	}

	public void setGooglePlanAmount(String googlePlanAmount) {
		this.googlePlanAmount = googlePlanAmount;
	}

	public String getGoogleProductId() {
		return googleProductId;
	}

	public void setGoogleProductId(String googleProductId) {
		this.googleProductId = googleProductId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
