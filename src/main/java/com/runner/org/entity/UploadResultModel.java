package com.runner.org.entity;

/**
 * A plain holder for an upload answer: rt and fileNames, both as text.
 */
public class UploadResultModel {

	String rt;
	String fileNames;
	public String getRt() {
		return rt;
	}
	public void setRt(String rt) {
		this.rt = rt;
	}
	public String getFileNames() {
		return fileNames;
	}
	public void setFileNames(String fileNames) {
		this.fileNames = fileNames;
	}

}
