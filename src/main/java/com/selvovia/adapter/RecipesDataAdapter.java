/*
 * Filters a list of recipe models by a case-insensitive title substring, sorts the result by
 * title, and binds each match into a recycled list row that shows the photo, title, time and
 * servings. The constructor keeps the source list and calls setSearch, which lowercases the query
 * and rebuilds searchRecipes. getCount, getItem and getView read only that filtered copy. Changes
 * to the source list therefore show up only after setSearch or searchRecipes runs again.
 */
package com.selvovia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovia.android_hes_library.R;
import com.selvovia.application.HESApp;
import com.selvovia.ui.views.httpImage.HttpImageManager;
import com.selvovia.util.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RecipesDataAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so each rebuild reads the caller's current contents.
	 */
	private List<Model> recipes;
    /**
     * Filtered, title-sorted copy; every adapter position indexes this list, not recipes.
     */
    private List<Model> searchRecipes;
    /**
     * Always lowercased by setSearch; an empty string means every recipe matches.
     */
    private String searchString;
    private LayoutInflater inflater;
    private HttpImageManager mHttpImageManager;

    class ViewHolder {
    	ImageView imgIcon;
    	TextView Name;
    	TextView TimeAndServing;
    }
    
	public RecipesDataAdapter(Context c, List<Model> recipes, String search) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHttpImageManager = HESApp.instance().getHttpImageManager();
        
        this.recipes = recipes;
		// Must exist before setSearch runs, because searchRecipes clears it first.
		this.searchRecipes = new ArrayList<Model>();
		setSearch(search);
	}
	
	/**
	 * Rebuilds from scratch, so repeated calls don't pile up duplicates; query "pie" keeps "Apple
	 * Pie" (lowered to "apple pie") but drops "Pear Tart". It does not call notifyDataSetChanged,
	 * so an attached list redraws only when that is called.
	 */
	public void searchRecipes() {
    	searchRecipes.clear();
        for(int i=0;i<recipes.size();i++) {
        	if(searchString.equals("")) {
        		searchRecipes.add(recipes.get(i));
        	} else {
	        	String title = recipes.get(i).getValue("title").toLowerCase(Locale.US);
	        	if (title.contains(searchString)) {
	                searchRecipes.add(recipes.get(i));
	        	}
        	}
        }
        // Sorting after filtering orders only the matches, ignoring case, so "apple" comes before
        // "Banana".
        Collections.sort(searchRecipes, new RecipeComparator());
	}
	
	public void setSearch(String s) {
		// Locale.US keeps the lowercasing the same whatever the device locale, matching the
		// Locale.US title lowering in searchRecipes.
		searchString = s.toLowerCase(Locale.US);
		searchRecipes();
	}
	
	@Override
	public int getCount() {
		if ((searchRecipes != null) & (searchRecipes.size() > 0)) {
			return searchRecipes.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return searchRecipes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		
        // Inflates and looks up child views only for a new row; recycled rows get their cached
        // holder back from the tag.
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.list_item_recipes, null);  
            
            holder = new ViewHolder();  
            holder.imgIcon = (ImageView)convertView.findViewById(R.id.list_item_recipe_imageViewPhoto);  
            holder.Name = (TextView)convertView.findViewById(R.id.list_item_recipe_textViewName);
            holder.TimeAndServing = (TextView)convertView.findViewById(R.id.list_item_recipe_textViewTimeAndServing);
            
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }  
        
        Model recipe = (Model) getItem(position);
        holder.Name.setText(recipe.getValue("title"));
	    // A non-null result is set at once; on null the ImageView is left to the LoadRequest,
	    // which carries the view and the placeholder drawable.
	    Bitmap bm = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(Uri.parse(recipe.getValue("photo_url")), holder.imgIcon, 2, R.drawable.recipe_blank_holder));
	    if (bm != null) {
	    	holder.imgIcon.setImageBitmap(bm);
	    }
	    // total_time "45" and servings "4" give "Minutes: 45 Servings: 4".
	    String text = "Minutes: ";
    	text += recipe.getValue("total_time");
    	text += " Servings: ";
    	text += recipe.getValue("servings");
    	holder.TimeAndServing.setText(text);
        
		return convertView;
	}
	
	private class RecipeComparator implements Comparator<Model> {
		@Override
		public int compare(Model lhs, Model rhs) {
			return (lhs.getValue("title").compareToIgnoreCase(rhs.getValue("title")));
		}
	}

}
