/*
 * Sends one SOAP 1.1 call named methodName, with json and sign as its two parameters. It returns
 * the reply body, or null on any failure.
 */
package com.zaltetia.service;

import com.zaltetia.tools.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 调用配送服务的SOAP接口
 */
public class MemberService {

	/**
	 * @return 服务返回的结果对象，调用失败时为null
	 */
	public SoapObject LoadResult(String json, String sign, String methodName) {
		SoapObject request = new SoapObject(Utils.NAMESPACE, methodName);
		request.addProperty("json", json);
		request.addProperty("sign", sign);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet mode makes ksoap2 encode the request the way .NET services expect, including
		// namespaced parameters.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// 服务地址可由系统属性 delivery.url 指定
		HttpTransportSE transport = new HttpTransportSE(
				System.getProperty("delivery.url", Utils.MEMBER_URL));
		try {
			// The endpoint is looked up again for each call, so changing delivery.url redirects
			// later calls. The SOAPAction header is the shared prefix followed by methodName.
			transport.call(Utils.MEMBER_SOAP_ACTION + methodName, envelope);
			// A reply body that is not a SoapObject fails this cast. That ClassCastException is
			// caught like any other failure and returns null.
			return (SoapObject) envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
