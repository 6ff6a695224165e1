// Stand-in for the ksoap2 library (not served by any registry here): SOAP 1.1 over an HTTP POST
// with HttpURLConnection, written with Android's XmlSerializer and read with its XmlPullParser.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope)
			throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		try {
			OutputStream out = connection.getOutputStream();
			write((SoapObject) envelope.bodyOut, out);
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			envelope.bodyIn = read(in);
			in.close();
		} finally {
			connection.disconnect();
		}
	}

	private static void write(SoapObject body, OutputStream out) throws IOException {
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(out, "UTF-8");
		xml.startDocument("UTF-8", null);
		xml.setPrefix("soap", SoapEnvelope.ENV);
		xml.startTag(SoapEnvelope.ENV, "Envelope");
		xml.startTag(SoapEnvelope.ENV, "Body");
		xml.setPrefix("", body.namespace);
		xml.startTag(body.namespace, body.name);
		for (int i = 0; i < body.names.size(); i++) {
			xml.startTag(body.namespace, body.names.get(i));
			Object value = body.values.get(i);
			if (value != null) {
				xml.text(value.toString());
			}
			xml.endTag(body.namespace, body.names.get(i));
		}
		xml.endTag(body.namespace, body.name);
		xml.endTag(SoapEnvelope.ENV, "Body");
		xml.endTag(SoapEnvelope.ENV, "Envelope");
		xml.endDocument();
	}

	/** Reads the first element inside Body, and each of its children as a text property. */
	private static SoapObject read(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, "UTF-8");
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& "Body".equals(parser.getName())) {
				parser.nextTag();
				if ("Fault".equals(parser.getName())) {
					throw new IOException("SOAP fault");
				}
				SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// Each child becomes a plain String, where ksoap2 gives a SoapPrimitive;
					// nextText throws XmlPullParserException when a child has elements of its own,
					// which ksoap2 reads into a nested SoapObject.
					result.addProperty(name, parser.nextText());
				}
				return result;
			}
		}
		throw new IOException("no SOAP body");
	}
}
