/*
 * Serializable bean for a comment on a post: the CommentModel fields plus pics, floor and
 * commentCount, all strings with plain getters and setters. Values such as floor and commentCount
 * stay strings, so callers must parse them before doing arithmetic. Because it is Serializable, an
 * instance can travel as an Intent extra.
 */
package com.runner.org.topic.model;

import java.io.Serializable;

public class PostCommentModel implements Serializable {

	String commentId;
	String userId;
	String userName;
	String userHead;
	String regTime;
	String content;
	String pics;
	String floor;
	String commentCount;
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
	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

}
