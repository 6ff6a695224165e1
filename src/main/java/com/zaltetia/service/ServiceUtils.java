/*
 * Calls the named SOAP method through MemberService and returns the reply's first property as
 * text, or a locally built status-600 JSON when no reply object comes back.
 */
package com.zaltetia.service;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ServiceUtils {

	public static String getMember(String json, String sign, String methodName) {
		MemberService ms = new MemberService();
		SoapObject so = ms.LoadResult(json, sign, methodName);
		if (so != null) {
			return so.getProperty(0).toString();
		}
		// The error JSON has the same Status/Msg/Data shape as server replies, so callers parse
		// both the same way.
		return getLoginJson();
	}
	private static String getLoginJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Status", "600");
			jsonObject.put("Msg", "无法连接至服务器,请检查网络环境是否通畅");
			jsonObject.put("Data", "无法连接至服务器,请检查网络环境是否通畅");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

}
