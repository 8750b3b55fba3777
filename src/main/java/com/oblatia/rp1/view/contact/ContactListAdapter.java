/*
 * Array adapter for the contact rows: getView inflates or reuses a row and paints its photo, name,
 * check icon and background from the ContactItem. getFilter lazily creates a ContactNameFilter
 * that narrows the rows by name. The full list lives in allItems and the shown list in
 * visibleItems. sectionIndex keeps the unfiltered name-to-position map, currentSections holds the
 * map for the active filter, and buildSections turns the current map's keys into a sorted array.
 */
package com.oblatia.rp1.view.contact;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class ContactListAdapter extends ArrayAdapter implements Filterable {

    private int itemLayout = R.layout.contact_list_item;
    private Context context;
    /**
     * Starts as the list the activity passed in; publishResults replaces it with each filter
     * result.
     */
    List visibleItems;
    /**
     * A copy taken at construction, so filtering always starts from the full set even after the
     * adapter's own list has been cleared and refilled.
     */
    List allItems;

    private Filter filter;
    private String[] sections;
    private ContactImageLoader imageLoader;
    /**
     * Name-to-position map for the unfiltered list, restored when the search text becomes empty.
     */
    Map sectionIndex;
    Map currentSections;


    public ContactListAdapter(Context context, int textViewResourceId, List items, Map sectionIndex) {
        super(context, R.layout.contact_list_item, items);
        this.context = context;
        this.visibleItems = items;
        allItems = new ArrayList(items);
        imageLoader = new ContactImageLoader(context);
        this.sectionIndex = sectionIndex;
        // With no filter applied yet, the current sections are the full index.
        currentSections = sectionIndex;
        buildSections();
    }

    public final View getView(int position, View view, ViewGroup parent) {

        // Reads from visibleItems, which publishResults keeps holding the same items as the
        // adapter's own list.
        final ContactItem item = (ContactItem) visibleItems.get(position);

        View rowView = view;

        // reuse views
        if (rowView == null) {
            // The context must be an Activity to supply its inflater; ContactListActivity passes
            // itself through updateContactList.
            final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(itemLayout, parent, false);
        }

        // change icon
        final ImageView picture = (ImageView) rowView.findViewById(R.id.contactListItemPicture);
        // A reused row still holds the previous contact's picture, so both branches always set
        // one.
        if (item.hasImage()) {
            picture.setImageBitmap(imageLoader.loadPhoto(item.contact));
        } else {
            picture.setImageResource(R.drawable.ic_contact_picture);
        }

        final TextView title = (TextView) rowView.findViewById(R.id.contactListItemLabel);
        title.setText(item.contact.displayName);

        final ImageView checkBox = (ImageView) rowView.findViewById(R.id.contactListItemCheckbox);

        // Both branches set the icon and the background because a reused row may carry the other
        // state.
        if (item.isChecked()) {
            checkBox.setImageResource(R.drawable.ic_checked_blank);
            rowView.setBackgroundResource(R.color.grey);
        } else {
            checkBox.setImageResource(R.drawable.ic_blocked_blank);
            rowView.setBackgroundResource(R.color.white);
        }

        return rowView;
    }

    public final Filter getFilter() {
        if(filter == null) {
            filter = new ContactNameFilter(this);
        }
        return filter;
    }

    /** updates the sections with the current section index **/
    final void buildSections() {
        // The TreeSet sorts the keys; for example, keys Bo, Al and Cy give the sections Al, Bo,
        // Cy.
        Set lettersTSet = new TreeSet(currentSections.keySet());

        sections = new String[lettersTSet.size()];
        sections = (String[]) lettersTSet.toArray(sections);

        AppLog.debug("ContactListAdapter", "new AZ sections: " + sections.toString());
    }

}
