package com.oblatia.rp1.view.app;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** This custom filter implementation filters the list elements by their label */
final class AppListFilter extends Filter {
    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    private AppListAdapter adapter;

    AppListFilter(AppListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * Matches the term anywhere in the label, ignoring case: "ma" matches both "Maps" and "Gmail".
     * Locale.US keeps lowercasing the same on every device locale. Each query searches allItems,
     * so deleting characters widens the result again.
     */
    @Override
    protected final Filter.FilterResults performFiltering(CharSequence prefix) {
        // Initiate our results object from the Filter class
        FilterResults results = new FilterResults();

        // Save the results
        if (prefix != null && prefix.toString().length() > 0) {
            // Perform search / prefix operation only for relevant requests, i.e., the search term length > 0
            String prefixString = prefix.toString().toLowerCase(Locale.US);

            // new filtered list with search filter applied
            List filteredItems = new ArrayList();
            AppItem item;

            // Contains any in the label and filter if term is comparable:

            for (Iterator iterator = adapter.allItems.iterator(); iterator.hasNext(); ) {
                item = (AppItem) iterator.next();

                // label
                if (item.info.label.toLowerCase(Locale.US).contains(prefixString)) {
                    filteredItems.add(item);
                }
            }

            results.count = filteredItems.size();
            results.values = filteredItems;

        } else {
            synchronized (this) {
                // An empty or null term shows all items.
                results.values = adapter.allItems;
                results.count = adapter.allItems.size();
            }
        }

        return results;
    }

    @Override
    protected final synchronized void publishResults(CharSequence constraint, Filter.FilterResults results) {
        // Null results leave the list unchanged.
        if (results.values != null) {
            adapter.visibleItems = (List) results.values;

            // rebuild adapter
            adapter.clear();
            for (AppItem info : (List<AppItem>) adapter.visibleItems) {
                adapter.add(info);
            }

            // Runs after the rebuild so the index matches the new visible items.
            adapter.rebuildIndex();
        }
    }
}
