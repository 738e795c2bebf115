/*
 * Lists recipes from the app's "recipe" data set and tells the host activity, which must implement
 * OnRecipeClickListener, which one was tapped. onCreateView starts with all recipe models.
 * setFilter replaces that list with exact or search matches. setSearch re-wraps the current list
 * with a search string. Both setters need onCreateView to have run, because they use lstRec.
 */
package com.selvovia.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvovia.adapter.RecipesDataAdapter;
import com.selvovia.android_hes_library.R;
import com.selvovia.application.HESApp;
import com.selvovia.util.Model;

import java.util.List;

public class RecipeSearchFragment extends SherlockFragment {
	protected View view;
	protected ListView lstRec;
	protected RecipesDataAdapter recipeAdapter;
	protected OnRecipeClickListener recipeClick;
	protected List<Model> recipes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recipe_search, container,
				false);
		lstRec = (ListView) view.findViewById(R.id.recipe_search_list);

		// Starts from the full recipe set with an empty search string, so the list first shows
		// every recipe.
		recipes = HESApp.getData("recipe", false).models;
		recipeAdapter = new RecipesDataAdapter(getActivity(), recipes, "");
		lstRec.setAdapter(recipeAdapter);
		lstRec.setOnItemClickListener(new OnRecipesClickListener());
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			recipeClick = (OnRecipeClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement RecipeSearchFragment.OnRecipeClickListener");
		}
	}

	public void setSearch(String search) {
		Log.e("RecipeSearchFragment", "Search has changed: " + search);
		// The search applies to the current recipes field. After setFilter, searching narrows the
		// filtered list, not the full set.
		recipeAdapter = new RecipesDataAdapter(getActivity(), recipes, search);
		lstRec.setAdapter(recipeAdapter);
	}

	public void setFilter(String key, String value, boolean exact) {
		if (exact) {
			// exact chooses findModels; otherwise searchModels is used. Either result replaces
			// recipes for later setSearch calls.
			recipes = HESApp.getData("recipe", false).findModels(key, value);
		} else {
			recipes = HESApp.getData("recipe", false).searchModels(key, value);
		}
		// The search string is reset to empty, so a new filter clears any earlier search.
		recipeAdapter = new RecipesDataAdapter(getActivity(), recipes, "");
		lstRec.setAdapter(recipeAdapter);

		lstRec.setOnItemClickListener(new OnRecipesClickListener());
	}

	protected class OnRecipesClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			// The position is looked up in the adapter field as it is at click time, so it follows
			// whichever adapter setSearch or setFilter installed last.
			Model recipe = (Model) recipeAdapter.getItem(position);
			recipeClick.recipeClicked(recipe);
		}

	}

	public interface OnRecipeClickListener {
		void recipeClicked(Model recipe);
	}
}
