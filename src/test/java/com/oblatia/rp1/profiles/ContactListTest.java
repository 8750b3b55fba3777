/*
 * Serves three fixed contacts through a ContentProvider registered under the contacts authority,
 * and drives ContactListActivity for the offtime profile. The first view must list the favourites.
 * A search over all contacts must find the third contact, and a click must store it in
 * profile_contact by lookup key. The unknown-callers checkbox must set acceptUnknown on the
 * profile row.
 */
package com.oblatia.rp1.profiles;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.view.contact.ContactListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

	/** The phone's contacts: Anna is starred, Bob was called yesterday, Carl years ago. */
	public static class PhoneContacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query returns a cursor with these seven columns, but rows are added only for
		 * Contacts.CONTENT_URI, so any other URI gives an empty cursor. Selection, arguments and
		 * sort order are ignored, so the same three rows come back whatever the screen asks.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID,
					Contacts.STARRED, Contacts.TIMES_CONTACTED, Contacts.LAST_TIME_CONTACTED, Contacts.LOOKUP_KEY });
			if (uri.equals(Contacts.CONTENT_URI)) {
				// A day in milliseconds: 24 × 3600 × 1000 = 86,400,000. Bob was last contacted one
				// day ago, and Carl 2000 days ago.
				long day = 24L * 3600 * 1000;
				// Values follow the column order declared above: Anna has STARRED 1 and no contact
				// times, Bob has 3 contacts and Carl has 1.
				c.addRow(new Object[] { 1, "Anna Berg", 0, 1, 0, 0, "anna" });
				c.addRow(new Object[] { 2, "Bob Stone", 0, 0, 3, System.currentTimeMillis() - day, "bob" });
				c.addRow(new Object[] { 3, "Carl Old", 0, 0, 1, System.currentTimeMillis() - 2000 * day, "carl" });
			}
			return c;
		}

		/**
		 * The remaining operations do nothing, because the test only reads contacts.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Profile profile;

	@Before
	public void setUp() throws Exception {
		Profiles.enterCode();
		profile = AppProcess.activateOfftime();
		// Registers the provider under ContactsContract.AUTHORITY, so queries on the contacts URIs
		// reach PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Counts profile_contact rows that pair this profile with a lookup key, which comes from the
	 * cursor's LOOKUP_KEY column.
	 */
	private long allowed(String lookupKey) {
		return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "profile_contact",
				"profileId = ? AND lookupKey = ?", new String[] { Long.toString(profile.getId()), lookupKey });
	}

	private static String row(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.contactListItemLabel)).getText().toString();
	}

	@Test
	public void recentAndSearchedContactsAreAllowed() throws Exception {
		final ContactListActivity contacts = Profiles.start(ContactListActivity.class,
				new Intent(GlobalContext.getInstance(), ContactListActivity.class)).get();
		final ListView list = (ListView) contacts.findViewById(R.id.contactlistView);
		// favorites: starred or contacted within the last week
		Profiles.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals("Anna Berg", row(list, 0));
		assertEquals("Bob Stone", row(list, 1));

		// Search is switched on before typing. "old" then matches only Carl Old among the three
		// names, so the matching must ignore case.
		contacts.findViewById(R.id.contactListSearchToggle).performClick(); // search all contacts
		((EditText) contacts.findViewById(R.id.contactSearchEdit)).setText("old");
		Profiles.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals("Carl Old", row(list, 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Profiles.waitFor(() -> allowed("carl") == 1);
		// Only Carl was clicked, so neither favourite may be stored.
		assertEquals(0, allowed("anna") + allowed("bob"));

		((CheckBox) contacts.findViewById(R.id.contact_allow_from_unknown)).setChecked(true);
		// setChecked is expected to write acceptUnknown to the profile row at once, without a
		// looper idle, as the string "1".
		assertEquals("1", Profiles.column(profile.getId(), "acceptUnknown"));
	}
}
