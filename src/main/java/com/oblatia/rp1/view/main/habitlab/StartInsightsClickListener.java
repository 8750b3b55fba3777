/*
 * Start button of the info dialog: switches habit logging on and runs the one-time past-data
 * preload through the fragment.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.DialogInterface;

final class StartInsightsClickListener implements
DialogInterface.OnClickListener {

private HabitLabMainFragment fragment;

StartInsightsClickListener(HabitLabMainFragment fragment) {
this.fragment = fragment;
}

@Override
public void onClick(DialogInterface dialog, int which) {
fragment.startPrepopulation();
}

}
