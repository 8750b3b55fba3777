/*
 * Handles a tap on a contact row: it flips the item's checked state, repaints that row's icon and
 * background at once, and queues the matching add or remove on the profile. It also keeps the
 * activity's selectedContacts and the spinner's selected-count label in step with the change.
 */
package com.oblatia.rp1.view.contact;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.util.AppLog;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {

    private ContactListActivity activity;

    ContactItemClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AppLog.debug("CONTACTLIST", "onItemClick ");
        // position indexes the activity's items list, which is the same list object the adapter
        // was built on.
        final ContactItem contactItem = (ContactItem)activity.items.get(position);
        final Contact contact = contactItem.contact;

        final boolean wasChecked = contactItem.isChecked();
        AppLog.debug("CONTACTLIST", "item " + contact.displayName + " was checked: " + wasChecked);
        // toggle selection and icon
        if (wasChecked) {
            // The row view is cast to LinearLayout, so the row layout's root must be one.
            ContactListActivity.setRowCheckImage((LinearLayout)view, R.drawable.ic_blocked_blank);
            view.setBackgroundResource(R.color.white);
            activity.executor.execute(new UnblockContactRunnable(activity, contact));
            // Removal from selectedContacts relies on Contact equality (or compareTo, since the
            // set is a TreeSet).
            activity.selectedContacts.remove(contact);
        } else {
            ContactListActivity.setRowCheckImage((LinearLayout)view, R.drawable.ic_checked_blank);
            view.setBackgroundResource(R.color.grey);
            activity.executor.execute(new BlockContactRunnable(activity, contact));
            activity.selectedContacts.add(contact);
        }
        // The flag is flipped only after both branches have acted on the old value.
        contactItem.setChecked(!wasChecked);
        AppLog.debug("CONTACT", "selected: " + activity.selectedContacts.size());

        // update spinner label
        AppLog.debug("CONTACTLIST", "updateSelectedItemLabel");
        // code is an int, so this is removal by index; with the add below it replaces the label at
        // position 2 in place, and the list must already hold three entries, as onCreate sets up.
        activity.spinnerItems.remove(ContactFilterType.SelectedContacts.code);
        activity.spinnerItems.add(ContactFilterType.SelectedContacts.code, activity.getSelectedLabel());
        // Without this notify, the spinner keeps showing the old count.
        activity.spinnerAdapter.notifyDataSetChanged();
    }
}
