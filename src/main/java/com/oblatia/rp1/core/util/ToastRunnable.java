/*
 * Shows a long toast with the stored context and message when run.
 */
package com.oblatia.rp1.core.util;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

   private String message;
   private Context context;

   ToastRunnable( Context context, String message ) {
      this.context = context;
      this.message = message;
   }

   /**
    * Toast.makeText needs a thread with a Looper.
    */
   @Override
   public final void run() {
      Toast.makeText( context, message, Toast.LENGTH_LONG ).show();
   }
}
