/*
 * Runs LocaleManager's English-forcing check each time this receiver gets a broadcast, using the
 * context it was delivered with.
 */
package com.oblatia.rp1.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LocaleChangeReceiver extends BroadcastReceiver {

   @Override
   public final void onReceive( Context context, Intent intent ) {
      AppLog.debug( LocaleManager.TAG, "onReceive" );
      LocaleManager.forceEnglishIfNeeded( context );
   }
}
