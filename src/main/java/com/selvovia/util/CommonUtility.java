package com.selvovia.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small formatting helpers shared by the screens.
 */
public class CommonUtility {

	/** Formats the date with the given SimpleDateFormat pattern in the device's time zone **/
	@SuppressLint("SimpleDateFormat")
	public static String getDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Rounds the value to the given number of decimals, e.g. Round(12.3456f, 2) gives 12.35 **/
	public static float Round(float value, int decimals) {
		return (float) (Math.round(value * Math.pow(10, decimals)) / Math.pow(10, decimals));
	}
}
