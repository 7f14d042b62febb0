package com.runner.org.entity;

import java.io.Serializable;

/**
 * A plain holder for an id and name pair. Being Serializable lets a whole instance travel in an
 * Intent extra or Bundle.
 */
public class SocTypeModel implements Serializable {

	String socTypeId;
	String socTypeName;
	public String getSocTypeId() {
		return socTypeId;
	}
	public void setSocTypeId(String socTypeId) {
		this.socTypeId = socTypeId;
	}
	public String getSocTypeName() {
		return socTypeName;
	}
	public void setSocTypeName(String socTypeName) {
		this.socTypeName = socTypeName;
	}

}
