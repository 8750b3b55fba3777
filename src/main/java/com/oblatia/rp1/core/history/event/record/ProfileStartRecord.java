/*
 * Records a profile start with the profile id, its endTime and the source URI, all written into
 * ContentValues.
 */
package com.oblatia.rp1.core.history.event.record;

import android.content.ContentValues;
import android.net.Uri;

public final class ProfileStartRecord extends BaseRecord {

    private final long profileId;
    private final long endTime;
    private final Uri source;

    public ProfileStartRecord(long profileId, long endTime, Uri source) {
        this.profileId = profileId;
        this.endTime = endTime;
        this.source = source;
    }

    @Override
    public String typeName() {
        return "NPROFILESTART";
    }

    @Override
    public void fillValues(ContentValues values) {
        values.put("endTime", endTime);
        values.put("profileId", profileId);
        // source must be non-null, because toString is called on it; the URI is stored as a
        // string.
        values.put("source", source.toString());
    }
}
