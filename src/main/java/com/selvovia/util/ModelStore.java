package com.selvovia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selvovia.application.HESApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores model objects in a traditional ArrayList and handles 
 * writing and reading to SQLite LocalDB.
 */
public class ModelStore {

	private static final boolean DEBUG = false;
	
	/**
	 * Shared by all stores; nothing touches SQLite until setContext has been called.
	 */
	public static Context context;
	public String name;
	public List<Model> models;
	private ModelDB mdb;
	
	/** Constructor fucntion **/
	public ModelStore() {
		models = new ArrayList<Model>();
	}
	
	/** Constuctor function for setting storeName **/
	public ModelStore(String storeName) {
		models = new ArrayList<Model>();
		this.name = storeName;
	}
	
	public static void setContext(Context c){
		context = c;
	}
	
	/** append new model to list of models **/
	public void addModel(Model m) {
		models.add(m);
	}
	
	/** returns the model found at index **/
	public Model getModel(int index) {
		if( index < 0 || index >= models.size() ) return null;
		return models.get(index);
	}
	
	/** total number of models in list **/
	public int size() {
		return models.size();
	}
	
	/** removes model at given index **/
	public void removeModel(int index) {
		// Throws for an index out of range, unlike getModel, which returns null.
		models.remove(index);
	}
	
	/** 
	 * Will find the first model that has first property name match the value
	 * @param attrName The name of the key
	 * @param attrValue The value of the key
	 * @return A matching model
	 */
	public Model findModel(String attrName, String attrValue) {
		int pos = findModelIndex(attrName, attrValue);
		if( pos != -1 ) {
			return getModel(pos);
		} else {
			return null;
		}
	}
	
	/** 
	 * Will find all models that has first property name match the value
	 * @param attrName The name of the key
	 * @param attrValue The value of the key
	 * @return Matching models
	 */
	public List<Model> findModels(String attrName, String attrValue) {
		List<Model> matches = new ArrayList<Model>();
		
		for(int j = 0; j < models.size(); j++) {
			Model test = models.get(j);
			if( test.hasProperty(attrName) && test.getValue(attrName).equals(attrValue) ) {
				matches.add(test);
			}
		}
		return matches;
	}
	
	/** Similar to find models, except it searches for match of sub string within models **/
	public List<Model> searchModels(String attrName, String subString) {
		List<Model> matches = new ArrayList<Model>();
		
		for(int j = 0; j < models.size(); j++) {
			Model test = models.get(j);
			if( test.hasProperty(attrName) && test.getValue(attrName).contains(subString) ) {
				matches.add(test);
			}
		}
		return matches;
	}
	
	/** Search only the models that have user_id of current user **/
	public List<Model> getUserModels() {
		// Matches by the text form of the current user id.
		return findModels("user_id", WebServices.user_id + "");
	}
	
	/**
	 * Returns the list index of which has the match for the given attribute name and 
	 * attribute value
	 * @param attrName The name of the key
	 * @param attrValue The value of the key
	 * @return The index of the model
	 */
	public int findModelIndex(String attrName, String attrValue) {
		int matchIndex = -1;
		for(int j = 0; j < models.size(); j++ ) {
			Model test = models.get(j);
			if( test.hasProperty(attrName) ) {
				if( test.getValue( attrName ).equals( attrValue ) ) {
					matchIndex = j;
					break;
				}
			}
		}
		return matchIndex;
	}
	
	/** 
	 * Updates the found model to have a different value 
	 * @param attrName Key for finding the model
	 * @param attrValue Value the key should have for finding the model
	 * @param targetAttrName Key for which the model must change value
	 * @param newTargetAttrValue Value which the model's target key will be assigned
	 */
	public void update(
			String attrName, 
			String attrValue, 
			String targetAttrName, 
			String newTargetAttrValue
	) {
		
		int targetPos = findModelIndex(attrName, attrValue);
		if( targetPos != -1 ) {
			models.get(targetPos).update(targetAttrName, newTargetAttrValue);
		}
	}
	
	/**
	 * Returns the oldest date given an attribute name of a series of models, not super efficient
	 * @param attrName The name of the key
	 * @return The oldest date
	 */
	public long getOldestTime(String attrName) {
		try {
			// The values are parsed as epoch numbers; an empty store or any non-numeric value
			// returns 0.
			long time = Long.parseLong( models.get(0).getValue(attrName) );
			long oldest = time;
			for(int j = 1; j < models.size(); j++) {
				time = Long.parseLong( models.get(j).getValue(attrName) );
				if( time < oldest ) oldest = time;
			}
			return oldest;
		}
		catch(Exception e) { }
		return 0;
	}

