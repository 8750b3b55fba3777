/*
 * Adapts the loader's BaseEventItem list to the ListView. For each position it inflates the layout
 * that item names, hands the row over with setView and lets the item's bindView fill it.
 */
package com.oblatia.rp1.view.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.oblatia.rp1.view.event.item.BaseEventItem;

import java.util.List;

public final class EventListAdapter extends ArrayAdapter<BaseEventItem> {

	private Context context;
	private List<BaseEventItem> items;

	public EventListAdapter(Context context, List<BaseEventItem> adapterItems) {
		// The resource id -1 is never used, since getView inflates rows itself.
		super(context, -1, adapterItems);
		this.context = context;
		this.items = adapterItems;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		BaseEventItem listItem = this.items.get(position);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so setView always receives a view built from this
		// item's own layout.
		View rowView = inflater
				.inflate(
						listItem.getLayoutId(),
						parent,
						false);

		listItem.setView(rowView);
		listItem.bindView();

		return rowView;
	}

}
