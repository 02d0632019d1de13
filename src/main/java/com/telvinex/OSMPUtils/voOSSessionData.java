/*
 * Indexed access to session data entries, each with an ID, value, URI and language.
 */
package com.telvinex.OSMPUtils;

public interface voOSSessionData {
	
	public int getCount();
	
	public String getDataID(int index);
	
	public String getValue(int index);
	
	public String getURI(int index);
	
	public String getLanguage(int index);
	
}
