package com.selvovia.util;

import java.util.Comparator;
import java.util.Date;

/**
 * This class sorts Model objects in a List of models. Models are basically 
 * just a list of properties. The sort routine compares two models based 
 * on the value of a given key.
 */
public class ModelSort {

	/**
	 * Sorts models by a key value where the value is an integer. It is sorted from 
	 * least to greatest. 1 is placed at top, 2 under it, 3 under that etc.
	 */
	public static class AscendingIntComparator implements Comparator<Model> {

		/** sorts by this key **/
		private String sortKey;
		
		/** 
		 * Constructor function where one specifies the key for sorting by
		 * @param byKey Key name the sort should use under property list
		 */
		public AscendingIntComparator(String byKey) {
			sortKey = byKey;
		}
		@Override
		public int compare(Model first, Model second) {
			// Throws if either value is missing or not an integer, since Integer.valueOf rejects
			// null and non-numeric text.
			return Integer.valueOf(first.getValue(sortKey)).compareTo(Integer.valueOf(second.getValue(sortKey)));
		}
		
	}
	
	/**
	 * Sorts models by key A-Z, key is represented by string. 
	 */
	public static class AtoZComparator implements Comparator<Model> {

		/** sorts by this key **/
		private String sortKey;
		
		/** 
		 * Constructor function where one specifies the key for sorting by
		 * @param byKey Key name the sort should use under property list
		 */
		public AtoZComparator(String byKey) {
			sortKey = byKey;
		}
		
		@Override
		public int compare(Model first, Model second) {
			String s1 = first.getValue(sortKey);
			String s2 = second.getValue(sortKey);
			// Throws NullPointerException when the first model lacks the key.
			return s1.compareToIgnoreCase(s2);
		}
		
	}
	
	/**
	 * Sorts models by key of Date, represented as MYSQL datetime yyyy-mm-dd hh:mm:ss
	 * Earliest date will appear at top
	 */
	public static class AscendingDateComparator implements Comparator<Model> {
		
		/** The key for sort routine **/
		private String sortKey;
		
		/** 
		 * The AscendingDateComparator's constructor function
		 * This accepts the attribute value (the key) that this Comparator
		 * will use in its sort method
		 */
		public AscendingDateComparator(String byKey) {
			sortKey = byKey;
		}

		/**
		 * Attempts to convert both models date to java.util.Date 
		 */
		@Override
		public int compare(Model first, Model second) {
			// A missing or unparsable date counts as the epoch, as an empty one does, so such models
			// sort first and the order stays consistent.
			Date secondDate = new Date(0);
			Date firstDate = new Date(0);
			try { secondDate = Utilities.parseShortDateString( second.getValue(sortKey) ); }
			catch(Exception e) { }
			try { firstDate = Utilities.parseShortDateString( first.getValue(sortKey) ); }
			catch(Exception e) { }
			
			return firstDate.compareTo(secondDate);
		}
		
	}
}
