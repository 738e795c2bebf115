package com.selvovia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * This class's job is to create a SQLite database for given a model store
 * and implement create table. We won't ever be doing any database migration
 * so db version is set to 1.
 */
public class ModelDB extends SQLiteOpenHelper {

	public String dbName;
	public List<String> modelColumns;
	
	/** 
	 * Constructor function 
	 * 
	 * @param context Used to open/create the database
	 * @param modelStore ModelStore object used as reference 
	 * for creating the database fields for SQLite.
	 */
	public ModelDB(Context context, ModelStore modelStore) {
		// The store name serves both as the database file name and, in onCreate, as the table
		// name; version 1 means onUpgrade never runs.
		super(context, modelStore.name, null, 1);
		dbName = modelStore.name;
		// Columns come from the first model only; with an empty store they stay null and save
		// fills them in later.
		if( modelStore.size() > 0 ) {
			Model m = modelStore.getModel(0);
			modelColumns = m.getPropertyNames();
		}
	}
	
	/**
	 * Creates the db call, using model store as base for field names
	 */
	public void onCreate(SQLiteDatabase db) {
		String sql = "";
		
		sql += "create table " + quoteIdentifier(dbName);
		sql += "(";
		// append local id autoincrement
		sql += "local_id integer primary key autoincrement";
		// append our other value pairs
		if( modelColumns != null ) {
			sql += ", ";
			for(int i = 0; i < modelColumns.size(); i++) {
				// Each column gets a leading underscore, which the loaders strip with
				// substring(1).
				sql += quoteIdentifier("_" + modelColumns.get(i));
				sql += " text";
				if( i < modelColumns.size() - 1 ) {
					sql += ", ";
				}
			}
		}
		sql += "); ";
		
		// Ready to execute the sql
		Log.v("ModelDB.onCreate()", sql);
		db.execSQL(sql);
	}

	/**
	 * Does nothing right now since there isn't any db versioning migration support.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/** Wraps a table or column name in SQLite identifier quotes **/
	private static String quoteIdentifier(String identifier) {
		// Doubling embedded quotes keeps a name containing a quote from ending the identifier
		// early.
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

}
