/*
 * Cancel handler for the persistence dialog: its click changes nothing, so only the positive
 * button saves.
 */
package com.oblatia.rp1.view.info;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
   CancelClickListener(PersistenceDialogFragment dialogFragment) {
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
