/*
 * Serializable bean for one post in a space. SearchTopicActivity requests posts with a PostModel
 * as the item type and searches getText. Every value, including isSupport, supportCount and
 * commentCount, is a string, so flags and counts need parsing before use. comment0 to comment4 are
 * five separate fields, not a list.
 */
package com.runner.org.topic.model;

import java.io.Serializable;

public class PostModel implements Serializable {

	String postId;
	String userId;
	String userName;
	String userHead;
	String regTime;
	/**
	 * Post body. SearchTopicActivity matches the search key against it and treats null as no
	 * match.
	 */
	String text;
	String pics;
	String isSupport;
	String supportCount;
	String commentCount;
	/**
	 * Five fixed comment slots; a slot that is never set stays null.
	 */
	String comment0;
	String comment1;
	String comment2;
	String comment3;
	String comment4;
	public String getPostId() {
		return postId;
	}
	public void setPostId(String postId) {
		this.postId = postId;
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
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public String getIsSupport() {
		return isSupport;
	}
	public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}
	public String getSupportCount() {
		return supportCount;
	}
	public void setSupportCount(String supportCount) {
		this.supportCount = supportCount;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getComment0() {
		return comment0;
	}
	public void setComment0(String comment0) {
		this.comment0 = comment0;
	}
	public String getComment1() {
		return comment1;
	}
	public void setComment1(String comment1) {
		this.comment1 = comment1;
	}
	public String getComment2() {
		return comment2;
	}
	public void setComment2(String comment2) {
		this.comment2 = comment2;
	}
	public String getComment3() {
		return comment3;
	}
	public void setComment3(String comment3) {
		this.comment3 = comment3;
	}
	public String getComment4() {
		return comment4;
	}
	public void setComment4(String comment4) {
		this.comment4 = comment4;
	}

}
