/*
 * Shows one tip chosen by the "TIP_ID" extra, which HESTipsActivity sets from the tip's id. The id
 * is looked up in HESApp's "tip" data; the title goes to the action bar and the model to the
 * TipFragment in the layout. With no extra or no match it logs and finishes, and the up arrow acts
 * like Back.
 */
package com.selvovia.activities;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.selvovia.android_hes_library.R;
import com.selvovia.application.HESApp;
import com.selvovia.fragments.TipFragment;
import com.selvovia.util.Model;

/**
 * Activity used to display a single tip.
 */
public class HESTipActivity extends HESBaseActivity
{
    private Model tip;
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);

        actionBar = getSupportActionBar();

        // Don't show home buttons at the top
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Get the tip id from the intent
        if (getIntent().hasExtra("TIP_ID")) {
            String tipID = getIntent().getStringExtra("TIP_ID");
            // If no tip has this id, tip stays null and the check below ends the activity.
            tip = HESApp.getData("tip", true).findModel("id", tipID);
        }

        // Without a tip there is nothing to show
        if (tip == null) {
            Log.e("HESTipActivity", "Tip was not found!");
            finish();
            // finish() does not stop onCreate, so without this return the code below would read
            // the title of a null tip.
            return;
        }

        // Set the tip title as the activity title
        actionBar.setTitle(tip.getValue("title"));

        // Pass the tip to the fragment
        TipFragment tf = (TipFragment) getSupportFragmentManager().findFragmentById(R.id.frag_tip);
        // The layout must declare frag_tip as a TipFragment for this to succeed.
        tf.setTip(tip);
    }

    // Listen for options item selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                    // The up arrow returns to the previous screen as Back would.
                    onBackPressed();
                    break;
        }
        return super.onOptionsItemSelected(item);
    } // END onOptionsItemSelected

} // END HESTipActivity
