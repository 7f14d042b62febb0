/*
 * A plain holder for flags sent as text. FriendMainActivity shows the request red dot only when
 * hasFriendVerify equals "1", so null or any other value hides it.
 */
package com.runner.org.entity;

public class CheckMessage {

	/**
	 * Never read in the shown code; every value is a String and stays null until set.
	 */
	String rt;
	String hasNewMsg;
	String hasNewFriend;
	String hasFriendVerify;
	public String getRt() {
		return rt;
	}
	public void setRt(String rt) {
		this.rt = rt;
	}
	public String getHasNewMsg() {
		return hasNewMsg;
	}
	public void setHasNewMsg(String hasNewMsg) {
		this.hasNewMsg = hasNewMsg;
	}
	public String getHasNewFriend() {
		return hasNewFriend;
	}
	public void setHasNewFriend(String hasNewFriend) {
		this.hasNewFriend = hasNewFriend;
	}
	public String getHasFriendVerify() {
		return hasFriendVerify;
	}
	public void setHasFriendVerify(String hasFriendVerify) {
		this.hasFriendVerify = hasFriendVerify;
	}

}
