/*
 * Calls a SOAP 1.1 web method over HTTP and returns the text of one named element from the reply.
 * The caller builds the object with a method name, optionally sets the parameter list, and then
 * calls Get, which writes the envelope, posts it to Constant.HOST and scans the reply with a pull
 * parser. A reply without the element gives "anyType{}", and any exception gives "".
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 调用 WebService（SOAP 1.1）：按顺序带上参数，返回结果节点的文本；空结果为 "anyType{}"，请求失败为 ""
 */
public class WebService {
	private static final String NAMESPACE = "http://tempuri.org/";
	private final String methodName;
	/**
	 * Parameters are written in list order. SetProperty replaces this list with the caller's own
	 * list.
	 */
	private List<WebServiceProperty> properties = new ArrayList<WebServiceProperty>();

	public WebService(Context context, String methodName) {
		this.methodName = methodName;
	}

	public void SetProperty(List<WebServiceProperty> list) {
		properties = list;
	}

	public String Get(String resultName) {
		StringBuilder envelope = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
				.append(methodName).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// Each parameter becomes an element named after property.property. String.valueOf turns a
		// null value into the text "null" before escaping.
		for (WebServiceProperty property : properties) {
			envelope.append('<').append(property.property).append('>').append(escape(String.valueOf(property.value)))
					.append("</").append(property.property).append('>');
		}
		envelope.append("</").append(methodName).append("></soap:Body></soap:Envelope>");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Constant.HOST).openConnection();
			// Each timeout is 15 000 ms, one for connecting and one for each read.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The header is the namespace followed by the method name, in double quotes, as SOAP
			// 1.1 expects.
			connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + methodName + "\"");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(envelope.toString().getBytes("UTF-8"));
			}
			// getInputStream throws on an HTTP error status, so such replies end in the catch and
			// return "".
			try (InputStream in = connection.getInputStream()) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// The scan stops at the first start tag with the result name, at any depth.
				// nextText then reads that element's text.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && parser.getName().equals(resultName)) {
						String text = parser.nextText();
						// An empty element is reported as "anyType{}", the same value as a missing
						// one.
						return text.length() == 0 ? "anyType{}" : text;
					}
				}
			}
			return "anyType{}";
		} catch (Exception e) {
			Log.e("WebService", methodName + ": " + e);
			// Connection, timeout, encoding and parse errors all end here. The empty string tells
			// a failed call apart from an empty answer.
			return "";
		}
	}

	private static String escape(String value) {
		// "&" must be replaced first, otherwise the "&" of the entities added after it would be
		// escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
