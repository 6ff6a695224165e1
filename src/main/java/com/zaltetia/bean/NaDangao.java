/*
 * Serializable record built from String fields for a product, its order and related contact names
 * and phones, plus two lists of the same type so one instance can hold nested entries. Every
 * scalar has a plain getter and setter, and the lists are kept by reference exactly as passed in.
 */
package com.zaltetia.bean;

import java.io.Serializable;
import java.util.List;

public class NaDangao implements Serializable{
	String NO;
	/**
	 * NO and ID are separate fields with separate accessors; their setters take parameters named
	 * nO and iD.
	 */
	String ID;
	String ProductNum;
	String CutNum;
	String Remarks;
	String Statue;
	String OrderId;
	String OType;
	String TakeNum;
	String CompanyUserPhone;
	String CompanyUserName;
	String SalePhone;
	String SaleName;
	String Size;
	String ProductName;
	String CakePartNum;
	String CakePartName;
	/**
	 * Both lists hold NaDangao, so entries can nest to any depth; serializing one instance also
	 * writes every entry reachable through them, and the List implementation assigned must itself
	 * be serializable or writing fails with NotSerializableException.
	 */
	List<NaDangao> nadangao_list;
	List<NaDangao> nadangaopei_list;
	public String getSaleName() {
		return SaleName;
	}
	public void setSaleName(String saleName) {
		SaleName = saleName;
	}
	public String getSalePhone() {
		return SalePhone;
	}
	public void setSalePhone(String salePhone) {
		SalePhone = salePhone;
	}
	public String getCompanyUserName() {
		return CompanyUserName;
	}
	public void setCompanyUserName(String companyUserName) {
		CompanyUserName = companyUserName;
	}
	public String getCompanyUserPhone() {
		return CompanyUserPhone;
	}
	public void setCompanyUserPhone(String companyUserPhone) {
		CompanyUserPhone = companyUserPhone;
	}
	public String getTakeNum() {
		return TakeNum;
	}
	public void setTakeNum(String takeNum) {
		TakeNum = takeNum;
	}
	/**
	 * Declared among the methods rather than with the other fields, but it is still an ordinary
	 * package-private field.
	 */
	String Premark;
	
	public String getNO() {
		return NO;
	}
	public void setNO(String nO) {
		NO = nO;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getSize() {
		return Size;
	}
	public void setSize(String size) {
		Size = size;
	}
	public String getProductNum() {
		return ProductNum;
	}
	public void setProductNum(String productNum) {
		ProductNum = productNum;
	}
	public String getCutNum() {
		return CutNum;
	}
	public void setCutNum(String cutNum) {
		CutNum = cutNum;
	}
	public String getRemarks() {
		return Remarks;
	}
	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	public String getStatue() {
		return Statue;
	}
	public void setStatue(String statue) {
		Statue = statue;
	}
	public String getCakePartName() {
		return CakePartName;
	}
	public void setCakePartName(String cakePartName) {
		CakePartName = cakePartName;
	}
	public String getCakePartNum() {
		return CakePartNum;
	}
	public void setCakePartNum(String cakePartNum) {
		CakePartNum = cakePartNum;
	}
	public List<NaDangao> getNadangao_list() {
		return nadangao_list;
	}
	/**
	 * The caller's list reference is stored as is, so later changes to that list are visible
	 * through this object and the reverse.
	 */
	public void setNadangao_list(List<NaDangao> nadangao_list) {
		this.nadangao_list = nadangao_list;
	}
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public List<NaDangao> getNadangaopei_list() {
		return nadangaopei_list;
	}
	/**
	 * Same reference semantics as the other list setter; a null argument leaves the getter
	 * returning null.
	 */
	public void setNadangaopei_list(List<NaDangao> nadangaopei_list) {
		this.nadangaopei_list = nadangaopei_list;
	}
	public String getOType() {
		return OType;
	}
	public void setOType(String oType) {
		OType = oType;
	}
	public String getPremark() {
		return Premark;
	}
	public void setPremark(String premark) {
		Premark = premark;
	}
}
