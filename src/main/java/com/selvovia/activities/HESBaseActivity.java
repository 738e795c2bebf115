/*
 * Base Android activity that registers each new screen as the shared current context and offers
 * helpers for logging and error dialogs. onCreate stores the instance in its own field and in the
 * static HESApp.currentContext and ModelStore.context, so those statics point at whichever
 * activity was created most recently. createNewError and createNewFatalError only build Runnables;
 * nothing appears until a caller runs one, for example through runOnUiThread as HESRecipesActivity
 * does. The fatal variant also finishes the activity once its dialog is dismissed by the button or
 * cancelled.
 */
package com.selvovia.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selvovia.application.HESApp;
import com.selvovia.util.ModelStore;

/**
 * BaseActivity which all other Activities extend
 */
public class HESBaseActivity extends SherlockFragmentActivity
{
    // Used for requesting a refresh from an activity
    protected final int RESULT_REFRESH = 2;
    /**
     * The values 2 and 3 differ from the platform's RESULT_OK (-1) and RESULT_CANCELED (0), so a
     * caller reading a result code can tell a refresh request apart from an ordinary result.
     */
    protected final int RESULT_SOFT_REFRESH = 3;

    // Store a reference to this context
    protected Context context;

    /*
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * * NAME: onCreate
     * *
     * * DESCRIPTION: The onCreate method is called when the activity is created. It
     * * stores this activity as the current context.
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

        context = this;
        // These statics are set here when an activity is created, so a later activity overwrites
        // them and an older one that comes back to the front does not reclaim them.
        HESApp.currentContext = this;
        ModelStore.context = this;

    } // END onCreate

    /*
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * * NAME: trace
     * *
     * * DESCRIPTION: Logs to the Android generated log that is viewable via logCat.
     * *
     * * ARGUMENTS: message (String):
     * Message to be logged.
     * *
     * * RETURNS: (void)
     * *
     */
    protected void trace(final String message)
    {
        // Every subclass logs under this one debug tag, so messages cannot be filtered by the
        // class that wrote them.
        Log.d("HESBaseActivity:trace()", message);

    } // END trace

    // Creates a runnable that shows an error dialog
    public Runnable createNewError(final String message)
    {
        return new ShowError(message);
    }

    // Creates a runnable that shows an error dialog and closes the activity when dismissed
    public Runnable createNewFatalError(final String message)
    {
        return new ShowFatalError(message);
    }

    /**
     * The dialog is built with HESBaseActivity.this, so it has to run while this activity's window
     * still exists.
     */
    protected class ShowError implements Runnable
    {
        private String message;

        public ShowError(String errorMessage)
        {
            message = errorMessage;
        }

        @Override
        public void run()
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HESBaseActivity.this);
            alertDialog.setTitle("Error");
            alertDialog.setMessage(message);
            // With a null listener the button only dismisses the dialog and the activity stays
            // open.
            alertDialog.setNeutralButton("Ok", null);

            AlertDialog answer = alertDialog.create();
            answer.show();
        }
    } // END ShowError
    
    protected class ShowFatalError implements Runnable
    {
        private String message;

        public ShowFatalError(String errorMessage)
        {
            message = errorMessage;
        }

        @Override
        public void run()
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HESBaseActivity.this);
            alertDialog.setTitle("Error");
            alertDialog.setMessage(message);
            alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Both the button and a cancel, such as the Back key, close the activity, so
                    // the user never returns to the screen that failed.
                    finish();                    
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    finish();
                }
            });
            
            AlertDialog answer = alertDialog.create();
            answer.show();
        }
    } // END ShowFatalError

} // END HESBaseActivity
