/*
 * Sends HTTP requests to the app's server with Apache HttpClient and returns the response bodies
 * as strings. login and then authenticate fill the static user_id and user_key. Any later call
 * that asks for authentication (and postJSON and putJSON always) sends them as a Basic
 * Authorization header, so that order must be followed. Each request gets a fresh
 * DefaultHttpClient and the same client header. The status code of POST and PUT calls is kept in
 * lastRequestCode for callers to inspect.
 */
package com.selvovia.util;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServices {
	
	/**
	 * Shared by every request for the life of the process. login sets it and addAuth reads it.
	 */
	public static int user_id;
	/**
	 * Set by authenticate from the server's reply and read by addAuth.
	 */
	public static String user_key;
	
	private static void addHESHeader(HttpRequestBase request) {
		request.setHeader("X-HES-Supported-Client", "android");
	}
	
	private static void addJSON(HttpRequestBase request) {
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Accept", "application/json");
	}
	
	/**
	 * Sends "user_id:user_key" encoded by Base64.encodeBytes. Before login and authenticate run,
	 * this is "0:null".
	 */
	private static void addAuth(HttpRequestBase request) {
		// Create an authorization header and add it to the request.
		String usernameAndPassword = user_id + ":" + user_key;
		request.setHeader("Authorization", "Basic " + Base64.encodeBytes(usernameAndPassword.getBytes()));
	}

	public static int login(final String email, final String password, final String loginurl) {
		// Make a login request.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("email", email));
		nameValuePair.add(new BasicNameValuePair("password", password));
		// The login endpoint's body is expected to be just the numeric user id. Any other body
		// makes parseInt throw NumberFormatException.
		String user = sendPostRequest(loginurl, nameValuePair);
		if (user != null) {
			// store user id for authentication method
			user_id = Integer.parseInt(user);
			return user_id;
		}
		// -1 means the request failed or returned a non-2xx status.
		return -1;
	}
	
	public static String authenticate(final String key, final String authurl) throws JSONException {
		// Second phase: exchange the user id and password for a REST authentication key.
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Uses the user_id stored by login, so login must succeed first. The key argument is sent
		// as the password field.
		nameValuePairs.add(new BasicNameValuePair("user_id", "" + user_id));
		nameValuePairs.add(new BasicNameValuePair("password", key));
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String version = Build.VERSION.RELEASE;
		// Describes the device to the server as manufacturer, model and Android release.
		String deviceName = manufacturer+" " + model + " (Android " + version + ")";
		nameValuePairs.add(new BasicNameValuePair("kind", deviceName));
		String json = sendPostRequest(authurl, nameValuePairs);
		// extract key
		user_key = ModelStore.loadFromSingleResponse(json).getModel(0).getValue("key"); 
		return json;
	}
	
	/**
	 * Updated only by the POST and PUT methods, not by GET or DELETE. If a call fails before the
	 * server answers, the previous code stays.
	 */
	public static int lastRequestCode = 0;
	
	public static String sendPostRequest(final String url, final List<NameValuePair> nameValuePairs){
		// Shorthand overloads that default to an unauthenticated form POST without JSON headers.
		return sendPostRequest(url, nameValuePairs, false);
	}

	public static String sendPostRequest(final String url, final List<NameValuePair> nameValuePairs, boolean authenticate){
		return sendPostRequest(url, nameValuePairs, authenticate, false);
	}

	public static String sendPostRequest(final String url, final List<NameValuePair> nameValuePairs, boolean authenticate, boolean useJSON){
		String result = null;
		final HttpClient client = new DefaultHttpClient();
		final HttpPost pst = new HttpPost(url);
		addHESHeader(pst);
		if (authenticate){
			addAuth(pst);
		}
		if (useJSON){
			addJSON(pst);
		}
		if (nameValuePairs != null){
			try {
				// If the form encoding is unsupported, the exception is dropped and the request is
				// sent with no body.
				pst.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) { }
		}
		try{
			final HttpResponse response = client.execute(pst);
			final StatusLine statusLine = response.getStatusLine();
			lastRequestCode = statusLine.getStatusCode();
			// Any 2xx status returns the body. Statuses other than 200 are also logged as a
			// warning.
			if(statusLine.getStatusCode() == 200){
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// The bytes are decoded with the platform default charset.
				result = out.toString();
			} else if (statusLine.getStatusCode() / 100 == 2){
				Log.w("Response: ", "Not perfect code: " + statusLine.getStatusCode());
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				result = out.toString();
			} else {
                Log.w("Response: ", "NOT OK: " + statusLine.getStatusCode());
                // A non-2xx status returns null. An exception also ends with null, since result is
                // still unset, so callers cannot tell the two apart.
                return null;
            }
		} catch (Exception e) { 
			Log.e("WebServices", "Error occured in sendPostRquest(): ", e);
		}
		return result;
	}

	public static String sendGetRequest(final String url, boolean authenticate, boolean useJSON){
		String result = null;
		final HttpClient client = new DefaultHttpClient();
		// Same flow as sendPostRequest but with no body. It also leaves lastRequestCode unchanged.
		final HttpGet get = new HttpGet(url);
		addHESHeader(get);
		if (authenticate){
			addAuth(get);
		}
		if (useJSON){
			addJSON(get);
		}
		try{
			final HttpResponse response = client.execute(get);
			final StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == 200){
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				result = out.toString();
			} else if (statusLine.getStatusCode() / 100 == 2){
				Log.w("Response: ", "Not perfect code: " + statusLine.getStatusCode());
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				result = out.toString();
			} else {
                Log.w("Response: ", "NOT OK: " + statusLine.getStatusCode());
                return null;
            }
		} catch (Exception e) { 
			Log.e("WebServices", "Error occured in sendPostRquest(): ", e);
		}
		return result;
	}

	public static boolean sendDeleteRequest(final String url, boolean authenticate, boolean useJSON){
		final HttpClient client = new DefaultHttpClient();
		final HttpDelete delete = new HttpDelete(url);
		addHESHeader(delete);
		if (authenticate){
			addAuth(delete);
		}
		if (useJSON){
			addJSON(delete);
		}
		try{
			final HttpResponse response = client.execute(delete);
			final StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == 200){
				// The body is read and thrown away, and only a 2xx status counts as success.
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
                return true;
			} else if (statusLine.getStatusCode() / 100 == 2){
				Log.w("Response: ", "Not perfect code: " + statusLine.getStatusCode());
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				// A 204 No Content reply has no entity to read.
				if (response.getEntity() != null) response.getEntity().writeTo(out);
				out.close();
                return true;
			} else {
                Log.w("Response: ", "NOT OK: " + statusLine.getStatusCode());
                return false;
            }
		} catch (Exception e) { 
			Log.e("WebServices", "Error occured in sendPostRquest(): ", e);
		}
		// Reached only when the request throws, so false covers both network errors and non-2xx
		// replies.
		return false;
	}

	/**
	 * Always authenticated. It returns the response body for any status code, including errors, so
	 * callers must check lastRequestCode. null is returned only when an exception occurs.
	 */
	public static String postJSON(String url, JSONObject object) {
		try {
			Log.d("WebServices.putJSON()", "URL: " + url);
			Log.d("WebServices.putJSON()", "JSON: " + object.toString());
		    HttpPost post = new HttpPost(url);
		    addHESHeader(post);
		    post.setEntity(new StringEntity(object.toString(), "UTF-8"));
	        addJSON(post);
	        addAuth(post);
	        HttpClient client = new DefaultHttpClient();
		    HttpResponse response = client.execute(post);
		    lastRequestCode = response.getStatusLine().getStatusCode();
		    Log.d("WebServices.putJSON()", "Status code: " + response.getStatusLine().getStatusCode());
		    final ByteArrayOutputStream out = new ByteArrayOutputStream();
		    response.getEntity().writeTo(out);
		    out.close();
		    return out.toString();
		} catch (Exception e) { 
			Log.e("WebServices", "Error occured in sendPostRquest(): ", e);
		}
		return null;
	}

	/**
	 * Same as postJSON but uses PUT, with the same rules for authentication, status and null.
	 */
	public static String putJSON(String url, JSONObject object) {
		try {
			Log.d("WebServices.putJSON()", "URL: " + url);
			Log.d("WebServices.putJSON()", "JSON: " + object.toString());
		    HttpPut put = new HttpPut(url);
		    addHESHeader(put);
		    put.setEntity(new StringEntity(object.toString(), "UTF-8"));
	        addJSON(put);
	        addAuth(put);
	        HttpClient client = new DefaultHttpClient();
		    HttpResponse response = client.execute(put);
		    lastRequestCode = response.getStatusLine().getStatusCode();
		    Log.d("WebServices.putJSON()", "Status code: " + response.getStatusLine().getStatusCode());
		    final ByteArrayOutputStream out = new ByteArrayOutputStream();
		    response.getEntity().writeTo(out);
		    out.close();
		    return out.toString();
		} catch (Exception e) { 
			Log.e("WebServices", "Error occured in sendPostRquest(): ", e);
		}
		return null;
	}
}
