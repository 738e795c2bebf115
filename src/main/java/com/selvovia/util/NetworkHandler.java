/*
 * No-op callbacks for start, success without data, and failure with a message; each does nothing
 * unless overridden.
 */
package com.selvovia.util;

public class NetworkHandler {
	public void onPreExecute() { }
	public void onSuccess() { }
	public void onFail(String err) { }
}
