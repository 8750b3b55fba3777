/*
 * Keeps an in-memory map of profiles loaded from the profile table and tracks which one is
 * selected. The selection, plus separate active-profile and scheduled-profile records, are saved
 * in a private shared-preferences file. The singleton constructor loads rows with state 0 and
 * attaches each profile's contact lookup keys and package names from profile_contact and
 * profile_app. It then restores the saved selection, or falls back to any loaded profile or a
 * fresh temporary one. Most mutating methods change the cached Profile or map first and then write
 * the matching rows, so memory and database stay in step. Static helpers answer whether a profile
 * run from a given source started within a time window.
 */
package com.oblatia.rp1.core.profile;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.support.v4.app.f;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.calendar.CalendarProvider;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.schedule.ScheduledProfile;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caches profiles from the database and keeps track of the selected profile.
 */
public class ProfileProvider {

    /**
     * Id of the selected profile, 0 until the constructor picks one. selectProfile also saves it
     * to preferences, while deleteProfile changes it only in memory.
     */
    private long selectedProfileId = 0;
    /**
     * Cache keyed by profile id. It holds rows loaded with state 0 plus profiles made by
     * createProfile in this run, which are stored with state 2.
     */
    private Map<Long, Profile> profiles = new HashMap<Long, Profile>();
    private Context context;
    /**
     * The temporary profile most recently made by createProfile. activateProfile clears it when
     * that same instance is activated.
     */
    private Profile newProfile;
    /**
     * Shared by every instance and by the static helpers. Obtain it through getPrefs so that it
     * exists before first use.
     */
    private static SharedPreferences prefs;
    private static final String TAG = "ProfileProvider";
    private static ProfileProvider instance;

    /**
     * Lazily creates the singleton with the context from GlobalContext. The constructor queries
     * the database, so the first call does disk I/O.
     */
    public static ProfileProvider getInstance() {
        if (instance == null) {
            instance = new ProfileProvider(GlobalContext.getInstance());
        }
        return instance;
    }

    private ProfileProvider(Context context) {
        this.context = context;
        // Called for its side effect: it fills the static prefs field, which the lookup below and
        // selectProfile read directly.
        getPrefs();

        loadProfiles();

        // -1 is returned when no selection was ever saved, which sends the choice through the
        // fallbacks below.
        long previousProfile = prefs.getLong("id", -1);

        // For example, a saved id of 7 whose row now has state 1 was not loaded, so selection
        // falls through to the next branch.
        if (profiles.containsKey(previousProfile)) {
            selectedProfileId = previousProfile;
            AppLog.debug(TAG, "select from previous run: " + selectedProfileId);
        } else if (!profiles.isEmpty()) {
            // Get any profile
            Set<Long> profileSet = profiles.keySet();
            // HashMap iteration order is unspecified, so which profile gets picked here is
            // arbitrary.
            selectedProfileId = profileSet.iterator().next();
            AppLog.debug(TAG, "select from any: " + selectedProfileId);
        } else {
            // Create a new one
            newProfile = createProfile();
            // createProfile has already put the temporary profile into the map, so the lookup
            // below finds it.
            selectedProfileId = newProfile.id;
            AppLog.debug(TAG, "select from new temp: " + selectedProfileId);
        }

        Profile selected = getProfile(selectedProfileId);

        if (selected == null) {
            AppLog.error(TAG, "ProfileProvider null profile???");
        } else {
            // Saves the id under "id" again, so a fallback choice becomes the restored selection
            // on the next run.
            selectProfile(selected);
        }
    }

