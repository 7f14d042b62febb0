/*
 * Carries one topic's details as plain strings: its id, name, description, registration time,
 * browse, post and attention counts, the author's id, head and name, plus rt and isAttention
 * values. Every field has a paired getter and setter and no other logic. Because the class is
 * Serializable, an instance can travel whole in Intent extras or Bundles between screens.
 */
package com.runner.org.topic.model;

import java.io.Serializable;

public class TopicDetailModel implements Serializable
{
	/**
	 * Fields are package-private, so classes in this package can read them directly as well as
	 * through the accessors.
	 */
	String topicId;
	String regTime;
	String topicDesc;
	/**
	 * The counts are held as strings, so any caller doing arithmetic must parse them first and
	 * handle null or non-numeric values itself.
	 */
	String browseCount;
	String topicName;
	String postCount;
	String attentionCount;
	String authorId;
	String authorHead;
	String authorName;
	/**
	 * rt is stored and returned unchanged; nothing in this class interprets it.
	 */
	String rt;
	String isAttention;
	
	public String getAuthorHead()
	{
		return authorHead;
	}
	public void setAuthorHead(String authorHead)
	{
		this.authorHead = authorHead;
	}
	public String getAuthorName()
	{
		return authorName;
	}
	public void setAuthorName(String authorName)
	{
		this.authorName = authorName;
	}
	public String getRt()
	{
		return rt;
	}
	public void setRt(String rt)
	{
		this.rt = rt;
	}
	public String getIsAttention()
	{
		return isAttention;
	}
	public void setIsAttention(String isAttention)
	{
		this.isAttention = isAttention;
	}
	public String getTopicId()
	{
		return topicId;
	}
	public void setTopicId(String topicId)
	{
		this.topicId = topicId;
	}
	public String getRegTime()
	{
		return regTime;
	}
	public void setRegTime(String regTime)
	{
		this.regTime = regTime;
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
	public String getPostCount()
	{
		return postCount;
	}
	public void setPostCount(String postCount)
	{
		this.postCount = postCount;
	}
	public String getAttentionCount()
	{
		return attentionCount;
	}
	public void setAttentionCount(String attentionCount)
	{
		this.attentionCount = attentionCount;
	}
	public String getAuthorId()
	{
		return authorId;
	}
	public void setAuthorId(String authorId)
	{
		this.authorId = authorId;
	}
	public String getTopicDesc()
	{
		return topicDesc;
	}
	public void setTopicDesc(String topicDesc)
	{
		this.topicDesc = topicDesc;
	}
	
	
}
