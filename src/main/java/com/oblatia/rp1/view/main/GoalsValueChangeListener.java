package com.oblatia.rp1.view.main;

import android.support.annotation.NonNull;
import android.widget.NumberPicker;

import com.oblatia.rp1.core.util.AppLog;

/**
 * Logs value changes of the goal number picker.
 */
final class GoalsValueChangeListener implements NumberPicker.OnValueChangeListener {

    /**
     * Constructor.
     *
     * @param activity - the Goals activity, unused
     */
    GoalsValueChangeListener(@NonNull GoalsActivity activity) {
        super();
    }

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldNumber, int newNumber) {
        // This only logs. The chosen value is read from the picker when a dialog button is
        // clicked.
        AppLog.debug("GoalsActivity", "onValueChange " + oldNumber + " -> " + newNumber);
    }
}
