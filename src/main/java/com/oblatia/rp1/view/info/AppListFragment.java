/*
 * Info-grid variant for apps. When the selected profile is locked, it lists the apps returned for
 * that profile's blocked numbers, each drawn from an AppIconCache. Otherwise it shows only a
 * header that covers all apps.
 */
package com.oblatia.rp1.view.info;

import android.app.Activity;
import android.widget.ImageView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.AppIconCache;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.apps.InstalledAppList;
import com.oblatia.rp1.view.app.AppListActivity;

import java.util.Collection;
import java.util.Iterator;

public final class AppListFragment extends InfoGridFragment {
   private AppIconCache appCache;

   protected final void loadItemIcon(Object item, ImageView iconView) {
      AppInfo appInfo = (AppInfo)item;
      iconView.setImageBitmap(this.appCache.getIcon(appInfo));
   }

   public AppListFragment() {
      this(0);
   }

   public AppListFragment(int flags) {
      super(flags, AppListActivity.class);
   }

   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      // The cache is built on attach, before any view exists, so loadItemIcon can use it when the
      // grid first draws.
      this.appCache = new AppIconCache(this.getActivity());
   }

   protected final boolean hasFilter() {
      return this.settings.getLocked();
   }

   protected final void loadItems() {
      Iterator appIterator = ((Collection)(new InstalledAppList()).getAppsFor(this.settings.getBlockedNumbers())).iterator();

      while(appIterator.hasNext()) {
         AppInfo appInfo = (AppInfo)appIterator.next();
         // addItem puts each app at the front, so apps appear in reverse of iteration order.
         this.addItem(appInfo);
      }

   }

   protected final String getHeaderText() {
      // isListEmpty is only evaluated when the profile is locked, which is the same case in which
      // the grid and its lists were built.
      return this.getResources().getString(this.settings.getLocked()?(this.isListEmpty()?R.string.knob_apps_info_header_none:R.string.knob_apps_info_header):R.string.knob_apps_info_header_all);
   }
}
