/*
 * Positive button of the disclaimer dialog: closes it and starts the fragment's prepopulation,
 * which also turns habit logging on.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.DialogInterface;

final class PrepopulateClickListener implements
DialogInterface.OnClickListener {

private HabitLabMainFragment fragment;

PrepopulateClickListener(HabitLabMainFragment fragment) {
this.fragment = fragment;
}

@Override
public void onClick(DialogInterface dialog, int which) {
dialog.dismiss();
fragment.startPrepopulation();
}

}
