/*
 * Plain holder for one row of run_sports_diary, with public fields and a few accessors. Field
 * names follow the column names, except lon, where the table column is lng. Because it is
 * Serializable, an instance can be put in an Intent or Bundle as an extra.
 */
package com.runner.org.sport;

import java.io.Serializable;

public class SportModel implements Serializable {

	public int id;
	public long sportCode;
	public String userId;
	public double lat;
	public double lon;
	public int isPause;
	public double sumLoc;
	public long lastTime;
	public String lastPlace;
	public long sumTime;
	public String spare1;
	public String spare2;
	public String spare3;
	public String spare4;

	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
	public void setIsPause(int isPause) {
		this.isPause = isPause;
	}
	public double getSumLoc() {
		return sumLoc;
	}
	public long getLastTime() {
		return lastTime;
	}
	public long getSumTime() {
		return sumTime;
	}
	public void setSpare1(String spare1) {
		this.spare1 = spare1;
	}

}
