/*
 * Loads native libraries, first as a file in a given directory and, if that fails, through the
 * system library search path. Each loader reports failure as false instead of throwing. A product
 * library has "_OSMP" appended to its name and needs the helper library "vodl" loaded first. Once
 * loaded, the helper is told the suffix through a native call, and a static flag remembers it.
 */
package com.telvinex.OSMPUtils;

import java.io.File;

public class voLoadJNI {
	private static final String ONELIB_NAME = "voOSOneLib";
	
	private static final String PRODUCT_SUFFIX = "_OSMP";
	
	private static final String DYNAMIC_HELPER_NAME = "vodl";
	private static boolean voDynamicHelperLoaded = false;

	public static boolean loadReachableLib(String sLoadPath, String filename)
	{
		boolean loadSuccess = voLoadJNI.loadLibInPath(sLoadPath, filename);
		if(!loadSuccess)
			loadSuccess = voLoadJNI.loadLib(filename);

		return loadSuccess;
	}

	/**
	 * Gives up without trying the product library when the helper can't be loaded.
	 */
	public static boolean loadProductLib(String sLoadPath, String filename)
	{
		if (!loadDynamicHelper(sLoadPath)) {
			return false;
		}
		String libName = filename + PRODUCT_SUFFIX;
		return loadReachableLib(sLoadPath, libName);
	}

	private static boolean loadDynamicHelper(String sLoadPath)
	{
		// The flag is set only on success, so a failed helper load is retried on the next call.
		if (voDynamicHelperLoaded) {
			return true;
		}
		voDynamicHelperLoaded = loadReachableLib(sLoadPath, DYNAMIC_HELPER_NAME);
		if (voDynamicHelperLoaded) {
			nativeSetProductSuffix(PRODUCT_SUFFIX);
		}
		return voDynamicHelperLoaded;
	}

	public static boolean loadLibs(String[] filenames)
	{
		// Stops at the first library that fails to load.
		for(int i=0; i < filenames.length; i++)
			if(!loadLib(filenames[i]))
				return false;
		return true;
	}
	
	public static boolean loadLibsInPath(String libPath, String[] filenames){
		int nLoad = 0;
		// Tries every name even after a failure, then reports whether all of them loaded.
		for (int i = 0 ; i < filenames.length ; i++){
			if (loadLibInPath(libPath, filenames[i])){
				nLoad++;
			}
		}
		return nLoad == filenames.length;
	}
	
	public static boolean loadOneLib(){
		return loadLib(ONELIB_NAME);
	}
	
	public static boolean loadOneLibInPath(String libPath){
		// The helper's result is ignored here; only the library's own load decides the outcome.
		voLoadJNI.loadDynamicHelper(libPath);
		return loadLibInPath(libPath, ONELIB_NAME);
	}
	
	private static boolean loadLib(String filename){
		try{
			System.loadLibrary(filename);
		}catch(UnsatisfiedLinkError ex){
			return false;
		}catch(Exception e){
			return false;
		}
		return true;
	}

	private static boolean loadLibInPath(String libPath, String filename) {
		String filepathname = null;
		try {
			// a null libPath is treated as an empty prefix
			String finalLibPath = libPath;
			if (null == finalLibPath)
				finalLibPath = "";
			// libPath is joined without a separator, so it must end with one: "dir/" and "vodl"
			// give dir/libvodl.so on Android.
			filepathname = finalLibPath + System.mapLibraryName(filename);

			//if filepathname not exist, return false. 
			boolean fileexist = (new File(filepathname)).exists();
			if (!fileexist) {
				return false;
			}

			System.load(filepathname);
		} catch (UnsatisfiedLinkError ex) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	private static native int nativeSetProductSuffix(String auSuffix);
}