	/** loads only models whose date, converted to UTC, is before the current time **/
	public void loadWithTime(boolean userOnly, String dateKey) {
		if( mdb == null ) {
			if( context == null ) {
				return;
			} else {
				mdb = new ModelDB(context, this);
			}
		}
		
		SQLiteDatabase db = mdb.getReadableDatabase();
		// All columns are read; index 0 is local_id and is skipped below.
		Cursor c = db.query(quoteIdentifier(name), null, null, null, null, null, null);
		if( c != null ) {
			// The list is replaced, so models held before loading are dropped.
			models = new ArrayList<Model>();
			c.moveToFirst();
			while( !c.isAfterLast() ) {
				Model m = new Model();
				
				for(int i = 1; i < c.getColumnCount(); i++) {
					String key   = c.getColumnName(i).substring(1);
					String value = c.getString(i);
					m.addProperty(key, value);
				}
				
				String dateString = m.getValue(dateKey);
				try {
					Date date = Utilities.parseShortDateString(dateString);
					Calendar cal = Calendar.getInstance( TimeZone.getDefault() );
					cal.setTime(date);
					
					Calendar nowCal = Calendar.getInstance( TimeZone.getTimeZone("UTC") );
					Log.e("ModelStore", "Entry: " + cal.toString());
					Log.e("ModelStore", "Now: " + nowCal.toString());
					Log.e("ModelStore", "__________________________________");
					
					Calendar currentCal = Calendar.getInstance();
					currentCal.setTime(date);
				    TimeZone tz = TimeZone.getDefault();
				    TimeZone utc = TimeZone.getTimeZone("UTC");

				    // shift the entry time from the local time zone to UTC
				    currentCal.setTimeZone(tz);
				    // First strips the local raw offset and any daylight saving, then adds the UTC
				    // offsets, so local wall time moves to UTC.
				    currentCal.add(Calendar.MILLISECOND, tz.getRawOffset() * -1);
				    if (tz.inDaylightTime(currentCal.getTime())) {
				        currentCal.add(Calendar.MILLISECOND, currentCal.getTimeZone().getDSTSavings() * -1);
				    }

				    currentCal.add(Calendar.MILLISECOND, utc.getRawOffset());
				    if (utc.inDaylightTime(currentCal.getTime())) {
				        currentCal.add(Calendar.MILLISECOND, utc.getDSTSavings());
				    }
				    				    
				    // Only entries dated before now are kept; any parse failure drops the entry
				    // silently.
				    if( currentCal.before(nowCal) ) {
				    	if( userOnly ) {
				    		String userId = m.getValue("user_id");
				    		// Throws when user_id is missing, which the catch turns into skipping
				    		// the row.
				    		if( userId.equals("" + WebServices.user_id) ) {
				    			models.add(m);
				    		}
				    	} else {
				    		models.add(m);
				    	}
				    }
				       
				}
				catch(Exception e) { }
				
				
				c.moveToNext();
			}
		}
		c.close();
		db.close();
	}
	
	/** 
	 * Sets all entries for model store to a value given a name and value pair
	 * @param name Name of entry key
	 * @param value Value for the key
	 */
	public void setAll(String name, String value) {
		for(int i = 0; i < models.size(); i++) {
			Model m = models.get(i);
			if( m.hasProperty(name) ) {
				m.update(name, value);
			} else {
				m.addProperty(name, value);
			}
		}
	}
	
	/** Compare a jsonObject to its matching ModelStore item to update 
	 * @throws JSONException */
	public void compareUpdate(JSONObject json) throws JSONException {

		// Status can either be null, N, U, D
		// NULL is do nothing
		// N is new entry, append entry to list
		// U is update entry with new property values
		// D is remove entry from list
		String status = json.getString("status");
		// Status is removed first so it is not stored as a property of a new model.
		json.remove("status");
		
		// Entry key is id
		String entryID = json.getString("id");
		
		// Was deleted, remove from list; an id not held here is already gone
		if( status.equals("D") ) {
			int index = this.findModelIndex("id", entryID);
			if( index != -1 ) models.remove( index );
		}
		
		// Was added, add to list
		else if( status.equals("N") ) {
			Model m = new Model();
			m.loadJSON(json);
			this.addModel(m);
		}
		
		// Updated, need to find entry in list by id then update properties
		else if( status.equals("U") ) {
			// Only properties the model already has are updated; new JSON keys and an id not held
			// here are ignored.
			Model m = this.findModel("id", entryID);
			for(int i = 0; m != null && i < m.getPropertyNames().size(); i++) {
				String key = m.getPropertyNames().get(i);
				if( json.has(key) ) {
					String value = json.getString(key);
					m.update(key, value);
				}
			}
		}
		
	}
	
