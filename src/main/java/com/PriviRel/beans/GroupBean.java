/*
 * Holds one group's id, name, member count and date as strings plus a boolean flag; the count is
 * text, so a caller must parse it before doing arithmetic.
 */
package com.PriviRel.beans;

public class GroupBean {

	private String groupId;
	private String groupName;
	private String groupCount;
	private String groupDate;
	/**
	 * A new bean starts with this false until setFlag is called.
	 */
	private boolean flag;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(String groupCount) {
		this.groupCount = groupCount;
	}

	public void setGroupDate(String groupDate) {
		this.groupDate = groupDate;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
