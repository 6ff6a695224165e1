/*
 * Turns JSON response strings into the app's bean objects: a logged-in Person, orders with their
 * cakes, per-product cake counts, delivery staff, DanGaoorder rows and NaDangao trees for pickups
 * and purchases. Every method follows one path: strip a leading byte-order mark, parse the
 * envelope, read Status as an integer and build results only when it equals 200, reading scalar
 * fields with optString so that absent keys become empty strings. Null input or any other status
 * yields an empty object or list rather than null. On a JSONException the stack trace is printed
 * and whatever was built so far is returned. The methods share no state, so they can be called in
 * any order.
 */
package com.zaltetia.tools;

import android.util.Log;

import com.zaltetia.bean.Cake;
import com.zaltetia.bean.DanGaoorder;
import com.zaltetia.bean.NaDangao;
import com.zaltetia.bean.Order;
import com.zaltetia.bean.Person;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPares {

	// 登陆
	public static Person getMemberJson(String result) {
		// Callers get this Person even when parsing fails, so they should check its fields rather
		// than test for null.
		Person p = new Person();
		try {
			if (result != null) {
				// JSONObject would reject text that begins with the U+FEFF byte-order mark, so
				// that one character is dropped before parsing.
				if (result.startsWith("\ufeff"))
					result = result.substring(1);
			} else
				return p;
			JSONObject jsonObj = new JSONObject(result);
			// Status must be numeric text. A missing or non-numeric value makes parseInt throw
			// NumberFormatException, which the JSONException handler does not catch, so it reaches
			// the caller.
			int status = Integer.parseInt(jsonObj.optString("Status"));
			// optString returns Data as text whether the server embedded an object or sent a
			// JSON-encoded string. That text is parsed again below, so both shapes are accepted.
			String data = jsonObj.optString("Data");

			if (status == 200) {

				JSONObject obj = new JSONObject(data);
				p.setId(obj.optString("ID"));
				p.setName(obj.optString("dname"));
				p.setPhone(obj.optString("phone"));
				p.setStations(obj.optString("stations"));
				p.setInsertTime(obj.optString("insertTime"));
				p.setRoles(obj.optString("roles"));
				p.setLoginName(obj.optString("LoginName"));
				p.setLoginPwd(obj.optString("LoginPwd"));
				p.setQRCode(obj.optString("QRCode"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return p;
	}

	// 解析所有订单列表
	public static List<Order> getOrderJson(String result) {

		// Orders are appended in array order. If a later entry throws JSONException, the orders
		// already added are still returned.
		List<Order> list = new ArrayList<Order>();
		Log.i("TEST", "JSON---" + result);
		try {
			if (result != null) {
				if (result.startsWith("\ufeff"))
					result = result.substring(1);
			} else
				return list;
			JSONObject jsonObj = new JSONObject(result);
			int status = Integer.parseInt(jsonObj.optString("Status"));
			String data = jsonObj.optString("Data");

			if (status == 200) {
				// Data must hold an array, either embedded or as encoded text. An object there
				// throws, and the list comes back empty.
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {

					JSONObject arrayJSONObject = array.getJSONObject(i);
					Order temp = new Order();// 中介
					// ListCake is parsed before any field is set. For an order without it,
					// optString gives "", new JSONArray("") throws, and parsing stops with only
					// the earlier orders kept.
					String ListCake = arrayJSONObject.optString("ListCake");
					JSONArray arrayCake = new JSONArray(ListCake);

					temp.setOrder_status(arrayJSONObject
							.optString("OrderStatus"));
					temp.setUser_name(arrayJSONObject.optString("UserName"));
					temp.setUser_phone(arrayJSONObject.optString("UserPhone"));
					temp.setOrder_id(arrayJSONObject.optString("OrderId"));
					temp.setOrder_time(arrayJSONObject.optString("OrderTime"));
					temp.setStations(arrayJSONObject.optString("Stations"));
					temp.setPay_ment(arrayJSONObject.optString("PayMent"));
					temp.setPay_status(arrayJSONObject.optString("PayStatus"));
					temp.setConsignee_name(arrayJSONObject
							.optString("Consignee"));
					temp.setConsignee_phone(arrayJSONObject
							.optString("ConsigneePhone"));
					temp.setConsignee_address(arrayJSONObject
							.optString("Address"));
					temp.setDelivery_date(arrayJSONObject
							.optString("DeliveryDate"));
					temp.setDelivery_time(arrayJSONObject
							.optString("DeliveryTime"));
					temp.setDelivery_person(arrayJSONObject
							.optString("DeliveryPerson"));
					temp.setRemarks(arrayJSONObject.optString("Remarks"));
					temp.setKaSign(arrayJSONObject.optString("KaSign"));
					temp.setPunctuality(arrayJSONObject.optString("IsPunctuality"));
					temp.setText(arrayJSONObject.optString("Text"));
					// Cake values, including Num and Price, stay as strings; nothing is converted
					// to numbers here.
					List<Cake> cake_list = new ArrayList<Cake>();
					for (int j = 0; j < arrayCake.length(); j++) {
						JSONObject obj = arrayCake.getJSONObject(j);
						Cake tempCake = new Cake();
						tempCake.setCake_name(obj.optString("ProductName"));
						tempCake.setCake_num(obj.optString("Num"));
						tempCake.setCake_price(obj.optString("Price"));
						tempCake.setCake_size(obj.optString("Size"));
						tempCake.setCake_iscutting(obj.optString("IsCutting"));
						tempCake.setCake_cutnum(obj.optString("CutNum"));
						tempCake.setCake_brandcandletype(obj.optString("BrandCandleType"));
						tempCake.setCake_proremarks(obj.optString("ProRemarks"));
						tempCake.setCake_otype(obj.optString("OType"));
						tempCake.setPremark(obj.optString("Premark"));
						cake_list.add(tempCake);
					}

					temp.setCake_list(cake_list);
					// TotalPrice and StillPay are copied from the response; they are not computed
					// from the cake prices.
					temp.setTotal_price(arrayJSONObject.optString("TotalPrice"));
					temp.setStill_pay(arrayJSONObject.optString("StillPay"));
					list.add(temp);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads per-product counts. Unlike the order parser, the keys here are lower-case
	 * (productname, size, count), and count is stored in the cake's num field.
	 */
	public static List<Cake> getTodayCakeCountJson(String result) {
		List<Cake> list = new ArrayList<Cake>();
		try {

			if (result != null) {
				if (result.startsWith("\ufeff"))
					result = result.substring(1);
			} else
				return list;
			JSONObject jsonObj = new JSONObject(result);
			int status = Integer.parseInt(jsonObj.optString("Status"));
			String data = jsonObj.optString("Data");

			if (status == 200) {
				JSONArray array = new JSONArray(data);

				for (int i = 0; i < array.length(); i++) {
					JSONObject arrayJSONObject = array.getJSONObject(i);
					Cake cake = new Cake();
					cake.setCake_name(arrayJSONObject.optString("productname"));

					cake.setCake_size(arrayJSONObject.optString("size"));
					cake.setCake_num(arrayJSONObject.optString("count"));
					
					list.add(cake);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Builds one Person per Data entry, using the same keys as getMemberJson but without QRCode
	 * and with each person's own Status added.
	 */
	public static List<Person> getDeliveryPersonJson(String result) {
		List<Person> list = new ArrayList<Person>();
		try {
			if (result != null) {
				if (result.startsWith("\ufeff"))
					result = result.substring(1);
			} else
				return list;
			JSONObject jsonObj = new JSONObject(result);
			int status = Integer.parseInt(jsonObj.optString("Status"));
			
			if (status == 200) {			
				// getJSONArray needs Data to be an actual JSON array. A string-encoded array,
				// which getOrderJson would accept, throws here and yields an empty list.
				JSONArray array = jsonObj.getJSONArray("Data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Person p = new Person();
					p.setId(obj.optString("ID"));
					p.setName(obj.optString("dname"));
					p.setPhone(obj.optString("phone"));
					p.setStations(obj.optString("stations"));
					p.setInsertTime(obj.optString("insertTime"));
					p.setRoles(obj.optString("roles"));
					p.setLoginName(obj.optString("LoginName"));
					p.setLoginPwd(obj.optString("LoginPwd"));
					p.setStatus(obj.optString("Status"));
					list.add(p);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Maps each Data entry to a DanGaoorder. The id comes from DeliveryOrderId, and the date, time
	 * and address keys start lower-case, unlike the keys getOrderJson reads.
	 */
	public static List<DanGaoorder> getDanGaoPaiXu(String result) {
		List<DanGaoorder> dangaoorder = new ArrayList<DanGaoorder>();
		try {
			if (result != null) {
				if (result.startsWith("\ufeff"))
					result = result.substring(1);
			} else
				return dangaoorder;
			JSONObject jsonObj = new JSONObject(result);
			int status = Integer.parseInt(jsonObj.optString("Status"));
			if (status == 200) {
				JSONArray array = jsonObj.getJSONArray("Data");
				for (int i = 0; i < array.length(); i++) {
					DanGaoorder dangao = new DanGaoorder();
					JSONObject arrayJSONObject = array.getJSONObject(i);
					dangao.setRows(arrayJSONObject.optString("Rows"));
					dangao.setOrderId(arrayJSONObject.optString("DeliveryOrderId"));
					dangao.setDeliveryDate(arrayJSONObject.optString("deliveryDate"));
					dangao.setDeliveryTime(arrayJSONObject.optString("deliveryTime"));
					dangao.setAddress(arrayJSONObject.optString("address"));
					dangao.setKaSign(arrayJSONObject.optString("KaSign"));
					dangao.setPunctuality(arrayJSONObject.optString("IsPunctuality"));
					// SortNum is stored as text, and the list keeps the array's order; nothing is
					// sorted here.
					dangao.setSortNum(arrayJSONObject.optString("SortNum"));
					dangao.setMemberID(arrayJSONObject.optString("MemberID"));
					dangao.setRemarks(arrayJSONObject.optString("Remarks"));
					dangaoorder.add(dangao);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dangaoorder;
	}

	/**
	 * Builds a three-level NaDangao tree: the returned object holds TakeNum and a list of item
	 * objects, and each item holds its own list of product objects.
	 */
	public static NaDangao getNaDangao(String result) {
		NaDangao nadan = new NaDangao();
		try {
			if (result != null) {
				if (result.startsWith("\ufeff"))
					result = result.substring(1);
			} else
				return nadan;
			JSONObject jsonObj = new JSONObject(result);
			int status = Integer.parseInt(jsonObj.optString("Status"));
			if (status == 200) {
				JSONObject jsonob = new JSONObject(jsonObj.optString("Data"));
				nadan.setTakeNum(jsonob.optString("TakeNum"));
				// getJSONArray throws when TakeCakeItemList is missing or not an array, which
				// leaves only TakeNum set.
				JSONArray array = jsonob.getJSONArray("TakeCakeItemList");
				List<NaDangao> nadangao_list = new ArrayList<NaDangao>();
				for (int i = 0; i < array.length(); i++) {
					NaDangao nadangao = new NaDangao();
					JSONObject arrayJSONObject = array.getJSONObject(i);
					nadangao.setNO(arrayJSONObject.optString("NO"));
					nadangao.setID(arrayJSONObject.optString("ID"));
					nadangao.setOrderId(arrayJSONObject.optString("OrderId"));
					nadangao.setStatue(arrayJSONObject.optString("Statue"));
					// Every item needs a TakeProductList array; a single item without one aborts
					// the whole parse.
					JSONArray arrays = arrayJSONObject
							.getJSONArray("TakeProductList");
					List<NaDangao> cake_list = new ArrayList<NaDangao>();
					for (int j = 0; j < arrays.length(); j++) {
						NaDangao takeProduct = new NaDangao();
						JSONObject obj = arrays.getJSONObject(j);
						takeProduct.setProductName(obj
								.optString("ProductName"));
						takeProduct.setSize(obj.optString("Size"));
						takeProduct.setProductNum(obj.optString("ProductNum"));
						takeProduct.setCutNum(obj.optString("CutNum"));
						takeProduct.setRemarks(obj.optString("Remarks"));
						takeProduct.setPremark(obj.optString("Premark"));
						takeProduct.setOType(obj.optString("OType"));
						cake_list.add(takeProduct);

					}
					nadangao.setNadangaopei_list(cake_list);
					nadangao_list.add(nadangao);
				}
				// The item list is attached only after every item parses, so a JSONException
				// inside the loop returns an object with TakeNum set but no item list.
				nadan.setNadangao_list(nadangao_list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return nadan;
	}
	
	/**
	 * Reuses DanGaoorder for purchase rows, storing ShopName in the remarks field and ShopNo in
	 * rows, so readers must use those getters to get the shop data.
	 */
	public static List<DanGaoorder> GetPurchaseList(String result) {
		List<DanGaoorder> dangaoorder = new ArrayList<DanGaoorder>();
		try {
			if (result != null) {
				if (result.startsWith("\ufeff"))
					result = result.substring(1);
			} else
				return dangaoorder;
			JSONObject jsonObj = new JSONObject(result);
			int status = Integer.parseInt(jsonObj.optString("Status"));
			if (status == 200) {
				JSONArray array = jsonObj.getJSONArray("Data");
				for (int i = 0; i < array.length(); i++) {
					DanGaoorder dangao = new DanGaoorder();
					JSONObject arrayJSONObject = array.getJSONObject(i);
					dangao.setOrderId(arrayJSONObject.optString("OrderId"));
					dangao.setDeliveryDate(arrayJSONObject.optString("DeliverDate"));
					dangao.setAddress(arrayJSONObject.optString("Address"));
					dangao.setRemarks(arrayJSONObject.optString("ShopName"));
					dangao.setRows(arrayJSONObject.optString("ShopNo"));
					dangaoorder.add(dangao);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dangaoorder;
	}

	/**
	 * Returns one NaDangao that holds the purchase header fields and a product table whose first
	 * row is a column header.
	 */
	public static NaDangao GetPurchaseDetail(String result) {
		NaDangao nadan = new NaDangao();
		try {
			if (result != null) {
				if (result.startsWith("\ufeff"))
					result = result.substring(1);
			} else
				return nadan;
			JSONObject jsonObj = new JSONObject(result);
			int status = Integer.parseInt(jsonObj.optString("Status"));
			if (status == 200) {
				JSONObject jsonob = new JSONObject(jsonObj.optString("Data"));
				nadan.setStatue(jsonob.optString("OrderStatus"));
				nadan.setOrderId(jsonob.optString("OrderId"));
				// Header values go into repurposed fields: OrderTime into CakePartNum,
				// DeliverStation into ProductName, Address into Size and DeliverDate into OType.
				nadan.setCakePartNum(jsonob.optString("OrderTime"));
				nadan.setProductName(jsonob.optString("DeliverStation"));
				nadan.setSize(jsonob.optString("Address"));
				nadan.setOType(jsonob.optString("DeliverDate"));
				// SaleName and Sale_Name are distinct keys: the first is stored in NO and the
				// second in SaleName.
				nadan.setNO(jsonob.optString("SaleName"));
				nadan.setID(jsonob.optString("ShopNo"));
				nadan.setSaleName(jsonob.optString("Sale_Name"));
				nadan.setSalePhone(jsonob.optString("Sale_Phone"));
				nadan.setCompanyUserName(jsonob.optString("CompanyUserName"));
				nadan.setCompanyUserPhone(jsonob.optString("CompanyUserPhone"));
			
				JSONArray array = jsonob.getJSONArray("PurchaseProductList");
				List<NaDangao> nadangao_list = new ArrayList<NaDangao>();
				// A label row (product name, size, restock quantity) is added before the products,
				// so the list has one more entry than PurchaseProductList. For example, two
				// products give three rows, with the labels at index 0.
				NaDangao chart = new NaDangao();
				chart.setProductName("商品名称");
				chart.setSize("尺寸");
				chart.setProductNum("补货数量");
				nadangao_list.add(chart);
				
				for (int i = 0; i < array.length(); i++) {
					NaDangao nadangao = new NaDangao();
					JSONObject arrayJSONObject = array.getJSONObject(i);
					nadangao.setProductName(arrayJSONObject.optString("ProductName"));
					// Each product's SupplyNo goes into NO; the label row leaves NO unset.
					nadangao.setNO(arrayJSONObject.optString("SupplyNo"));
					nadangao.setSize(arrayJSONObject.optString("Size"));				
					nadangao.setProductNum(arrayJSONObject.optString("Num"));
		           
				
					nadangao_list.add(nadangao);
				}
				nadan.setNadangao_list(nadangao_list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return nadan;
	}
	
	
	
	
	/**
	 * Parses a scanned purchase into the same label-plus-products table as GetPurchaseDetail, but
	 * here the header holds the destination instead.
	 */
	public static NaDangao GetScanPurchase(String result) {
		NaDangao nadan = new NaDangao();
		try {
			if (result != null) {
				if (result.startsWith("\ufeff"))
					result = result.substring(1);
			} else
				return nadan;
			JSONObject jsonObj = new JSONObject(result);
			int status = Integer.parseInt(jsonObj.optString("Status"));
			
			if (status == 200) {
				JSONObject jsonob = new JSONObject(jsonObj.optString("Data"));

				// Destination values are kept as strings in repurposed fields: ToAddress in Size,
				// ToLat in NO and ToLng in ID.
				nadan.setSize(jsonob.optString("ToAddress"));
				nadan.setNO(jsonob.optString("ToLat"));
				nadan.setID(jsonob.optString("ToLng"));
				JSONArray array = jsonob.getJSONArray("PurchaseProductList");
				List<NaDangao> nadangao_list = new ArrayList<NaDangao>();
				NaDangao chart = new NaDangao();
				chart.setProductName("商品名称");
				chart.setSize("尺寸");
				chart.setProductNum("补货数量");
				nadangao_list.add(chart);
				
				for (int i = 0; i < array.length(); i++) {
					NaDangao nadangao = new NaDangao();
					JSONObject arrayJSONObject = array.getJSONObject(i);
					nadangao.setProductName(arrayJSONObject.optString("ProductName"));
					nadangao.setNO(arrayJSONObject.optString("SupplyNo"));
					nadangao.setSize(arrayJSONObject.optString("Size"));				
					nadangao.setProductNum(arrayJSONObject.optString("Num"));
				
					nadangao_list.add(nadangao);
				}
				// If the loop throws, this list is never attached, but the destination fields set
				// above remain.
				nadan.setNadangao_list(nadangao_list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return nadan;
	}
	
}
