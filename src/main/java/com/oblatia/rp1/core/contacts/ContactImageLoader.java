/*
 * Turns a contact's photo id into a Bitmap by reading the photo blob from the contacts Data table
 * and decoding it, with a bundled contact picture as the default image. Keys are Long photo ids,
 * and the two overridden hooks supply the loading and the default image for BitmapCache. All
 * instances share one static LRU cache.
 */
package com.oblatia.rp1.core.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.BitmapCache;

/**
 * Caches and loads contact photos.
 */
public final class ContactImageLoader extends BitmapCache
{

    private final static String[] projection = { Photo.PHOTO };

    /**
     * Shared by every loader instance; with LruCache's default entry size of one, 128 means at
     * most 128 bitmaps.
     */
    private static android.support.v4.util.LruCache cache2 = new android.support.v4.util.LruCache(128);

    public ContactImageLoader(final Context context)
    {
        super(context, cache2);
    }

    public Bitmap loadPhoto(final Contact contact)
    {
        // The long photoId is boxed to Long so that it matches the Long key that loadBitmap
        // unboxes.
        Long id = contact != null ? contact.photoId : null;

        return getBitmap(id);
    }

    public Drawable loadDrawable(final Contact contact)
    {
        final Long id = contact != null ? contact.photoId : null;

        return getDrawable(id);
    }

    @Override
    protected Bitmap loadBitmap(final Object key)
    {
        // Unboxing requires a non-null Long key here.
        return loadPhotoById((Long) key);
    }

    /**
     * The return value may be null if err.
     */
    private Bitmap loadPhotoById(final long id0)
    {
        long id = id0;

        // A negative id is logged and its sign dropped, so -42 is queried as row 42.
        if (id < 0)
        {
            AppLog.warn("ContactImageLoader", "negative contact photo Id " + id);
            Analytics.getInstance().logEvent("negative-contact-photo-id", Long.toString(id));
            id = -id;
        }

        Cursor c = null;
        try
        {
            // The photo id serves as a row id of the Data table, whose PHOTO column holds the
            // image bytes.
            final Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            final ContentResolver resolver = this.context.getContentResolver();
            c = resolver.query(contactPhotoUri, projection, null, null, null);

            if (c != null)
            {
                if (c.moveToFirst())
                {
                    final byte[] data = c.getBlob(0);
                    if (data != null)
                    {
                        // decodeByteArray gives null for bytes it cannot decode, and that null is
                        // returned as it is.
                        return BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }
            }
        }
        catch (final Exception e)
        {
            // log errors but ignore.
            AppLog.warnWithError("ContactImageLoader", "loading contact " + id, e);
            Analytics.getInstance().logEvent("cannot-load-contact-photo-id", Long.toString(id));
        }
        finally
        {
            // Closes the cursor on every path, including the early return of a decoded bitmap.
            if (c != null)
            {
                c.close();
            }
        }

        return null;
    }

    @Override
    protected Bitmap createDefaultBitmap()
    {
        return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_contact_picture);
    }

    public static void resetCache()
    {
        // Empties the cache shared by all loaders, so photos are read again on next use.
        cache2.evictAll();
        cache2.trimToSize(1);
        cache2.trimToSize(128);
    }

}