    private void loadProfiles() {
        AppLog.debug(TAG, "loadProfiles");

        Cursor cursor = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Only rows with state 0 are loaded. createProfile writes state 2 and deleteProfile
            // writes state 1, so temporary and deleted profiles are left out.
            cursor = db.query("profile", null, "state = 0", null, null, null, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                Profile profile = profileFromCursor(cursor);
                if (profile != null) {
                    profiles.put(profile.id, profile);
                } else {
                    AppLog.warn(TAG, "null profile from query, skipping");
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Second pass: for each cached profile, two more queries attach its contact lookup keys
        // and its package names.
        for (Profile profile : profiles.values()) {
            AppLog.debug(TAG, "prepareProfile " + profile.getName());

            // Add the whitelisted contact lookup keys
            Cursor cur = DatabaseHelper.getInstance().getWritableDatabase().query(
                    "profile_contact",
                    new String[] { "lookupKey" },
                    "profileId = ?",
                    new String[] { Long.toString(profile.id) }, null, null, null);
            // A null cursor also skips this profile's package names, because continue jumps past
            // the profile_app query.
            if (cur == null) {
                continue;
            }
            try {
                while (cur.moveToNext()) {
                    profile.addAllowedNumber(cur.getString(0));
                }
            } catch (Exception e) {
                AppLog.errorWithError(TAG, "loadWhitelist", e);
            } finally {
                cur.close();
            }

            // Add the blacklisted application package names
            AppLog.debug(TAG, "Loading allowed apps for " + profile.id);
            // Every column is requested, and the package name is then read from the cursor by
            // column name.
            cur = DatabaseHelper.getInstance().getWritableDatabase()
                    .query("profile_app", null,
                            "profileId = ?",
                            new String[] { Long.toString(profile.id) }, null, null, null);
            if (cur != null) {
                try {
                    while (cur.moveToNext()) {
                        profile.addBlockedNumber(f.c(cur, "packageName"));
                    }
                } catch (Exception e) {
                    // do nothing
                } finally {
                    cur.close();
                }
            }
        }

        AppLog.debug(TAG, "loadProfiles, #: " + profiles.size());
    }

    /**
     * Opens the current_profile preferences file in private mode once and caches it in the static
     * field. Later calls return the same object.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = GlobalContext.getInstance().getSharedPreferences("current_profile",
                    Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Writes the three active-profile keys in one synchronous commit. Every method in this group
     * holds the class lock.
     */
    public synchronized static void saveActiveProfile(long id, long start, long end) {
        getPrefs().edit().putLong("activeProfileId", id).putLong("activeStart", start)
                .putLong("activeEnd", end).commit();
    }

    public synchronized static void clearActiveProfile() {
        getPrefs().edit().remove("activeProfileId").remove("activeStart").remove("activeEnd")
                .commit();
    }

    public synchronized static long getActiveStart() {
        return getPrefs().getLong("activeStart", 0L);
    }

    public synchronized static long getActiveEnd() {
        return getPrefs().getLong("activeEnd", 0L);
    }

    /**
     * The id key alone marks an active profile; start and end are not checked.
     */
    public synchronized static boolean hasActiveProfile() {
        return getPrefs().contains("activeProfileId");
    }

    public synchronized static ScheduledProfile getActiveProfile() {
        // getPrefs must run before the direct prefs reads below, because it is what sets the
        // field.
        if (!getPrefs().contains("activeProfileId")) {
            return null;
        }
        // Missing start or end keys read back as 0.
        return new ScheduledProfile(prefs.getLong("activeProfileId", 0),
                prefs.getLong("activeStart", 0), prefs.getLong("activeEnd", 0));
    }

    /**
     * Unlike the active-profile methods, the scheduled-profile methods are not synchronized.
     */
    public static void clearScheduledProfile() {
        AppLog.debug(TAG, "clearScheduledProfile");
        getPrefs().edit().remove("scheduledProfileId").remove("scheduledStart")
                .remove("scheduledEnd").commit();
    }

    public static void saveScheduledProfile(ScheduledProfile s) {
        AppLog.debug(TAG, "saveScheduledProfile " + s);
        // Stores the three ScheduledProfile fields under the scheduled keys that
        // getScheduledProfile reads back.
        getPrefs().edit().putLong("scheduledProfileId", s.profileId)
                .putLong("scheduledStart", s.startTime).putLong("scheduledEnd", s.endTime).commit();
    }

    /** Returns the stored scheduled profile, or null if there is none. */
    public static ScheduledProfile getScheduledProfile() {
        if (!getPrefs().contains("scheduledProfileId")) {
            return null;
        }
        return new ScheduledProfile(prefs.getLong("scheduledProfileId", 0),
                prefs.getLong("scheduledStart", 0), prefs.getLong("scheduledEnd", 0));
    }

    /** Returns true if another profile has the name 'name'. */
    public final boolean hasProfileNamed(String name) {
        // Uses the selected profile as the exception, which suits checking a new name for the
        // selected profile.
        return hasProfileNamed(name, selectedProfileId);
    }

    /** Returns true if a profile other than the one with id 'exceptId' has the name 'name'. */
    public final boolean hasProfileNamed(String name, long exceptId) {
        // A null name never clashes and yields false.
        if (name != null) {
            for (Profile p : profiles.values()) {
                // The excepted profile and temporary profiles are skipped. Renaming a profile to its
                // own current name is therefore not a clash.
                if (p.id != exceptId && !p.active && p.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Marks a temporary profile as an activated one. */
    public final void activateProfile(Profile profile) {
        // Clearing the flag moves the profile into the set returned by getActiveProfiles and
        // counted by getActiveCount. It also lets hasProfileNamed compare against its name.
        profile.active = false;
        ContentValues values = toContentValues(profile);
        // Writes every profile column plus state 0, so loadProfiles picks the row up on the next
        // start.
        values.put("state", 0);

        // Mark the profile as no longer the new profile
        if (profile == newProfile) {
            // Drops the reference only when this exact instance is the one createProfile last
            // made.
            newProfile = null;
        }

        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("profile", values, "id = ?", new String[] { Long.toString(profile.id) });
    }
    /**
     * Returns a new list of profiles whose active flag is false. Callers can change the list
     * without touching the cache.
     */
    public final Collection<Profile> getActiveProfiles() {
        AppLog.debug(TAG, "getActiveProfiles");
        List<Profile> activeProfiles = new ArrayList<Profile>();

        for (Profile p : profiles.values()) {
            if (!p.active) {
                activeProfiles.add(p);
            }
        }

        return activeProfiles;
    }

    /**
     * Counts every cached profile, temporary ones included, unlike getActiveCount.
     */
    public final int getProfileCount() {
        return profiles.size();
    }

    public final int getActiveCount() {
        int count = 0;
        for (Profile p : profiles.values()) {
            if (!p.active) {
                count++;
            }
        }
        return count;
    }

    public final Collection<Long> getProfileIds() {
        // Returns the map's live key view, which reflects later additions and removals.
        return profiles.keySet();
    }

    public final Profile getProfile(long id) {
        return profiles.get(id);
    }

    public final Profile getSelectedProfile() {
        return getProfile(selectedProfileId);
    }

    public final String getProfileName(long id) {
        Profile profile = getProfile(id);
        if (profile != null) {
            return profile.getName();
        }
        return null;
    }

    public final boolean removeContact(Profile profile, Contact contact) {
        // Remove from memory
        profile.removeAllowedNumber(contact.lookupKey);

        // Remove from database
        final String[] whereArgs = new String[] {
                contact.lookupKey,
                Long.toString(profile.id)
        };
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleted = db.delete("profile_contact",
                "lookupKey = ? AND profileId = ?", whereArgs);

        // True only when exactly one row matched. Zero rows, or duplicate rows for the same key
        // and profile, give false even though the in-memory entry is already gone.
        return deleted == 1;
    }

    public final void removeContacts(Profile profile, Collection<Contact> contacts) {
        for (Contact contact : contacts) {
            // Checking membership first means removeContact and its database delete run only for
            // keys the profile holds.
            if (profile.isAllowedNumber(contact.lookupKey)) {
                removeContact(profile, contact);
            }
        }
    }

    public final void addContacts(Profile profile, Collection<Contact> contacts) {
        AppLog.debug(TAG, "addAllContactsToList start");

        SQLiteStatement statement = null;
        DatabaseHelper dbHandler = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // All inserts share one transaction. They are committed at endTransaction only if
        // setTransactionSuccessful was reached.
        db.beginTransaction();

        try {
            // Compiled once and rebound for each contact inside the loop.
            statement = db.compileStatement("insert into profile_contact("
                    + "lookupKey, "
                    + "profileId) " + "values (?,?);");
            for (Contact contact : contacts) {
                // Skips keys that are already allowed, so repeated contacts in the collection do
                // not insert duplicate rows.
                if (!profile.isAllowedNumber(contact.lookupKey)) {
                    profile.addAllowedNumber(contact.lookupKey);
                    statement.bindString(1, contact.lookupKey);
                    statement.bindLong(2, profile.id);
                    statement.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.warn(TAG, "Could not add contacts to white list: "
                    + e.getMessage());
            Analytics.getInstance().logError("[PP289]: adding contact to whitelist", e.getMessage(), e);
        } finally {
            // Commits if the transaction was marked successful; otherwise every insert from this
            // call is rolled back.
            db.endTransaction();
        }

        AppLog.debug(TAG, "addAllContactsToList end");
    }

    // --- Database section ---

    private static Profile profileFromCursor(Cursor cursor) {
        Profile profile = null;

        if (cursor == null) {
            AppLog.warn(TAG, "Cursor is null, returning null");
        } else {
            try {
                // getColumnIndexOrThrow throws when a column is missing. The catch below turns
                // that into a null profile, which loadProfiles skips.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                AppLog.debug(TAG, String.format("getProfile %s (%d)", name, id));

                boolean isMobileData = f.a(cursor, "isMobileData");
                boolean isSoftBlock = f.a(cursor, "isSoftblock");
                // The isNotificationOff column feeds the argument held as isNotificationOn;
                // toContentValues writes getAlwaysOn back into that same column.
                boolean isNotificationOn = f.a(cursor, "isNotificationOff");
                // The three integer codes become enum values through each enum's fromCode.
                ExitMode exitMode = ExitMode.fromCode(f.b(cursor, "persistenceLevel"));
                RingerMode rm = RingerMode.fromCode(f.b(cursor, "ringtoneLevel"));
                BlockingMode bm = BlockingMode.fromCode(f.b(cursor, "autoreplyLevel"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("replymsg"));
                boolean isCallBlocked = f.a(cursor, "isCallBlocked");
                boolean isSmsBlocked = f.a(cursor, "isSmsBlocked");
                boolean isSyncBlocked = f.a(cursor, "isSyncBlocked");
                BlockFlags blockFlags = new BlockFlags(isCallBlocked, isSmsBlocked, isSyncBlocked);
                boolean isAppBlockedEnable = f.a(cursor, "isAppBlocked");
                boolean acceptUnknownCalls = f.a(cursor, "acceptUnknown");

                // Argument positions matter: each column read above must land where
                // toContentValues reads it back with the matching getter.
                profile = new Profile(id, name, isMobileData,
                        isSoftBlock, isAppBlockedEnable, blockFlags, description, exitMode, rm, bm,
                        isNotificationOn, acceptUnknownCalls);
            } catch (Exception e) {
                AppLog.error(TAG, "Could not retrieve profile from db: " + e.getMessage());
                profile = null;
            }
        }

        return profile;
    }

    /**
     * Builds every column except id and state. Callers that need a state add it themselves, as
     * activateProfile and createProfile do.
     */
    private static ContentValues toContentValues(Profile profile) {
        ContentValues values = new ContentValues();

        values.put("name", profile.getName());
        values.put("isMobileData", profile.getAutoSwitch());
        values.put("isSoftblock", profile.getKeepAwake());
        values.put("replymsg", profile.getDescription());
        // Enums are stored by their code field, the same codes that fromCode reads in
        // profileFromCursor.
        values.put("persistenceLevel", profile.getExitMode().code);
        values.put("ringtoneLevel", profile.getRingerMode().code);
        values.put("autoreplyLevel", profile.getBlockingMode().code);
        values.put("isNotificationOff", profile.getAlwaysOn());
        values.put("isCallBlocked", profile.getBlockFlags().getBlockCalls());
        values.put("isSmsBlocked", profile.getBlockFlags().getBlockMessages());
        values.put("isSyncBlocked", profile.getBlockFlags().getDisableSync());
        values.put("isAppBlocked", profile.getLocked());
        values.put("acceptUnknown", profile.getNotify());

        return values;
    }

    public final void updateProfile(Profile profile) {
        AppLog.debug(TAG, "update profile: " + profile.getName() + " (" + profile.id + ")");

        // -1 is the id that an unsaved profile carries. Such a profile is logged and nothing is
        // written.
        if (profile.id == -1) {
            AppLog.error(TAG, "Attempted to update an unsaved profile! Should use insert instead.");
        } else {
            ContentValues values = toContentValues(profile);

            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.update("profile", values,
                    "id = ?", new String[] {
                        Long.toString(profile.id)
                    });
        }
    }

    public final void saveBlockedApps(Profile profile) {
        final long id = profile.id;

        AppLog.info(TAG, "Saving black-listed apps " + id);

        final String[] whereArgs = new String[] {
            Long.toString(id)
        };
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Remove all previous blacklisted apps
            int removed = db.delete("profile_app",
                    "profileId = ?", whereArgs);
            AppLog.verbose(TAG, "removed " + removed + " apps");
            // Save all currently blacklisted apps
            for (String pkgName : profile.getBlockedNumbers()) {
                AppLog.verbose(TAG, "saving " + pkgName);
                // Save to profile_app
                ContentValues values = new ContentValues();
                values.put("profileId", id);
                values.put("packageName", pkgName);

                db.insert("profile_app", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The profile leaves the map before a replacement is picked, so it cannot pick itself. The
     * replacement is whichever profile the map yields first, so at least one profile must remain.
     * It is set only in memory, not saved under "id".
     */
    public final void deleteProfile(Profile profile) {
        AppLog.debug(TAG, "deleteProfile " + profile.getName());
        long id = profile.id;

        // Remove from map
        profiles.remove(id);

        // Update in db
        ContentValues values = new ContentValues();
        // Soft delete: state 1 keeps the row but leaves it out of the state 0 query in
        // loadProfiles.
        values.put("state", 1); // set deleted

        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("profile", values,
                "id = ?",
                new String[] { Long.toString(id) });

        // Also select a new one if this is the selected one
        if (id == selectedProfileId)
            selectedProfileId = profiles.values().iterator().next().id;
    }

    public final void selectProfile(Profile newProfile) {
        if (newProfile == null) {
            AppLog.warn(TAG, "Asked to select a null profile");
        } else {
            AppLog.debug(TAG, "selectProfile " + newProfile.getName());
            // The parameter shadows the newProfile field, so only the selection changes. commit
            // writes synchronously, so the id is stored before the method returns.
            selectedProfileId = newProfile.id;
            prefs.edit().putLong("id", selectedProfileId).commit();
        }
    }

    public final Profile createProfile() {
        AppLog.debug(TAG, "createNewProfile");

        // Name and reply text come from the CUSTOM type's resources.
        String name = context.getString(ProfileType.CUSTOM.nameResId);
        String text = context.getString(ProfileType.CUSTOM.replyMsgResId);

        BlockFlags blockFlags = new BlockFlags(true, true, true);
        // The id -1 marks the profile as unsaved until the insert below supplies the row id.
        newProfile = new Profile(-1, name, true, false, true, blockFlags, text,
                ExitMode.ONE_MIN_DELAY, RingerMode.VIBRATE, BlockingMode.ONLY_MOBILE, true, false);
                
        // Add to database
        ContentValues values = toContentValues(newProfile);
        // State 2 marks a temporary row, which loadProfiles skips until activateProfile sets state
        // 0.
        values.put("state", 2);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. On failure the profile
        // keeps the unsaved id, and updateProfile will refuse it.
        newProfile.id = db.insert("profile", null, values);

        // Add to cache
        profiles.put(newProfile.id, newProfile);
        // A true flag marks the temporary profile, which getActiveProfiles, getActiveCount and
        // hasProfileNamed then leave out.
        newProfile.active = true;

        // Make sure we have a default configuration
        new CalendarProvider(context).insertConfig(newProfile.id);

        return newProfile;
    }
    
    public final void addBlockedApp(Profile profile, AppInfo app) {
        // Only package names not already held are added, so this path never inserts a second row
        // for the same package.
        if (!profile.isBlockedNumber(app.packageName)) {
            profile.addBlockedNumber(app.packageName);
            // Save to profile_app
            ContentValues values = new ContentValues();
            values.put("profileId", profile.id);
            values.put("packageName", app.packageName);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert("profile_app", null, values);
        }
    }
    
    public final void removeBlockedApp(Profile profile, AppInfo app) {
        // Deletes only this profile's row for the package, and only when the in-memory set holds
        // it.
        if (profile.isBlockedNumber(app.packageName)) {
            profile.removeBlockedNumber(app.packageName);
            // Remove from profile_app
            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("profile_app",
                    "profileId = ? AND packageName = ?",
                    new String[] { Long.toString(profile.id), app.packageName });
        }
    }
    
    /**
     * Returns true if the uri corresponding source was relevant for a profile
     * run today, otherwise false.
     */
    public static boolean wasProfileRunToday(Uri uri) {
        // The window runs from CommonUtils' start of the current day to its end, in milliseconds.
        Date now = new Date();
        Date startgyr = CommonUtils.startOfDay(now);
        Date endgyr = CommonUtils.endOfDay(now);
        boolean result = wasProfileRunBetween(uri, startgyr.getTime(), endgyr.getTime());
        return result;
    }

    /**
     * Returns true if a profile run from the given source started within the given
     * time interval. Otherwise returns false.
     */
    public static boolean wasProfileRunBetween(Uri uri, long start, long end) {
        AppLog.debug(TAG, "wasProfileRunFromSource " + uri.toString() + ", " + start + " -> " + end);
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // NProfileStart is naturally joined with NEvent on their shared column names. A row
            // matches when its source equals the URI string and its time lies inside the window,
            // with both ends included as BETWEEN does.
            cursor = db.rawQuery("SELECT source"
                    + " FROM NProfileStart"
                    + " NATURAL JOIN NEvent"
                    + " WHERE source = ? AND ("
                    + "time BETWEEN ? AND ?)", new String[] {
                        uri.toString(), Long.toString(start), Long.toString(end)
                    });
            // Any matching row is enough; only the row count decides the answer.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            // Query errors are logged and end in false, the same answer as finding no run.
            AppLog.warnWithError(TAG, "could not query source run: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Sets the name and description from the type's resources, adjusts type-specific settings,
     * then writes the whole profile with updateProfile. The profile must already have a row id.
     */
    public final void applyProfileType(Profile profile, ProfileType pt) {
        profile.setName(context.getString(pt.nameResId));

        final String description = context.getString(pt.replyMsgResId);
        profile.setDescription(description);
        
        switch (pt) {
            case FAMILY: {
                // FAMILY is the only type with extra settings here: long-press exit and unlocked.
                // Every other type keeps its current values for these.
                profile.setExitMode(ExitMode.LONG_PRESS);
                profile.setLocked(false);
                break;
            }
            default: {
                // do nothing
            }
        }

        // A profile with id -1 is changed in memory only, because updateProfile refuses to write
        // it.
        updateProfile(profile);
    }
}
