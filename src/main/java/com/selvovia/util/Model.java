package com.selvovia.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** This class's simple job is to hold data based on 
 * a set of known properties. This is a generic class that 
 * won't do any fancy processing, it is meant to be subclassed
 * in order to add domain specific functionality. An instance
 * of Model is a single object in our (My)SQLite database and our (My)SQL
 * databases.
 */
public class Model {

	/** List of properties related to my DB table/fields **/
	private List<Property> properties;
	
	/** Constructor function **/
	public Model() {
		// Properties keep insertion order, so the order of names and SQL columns follows the order
		// they were added.
		properties = new ArrayList<Property>();
	}
	
	/** get's the value given the key/name, returns null if key doesn't exist **/
	public String getValue(String key) {
		// Linear scan; with duplicate keys the first match wins.
		String value = null;
		for(int i = 0; i < properties.size(); i++ ) {
			if( properties.get(i).getName().equals(key) ) {
				value = properties.get(i).getValue();
				break;
			}
		}
		
		return value;
	}
	
	/** get's the value converted to an integer, given the key, with default as 0 **/
	public int getIValue(String key) {
		return this.getIValue(key, 0);
	}
	
	/** get's the value converted to an integer, given the key and default value, with default as given default value**/
	public int getIValue(String key, int defaultVal) {
		String value = getValue(key);
		// The literal text "null" is treated as missing, which is how a JSON null reaches a
		// property through getString.
		if( value == null || value.equals("null") ) {
			return defaultVal;
		}
		// Boolean text maps to 1 or 0 before parsing, so "true" yields 1 instead of the default.
		if( value.equals("true") ) return 1;
		if( value.equals("false") ) return 0;
		// Any unparsable text, such as "1.5" or "", falls back to the default.
		try { return Integer.parseInt(value); } catch(Exception e) {
			return defaultVal;
		}
	}
	
	/** get's the value converted to a float, given the key, with default as 0 **/
	public float getFValue(String key) {
		return this.getFValue(key, 0);
	}
	
	/** get's the value converted to a float, given the key and default value, with default as given default value**/
	public float getFValue(String key, float defaultVal) {
		String value = getValue(key);
		if( value == null || value.equals("null") ) {
			return defaultVal;
		}
		if( value.equals("true") ) return 1;
		if( value.equals("false") ) return 0;
		try { return Float.parseFloat(value); } catch(Exception e) {
			return defaultVal;
		}
	}
	
	/** get's the value converted to a float, given a key, a default value and a decimal precision **/
	public float getFValue(String key, float defaultVal, int precision) {
		float value = getFValue(key, defaultVal);
		// Rounds to the given number of decimals, e.g. 3.14159 with precision 2 gives
		// round(314.159) / 100 = 3.14.
		return (float) ((float) Math.round(value * Math.pow(10, precision)) / Math.pow(10, precision));
	}
	
	/** get's a reference to list of properties this model represents **/
	public List<Property> getPropertyList() {
		// Returns the live list, so changes by the caller alter this model.
		return properties;
	}
	
	/** adds a property for a given key and value pair **/
	public void addProperty(String key, String value) {
		Property newProp = new Property();
		newProp.setName(key);
		newProp.setValue(value);
		properties.add(newProp);
	}
	
	/** returns true if model contains property with given key, else false **/
	public boolean hasProperty(String key) {
		boolean result = false;
		for(int i = 0; i < properties.size(); i++) {
			if( properties.get(i).getName().equals(key) ) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/** updates the model to have newValue instead of oldValue **/
	public void update(String key, String newValue){
		// Unlike getValue, every property with a matching name is updated, and an absent key is
		// silently ignored.
		for(int i = 0; i < properties.size(); i++) {
			if( properties.get(i).getName().equals(key) )  {
				properties.get(i).setValue(newValue);
			}
		}
	}
	
	/** returns all property names this model represents **/
	public List<String> getPropertyNames() {
		List<String> names = new ArrayList<String>();
		for(int i = 0; i < properties.size(); i++) {
			names.add( properties.get(i).getName() );
		}
		return names;
	}
	
	/** 
	 * Given a JSONObject, loads all keys and sets to Model Properties
	 * @throws JSONException 
	 */
	public void loadJSON(JSONObject o) throws JSONException {
		Iterator<String> iter = o.keys();
		
		while( iter.hasNext() ) {
			String key = iter.next();
			// getString turns non-string JSON values, nested objects included, into their text
			// form.
			String value = o.getString(key);
			this.addProperty(key, value);
		}
	}
	
	@Override
	public String toString() {
		String print = "";
		
		print += "{";
		List<String> propertyNames = getPropertyNames();
		for(int i = 0; i < propertyNames.size(); i++) {
			print += propertyNames.get(i);
			print += ":";
			print += getValue( propertyNames.get(i) );
			
			if( i < propertyNames.size() - 1 ) {
				print += ",";
			}
		}
		
		print += "}";
		return print; 
	}
	
	/**
	 * Private class for keeping track of a property's name and value, comrpised of 
	 * a single name (key) and a single value, both in string representation.
	 */
	private class Property {

		private String name;
		private String value;
	
		public String getName() { return name; }
		public void setName(String n) { this.name = n; }
		public String getValue() { return value; }
		public void setValue(String v) { this.value = v; }
		
		/**
		 * This overloads rather than overrides Object.equals, so collections do not use it; a null
		 * name or value throws.
		 */
		public boolean equals(Property other) {
			return this.name.equals(other.getName()) && this.value.equals(other.getValue());
		}
	}
}
