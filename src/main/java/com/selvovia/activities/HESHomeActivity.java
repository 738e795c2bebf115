/*
 * Base for top-level screens that replaces the action bar title with a drop-down of the app's menu
 * items and switches screens when one is picked. onCreate copies the application's menu into the
 * static HESApp.appMenu, builds the drop-down from each item's menuName, then selects the static
 * selectedItem, which remembers the last choice across activity instances. Picking a different
 * item that has an activity class records its position, starts that activity and finishes this
 * one.
 */
package com.selvovia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.selvovia.android_hes_library.R;
import com.selvovia.application.HESApp;
import com.selvovia.util.AppMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base home activity which all other typical activities extend
 */
public class HESHomeActivity extends HESBaseActivity implements ActionBar.OnNavigationListener
{
    private final boolean DEBUG = true;
    
    // App navigation menu
    private ActionBar actionBar;
    /**
     * Static so the position survives the start-and-finish swap; the new activity reads it in
     * onCreate and shows the same item as selected.
     */
    public static int selectedItem = 0;
    
    /*
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * * NAME: onCreate
     * *
     * * DESCRIPTION: The onCreate method is called when the activity is created. It
     * * sets up the action bar and the navigation menu.
     * *
     * * ARGUMENTS: savedInstanceState (Bundle):
     * Contains the variables used in
     * the app that may have changed
     * since the last time it ran.
     * *
     * * RETURNS: (void)
     * *
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Do not show the title, use the navigation menu instead.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        // Has to run before createNavMenu, which builds the list from HESApp.appMenu.
        HESApp.appMenu = ((HESApp)getApplication()).getAppMenu();
        createNavMenu();
        
        // Set the correct selected menu item
        actionBar.setSelectedNavigationItem(selectedItem);
    }

    /*
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * * NAME: createNavMenu
     * *
     * * DESCRIPTION: Creates the navigation menu for the given activity.
     * *
     * * ARGUMENTS: (void)
     * *
     * * RETURNS: (void)
     * *
     */
    public void createNavMenu()
    {
		Log.d("HESHomeActivity","Creating navigation menu");
		
    	List<String> navItems = new ArrayList<String>();
    	
    	List<AppMenuItem> navItemsList = HESApp.appMenu;
    	// A null menu leaves the drop-down empty instead of failing.
    	if (navItemsList != null) {
        	for (int i=0; i< navItemsList.size(); i++)
        	{        		
        		// Items are added in appMenu order, so a drop-down position is also an index into
        		// HESApp.appMenu, which onNavigationItemSelected relies on.
        		navItems.add(navItemsList.get(i).menuName);
        	}    		
    	}
    	
	    ArrayAdapter<String> list = new ArrayAdapter<String>(
			   getSupportActionBar().getThemedContext(),
			   R.layout.sherlock_spinner_item, navItems);
			list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
	    
	    // Set up the dropdown list navigation in the action bar.
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(list, this);		
    }

    // Called when a nav item is selected
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
    	List<AppMenuItem> navItemsList = HESApp.appMenu;
    	// This works only while appMenu still matches the list built in createNavMenu; if it
    	// changes later, positions may point at different items.
    	AppMenuItem selected = navItemsList.get(itemPosition);
    	
    	// Selecting the current position, as setSelectedNavigationItem in onCreate may report,
    	// does nothing; without this check the screen would restart itself on every creation.
    	if (itemPosition != selectedItem){    		
        	// Items with no activity class are ignored and the remembered position is left
        	// unchanged.
        	if (selected.activity != null){
        		
        		selectedItem = itemPosition;
        		
        		// Go to the given activity
        		Intent intent = new Intent(this, selected.activity);
       		 	startActivity(intent);
       		 	finish();
        	}    		
    	}
    	
    	// Always reports the event as handled, whether or not the screen changed.
    	return true;
    }

} // END HESHomeActivity
