/*
 * Serializable user profile that JsonPares.getMemberJson produces from a successful login reply;
 * LoginActivity then copies most of its values into the "user" preferences. Every value is a
 * String with a plain getter and setter.
 */
package com.zaltetia.bean;

import java.io.Serializable;

public class Person implements Serializable {
	/**
	 * writeUserData never reads this field; it stores the password typed into the form instead.
	 */
	private String LoginPwd;
	private String id;
	private String name;
	private String loginName;
	private String Status;
	private String insertTime;
	private String roles;
	private String stations;
	private String phone;
	/**
	 * Copied into the "user" preferences under the key "QRCode" after a successful login.
	 */
	private String QRCode;
	public String getQRCode() {
		return QRCode;
	}
	public void setQRCode(String qRCode) {
		QRCode = qRCode;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getStations() {
		return stations;
	}
	public void setStations(String stations) {
		this.stations = stations;
	}
	public String getInsertTime() {
		return insertTime;
	}
	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}
	public String getRoles() {
		return roles;
	}
	public void setRoles(String roles) {
		this.roles = roles;
	}
	public String getLoginPwd() {
		return LoginPwd;
	}
	public void setLoginPwd(String loginPwd) {
		LoginPwd = loginPwd;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
}
