/*
 * Records each tapped row of the persistence dialog in selectedIndex, which the OK handler reads
 * later; nothing is saved here.
 */
package com.oblatia.rp1.view.info;

import android.content.DialogInterface;

final class PersistenceChoiceListener implements DialogInterface.OnClickListener {
   private PersistenceDialogFragment dialog;

   PersistenceChoiceListener(PersistenceDialogFragment dialog) {
      this.dialog = dialog;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.dialog.selectedIndex = which;
   }
}
