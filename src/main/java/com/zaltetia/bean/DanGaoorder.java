/*
 * Serializable record of one order's delivery details; every value, dates, times and counts
 * included, is a String with a plain getter and setter.
 */
package com.zaltetia.bean;

import java.io.Serializable;

public class DanGaoorder implements Serializable {
	/**
	 * The fields are package-private, so other classes in com.zaltetia.bean can read and write
	 * them directly without the accessors.
	 */
	String OrderId;
	String deliveryDate;
	String deliveryTime;
	String address;
	String KaSign;
	String SortNum;
	String MemberID;
	String Punctuality;
	String Remarks;
	/**
	 * Rows is a String like the rest, so any numeric use needs parsing by the caller.
	 */
	String Rows;
	
	public String getPunctuality() {
		return Punctuality;
	}
	public void setPunctuality(String punctuality) {
		Punctuality = punctuality;
	}
	public String getRemarks() {
		return Remarks;
	}
	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	public String getRows() {
		return Rows;
	}
	public void setRows(String rows) {
		Rows = rows;
	}
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getDeliveryDate() {
		return deliveryDate;
	}
	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
	public String getDeliveryTime() {
		return deliveryTime;
	}
	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getKaSign() {
		return KaSign;
	}
	public void setKaSign(String kaSign) {
		KaSign = kaSign;
	}
	public String getSortNum() {
		return SortNum;
	}
	public void setSortNum(String sortNum) {
		SortNum = sortNum;
	}
	public String getMemberID() {
		return MemberID;
	}
	public void setMemberID(String memberID) {
		MemberID = memberID;
	}
}
