/*
 * Holds one comment record as plain mutable state: numeric identifiers, the comment text, its date
 * and a mobile number as strings, and a deletion flag, with no validation or logic in any
 * accessor.
 */
package com.PriviRel.beans;

import java.io.Serializable;

public class CommentBean implements Serializable
{

	/**
	 * Kept at 1; Java serialization checks this value when reading, so stored instances match only
	 * while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive ints default to 0, so an id that was never set reads as 0 rather than null.
	 */
	private int commentId, tenderId, groupId, subNo, custId;
	private String comment, commentDate, mobileNo;
	private boolean isCommentDelete;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * JavaBeans introspection pairs this getter with setCommentDelete as a boolean property named
	 * commentDelete, not isCommentDelete.
	 */
	public boolean isCommentDelete() {
		return isCommentDelete;
	}

	public void setCommentDelete(boolean isCommentDelete) {
		this.isCommentDelete = isCommentDelete;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getTenderId() {
		return tenderId;
	}

	public void setTenderId(int tenderId) {
		this.tenderId = tenderId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getSubNo() {
		return subNo;
	}

	public void setSubNo(int subNo) {
		this.subNo = subNo;
	}

	public int getCustId() {
		return custId;
	}

	public void setCustId(int custId) {
		this.custId = custId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	
	
	
}
