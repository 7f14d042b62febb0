/*
 * A plain holder for one event's values. Every field, including prices, times and flags such as
 * isOver, applyAble and attend, is a String, so readers must parse or compare them as text.
 */
package com.runner.org.entity;

public class Event {

	/**
	 * Every getter returns exactly what was set, or null if it never was. Nothing here validates
	 * or converts.
	 */
	String activityId;
	String activityName;
	/**
	 * Kept as text, so adding a price or comparing two prices needs parsing, as
	 * EventSignPayActivity does with BigDecimal.
	 */
	String realPrice;
	String startTime;
	String endTime;
	String smallUrl;
	String url;
	String state;
	String isOver;
	String applyAble;
	String attend;
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getRealPrice() {
		return realPrice;
	}
	public void setRealPrice(String realPrice) {
		this.realPrice = realPrice;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getSmallUrl() {
		return smallUrl;
	}
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getIsOver() {
		return isOver;
	}
	public void setIsOver(String isOver) {
		this.isOver = isOver;
	}
	public String getApplyAble() {
		return applyAble;
	}
	public void setApplyAble(String applyAble) {
		this.applyAble = applyAble;
	}
	public String getAttend() {
		return attend;
	}
	public void setAttend(String attend) {
		this.attend = attend;
	}

}
