/*
 * A plain holder for a coupon's text values. couponValue is a String, so any arithmetic on it
 * needs parsing first.
 */
package com.runner.org.entity;

public class Code {

	String rt;
	String couponValue;
	String couponDesc;
	public String getRt() {
		return rt;
	}
	public void setRt(String rt) {
		this.rt = rt;
	}
	public String getCouponValue() {
		return couponValue;
	}
	public void setCouponValue(String couponValue) {
		this.couponValue = couponValue;
	}
	public String getCouponDesc() {
		return couponDesc;
	}
	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

}
