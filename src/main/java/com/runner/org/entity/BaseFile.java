/*
 * A plain holder for two text values, rt and fileName, with no checks.
 */
package com.runner.org.entity;

public class BaseFile {

	String rt;
	String fileName;
	public String getRt() {
		return rt;
	}
	public void setRt(String rt) {
		this.rt = rt;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
