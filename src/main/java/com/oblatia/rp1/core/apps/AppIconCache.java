/*
 * Caches application icons as bitmaps keyed by package name in an LRU cache shared by every
 * instance, loading a missing icon from the package manager. The package manager is also static
 * and is taken from the first instance's context.
 */
package com.oblatia.rp1.core.apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.oblatia.rp1.core.util.BitmapCache;
import com.oblatia.rp1.core.util.CommonUtils;

public final class AppIconCache extends BitmapCache {

  private static LruCache cache = new LruCache(128 );
	private static PackageManager packageManager = null;

  public AppIconCache(Context context) {
    super(context, cache);

    if (packageManager == null) {
      packageManager = context.getPackageManager();
    }
  }

  public final Bitmap getIcon(AppInfo appinfo) {
    return (Bitmap) getBitmap(appinfo.packageName);
  }

  /**
   * Receives the same package-name key that getIcon passes to getBitmap.
   */
  protected final Bitmap loadBitmap(Object object) {
    return loadIcon((String) object);
  }

  protected final Bitmap createDefaultBitmap() {
    return null;
  }

  /**
   * Returns null, like createDefaultBitmap, when the package is not installed.
   */
  private Bitmap loadIcon(String packageName) {
    Bitmap bitmap = null;
    try {
      bitmap = CommonUtils.toBitmapDrawable(packageManager.getApplicationIcon(packageName), this.context).getBitmap();
    } catch (PackageManager.NameNotFoundException e) {}
    return bitmap;
  }

  public static void trimCaches() {
		// Empties the shared cache for all instances at once.
		cache.evictAll();
		cache.trimToSize(1);
		cache.trimToSize(128);
  }
}
