// Stand-in for the ksoap2 library (not served by any registry here): the SOAP 1.1 envelope,
// with only the members this app calls. Written from the app's callers.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	/** The request body element. */
	public Object bodyOut;
	/** The reply body element, set by the transport. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