	public String toString() {
		String print = "";
		
		print += "Model Store: " + name;
		print += "\n";
		for(int i = 0; i < models.size(); i++) {
			print += "\t";
			print += models.get(i).toString();
			
			if( i < models.size() - 1 ) {
				print += "\n";
			}
		}
		return print;
	}
	
	/** Saves model store to SQLite db, overwriting previous entry of the data **/
	public void save() {
		save(true);
	}
	
	/** Deletes model store from database **/
	public void deleteStore() {
		// Throws if no save or load has created mdb yet.
		SQLiteDatabase db = mdb.getWritableDatabase();
		
		db.delete(quoteIdentifier(name), null, null);
	}
	
	/**
	 * Saves model store to SQLite db
	 * @param overwrite If true, will clear the db table prior to saving the model
	 */
	public void save(boolean overwrite) {
		if( mdb == null ) {
			// Without a context or name there is nowhere to save, so nothing happens.
			if( context != null && name != null ) {
				mdb = new ModelDB(context, this);
			} else {
				return;
			}
		}
		
		// Get writeable db from local db object
		SQLiteDatabase db = mdb.getWritableDatabase();
		if( overwrite ) 
			db.delete(quoteIdentifier(name), null, null);

		if( mdb.modelColumns == null && models.size() > 0 ) {
			// An empty store whose columns were never set just leaves the table empty; later
			// models with other keys are stored only under these columns.
			mdb.modelColumns = models.get(0).getPropertyNames();
		}
		
		for(int i = 0; i < models.size(); i++) {
			
			// Build the content value
			ContentValues newCon = new ContentValues();
			Model m = models.get(i);
			for(int j = 0; j < mdb.modelColumns.size(); j++) {
				// A key the model lacks is written as null.
				newCon.put(quoteIdentifier("_" + mdb.modelColumns.get(j)), m.getValue(mdb.modelColumns.get(j)));
			}
			
			// Insert into the database
			db.insert(quoteIdentifier(name), null, newCon);
		}
		
		db.close();
	}
	
	/** attempts to load model from SQLite db **/
	public void load() {
		load(false);
	}

	/** Only load if user_id is current user **/
	public void loadUserData() {
		load(true);
	}
	
	/** Load all models where user id != user id **/
	public void loadNonUser() {
		if( mdb == null ) {
			// Checking that the database exists first keeps a read from creating an empty one.
			if( context != null && HESApp.dbExists(context, name)) {
				mdb = new ModelDB(context, this);
			} else {
				return;
			}
		}
		
		SQLiteDatabase db;
		try { db = mdb.getReadableDatabase(); } catch(Exception e) { return; }
		
		Cursor c = db.query(quoteIdentifier(name), null, null, null, null, null, null);
		if( c != null ) {
			// Rows are appended to the current list, not replacing it, unlike load.
			c.moveToFirst();
			while( !c.isAfterLast() ) {
				Model m = new Model();
				
				for(int i = 1; i < c.getColumnCount(); i++) {
					String key   = c.getColumnName(i).substring(1);
					String value = c.getString(i);
					m.addProperty(key, value);
				}
				
				if( !m.getValue("user_id").equals("" + WebServices.user_id) ) {
					models.add(m);
				}
				
				c.moveToNext();
			}
		}
		// c is closed even when null, which would throw.
		c.close();
		db.close();
		
	}

	/** 
	 * attempts to load model from SQLite db
	 * @param userDataOnly If set to true, then only load models that the current user created
	 */
	public void load(boolean userDataOnly) {
		if( mdb == null ) {
			if( context != null && HESApp.dbExists(context, name)) {
				mdb = new ModelDB(context, this);
			} else {
				return;
			}
		}
		
		SQLiteDatabase db;
		try { db = mdb.getReadableDatabase(); } catch(Exception e) { return; }
		
		Cursor c = db.query(quoteIdentifier(name), null, null, null, null, null, null);
		if( c != null ) {
			models = new ArrayList<Model>();
			c.moveToFirst();
			while( !c.isAfterLast() ) {
				Model m = new Model();
				
				for(int i = 1; i < c.getColumnCount(); i++) {
					String key   = c.getColumnName(i).substring(1);
					String value = c.getString(i);
					m.addProperty(key, value);
				}
				
				if( userDataOnly ) {
					if( m.getValue("user_id").equals("" + WebServices.user_id) ) {
						models.add(m);
					}
				} else {
					models.add(m);
				}
				
				c.moveToNext();
			}
		}
		c.close();
		db.close();
	}
	
