/*
 * Holds one HTTP header name and value plus an integer flag and an untyped flag object; the
 * constructor sets them once and the getters only read them back.
 */
package com.telvinex.OSMPUtils;

public class voOSHTTPHeader {
	
	private String HeaderName;
	private String HeaderValue;
	private int Flag;
	private Object FlagData;
	
	public voOSHTTPHeader(String headerName, String headerValue, int flag, Object flagData) {
		
		HeaderName = headerName;
		HeaderValue = headerValue;
		Flag = flag;
		FlagData = flagData;
	}

	public String getHeaderName() {
		return HeaderName;
	}

	public String getHeaderValue() {
		return HeaderValue;
	}

	public int getFlag() {
		return Flag;		
	}
	
	public Object getFlagData() {
		return FlagData;
	}
}
