/*
 * Base for per-key bitmap caches. Subclasses supply loadBitmap and createDefaultBitmap, while the
 * given LruCache holds SoftReferences, so the garbage collector can reclaim entries under memory
 * pressure.
 */
package com.oblatia.rp1.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public abstract class BitmapCache {

  protected Context context;
  private Bitmap defaultBitmap;
  private android.support.v4.util.LruCache cache;

  protected BitmapCache(Context context, android.support.v4.util.LruCache cache) {
    this.context = context;
    // Runs during this constructor, before any subclass field initializers or constructor body.
    this.defaultBitmap = createDefaultBitmap();
    this.cache = cache;
  }

  public final Drawable getDrawable(Object key) {
    Bitmap bitmap = getBitmap(key);
    return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
  }

  /**
   * If no bitmap is available for the given key, returns the default bitmap.
   */
  public final Bitmap getBitmap(Object key) {
    if (key == null) return defaultBitmap;
    SoftReference<Bitmap> softRef = (SoftReference<Bitmap>) cache.get(key);
    Bitmap  bitmap = softRef != null ? softRef.get() : null;
    // A reclaimed reference and a failed load both lead to a fresh load. Failed loads are not
    // cached, so they are retried on every call.
    if (bitmap == null) {
      bitmap = loadBitmap(key);
      if (bitmap != null) {
        cache.put(key, new SoftReference<Bitmap>(bitmap));
      }
    }
    return bitmap == null ? defaultBitmap : bitmap;
  }

  protected abstract Bitmap createDefaultBitmap();

  protected abstract Bitmap loadBitmap(Object key);
}
