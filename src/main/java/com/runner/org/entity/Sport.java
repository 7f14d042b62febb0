package com.runner.org.entity;

import java.io.Serializable;

/**
 * A plain holder for one run's values. Being Serializable lets a whole instance go into an Intent
 * extra or Bundle.
 */
public class Sport implements Serializable {

	String rt;
	String sportId;
	/**
	 * Every field is a String, so readers must parse runTime, distance, calorie, runSpeed and
	 * paces before doing any arithmetic.
	 */
	String sportCode;
	String yearTime;
	String startRunTime;
	String endRunTime;
	String runTime;
	String distance;
	String calorie;
	String runSpeed;
	String paces;
	/**
	 * The getters return the stored text unchanged, or null if it was never set.
	 */
	public String getRt() {
		return rt;
	}
	public void setRt(String rt) {
		this.rt = rt;
	}
	public String getSportId() {
		return sportId;
	}
	public void setSportId(String sportId) {
		this.sportId = sportId;
	}
	public String getSportCode() {
		return sportCode;
	}
	public void setSportCode(String sportCode) {
		this.sportCode = sportCode;
	}
	public String getYearTime() {
		return yearTime;
	}
	public void setYearTime(String yearTime) {
		this.yearTime = yearTime;
	}
	public String getStartRunTime() {
		return startRunTime;
	}
	public void setStartRunTime(String startRunTime) {
		this.startRunTime = startRunTime;
	}
	public String getEndRunTime() {
		return endRunTime;
	}
	public void setEndRunTime(String endRunTime) {
		this.endRunTime = endRunTime;
	}
	public String getRunTime() {
		return runTime;
	}
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getCalorie() {
		return calorie;
	}
	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}
	public String getRunSpeed() {
		return runSpeed;
	}
	public void setRunSpeed(String runSpeed) {
		this.runSpeed = runSpeed;
	}
	public String getPaces() {
		return paces;
	}
	public void setPaces(String paces) {
		this.paces = paces;
	}

}
