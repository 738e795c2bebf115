/*
 * No-op callbacks for start, success with a result string, and failure with a message; each does
 * nothing unless overridden.
 */
package com.selvovia.util;

public class NetworkDataHandler {
	public void onPreExecute() { }
	public void onSuccess(String results) { }
	public void onFail(String err) { }
}
