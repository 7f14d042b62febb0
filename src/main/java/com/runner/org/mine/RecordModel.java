/*
 * Serializable value holder for two strings, rt and record, with plain getters and setters.
 */
package com.runner.org.mine;

import java.io.Serializable;

public class RecordModel implements Serializable  {
	
	String rt;
	String record;
	public String getRt() {
		return rt;
	}
	public void setRt(String rt) {
		this.rt = rt;
	}
	public String getRecord() {
		return record;
	}
	public void setRecord(String record) {
		this.record = record;
	}

}
