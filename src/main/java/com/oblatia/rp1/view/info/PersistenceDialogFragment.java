/*
 * Single-choice dialog for the selected profile's exit mode, with the current mode preselected.
 * Row taps only update selectedIndex through PersistenceChoiceListener. OK hands the choice to
 * PersistenceSaveListener, and Cancel changes nothing.
 */
package com.oblatia.rp1.view.info;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.ExitMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.font.FontManager;
import com.oblatia.rp1.view.BaseFragment;

import java.util.Arrays;

public final class PersistenceDialogFragment extends android.support.v4.app.DialogFragment {
   int selectedIndex;

   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      ProfileProvider profileProvider = ProfileProvider.getInstance();
      Profile profile = profileProvider.getSelectedProfile();
      // exitModes and labels are parallel arrays: row i shows labels[i] and saves exitModes[i], so
      // both must change together.
      ExitMode[] exitModes = new ExitMode[]{ExitMode.LONG_PRESS, ExitMode.CABLE_AND_LONG_PRESS, ExitMode.ONE_MIN_DELAY, ExitMode.NO_EXIT};
      String[] labels = new String[]{this.getString(R.string.prefs_persistence_long_press), this.getString(R.string.prefs_persistence_cable_and_long_press), this.getString(R.string.prefs_persistence_1_min_delay), this.getString(R.string.prefs_persistence_no_exit)};
      // indexOf gives -1 when the profile's mode is not one of the four, which leaves no row
      // checked.
      this.selectedIndex = Arrays.asList(exitModes).indexOf(profile.getExitMode());
      return (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.wizard_app_persistencelevel_dialog_title).setSingleChoiceItems(labels, this.selectedIndex, new PersistenceChoiceListener(this)).setPositiveButton(R.string.general_ok, new PersistenceSaveListener(this, profile, exitModes, profileProvider)).setNegativeButton(R.string.general_cancel, new CancelClickListener(this)).create();
   }

   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      FontManager.applyDefaultFont(view);
   }

   public final void onResume() {
      super.onResume();
      BaseFragment.onFragmentResumed(this);
   }
}
