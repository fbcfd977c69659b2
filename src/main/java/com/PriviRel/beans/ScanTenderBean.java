/*
 * Serializable record of one scanned tender file shared in a group: its ids, storage path and file
 * name, share and update dates, first share, customer id, subNo and comment count.
 */
package com.PriviRel.beans;

import java.io.Serializable;

public class ScanTenderBean implements Serializable {

	/**
	 * Fixed so a serialized record can still be read back while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String groupId;
	private String path;
	private String fileName;
	/**
	 * Dates are kept as the text that was set; no format is checked or converted here.
	 */
	private String shareDate;
	private String updateDate;
	private String firstShare;
	private String custId;
	private String subNo;
	/**
	 * The only numeric field: it starts at 0, while every string field starts as null.
	 */
	private int commentCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getShareDate() {
		return shareDate;
	}

	public void setShareDate(String shareDate) {
		this.shareDate = shareDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getFirstShare() {
		return firstShare;
	}

	public void setFirstShare(String firstShare) {
		this.firstShare = firstShare;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getSubNo() {
		return subNo;
	}

	public void setSubNo(String subNo) {
		this.subNo = subNo;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
