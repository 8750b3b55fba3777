/*
 * Loads contacts for the activity. onPreExecute shows a non-cancelable progress dialog.
 * doInBackground reads all contacts and builds the all, favorite and selected collections,
 * assigning them straight to the activity's fields from the background thread. onPostExecute fills
 * the list for the current filter, refreshes the selected-count label, closes the dialog and sets
 * initialized.
 */
package com.oblatia.rp1.view.contact;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.util.AppLog;

import java.util.Collection;
import java.util.TreeSet;

// (non-inner) classes for threading

final class LoadContactsTask extends AsyncTask {

    private Context context;
    private ProgressDialog progressDialog = null;
    private ContactListActivity activity;

    @Override
    protected final Object doInBackground(Object[] objects) {
        AppLog.debug("CONTACTLIST", "doInBackground - load all contacts at once");
        // create a contactProvider for the current context
        final ContactProvider contactProvider = new ContactProvider(context);

        // get all contacts sorted by display name
        activity.allContacts = new TreeSet(contactProvider.getAllContacts());

        // pre generated selection types
        activity.favoriteContacts = new TreeSet();
        // Favorites are starred contacts plus recently contacted ones; the TreeSet keeps a contact
        // that is in both lists only once.
        activity.favoriteContacts.addAll(ContactListActivity.filterFavoriteContacts(activity.allContacts));
        activity.favoriteContacts.addAll(ContactListActivity.filterRecentContacts(activity.allContacts, 604800000L));

        // filter all blocked contacts
        TreeSet tmp = new TreeSet();
        for(Contact contact : (Collection<Contact>) activity.allContacts) {
            // A contact starts selected when the current profile accepts its lookupKey through
            // isAllowedNumber.
            if(activity.settings.isAllowedNumber(contact.lookupKey)) {
                tmp.add(contact);
            }
        }
        // The set is assigned only once it is complete, so the field never refers to a half-filled
        // set.
        activity.selectedContacts = tmp;

        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        AppLog.debug("CONTACTLIST", "onPostExecute");
        // This runs on the UI thread, so the list view can be updated here.
        activity.updateContactList(activity.getActiveList());

        AppLog.debug("CONTACTLIST", "updateSelectedItemLabel");
        // Index removal followed by insertion replaces the label at position 2 with the loaded
        // count.
        activity.spinnerItems.remove(ContactFilterType.SelectedContacts.code);
        activity.spinnerItems.add(ContactFilterType.SelectedContacts.code, activity.getSelectedLabel());
        activity.spinnerAdapter.notifyDataSetChanged();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Set last, so spinner selections are honored only once the list and the label are ready.
        activity.initialized = true;
    }

    public LoadContactsTask(ContactListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected final void onPreExecute() {
        AppLog.debug("CONTACTLIST", "onPreExecute");
        // The dialog is shown with the passed context; the activity passes itself.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.load_dialog_wait));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }
}
