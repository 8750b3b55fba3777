/*
 * Owns the single SQLite helper for offtime.db. It builds or migrates the schema from SQL scripts
 * in the db/script assets, and saves or restores table contents as a zip of per-table SQL files.
 * getInstance creates the helper on first use. SQLiteOpenHelper then calls onCreate for a new
 * database, or onUpgrade to chain one update script per version, with a contact migration after
 * the step from 13. Scripts are split into statements by splitStatements, while restore archives
 * are parsed by the quote-aware parseSqlStatements. restoreTables clears the tables in tableNames
 * and replays a backupTables archive inside one transaction.
 */
package com.oblatia.rp1.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Database set up
 */
public final class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * restoreTables empties these tables before replaying a backup. It reverses the list first, so
     * tables listed later are cleared before earlier ones, which matters once onOpen has enabled
     * foreign keys. Backups instead use the live table list from listTableNames unless names are
     * given.
     */
    private static final String[] tableNames = new String[]{
            "profile", "calendar_config", "calendar_list",
            "event", "profile_app", "profile_contact", "NEVENT",
            "NPROFILESTART", "NPROFILEEND", "NAPPSTART",
            "NAPPEND", "NCOMSTART", "NCOMEND",
            "NDEVSTART", "NDEVEND", "scores", "filteredApps",
            "goals", "goalState", "recurring_schedules"
    };

    /**
     * Created by getInstance on first use and shared by every caller, EventChecker among them.
     */
    private static DatabaseHelper instance = null;
    /**
     * Kept to open the asset scripts and to build the ContactProvider in migrateContacts.
     */
    private Context context;

    /**
     * Synchronized so that concurrent first calls create only one helper, which is bound to the
     * GlobalContext instance.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(GlobalContext.getInstance());
        }

        return instance;
    }

    private DatabaseHelper(Context context) {
        // Version 17 pairs with create_17.sql in onCreate and is the last step onUpgrade runs to,
        // so raising it calls for a new create script and a matching update script.
        super(context, "offtime.db", null, 17);
        AppLog.debug("DB", "SQLiteSchemaBuilder");
        this.context = context;
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        AppLog.info("DB", "Opening Database");
        // Foreign key enforcement is set per connection, and only on writable ones.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AppLog.info("DB", "Creating OFFTIME database");
        // A new install gets the current schema straight from create_17.sql, so none of the update
        // scripts run for it.
        execSqlFile("create_17.sql", db);
    }

    /**
     * Update database version by installing incremental scripts. Uses the pattern
     * <pre>
     *      update_<old>_to_<new>.sql
     * </pre>
     * where <old> is the original version and <new> is the version to upgrade to.
     *
     * @param db         The database being upgraded
     * @param oldVersion The old version of the database
     * @param newVersion The new version to upgrade to
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info("DB", "Upgrading OFFTIME database v" + oldVersion + " -> v" + newVersion);

        // Stays false unless every step finishes, so the finally block shows the debug toast on
        // any failure.
        boolean succ = false;
        try {
            // Runs one script per version step, starting at 1 when the old version is lower. For
            // oldVersion 12 and newVersion 17 this runs update_12_to_13 through update_16_to_17,
            // five scripts in all.
            for (int i = Math.max(oldVersion, 1); i < newVersion; ++i) {
                AppLog.info("DB", i + " -> " + (i + 1));
                execSqlFile(String.format(Locale.US, "update_%d_to_%d.sql", i, i + 1), db);
                // The contact migration runs right after update_13_to_14.sql and before the next
                // script.
                if (i == 13) {
                    migrateContacts(db);
                }
            }

            succ = true;
            Analytics.getInstance().subscribe("db", "upgrade", newVersion);
        } catch (Exception e) { // let user know something went wrong
            Analytics.getInstance().subscribe("db-upgrade", "upgrade failed", e);
            // Rethrowing passes the failure out of the database open call that started the
            // upgrade.
            throw new RuntimeException(e);
        } finally {
            if (!succ && GlobalContext.getAppState().debugEnabled) {
                Toast.makeText(GlobalContext.getInstance(), "DB Upgrade failed!", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Transfers the contacts of the version 13 schema into profile_contact,
    // looked up by their stored number.
    private void migrateContacts(SQLiteDatabase db) {
        AppLog.debug("DB", "update13To14");

        // Each row pairs a profile id with one stored contact name and number, reached through the
        // whitelist. A number listed under several profiles gives one row per profile.
        String query = "SELECT p.id, c.name, n.number " +
                "FROM number as n " +
                "INNER JOIN contact as c ON n.contactId = c.id " +
                "INNER JOIN whitelist as w ON c.whitelistId = w.id " +
                "INNER JOIN profile as p ON w.profileId = p.id " +
                "ORDER BY p.id, w.id, c.id";

        Cursor c = db.rawQuery(query, null);
        if (c == null) {
            AppLog.warn("DB", "update13To14 -> null cursor");
            return;
        }

        // convertedProfiles holds Long profile ids and may repeat an id, which the IN update below
        // tolerates. unknownContacts is a set, so each unresolved number is reported once.
        List convertedProfiles = new ArrayList();
        Set unknownContacts = new HashSet();

        ContactProvider contactProvider = new ContactProvider(context);
        try {
            ContentValues cv = new ContentValues();
            while (c.moveToNext()) {
                long profileId = c.getLong(0);
                String contactName = c.getString(1);
                String numberString = c.getString(2);

                AppLog.verbose("DB", "Updating contact " + contactName + "/" + numberString + " in profile " + profileId);

                // Profiles holding an unknown number will accept unknown callers
                if (numberString.equals("unkown_number")) {
                    convertedProfiles.add(profileId);
                }

                // Resolves the stored number against the device's current contacts. Only a match
                // yields a lookupKey, so unmatched numbers get no profile_contact row.
                Contact cm = contactProvider.findContactByNumber(numberString);
                if (cm == null) {
                    AppLog.warn("DB", "Unknown stored contact " + contactName + ", " + numberString);
                    unknownContacts.add(numberString);
                    continue;
                }

                cv.put("profileId", profileId);
                cv.put("lookupKey", cm.lookupKey);

                db.insert("profile_contact", null, cv);
                AppLog.verbose("DB", "Contact updated!");
                // Cleared after each insert so the reused ContentValues carries only the next
                // row's pair.
                cv.clear();
            }
        } catch (Exception e) {
            // An exception ends the row loop but is not rethrown. The acceptUnknown update below
            // still runs for the profiles gathered so far, and the upgrade continues.
            AppLog.errorWithError("DB", "Error updating 13 -> 14: " + e.getMessage(), e);
        } finally {
            c.close();
        }

        // Tell affected profiles to accept un-identified contacts on calls
        ContentValues params = new ContentValues();
        params.put("acceptUnknown", true);
        if (!convertedProfiles.isEmpty()) {
            List profileIdStrings = new ArrayList();
            for (Object id : convertedProfiles) {
                profileIdStrings.add(Long.toString((Long) id));
            }

            AppLog.info("DB", "Updating profiles accepting unknown calls");
            // Ids are bound as string arguments, one per collected entry; for example, profiles 3
            // and 7 give the arguments "3" and "7".
            db.update("profile", params, " id in (" + CommonUtils.placeholders(convertedProfiles.size()) + ") ", (String[]) profileIdStrings.toArray(new String[0]));
        }

        for (Object o : unknownContacts) {
            AppLog.warn("DB", "Could not convert contact: " + o);
        }
    }

    /**
     * Executes the statements of the given script from the db/script assets folder
     *
     * @param name The script name
     * @param db   The db to execute too
     */
    private boolean execSqlFile(String name, SQLiteDatabase db) {
        AppLog.debug("DB", "execSqlFile " + name);

        try {
            // Scripts are read from db/script in the app assets, under a name formed by onCreate
            // or onUpgrade.
            String updateFile = "db/script/" + name;
            InputStream is = context.getAssets().open(updateFile);

            for (Object o : splitStatements(is)) {
                String stmt = (String) o;
                // Blank pieces are skipped rather than executed, such as the whitespace
                // splitStatements leaves after the final semicolon.
                if (TextUtils.isEmpty(stmt.trim())) {
                    continue;
                }

                db.execSQL(stmt);
            }
            is.close();
            return true;
        } catch (android.database.SQLException e) {
            // file with sql statements seems invalid?...
            AppLog.error("DB", "SqlEx while exec sql file " + e.getMessage());
            // SQL errors are rethrown so onUpgrade aborts the whole upgrade. An IOException, such
            // as a missing asset, is only logged and yields false.
            throw e;
        } catch (IOException e) {
            // sql file not found
            AppLog.error("DB", "IOEx while exec sql file " + e.getMessage());
        }

        return false;
    }

    /**
     * Reads the script line by line, drops blank lines and lines starting with '-', joins the rest
     * with spaces and splits on every semicolon. For example, the lines CREATE TABLE a (x); then
     * -- note then INSERT INTO a VALUES (1); give three pieces: CREATE TABLE a (x), then INSERT
     * INTO a VALUES (1) with a leading space, then a lone space. A read error yields an empty
     * list, and the reader is closed either way.
     */
    private static List splitStatements(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));

        StringBuilder buf = new StringBuilder();
        try {
            String line;

            while ((line = in.readLine()) != null) {
                line = line.trim();

                if (line.length() == 0) {
                    continue;
                }

                if (line.charAt(0) == '-') {
                    continue;
                }

                buf.append(line).append(' ');
            }

            return Arrays.asList(buf.toString().split(";"));
        } catch (Exception e) {
        } finally {
            in.close();
        }

        return new ArrayList();
    }

    /**
     * Reads one byte at a time and ends a statement at each semicolon outside single quotes,
     * keeping the semicolon and line breaks. A '-' as the first character of a line starts
     * skipping until the next line break, so comment lines vanish. Text after the last semicolon
     * is dropped. Reading stops at -1, so on a ZipInputStream only the current entry is consumed.
     */
    private static List parseSqlStatements(InputStream in) {
        List stmts = new ArrayList();

        try {
            boolean startOfLine = true;
            boolean skipLine = false;
            boolean inString = false;
            StringBuilder buf = new StringBuilder(128);
            for (InputStream is = new BufferedInputStream(in); ; ) {
                int c = is.read();
                if (c == -1) {
                    break;
                }

                switch (c) {
                    case '\r':
                    case '\n':
                        startOfLine = true;
                        if (skipLine) {
                            skipLine = false;
                            continue;
                        }

                        buf.append((char) c);
                        break;
                    case '\'':
                        startOfLine = false;
                        if (skipLine) {
                            continue;
                        }

                        // A doubled quote inside a string toggles the state twice, so an escaped
                        // quote leaves it unchanged.
                        inString = !inString;
                        buf.append((char) c);
                        break;
                    case ';':
                        if (skipLine) {
                            continue;
                        }

                        buf.append((char) c);
                        if (inString) {
                            break;
                        }
                        String sql = buf.toString();
                        stmts.add(sql);
                        AppLog.verbose("DB", "stmt: " + sql);
                        buf.setLength(0);
                        startOfLine = false;
                        break;
                    case '-':
                        // Skipping begins only outside a string, and a '-' in mid-line is kept.
                        // This case leaves startOfLine unchanged, so a second '-' after one at the
                        // start of a line keeps skipping.
                        skipLine = !inString && (startOfLine || skipLine);
                        if (!skipLine) {
                            buf.append((char) c);
                        }
                        break;
                    default:
                        startOfLine = false;
                        if (skipLine) {
                            continue;
                        }

                        buf.append((char) c);
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stmts;
    }

    /**
     * Writes one zip entry per table, named after the table plus .sql. Each entry holds BEGIN
     * TRANSACTION, one INSERT per row built by CommonUtils.buildInsertSql, and END TRANSACTION.
     * With no names given it covers every table in SQLITE_MASTER. Closing the zip also closes the
     * caller's stream; an error is logged and ends the backup with the entries written so far.
     */
    public final void backupTables(OutputStream out, String... onlyInclude) {
        Cursor c = null;
        SQLiteDatabase db = getWritableDatabase();
        List toBackup = (onlyInclude == null || onlyInclude.length == 0) ? listTableNames() : Arrays.asList(onlyInclude);

        ZipOutputStream zos = new ZipOutputStream(out);
        try {
            ContentValues cv = new ContentValues();
            for (Object tableObject : toBackup) {
                String tableName = (String) tableObject;
                AppLog.debug("DB", "Backing up table " + tableName);
                zos.putNextEntry(new ZipEntry(tableName + ".sql"));

                c = db.rawQuery("SELECT * FROM " + tableName, null);

                // A null cursor leaves the entry just opened empty.
                if (c == null) {
                    continue;
                }

                zos.write("BEGIN TRANSACTION;\n".getBytes());

                while (c.moveToNext()) {
                    // Cleared per row so no column value carries over from the previous row.
                    cv.clear();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    zos.write(CommonUtils.buildInsertSql(tableName, cv).getBytes());
                    zos.write("\n".getBytes());
                }

                zos.write("END TRANSACTION;\n".getBytes());
                zos.closeEntry();

                c.close();
            }
        } catch (Exception e) {
            AppLog.errorWithError("DB", "Error performing backup", e);
        } finally {
            if (c != null) {
                c.close();
            }

            try {
                zos.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Replaces the contents of the tables in tableNames with the statements in a zip from
     * backupTables. The deletes and inserts share one transaction, committed only if every
     * statement ran. A failing statement or any other exception therefore rolls back the deletes
     * too. Entry names are only logged, and every entry is replayed.
     */
    public final void restoreTables(InputStream in) {
        AppLog.info("DB", "Begin Restore");
        SQLiteDatabase db = getWritableDatabase();

        List toBackup = new ArrayList(Arrays.asList(tableNames));

        // Delete in reverse order of the table list
        Collections.reverse(toBackup);

        AppLog.info("DB", "Begin restore proper");
        db.beginTransaction();

        ZipInputStream zis = null;
        boolean failed = false;
        try {
            // Clean Db
            AppLog.info("DB", "Clean DB before restore");
            for (Object tableName : toBackup) {
                db.delete((String) tableName, null, null);
            }

            zis = new ZipInputStream(in);

            // parseSqlStatements reads this entry to its end, and getNextEntry then moves on to
            // the next one.
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                AppLog.debug("DB", "Restoring table " + entry.getName());

                for (Object o : parseSqlStatements(zis)) {
                    try {
                        db.execSQL((String) o);
                    } catch (Exception e) {
                        // The remaining statements still run, but this flag stops the transaction
                        // from being marked successful.
                        failed = true;
                        AppLog.errorWithError("DB", "Error restoring statement", e);
                    }
                }
            }

            if (!failed) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            AppLog.errorWithError("DB", "Error restoring", e);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }

            // Commits only if setTransactionSuccessful was reached; otherwise it rolls back
            // everything, the deletes included.
            db.endTransaction();
        }
        AppLog.info("DB", "End Restore");
    }

    /**
     * Lists every table SQLITE_MASTER reports, which backupTables uses when no names are given. An
     * error leaves the list holding whatever was read before it.
     */
    private List listTableNames() {
        List tables = new ArrayList();
        SQLiteDatabase db = getWritableDatabase();

        // get table names
        Cursor c = null;
        try {
            c = db.rawQuery("select name from SQLITE_MASTER where type='table';", null);

            if (c == null) {
                return tables;
            }

            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return tables;
    }
}
