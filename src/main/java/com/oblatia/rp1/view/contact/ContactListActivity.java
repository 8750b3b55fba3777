/*
 * Shows the device contacts as a checkable list, with a spinner to switch between favorite, all
 * and selected contacts, a search panel, select-all and deselect-all menu items, and an
 * allow-from-unknown checkbox. onCreate wires the views and listeners; onResume starts
 * LoadContactsTask, which fills the three contact collections in the background and then sets
 * initialized so that spinner changes take effect. Row taps and menu actions update the in-memory
 * state on the UI thread and queue the profile change as runnables on the I/O executor. The
 * checkbox saves the profile directly. The package-private fields are shared state that the helper
 * classes in this package read and write directly.
 */
package com.oblatia.rp1.view.contact;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ContactListActivity extends BaseActivity implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    private ListView contactListView;

    /**
     * Decides which collection getActiveList returns; setFilterType keeps it in step with the
     * spinner.
     */
    ContactFilterType filterType = ContactFilterType.DEFAULT;

    /**
     * LoadContactsTask assigns these as TreeSets; they stay null until its background work ends,
     * so getActiveList can return null before then.
     */
    Collection allContacts;
    Collection favoriteContacts;
    /**
     * Starts as the contacts the profile accepts at load time, then changes with taps and the
     * menu; the Selected filter shows this very collection.
     */
    Collection selectedContacts;
    /**
     * The ContactItem list the current adapter was built on; updateContactList replaces it on each
     * call.
     */
    List items;
    ContactListAdapter adapter;

    /** spinner list of items depending on the selected contact filter type */
    List spinnerItems;
    /** the spinner adapter which has the spinner list as source */
    ArrayAdapter spinnerAdapter;

    EditText searchEdit;
    ImageView searchToggle;
    /**
     * SearchToggleListener toggles this; it is true while the search panel is shown.
     */
    boolean searchVisible = false;

    /**
     * Shared fades, given 300 ms and fill-after in onCreate, which SearchToggleListener uses to
     * cross-fade the two panels.
     */
    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

    /**
     * Maps each capitalized display name to its row position; the adapter receives it as its
     * section index.
     */
    private Map letterIndex;
    ProfileProvider contactManager;
    Profile settings;
    ExecutorService executor;
    /**
     * LoadContactsTask.onPostExecute sets this; until then FilterTypeSelectedListener ignores
     * spinner selections.
     */
    boolean initialized = false;
    private Spinner typeSpinner;
    private CheckBox allowUnknownCheckBox;

    /**
     * Static so the listener classes can use it; rows whose layout has no check image are left as
     * they are.
     */
    static void setRowCheckImage(LinearLayout row, int imageResId) {
        ImageView checkImage = (ImageView)row.findViewById(R.id.contactListItemCheckbox);
        // if it exists update it
        if (checkImage!=null) {
            checkImage.setImageResource(imageResId);
        }
    }

    //==============
    // ACTIVITY
    //==============

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The profile read here is the one that every queued add or remove and the checkbox act
        // on.
        contactManager = ProfileProvider.getInstance();
        settings = contactManager.getSelectedProfile();

        setContentView(R.layout.contact_list);
        executor = CommonUtils.getIoExecutor();

        super.setupToolbar(R.id.toolbar);
        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle(R.string.contact_list_title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        allowUnknownCheckBox = (CheckBox) findViewById(R.id.contact_allow_from_unknown);
        // The initial state is set before the listener is attached, so this setChecked does not
        // call onCheckedChanged and save the profile.
        allowUnknownCheckBox.setChecked(settings.getNotify());
        allowUnknownCheckBox.setOnCheckedChangeListener(this);

        contactListView = (ListView) findViewById(R.id.contactlistView);
        contactListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        contactListView.setTextFilterEnabled(true);
        contactListView.requestFocus();
        contactListView.setScrollingCacheEnabled(true);
        contactListView.setFastScrollEnabled(true);
        contactListView.setOnItemClickListener(new ContactItemClickListener(this));

        typeSpinner = (Spinner) findViewById(R.id.contactType);
        typeSpinner.setOnItemSelectedListener(new FilterTypeSelectedListener(this));

        searchEdit = (EditText) findViewById(R.id.contactSearchEdit);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        // spinner
        spinnerItems = new ArrayList();
        // Positions 0, 1 and 2 must match the ContactFilterType codes; the third label shows 0
        // here because selectedContacts is still null.
        spinnerItems.add(getString(R.string.contact_type_favorite));
        spinnerItems.add(getString(R.string.contact_type_all));
        spinnerItems.add(getSelectedLabel());
        spinnerAdapter = new ArrayAdapter(this, R.layout.spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerAdapter);

        typeSpinner.setFocusable(true);
        typeSpinner.setFocusableInTouchMode(true);
        // requestFocus runs before the focus listeners are attached below, so this focus does not
        // open the dropdown through onFocusChange.
        typeSpinner.requestFocus();
        searchEdit.setOnFocusChangeListener(this);
        typeSpinner.setOnFocusChangeListener(this);

        searchToggle = (ImageView) findViewById(R.id.contactListSearchToggle);
        searchToggle.setOnClickListener(new SearchToggleListener(this));

        // No contacts are loaded yet, so this only selects the spinner entry; updateContactList
        // receives null and does nothing.
        setFilterType(filterType);

    }

    /**
     * Updates the status of the visible elements.
     */
    private void deselectAll() {
        if (adapter == null || selectedContacts == null) {
            return;
        }
        // Only the adapter's current items are cleared, so during a search just the matching
        // contacts are deselected and the rest of selectedContacts stays.
        final List data = new ArrayList();
        for(int i = 0; i < adapter.getCount(); i++) {
            final ContactItem item = (ContactItem)adapter.getItem(i);
            item.setChecked(false);
            final Contact contact = item. contact;
            data.add(contact);
        }
        selectedContacts.removeAll(data);
        // set replaces the selected-count label at index 2 without changing the list size.
        spinnerItems.set(ContactFilterType.SelectedContacts.code, getSelectedLabel());
        spinnerAdapter.notifyDataSetChanged();

        // The profile update is queued after the in-memory set changes, and the UI does not wait
        // for it.
        executor.execute(new UnblockAllRunnable(this, data));

        // Only row views now on screen are repainted; off-screen rows are redrawn from their
        // ContactItem flags by the adapter's getView.
        final int maxPos = contactListView.getChildCount();
        for(int i = 0; i < maxPos; i++) {
            final LinearLayout row = (LinearLayout) contactListView.getChildAt(i);
            setRowCheckImage(row, R.drawable.ic_blocked_blank);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the contacts in the background, which replaces all three collections
        // and the selection and shows the progress dialog again.
        Analytics.getInstance().subscribe("ContactList");
        // load contact in background
        new LoadContactsTask(this, this).execute();
    }

    //==============
    // NAVIPANEL
    //==============
    public void onClickTopLeftNavi(View view) {
        onBackPressed();
    }


    //==============
    // OPTIONS MENU
    //==============

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_all_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();

        switch (itemId) {

            // Mirrors deselectAll: only the adapter's current items (the filtered set during a
            // search) are checked, added to selectedContacts and sent in one bulk add.
            case R.id.menuSelectAll:
                // Before loading ends there is nothing to select, but the item still counts as
                // handled.
                if (adapter == null || selectedContacts == null) {
                    handled = true;
                    break;
                }
                final List data = new ArrayList();
                for(int i = 0; i<adapter.getCount(); i++) {
                    final ContactItem contactItem = (ContactItem)adapter.getItem(i);
                    contactItem.setChecked(true);
                    final Contact contact = contactItem.contact;
                    data.add(contact);
                }
                selectedContacts.addAll(data);
                spinnerItems.set(ContactFilterType.SelectedContacts.code, getSelectedLabel());
                spinnerAdapter.notifyDataSetChanged();
                executor.execute(new BlockAllRunnable(this, data));

                final int maxPos = contactListView.getChildCount();
                for(int i = 0; i < maxPos; i++) {
                    final LinearLayout row = (LinearLayout) contactListView.getChildAt(i);
                    setRowCheckImage(row, R.drawable.ic_checked_blank);
                }
                handled = true;
                break;

            case R.id.menuDeselectAll:
                deselectAll();
                handled = true;
                break;

            default:
                // Any other item, such as home/up, goes to the base class.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    //===============
    // CONTACT LIST
    //===============

    final void updateContactList(Collection data) {
        AppLog.debug("CONTACTLIST", "updateContactList");

        // A null collection, as before loading, leaves the current list and adapter untouched.
        if (data != null) {

            items = new ArrayList();
            letterIndex = new HashMap();

            // if this is all selected
            final boolean selectedAll = data == selectedContacts;

            int count = 0;
            for(Contact contact : (Collection<Contact>) data) {

                // When data is selectedContacts itself (a reference comparison), every item is
                // checked without a lookup; otherwise membership in selectedContacts decides.
                final boolean checked = selectedAll || selectedContacts.contains(contact);
                final ContactItem item = new ContactItem(contact).setChecked(checked);

                items.add(item);
                // Equal keys keep the later row; for example, if two contacts yield the same
                // capitalized name at rows 3 and 4, the map holds 4.
                String name = CommonUtils.capitalize(contact.displayName).toString();
                letterIndex.put(name, count);
                count++;
            }

            // A new adapter is built on every call, so any narrowed view from an earlier search
            // filter is discarded.
            adapter = new ContactListAdapter(this, R.layout.contact_list_item, items, letterIndex);
            contactListView.setAdapter(adapter);

            AppLog.verbose("CONTACTLIST", "updateContactList end");
        }
    }

    final String getSelectedLabel() {
        // Null-safe because onCreate calls it before the contacts load; for example, with 5
        // selected the string resource is formatted with "5".
        int selected = selectedContacts == null ? 0 : selectedContacts.size();
        return String.format(getString(R.string.contact_type_selected), Integer.toString(selected));
    }



    final Collection getActiveList() {
        AppLog.debug("CONTACTLIST", "getActiveList, filterType: " + filterType);
        Collection activeList = null;
        // The result is null for a collection that has not been loaded yet.
        switch(filterType) {
            case FavoriteContacts:
                activeList = favoriteContacts;
                break;

            case AllContacts:
                activeList = allContacts;
                break;

            case SelectedContacts:
                activeList = selectedContacts;
                break;
        }
        return activeList;
    }

    public final void setFilterType(ContactFilterType filterType) {
        this.filterType = filterType;
        // Changing the spinner position may notify FilterTypeSelectedListener, which maps the
        // position back to this same type.
        typeSpinner.setSelection(filterType.code);
        updateContactList(getActiveList());
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Opening the dropdown or the search field as soon as either gains focus makes one focus
        // step act like a tap.
        if (view == typeSpinner) {
            if (hasFocus) {
                typeSpinner.performClick();
            }
        } else if (view == searchEdit) {
            if (hasFocus) {
                searchEdit.performClick();
            }
        }
    }


    //========
    // LOAD
    //========

    public static List filterRecentContacts(Collection contacts, long recentThreshold) {
        // Keeps the contacts last contacted within recentThreshold milliseconds before now,
        // in input order.
        List recentContacts = new ArrayList();
        for(Contact contact : (Collection<Contact>) contacts) {
            // The current time is read on each pass; for example, with a threshold of 1000 ms a
            // contact last contacted 2000 ms ago is left out.
            if (contact.lastContacted > System.currentTimeMillis() - recentThreshold) {
                recentContacts.add(contact);
            }
        }
        return recentContacts;
    }

    public static List filterFavoriteContacts(Collection contacts) {
        List favoriteContacts = new ArrayList();
        for(Contact contact : (Collection<Contact>) contacts) {
            // Only starred contacts are kept, in input order.
            if (contact.starred) {
                favoriteContacts.add(contact);
            }
        }
        return favoriteContacts;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Only the allow-from-unknown checkbox is handled, and the changed profile is saved at
        // once through updateProfile.
        if (compoundButton == allowUnknownCheckBox) {
            settings.setNotify(isChecked);
            // save the change
            contactManager.updateProfile(settings);
        }

    }
}
