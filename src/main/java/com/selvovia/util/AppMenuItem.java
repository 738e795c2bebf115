package com.selvovia.util;

/**
 * Simple class to store an AppMenuItem which keeps track of the
 * name shown for the item in the app menu and the activity of
 * intent of the item.
 */
public class AppMenuItem {
	
	/**
	 * Both fields are public and set only by the constructor; nothing here checks them for null.
	 */
	public String menuName; // name of menu item
	public Class  activity; // activity to launch when selected
	
	public AppMenuItem(String name, Class act) {
		this.activity = act;
		this.menuName = name;
	}

}
