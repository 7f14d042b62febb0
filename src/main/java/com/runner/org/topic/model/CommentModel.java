/*
 * Bean for one comment: ids, author name and head, regTime and content, all held as strings with
 * getters and setters. The fields are package-private, so code outside the package reaches them
 * only through the accessors.
 */
package com.runner.org.topic.model;

public class CommentModel {

	String commentId;
	String userId;
	String userName;
	String userHead;
	String regTime;
	String content;
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserHead() {
		return userHead;
	}
	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}
	public String getRegTime() {
		return regTime;
	}
	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
