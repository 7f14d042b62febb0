/*
 * Serializable holder pairing an rt string with an aCount string, each read and written through
 * its own getter and setter.
 */
package com.runner.org.topic.model;

import java.io.Serializable;

public class CountModel implements Serializable
{
	String rt;
	String aCount;
	public String getRt()
	{
		return rt;
	}
	public void setRt(String rt)
	{
		this.rt = rt;
	}
	public String getaCount()
	{
		return aCount;
	}
	public void setaCount(String aCount)
	{
		this.aCount = aCount;
	}
}
