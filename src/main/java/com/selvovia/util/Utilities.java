/*
 * Static helpers shared across the app for reflection, simple SQL and English string checks, date
 * parsing and formatting, weekday counting, age checks, name formatting, ordinals and dollar
 * amounts. The methods keep no state between calls and each builds its own formatter or calendar.
 * The duration constants are counted in seconds, which is the unit olderThan compares against.
 */
package com.selvovia.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class Utilities {
	
	// Every duration below is a count of seconds, so TWENTY_FOUR_HOURS is 86400 and ONE_WEEK is
	// 604800.
	public final static Long ONE_SECOND = 1L;
	public final static Long TEN_SECONDS = ONE_SECOND * 10;
	public final static Long ONE_MINUTE = ONE_SECOND * 60;
	public final static Long THREE_MINUTES = ONE_MINUTE * 3;
	public final static Long FIFTEEN_MINUTES = ONE_MINUTE * 15;
	public final static Long ONE_HOUR = ONE_MINUTE * 60;
	public final static Long FOUR_HOURS = ONE_HOUR * 4;
	public final static Long TWENTY_FOUR_HOURS = ONE_HOUR * 24;
	public final static Long ONE_WEEK = TWENTY_FOUR_HOURS * 7;
	
	// Needs a class with a no-arg constructor it can reach. The three checked reflection
	// exceptions are wrapped in IllegalStateException, but a ClassCastException from type.cast
	// passes through unwrapped when the instance is not a T.
	public static <T> T instantiate(final String className, final Class<T> type) {
		try {
			return type.cast(Class.forName(className).newInstance());
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static boolean containsSQLComparator(String input) {
		// The "=" check also catches "!=", ">=" and "<=". Lowercasing lets " IN" and " BETWEEN"
		// match, and the leading space keeps words that merely contain "in" from matching unless a
		// space comes first.
		return (input.contains("=") || input.toLowerCase().contains(">") || input.toLowerCase().contains("<") || input.toLowerCase().contains(" in") || input.toLowerCase().contains(" between"));
	}
	
	public static String pluralize(String input) {
		// Words ending in "produce" are returned unchanged. Otherwise a final "y" becomes "ies",
		// so "category" gives "categories", and anything else just gets "s".
		if (!input.endsWith("produce")) {
			if (input.endsWith("y")) {
				input = input.substring(0, input.length() - 1) + "ies";
			} else {
				input += "s";
			}
		}
		return input;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static Date parseLongDateString(String dateString) throws ParseException {
		Date d;
		// A null or empty string becomes the epoch, Date(0), instead of a parse error.
		if (dateString == null || dateString.equals("")) {
			d = new Date(0);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Removing "T" and "Z" turns the ISO-style server form into "yyyy-MM-dd HH:mm:ss",
			// which is then read as UTC.
			d = sdf.parse(dateString.replaceAll("T", " ").replaceAll("Z", ""));
		}
		return d;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static Date parseShortDateString(String dateString) throws ParseException {
		Date d;
		// Only the empty string maps to Date(0). A null dateString throws here because equals is
		// called on it.
		if (!dateString.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			d = sdf.parse(dateString);
		} else {
			d = new Date(0);
		}
		return d;
	}
	
	public static String formatDate(Date dt) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Builds the same "T"/"Z" shape that parseLongDateString accepts, formatted in UTC as the
		// "Z" says.
		String s = sdf.format(dt).replace(" ", "T");
		s += "Z";
		return s;
	}
	
	public static String formatShortDate(Date dt) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		// In UTC, as parseShortDateString reads it, so a parsed date formats back to the same day.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String s = sdf.format(dt);
		return s;
	}
	
	public static Date getMidnight(Date dt) {
		// The calendar uses the default time zone, so the midnight returned is local midnight of
		// dt's day.
		GregorianCalendar g = new GregorianCalendar();
		g.setTime(dt);
		g.set(GregorianCalendar.HOUR_OF_DAY, 0);
		g.set(GregorianCalendar.MINUTE, 0);
		g.set(GregorianCalendar.SECOND, 0);
		g.set(GregorianCalendar.MILLISECOND, 0);
		return g.getTime();
	}
	
	// Returns the 1-based position of date among the weekdays of its year. It starts at January 1
	// and counts 1, then steps one day at a time, adding 1 for each day it reaches that is not a
	// Saturday or Sunday. A date at or before the start returns 1.
	public static int getDayNumberFromDate(Date date) {
		int result = 1;
		Calendar startCal = Calendar.getInstance();
		// Date.getYear counts from 1900, so 1900 is added back. The fields not set here keep the
		// date's own time of day, so the steps land on the date itself.
		startCal.setTime(date);
		startCal.set(GregorianCalendar.YEAR, 1900 + date.getYear());
		startCal.set(GregorianCalendar.DAY_OF_YEAR, 1);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(date);
		if (startCal.getTimeInMillis() < endCal.getTimeInMillis()) {
			Log.d("uts", "looking for day number between " + startCal.getTime().toString() + " and " + endCal.getTime().toString());
			while (startCal.getTimeInMillis() < endCal.getTimeInMillis()) {
				startCal.add(GregorianCalendar.DAY_OF_MONTH, 1);
				if (startCal.get(GregorianCalendar.DAY_OF_WEEK) != GregorianCalendar.SATURDAY && startCal.get(GregorianCalendar.DAY_OF_WEEK) != GregorianCalendar.SUNDAY) {
					result++;
				}
			}
			Log.d("uts", "found day number: " + result);
		}
		return result;
	}
	
	public static Boolean olderThan(Date date, Long sec) {
		// A missing timestamp counts as stale, so callers always refresh it.
		if (date == null) {
			return true;
		}
		
		Long now = new Date().getTime();
		Long stored = date.getTime();
		// Integer division gives whole elapsed seconds. With sec = ONE_MINUTE, 61 s counts as
		// older but exactly 60 s does not, because the test is strictly greater.
		Long difference = (now - stored) / 1000;
		
		if (difference > sec) {
			return true;
		}
			
		// Only if not more than sec old, return false.
		return false;
	}
	
	public static String fullName(String first, String last) {
		StringBuilder nameBuilder = new StringBuilder();
		if (first != null) {
			nameBuilder.append(first);
		}
		// The space is added only when a first name was actually appended and a last name follows.
		// This means (null, last) or ("", last) give just last, with no leading space.
		if (nameBuilder.length() > 0 && last != null) {
			nameBuilder.append(" ");
		}
		if (last != null) {
			nameBuilder.append(last);
		}
		return nameBuilder.toString();
	}
	
	public static String fullNameWithEmail(String first, String last, String email) {
		String name = fullName(first, last);
		// The email is appended as given, so a null email produces " <null>".
		name += " <" + email + ">";
		return name;
	}
	
	public static String ordinalize(int number) {
		String[] suffixes = new String[] {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
		String s;
		// 11, 12 and 13, and likewise 111 or 212, take "th". Otherwise the last digit picks the
		// suffix: 22 gives "22nd" and 103 gives "103rd".
		switch (number % 100) {
			case 11:
			case 12:
			case 13:
				{
					s = number + "th";
					break;
				}
			default:
				{
					s = number + suffixes[number % 10];
				}
		}
		return s;
	}

	public static String formatDollar(int amount) {
		StringBuilder dollar = new StringBuilder();
		dollar.append("$");
		dollar.append(String.valueOf(amount));
		// icomma: digits covered by the next comma; ci: commas inserted so far plus one
		int icomma = 3;
		int ci = 1;
		// Tracing 1234567 from "$1234567" (length 8): 8-1>3 puts a comma at index 5, giving
		// "$1234,567". Then 9-2>6 puts one at index 2, giving "$1,234,567". Then 10-3>9 fails and
		// the loop stops. The "$" is excluded from the count through ci.
		while (dollar.length() - ci > icomma) {
			dollar.insert(dollar.length() - ci - icomma + 1, ",");
			icomma += 3;
			ci++;
		}
		return dollar.toString();
	}
	
	public static int parseDollar(String amount) {
		StringBuilder dollar = new StringBuilder();
		dollar.append(String.valueOf(amount));
		// The input must contain "$". Otherwise indexOf returns -1 and deleteCharAt throws.
		dollar.deleteCharAt(dollar.indexOf("$"));
		while (dollar.indexOf(",") != -1) {
			dollar.deleteCharAt(dollar.indexOf(","));
		}
		return Integer.parseInt(dollar.toString());
	}
	
}
