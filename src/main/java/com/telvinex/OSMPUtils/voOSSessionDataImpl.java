/*
 * Builds a list of session data entries from a Parcel of strings, four strings per entry, and
 * answers the indexed voOSSessionData getters from that list. The constructor is protected, so
 * callers outside the package get instances from the static parse.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

import java.util.ArrayList;

public class voOSSessionDataImpl implements
		voOSSessionData {

	private static final String TAG = "@@@voOSSessionDataImpl";	
	private ArrayList<Item> items = new ArrayList<Item>();
	
	
	public class Item {
	
		private String mDataID;
		private String mValue;
		private String mURI;
		private String mLanguage;
			
		public String getDataID() {
			return mDataID;
		}
		
		public String getValue() {
			return mValue;
		}
		
		public String getURI() {
			return mURI;
		}
		
		public String getLanguage() {
			return mLanguage;
		}
	}
	
	protected voOSSessionDataImpl() {
	}	
	
	@Override
	public int getCount() {
		return items.size();	
	}

	@Override
	public String getDataID(int index) {
		// An index outside 0 to getCount()-1 makes ArrayList.get throw IndexOutOfBoundsException.
		return items.get(index).getDataID();
	}

	@Override
	public String getValue(int index) {
		return items.get(index).getValue();
	}

	@Override
	public String getURI(int index) {
		return items.get(index).getURI();	
	}

	@Override
	public String getLanguage(int index) {
		return items.get(index).getLanguage();
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller show through the indexed
	 * getters.
	 */
	public ArrayList<Item> getItems(){
		return items;
	}
	
	
	
	public static voOSSessionDataImpl parse(Parcel data) { 
		if (data == null)
			return null;

		voOSSessionDataImpl sessionDataInfo = new voOSSessionDataImpl();
		data.setDataPosition(0);
		
		// The loop stops once the read position reaches the end of the data, and an entry cut
		// short is dropped. Example: six strings give one entry, because the second group runs out
		// after its value.
		while (data.dataPosition() < data.dataSize()) {
			// Item is an inner class, so it is created through this instance; parse then sets its
			// private fields directly.
			Item item = sessionDataInfo.new Item();
			item.mDataID = data.readString();
						
			if (data.dataPosition() < data.dataSize())
				item.mValue = data.readString();
			else 
				break;

			if (data.dataPosition() < data.dataSize())
				item.mURI = data.readString();
			else 
				break;
				
			if (data.dataPosition() < data.dataSize())
				item.mLanguage = data.readString();
			else 
				break;
			
			sessionDataInfo.items.add(item);
			voLog.i(TAG, "DataID: " + item.mDataID + " | Value:" + item.mValue + " | URI:" + item.mURI  + " | Language:" + item.mLanguage);
		}

		// The parcel is recycled before returning, so the caller must not reuse it.
		data.recycle();
		return sessionDataInfo;
	}	

}
