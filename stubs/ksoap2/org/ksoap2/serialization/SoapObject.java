// Stand-in for the ksoap2 library (not served by any registry here): a SOAP element with named
// properties, with only the members this app and its transport call.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	public final String namespace;
	public final String name;
	public final List<String> names = new ArrayList<String>();
	public final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}
}
