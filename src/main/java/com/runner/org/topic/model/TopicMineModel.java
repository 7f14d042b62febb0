/*
 * Read-only group of a title and a list of items, both set once in the constructor; the list is
 * stored as passed, not copied.
 */
package com.runner.org.topic.model;

import java.util.List;

public class TopicMineModel {

	String titleName;
	List<Object> list;

	public TopicMineModel(String titleName, List<Object> list) {
		this.titleName = titleName;
		this.list = list;
	}
	public String getTitleName() {
		return titleName;
	}
	public List<Object> getList() {
		return list;
	}

}
