package com.runner.org.entity;

import java.io.Serializable;

/**
 * A plain holder for one user's profile. Being Serializable lets a whole instance go into an
 * Intent extra or Bundle.
 */
public class UserInfo implements Serializable {

	/**
	 * Every field is a String, so counts such as followcount and fanscount, totals such as
	 * runDistance, and flags such as isfollow and isfriend must be parsed or compared as text.
	 */
	String rt;
	String userId;
	String userName;
	String userHead;
	String bgPic;
	/**
	 * sign and userSign are separate fields with separate accessors; setting one leaves the other
	 * unchanged.
	 */
	String sign;
	String userSign;
	String realName;
	String userPhone;
	String loginType;
	String runDistance;
	String runTime;
	String runCalorie;
	String followcount;
	String fanscount;
	String isfollow;
	String isfriend;
	/**
	 * Stored as given, with no checks, like every other field here.
	 */
	String userPass;
	/**
	 * The getters return exactly what was set, or null if it never was.
	 */
	public String getRt() {
		return rt;
	}
	public void setRt(String rt) {
		this.rt = rt;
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
	public String getBgPic() {
		return bgPic;
	}
	public void setBgPic(String bgPic) {
		this.bgPic = bgPic;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getUserSign() {
		return userSign;
	}
	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getLoginType() {
		return loginType;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public String getRunDistance() {
		return runDistance;
	}
	public void setRunDistance(String runDistance) {
		this.runDistance = runDistance;
	}
	public String getRunTime() {
		return runTime;
	}
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}
	public String getRunCalorie() {
		return runCalorie;
	}
	public void setRunCalorie(String runCalorie) {
		this.runCalorie = runCalorie;
	}
	public String getFollowcount() {
		return followcount;
	}
	public void setFollowcount(String followcount) {
		this.followcount = followcount;
	}
	public String getFanscount() {
		return fanscount;
	}
	public void setFanscount(String fanscount) {
		this.fanscount = fanscount;
	}
	public String getIsfollow() {
		return isfollow;
	}
	public void setIsfollow(String isfollow) {
		this.isfollow = isfollow;
	}
	public String getIsfriend() {
		return isfriend;
	}
	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}
	public String getUserPass() {
		return userPass;
	}
	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

}
