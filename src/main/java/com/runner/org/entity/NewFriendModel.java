/*
 * A plain holder for one row of a friend list. FriendMainActivity passes an empty instance as the
 * row type for getVerifyFriendList and treats a state of "0" as a pending request.
 */
package com.runner.org.entity;

public class NewFriendModel {

	String userId;
	String userName;
	String userHead;
	String userSign;
	String userSex;
	String msg;
	/**
	 * Compared as text. A null state is not "0", so FriendMainActivity lists that row as a friend.
	 */
	String state;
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
	public String getUserSign() {
		return userSign;
	}
	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}
	public String getUserSex() {
		return userSex;
	}
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

}
