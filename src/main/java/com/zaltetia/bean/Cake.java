/*
 * Serializable data holder for one cake entry; every value, price and counts included, is kept as
 * a String, and each field has a plain getter and setter with no checks or conversion.
 */
package com.zaltetia.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape, and
 * adding, removing or retyping fields changes it.
 */
public class Cake implements Serializable{
	private String cake_size;
	/**
	 * The price is held as text; a caller must parse it before any arithmetic, and it stays null
	 * until a setter is called.
	 */
	private String cake_price;
	private String cake_num;
	private String cake_name;
	private String cake_otype;
	private String cake_proremarks;
	private String cake_brandcandletype;
	private String cake_cutnum;
	private String cake_iscutting;
	/**
	 * Unlike the other fields this one has no cake_ prefix and starts with a capital letter; its
	 * accessors are getPremark and setPremark.
	 */
	private String Premark;
	public String getCake_iscutting() {
		return cake_iscutting;
	}
	public String getPremark() {
		return Premark;
	}
	public void setPremark(String premark) {
		Premark = premark;
	}
	public void setCake_iscutting(String cake_iscutting) {
		this.cake_iscutting = cake_iscutting;
	}
	public String getCake_cutnum() {
		return cake_cutnum;
	}
	public void setCake_cutnum(String cake_cutnum) {
		this.cake_cutnum = cake_cutnum;
	}
	public String getCake_brandcandletype() {
		return cake_brandcandletype;
	}
	public void setCake_brandcandletype(String cake_brandcandletype) {
		this.cake_brandcandletype = cake_brandcandletype;
	}
	public String getCake_proremarks() {
		return cake_proremarks;
	}
	public void setCake_proremarks(String cake_proremarks) {
		this.cake_proremarks = cake_proremarks;
	}
	public String getCake_otype() {
		return cake_otype;
	}
	public void setCake_otype(String cake_otype) {
		this.cake_otype = cake_otype;
	}
	public String getCake_name() {
		return cake_name;
	}
	public void setCake_name(String cake_name) {
		this.cake_name = cake_name;
	}
	public String getCake_num() {
		return cake_num;
	}
	public void setCake_num(String cake_num) {
		this.cake_num = cake_num;
	}
	public String getCake_price() {
		return cake_price;
	}
	public void setCake_price(String cake_price) {
		this.cake_price = cake_price;
	}
	public String getCake_size() {
		return cake_size;
	}
	public void setCake_size(String cake_size) {
		this.cake_size = cake_size;
	}
}
