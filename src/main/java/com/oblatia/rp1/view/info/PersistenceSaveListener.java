/*
 * OK handler for the persistence dialog. It writes the exit mode at the dialog's selectedIndex
 * into the profile and passes the profile to ProfileProvider.updateProfile.
 */
package com.oblatia.rp1.view.info;

import android.content.DialogInterface;

import com.oblatia.rp1.core.profile.ExitMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;

final class PersistenceSaveListener implements DialogInterface.OnClickListener {
   private PersistenceDialogFragment dialog;
   private Profile settings;
   private ExitMode[] levels;
   private ProfileProvider session;

   PersistenceSaveListener(PersistenceDialogFragment dialog, Profile settings, ExitMode[] levels, ProfileProvider session) {
       this.dialog = dialog;
       this.settings = settings;
       this.levels = levels;
       this.session = session;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // -1 means no row was ever checked; the profile is then still passed on, with its mode
      // unchanged.
      if (this.dialog.selectedIndex >= 0) {
         this.settings.setExitMode(this.levels[this.dialog.selectedIndex]);
      }
      this.session.updateProfile(this.settings);
   }
}
