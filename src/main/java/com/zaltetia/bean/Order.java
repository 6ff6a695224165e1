/*
 * Carries one delivery order as plain fields with getters and setters. Every value except the cake
 * list is kept as text, so amounts, dates and statuses arrive unparsed, and any arithmetic or
 * comparison is left to the caller. Implementing Serializable lets a whole Order travel in an
 * Intent or Bundle extra.
 */
package com.zaltetia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 配送订单
 */
public class Order implements Serializable {

	/**
	 * Every field starts null and stays null until its setter runs, so a field the source never
	 * filled reads as null, not as an empty string. With no serialVersionUID declared, the
	 * serialized form's version id is computed from the class's shape. Adding, removing or
	 * retyping a field therefore makes previously serialized instances unreadable.
	 */
	private String order_status;
	private String user_name;
	private String user_phone;
	private String order_id;
	private String order_time;
	private String stations;
	private String pay_ment;
	private String pay_status;
	private String consignee_name;
	private String consignee_phone;
	private String consignee_address;
	private String delivery_date;
	private String delivery_time;
	private String delivery_person;
	private String remarks;
	private String kaSign;
	private String punctuality;
	private String text;
	/**
	 * Amounts are strings here, so parse them before adding or comparing them. As strings, "10"
	 * sorts before "9".
	 */
	private String total_price;
	private String still_pay;
	/**
	 * Serializing an Order also serializes this list and every element in it. The list and each
	 * Cake must be serializable, or writing the order fails with NotSerializableException.
	 */
	private List<Cake> cake_list;

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getStations() {
		return stations;
	}

	public void setStations(String stations) {
		this.stations = stations;
	}

	public String getPay_ment() {
		return pay_ment;
	}

	public void setPay_ment(String pay_ment) {
		this.pay_ment = pay_ment;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getConsignee_name() {
		return consignee_name;
	}

	public void setConsignee_name(String consignee_name) {
		this.consignee_name = consignee_name;
	}

	public String getConsignee_phone() {
		return consignee_phone;
	}

	public void setConsignee_phone(String consignee_phone) {
		this.consignee_phone = consignee_phone;
	}

	public String getConsignee_address() {
		return consignee_address;
	}

	public void setConsignee_address(String consignee_address) {
		this.consignee_address = consignee_address;
	}

	public String getDelivery_date() {
		return delivery_date;
	}

	public void setDelivery_date(String delivery_date) {
		this.delivery_date = delivery_date;
	}

	public String getDelivery_time() {
		return delivery_time;
	}

	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}

	public String getDelivery_person() {
		return delivery_person;
	}

	public void setDelivery_person(String delivery_person) {
		this.delivery_person = delivery_person;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getKaSign() {
		return kaSign;
	}

	public void setKaSign(String kaSign) {
		this.kaSign = kaSign;
	}

	public String getPunctuality() {
		return punctuality;
	}

	public void setPunctuality(String punctuality) {
		this.punctuality = punctuality;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getStill_pay() {
		return still_pay;
	}

	public void setStill_pay(String still_pay) {
		this.still_pay = still_pay;
	}

	/**
	 * Returns the held list itself, so changes made through the returned list alter this order's
	 * cakes.
	 */
	public List<Cake> getCake_list() {
		return cake_list;
	}

	/**
	 * Stores the caller's list by reference, so later changes the caller makes to it show up here.
	 * Null is accepted.
	 */
	public void setCake_list(List<Cake> cake_list) {
		this.cake_list = cake_list;
	}
}
