/*
 * Top-level screen listing tips, with navigation from HESHomeActivity. onCreate adds a new
 * TipsFragment when the layout has tips_fragment_container, otherwise it uses the frag_tips
 * fragment declared in the layout. tipClicked shows the chosen tip in a side TipFragment if one is
 * present, or opens HESTipActivity.
 */
package com.selvovia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selvovia.android_hes_library.R;
import com.selvovia.fragments.TipFragment;
import com.selvovia.fragments.TipsFragment;
import com.selvovia.util.Model;

public class HESTipsActivity extends HESHomeActivity implements TipsFragment.OnTipClickListener
{
	protected TipsFragment tipsFragment;	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Passing null instead of the saved state means no fragments are restored, so the
		// container check below adds the list afresh each time.
		super.onCreate(null);
		setContentView(R.layout.activity_tips);

		// Add the tips fragment to the container if this layout has one and the fragment does not exist yet.
		if (findViewById(R.id.tips_fragment_container) != null
				&& getSupportFragmentManager().findFragmentById(R.id.frag_tips) == null)
		{ 
			// Create an instance of TipsFragment 
			tipsFragment = new TipsFragment();

			// Add the fragment to the 'tips_fragment_container' FrameLayout 
			getSupportFragmentManager().beginTransaction().add(R.id.tips_fragment_container, tipsFragment, "fragment_tips_tag").commit();
		}
		else {
			// Null when the layout has neither a container nor frag_tips, which refreshTips
			// reports in the log.
			tipsFragment = (TipsFragment) getSupportFragmentManager().findFragmentById(R.id.frag_tips);
		}
	}
	
	public void refreshTips(){
		if (tipsFragment != null){
			// Passes the refresh to the fragment that holds the list.
			tipsFragment.refreshTips();
		}
		else {
	        Log.e("HESTipsActivity", "tipsFragment was null!");
		}
	}

	// Listen for tip clicks
	@Override
	public void tipClicked(Model tip) {
		// Open up this tip
    	if (findViewById(R.id.frag_tip) != null) {
        	// Tip is already visible, simply set to matching tip
        	TipFragment tf = (TipFragment) getSupportFragmentManager().findFragmentById(R.id.frag_tip);
			tf.setTip(tip);
    	}
    	else {
    		// Open a new activity for this tip
			Intent intent = new Intent(this, HESTipActivity.class);
			// The "TIP_ID" key must match the one HESTipActivity reads.
			intent.putExtra("TIP_ID", tip.getValue("id"));
			startActivity(intent);
    	}
	} // END tipClicked
}
