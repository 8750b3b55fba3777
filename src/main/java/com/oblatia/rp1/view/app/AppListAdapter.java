package com.oblatia.rp1.view.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.AppIconCache;
import com.oblatia.rp1.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/* Custom Array Adapter for apps-listing */
public final class AppListAdapter extends ArrayAdapter implements Filterable {

    /* the item layout resource for the adapter */
    private int itemLayout = R.layout.app_list_item;

    /* the filter for this adapter */
    private Filter filter;

    /* list of currently visible items */
    List visibleItems;

    /* list of all added items */
    List allItems;

    /* sorted list of the item names in visibleItems */
    private String[] sortedNames;

    /* mapping name -> position for the row with given label**/
    private Map positionMap;

    // app icon caching
    private AppIconCache iconCache;

    /*
     * Creates a new instance of AppListAdapter.
     */
    public AppListAdapter(Context context, int resource, List items) {
        // ArrayAdapter keeps the given list as its backing list, so clear and add in AppListFilter
        // change it in place. allItems is a separate copy so the full list survives filtering.
        super(context, R.layout.app_list_item, items);
        visibleItems = items;
        allItems = new ArrayList();
        allItems.addAll(items);
        this.iconCache = new AppIconCache(context);
        this.rebuildIndex();
    }

    /* gets the view of current list row */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View appListItemView = convertView;

        // Rows are recycled, so every field below is set again on each call. Otherwise a row could
        // show data from a previous app.
        if (appListItemView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appListItemView = vi.inflate(itemLayout, parent, false);
        }

        AppItem item = (AppItem) visibleItems.get(position);

        // set icon
        Bitmap pkcIcon = this.iconCache.getBitmap(item.info.packageName);

        ImageView appIcon = (ImageView) appListItemView.findViewById(R.id.appListItemIcon);
        appIcon.setImageBitmap(pkcIcon);

        // set label
        TextView appLabel = (TextView) appListItemView.findViewById(R.id.appListItemLabel);
        appLabel.setText(item.info.label);

        // set check box
        ImageView appCheckBox = (ImageView) appListItemView.findViewById(R.id.appListItemCheckbox);
        // The selected state sets both the checkbox image and the background; unselected rows are
        // white.
        appCheckBox.setImageResource(item.getSelected() ? R.drawable.ic_checked_blank : R.drawable.ic_blocked_blank);

        // set color
        appListItemView.setBackgroundResource(item.getSelected() ? R.color.grey : R.color.white);

        return appListItemView;
    }

    /* return the filter for this adapter */
    @Override
    public final Filter getFilter() {
        // Created once on first use, then the same instance serves every query.
        if (this.filter == null) {
            this.filter = new AppListFilter(this);
        }

        return this.filter;
    }

    /* rebuilds the index for words */
    final void rebuildIndex() {
        // Keys are capitalized labels, so when two apps share a label the later position wins.
        // sortedNames holds the keys in natural string order, for example "Mail", "Maps", "Notes".
        this.positionMap = new HashMap();

        for (int i = 0; i < visibleItems.size(); i++) {
            AppItem currentItem = (AppItem) visibleItems.get(i);
            String label = CommonUtils.capitalize(currentItem.info.label).toString();
            this.positionMap.put(label, i);
        }

        Set set = new TreeSet(this.positionMap.keySet());
        String[] sections = new String[set.size()];
        set.toArray(sections);
        this.sortedNames = sections;
    }

}
