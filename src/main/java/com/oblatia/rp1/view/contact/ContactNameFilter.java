/*
 * Narrows the adapter's full item list by name for the search field. performFiltering builds the
 * list of matches and writes a new section map onto the adapter; publishResults then swaps the
 * matches into the adapter's visible list. An empty query restores every item and the original
 * section index.
 */
package com.oblatia.rp1.view.contact;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContactNameFilter extends Filter {
    private ContactListAdapter adapter;

    ContactNameFilter(ContactListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence filterString) {

        FilterResults filterResults = new FilterResults();
        // A null or empty query shows everything.
        if (!TextUtils.isEmpty(filterString)) {

            List filteredContacts = new ArrayList();
            adapter.currentSections = new HashMap();
            // i counts matches only, so section positions refer to rows in the filtered list.
            int i = 0;
            for (ContactItem item : (List<ContactItem>)adapter.allItems) {
                String displayName = item.contact.displayName;

                // if item match filterString add it to filteredcontacts and also sections
                StringBuilder matchString = new StringBuilder();
                // The query may start the name after leading non-alphanumeric characters, or start
                // its second word; for example, "jo" matches "Jo Smith" and "Ann Jones" but not
                // "Majo".
                matchString.append("^[^a-zA-Z0-9]*(\\w+[^a-zA-Z0-9]+)?");
                // Pattern.quote makes the query literal, so characters such as . or * in it match
                // themselves.
                matchString.append(Pattern.quote(filterString.toString()));
                matchString.append(".*");

                final Pattern pattern = Pattern.compile(matchString.toString(), Pattern.CASE_INSENSITIVE);
                // matches() must cover the whole name, which the trailing .* allows.
                final Matcher matcher = pattern.matcher(item.contact.displayName);

                if (matcher.matches()) {
                    filteredContacts.add(item);

                    // The section key is the first two characters, padded with a space; for
                    // example, "Alice" gives "Al" and "B" gives "B ", and a later match with the
                    // same key overwrites the earlier position.
                    char firstLetter = displayName.length() > 0 ? displayName.charAt(0) : ' ';
                    char secondLetter = displayName.length() > 1 ? displayName.charAt(1) : ' ';
                    adapter.currentSections.put("" + firstLetter + secondLetter, i);
                    i++;
                }
            }
            filterResults.count = filteredContacts.size();
            filterResults.values = filteredContacts;

        } else {

            // The unfiltered list object itself is published, not a copy.
            filterResults.values = adapter.allItems;
            filterResults.count = adapter.allItems.size();

            // filtered sections are the original sections
            adapter.currentSections = adapter.sectionIndex;
        }
        // re-build sections
        adapter.buildSections();

        return filterResults;
    }

    @Override
    protected final synchronized void publishResults(CharSequence filterString, FilterResults filterResults) {
        if (filterResults.values != null) {
            // visibleItems is repointed first, then the adapter's own list is cleared and
            // refilled, so getCount and getView agree.
            adapter.visibleItems = (List) filterResults.values;
            adapter.clear();
            for(ContactItem item : (List<ContactItem>)adapter.visibleItems) {
                adapter.add(item);
            }
        }
    }
}
