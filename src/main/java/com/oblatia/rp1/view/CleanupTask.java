/*
 * Delayed cleanup run by BaseActivity's scheduler: it frees contact photos and app-icon caches and
 * requests GC. It then clears the activity's cleanupFuture so a later leave hint can schedule
 * again.
 */
package com.oblatia.rp1.view;

import com.oblatia.rp1.core.apps.AppIconCache;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.util.AppLog;

final class CleanupTask implements Runnable {
   private BaseActivity activity;
   CleanupTask(BaseActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      AppLog.verbose("Application", "cleanup future running");
      ContactImageLoader.resetCache();
      AppIconCache.trimCaches();
      System.gc();
      this.activity.cleanupFuture = null;
   }
}
