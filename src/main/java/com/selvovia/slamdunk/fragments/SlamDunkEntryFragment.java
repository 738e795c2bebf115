/*
 * Shows one day's entry as a grid of ball images, one per scoring category, and turns taps into
 * actions. refreshData must run after onCreateView because it looks views up in the inflated
 * layout, and it also wires the click listeners, so buttons do nothing until the first refresh.
 * Each category's fixed maximum (3, 2 or 1) picks the ball image family, with a highlighted image
 * when no points are recorded. Ordinary taps go to the host activity through ShotTaker, which
 * onAttach requires; the free-throw button checks free_throw_points and either explains why it is
 * unavailable or launches FreeThrowActivity.
 */
package com.selvovia.slamdunk.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvovia.slamdunk.R;
import com.selvovia.slamdunk.activities.FreeThrowActivity;
import com.selvovia.util.Model;

public class SlamDunkEntryFragment extends SherlockFragment {

	private View view;
	/**
	 * Holds the entry from the latest refreshData; the FreeThrow listener reads it at click time.
	 */
	private Model entry;

	/**
	 * Set in onAttach; null before attachment, so taps only work once the host has attached.
	 */
	private ShotTaker shotTaker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_entry, container, false);
		return view;
	}

	public void refreshData(Model entry) {

		this.entry = entry;
		ImageView produce = (ImageView) view.findViewById(R.id.img_produce_ball);
			// The second argument is the category's maximum, which chooses the image family; the
			// entry's points only choose plain or highlighted.
			setBall(produce, 3, entry.getIValue("produce_points"));
		
		ImageView new_activity = (ImageView) view.findViewById(R.id.img_new_activity_ball);
			setBall(new_activity, 3, entry.getIValue("new_activity_points"));
		
		ImageView exercise = (ImageView) view.findViewById(R.id.img_exercise_ball);
			setBall(exercise, 3, entry.getIValue("exercise_points"));
		
		ImageView core_exercise = (ImageView) view.findViewById(R.id.img_core_exercise_ball);
			setBall(core_exercise, 3, entry.getIValue("core_exercise_points"));
		
		ImageView strength_training = (ImageView) view.findViewById(R.id.img_strength_training_ball);
			setBall(strength_training, 3, entry.getIValue("strength_training_points"));
		
		ImageView screen_time = (ImageView) view.findViewById(R.id.img_screen_time_ball);
			setBall(screen_time, 3, entry.getIValue("screen_time_points"));
	
		ImageView breakfast = (ImageView) view.findViewById(R.id.img_breakfast_ball);
			setBall(breakfast, 2, entry.getIValue("breakfast_points"));

		ImageView team_meal = (ImageView) view.findViewById(R.id.img_team_meal_ball);
			setBall(team_meal, 1, entry.getIValue("team_meal_points"));
			
		ImageView stretching = (ImageView) view.findViewById(R.id.img_stretching_ball);
			setBall(stretching, 1, entry.getIValue("stretching_points"));
			
		ImageView timeout = (ImageView) view.findViewById(R.id.img_timeout_ball);
			setBall(timeout, 2, entry.getIValue("timeout_points"));
			
		ImageView free_throw = (ImageView) view.findViewById(R.id.img_free_throw_ball);
			// Compared as text: exactly "0" shows the miss image, while every other value goes
			// through setBall like the other categories.
			if (entry.getValue("free_throw_points").equals("0")) {
				free_throw.setImageResource(R.drawable.ball_miss_1);
			} else {
				Log.e("slamdunkEntryFragment", "Free Throw Points: " + entry.getValue("free_throw_points"));
				setBall(free_throw, 1, entry.getIValue("free_throw_points"));
			}
		
		setClickListeners();
	}
	
	// Places a ball corresponding to a number of points
	public void setBall(ImageView iv, int points, int entry_points) {
		// points selects the 1-, 2- or 3-point family, and entry_points of zero or less shows its
		// highlighted variant; setBall(iv, 2, 0) shows ball_highlight_2, setBall(iv, 2, 2) shows
		// ball_2, and a points value outside 1 to 3 leaves the image unchanged.
		if (points == 1) {
			if (entry_points <= 0)
				iv.setImageResource(R.drawable.ball_highlight_1);
			else
				iv.setImageResource(R.drawable.ball_1);
		} else if (points == 2) {
			if (entry_points <= 0)
				iv.setImageResource(R.drawable.ball_highlight_2);
			else
				iv.setImageResource(R.drawable.ball_2);
		} else if (points == 3) {
			if (entry_points <= 0)
				iv.setImageResource(R.drawable.ball_highlight_3);
			else
				iv.setImageResource(R.drawable.ball_3);
		}
	}

	/**
	 * Called on every refresh; setOnClickListener replaces any earlier listener, so repeated
	 * refreshes do not stack handlers.
	 */
	public void setClickListeners() {
		RelativeLayout btnProduce = (RelativeLayout) view.findViewById(R.id.btn_produce);
		RelativeLayout btnNewActivity = (RelativeLayout) view.findViewById(R.id.btn_new_activity);
		RelativeLayout btnExercise = (RelativeLayout) view.findViewById(R.id.btn_exercise);
		RelativeLayout btnCoreExercise = (RelativeLayout) view.findViewById(R.id.btn_core_exercise);
		RelativeLayout btnStrengthTraining = (RelativeLayout) view.findViewById(R.id.btn_strength_training);
		RelativeLayout btnScreenTime = (RelativeLayout) view.findViewById(R.id.btn_screen_time);
		RelativeLayout btnBreakfast = (RelativeLayout) view.findViewById(R.id.btn_breakfast);
		RelativeLayout btnTeamMeal = (RelativeLayout) view.findViewById(R.id.btn_team_meal);
		RelativeLayout btnStretching = (RelativeLayout) view.findViewById(R.id.btn_stretching);
		RelativeLayout btnTimeout = (RelativeLayout) view.findViewById(R.id.btn_timeout);
		
		// Each key is the category name without the "_points" suffix used in refreshData; the host
		// receives it through takeShot.
		btnProduce.setOnClickListener(new OnShotClicked("produce"));
		btnNewActivity.setOnClickListener(new OnShotClicked("new_activity"));
		btnExercise.setOnClickListener(new OnShotClicked("exercise"));
		btnCoreExercise.setOnClickListener(new OnShotClicked("core_exercise"));
		btnStrengthTraining.setOnClickListener(new OnShotClicked("strength_training"));
		btnScreenTime.setOnClickListener(new OnShotClicked("screen_time"));
		btnBreakfast.setOnClickListener(new OnShotClicked("breakfast"));
		btnTeamMeal.setOnClickListener(new OnShotClicked("team_meal"));
		btnStretching.setOnClickListener(new OnShotClicked("stretching"));
		btnTimeout.setOnClickListener(new OnShotClicked("timeout"));
		
		RelativeLayout btnFreeThrow = (RelativeLayout) view.findViewById(R.id.btn_free_throw);
		// The free throw gets its own listener because it does not go through ShotTaker.
		btnFreeThrow.setOnClickListener(new FreeThrow());
	}
	
	public class OnShotClicked implements View.OnClickListener {
		
		private String shot;

		public OnShotClicked(String shot) {
			this.shot = shot;
		}
		
		@Override
		public void onClick(View v) {
			
			Log.e("slamdunkEntryFragment", "Shot clicked: " + shot);
			shotTaker.takeShot(shot);
		}
	}
	
	public class FreeThrow implements View.OnClickListener {
		
		public FreeThrow() {
		}
		
		@Override
		public void onClick(View v) {
			
			// "0" and "1" block another attempt with an explanation; any other value opens the
			// free-throw screen.
			if (entry.getValue("free_throw_points").equals("0")) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle("Error");
				alertDialog.setMessage("You missed the free-throw shot. Try again tomorrow.");
				alertDialog.setNeutralButton("Ok", null);
				AlertDialog answer = alertDialog.create();
				answer.show();
			} else if (entry.getValue("free_throw_points").equals("1")) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle("Error");
				alertDialog.setMessage("You've already made the free-throw shot today!");
				alertDialog.setNeutralButton("Ok", null);
				AlertDialog answer = alertDialog.create();
				answer.show();
			} else {
				Intent intent = new Intent(getActivity(), FreeThrowActivity.class);
				intent.putExtra("ENTRY_ID", entry.getValue("id"));
				// Started from the activity, so the result with request code 1 arrives in the
				// activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, 1);
			}
			
			
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
		try {
			// Fails at attach time with a message naming the required interface, rather than on
			// the first tap.
			shotTaker = (ShotTaker) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement slamdunkEntryFragment.ShotTaker");
		}
		
	}
	
	/**
	 * Implemented by the host activity; receives the category key of the tapped button.
	 */
	public interface ShotTaker {
		public void takeShot(String shot);		
	}
	
	
	
}
