/*
 * Shows the trigger layout with a listener on its one button, and closes itself as soon as it is
 * paused.
 */
package com.oblatia.rp1.view.main;

import android.app.Activity;
import android.os.Bundle;

import com.oblatia.rp1.R;

public class OfftimeTriggerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.offtime_trigger_layout);
        this.findViewById(R.id.button1).setOnClickListener(new FinishOnClickListener(this));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Finishing here means leaving the screen destroys it, so returning to the app never
        // resumes this activity.
        this.finish();
    }
}
