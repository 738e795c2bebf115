package com.selvovia.util;

/**
 * Base64 encoding for WebServices' Basic authorization header, handed on to android.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
