/*
 * Plain holder of one chat message's fields, all strings, with getters and setters and no logic.
 */
package com.runner.org.sociaty.talk;

public class MessageModel {

	/**
	 * Fields are package-private, so classes in this package can fill them without the setters.
	 */
	String messageId;
	/**
	 * sendtime and showTime are kept apart, and nothing here derives one from the other.
	 */
	String sendtime;
	String userId;
	String userName;
	String userLogo;
	String type;
	String userMsg;
	String showTime;
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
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
	public String getUserLogo() {
		return userLogo;
	}
	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserMsg() {
		return userMsg;
	}
	public void setUserMsg(String userMsg) {
		this.userMsg = userMsg;
	}
	public String getShowTime() {
		return showTime;
	}
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

}
