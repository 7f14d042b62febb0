/*
 * Holds the short form of a topic: id, name, browse count, an isAttention flag and a state string.
 * All values are strings behind plain getters and setters, and the class is Serializable so it can
 * be passed in Intents or Bundles.
 */
package com.runner.org.topic.model;

import java.io.Serializable;

public class TopicModel implements Serializable
{
	String topicId;
	String browseCount;
	String topicName;
	String isAttention;
	/**
	 * Starts as "0", so a new instance reports that state even if setState is never called, unlike
	 * the other fields, which start null.
	 */
	String state = "0";
	
	
	public String getTopicId()
	{
		return topicId;
	}
	public void setTopicId(String topicId)
	{
		this.topicId = topicId;
	}
	public String getBrowseCount()
	{
		return browseCount;
	}
	public void setBrowseCount(String browseCount)
	{
		this.browseCount = browseCount;
	}
	public String getTopicName()
	{
		return topicName;
	}
	public void setTopicName(String topicName)
	{
		this.topicName = topicName;
	}
	public String getIsAttention()
	{
		return isAttention;
	}
	public void setIsAttention(String isAttention)
	{
		this.isAttention = isAttention;
	}
	public String getState()
	{
		return state;
	}
	public void setState(String state)
	{
		this.state = state;
	}
	
	
	
	
	
}