	/**
	 * Returns the summation of a key 
	 * @param name The name of the key
	 * @return The sum of the key for all models
	 */
	public long sumColumn(String name) {
		long sum = 0;
		for(int i = 0; i < models.size(); i++) {
			String value = models.get(i).getValue(name);
			// A missing or non-numeric value throws NumberFormatException.
			sum += Long.valueOf(value);
		}
		return sum;
	}
	
	/**
	 * Returns the total number of matches for a property name and its value
	 * @param name The name of the key
	 * @param value The value of the key
	 * @return The total number of models with the given key/value pair
	 */
	public int totalMatches(String name, String value) {
		int count = 0;
		for(int i = 0; i < models.size(); i++) {
			String test = models.get(i).getValue(name);
			// Throws when a model lacks the key.
			if( test.equals(value) ) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * This routine parses the subValue of a specific key parsed as a json array. The value is parsed and 
	 * inflated as a list of associative property lists
	 * @param subAttr The name of the key who has an inner attributeName = value 
	 * @return The ModelStore set of attributes from the parsed array
	 * @throws JSONException 
	 */
	public ModelStore getSubModelStore(String subAttr ) throws JSONException {
		ModelStore subStore = new ModelStore();
		
		for(int i = 0; i < this.size(); i++) {
			Model m = models.get(i);
			String subValue = m.getValue(subAttr);
			
			// Treat our subValue as a json string, parse the contents such that
			// each entry is an associative array of key values
			JSONArray jsonArr = new JSONArray(subValue);
			// Every row's array must be valid JSON; a missing value throws.
			if( jsonArr.length() > 0 ) {
				
				// Inflate all the contents to our store, our store only has one key,
				// taken from the first entry's wrapper object
				JSONObject obj1 = jsonArr.getJSONObject(0);
				Iterator<String> keys = obj1.keys();
				// The wrapper key of the first element names the store; later elements must use
				// the same key.
				subStore.name = keys.next();
				
				// Iterate through all entries inflating them as json objects
				for(int j = 0; j < jsonArr.length(); j++ ) {
					
					// Pull off wrapper json object
					JSONObject json = jsonArr.getJSONObject(j);
					json = json.getJSONObject(subStore.name);
					Model subModel = new Model();
					subModel.loadJSON(json);
					subStore.addModel(subModel);
				}
			}
		}
		
		return subStore;
	}
	
	/**
	 * Expects a string response in form such as below and returns a ModelStore populated
	 * by that single entry.
	 * 
	 * { model_name: {"id":"2", "name":"Sample"} }
	 * @throws JSONException
	 */
	public static ModelStore loadFromSingleResponse(String response) throws JSONException {
		// Parse as json object
		JSONObject json = new JSONObject(response);
		
		ModelStore store = new ModelStore();
		
		// Pull off the first name
		Iterator<String> keys = json.keys();
		// Only the first key is used; an empty object throws NoSuchElementException.
		store.name = keys.next();
		
		json = json.getJSONObject(store.name);
		Model m = new Model();
		m.loadJSON(json);
		store.addModel(m);
		
		return store;
		
	}
	
	/** Load the contents of an arrayResponse into a ModelStore **/
	public static ModelStore loadFromArrayResponse(String arrResponse) throws JSONException {
		JSONArray jsonArr = new JSONArray(arrResponse);
		
		ModelStore store = new ModelStore();
		
		// Empty array yields no store
		if( jsonArr.length() == 0 ) {
			// Callers must handle null for an empty array.
			store = null;
		}
		
		// Anything more than 0 results will process
		else {

			// Pull from first entry the model_name
			JSONObject obj1 = jsonArr.getJSONObject(0);
			Iterator<String> keys = obj1.keys();
			store.name = keys.next();
			
			// Process the result into model store
			for(int i = 0; i < jsonArr.length(); i++) {
				
				JSONObject json = jsonArr.getJSONObject(i);				
				json = json.getJSONObject(store.name);
				
				Model m = new Model();
				m.loadJSON(json);
				store.addModel(m);
			}
		}
		
		return store;
	}

	/** Wraps a table or column name in SQLite identifier quotes **/
	private static String quoteIdentifier(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

}
