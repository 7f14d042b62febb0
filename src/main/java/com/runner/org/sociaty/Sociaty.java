/*
 * A serializable record of strings about one "sociaty": its id, name, logos, city, member count,
 * description, states, and a user's id, head, name and comments. It has plain getters and setters
 * and no logic.
 */
package com.runner.org.sociaty;

import java.io.Serializable;

public class Sociaty implements Serializable {

	/**
	 * Fields are package-private, so classes in this package can set them without the setters.
	 */
	String rt;
	String socId;
	String socName;
	String socLogo;
	String backLogo;
	String cityName;
	/**
	 * The member count is stored as text, so a caller that needs a number must parse it and handle
	 * text that is not numeric.
	 */
	String countUser;
	String desc;
	/**
	 * regUserId and userId are separate fields, and nothing in this class links them.
	 */
	String regUserId;
	String socState;
	String state;
	String userId;
	String userHead;
	String userName;
	String comments;
	public String getRt() {
		return rt;
	}
	public void setRt(String rt) {
		this.rt = rt;
	}
	public String getSocId() {
		return socId;
	}
	public void setSocId(String socId) {
		this.socId = socId;
	}
	public String getSocName() {
		return socName;
	}
	public void setSocName(String socName) {
		this.socName = socName;
	}
	public String getSocLogo() {
		return socLogo;
	}
	public void setSocLogo(String socLogo) {
		this.socLogo = socLogo;
	}
	public String getBackLogo() {
		return backLogo;
	}
	public void setBackLogo(String backLogo) {
		this.backLogo = backLogo;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCountUser() {
		return countUser;
	}
	public void setCountUser(String countUser) {
		this.countUser = countUser;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getRegUserId() {
		return regUserId;
	}
	public void setRegUserId(String regUserId) {
		this.regUserId = regUserId;
	}
	public String getSocState() {
		return socState;
	}
	public void setSocState(String socState) {
		this.socState = socState;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserHead() {
		return userHead;
	}
	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}

}
