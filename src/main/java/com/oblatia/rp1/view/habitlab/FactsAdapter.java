/*
 * Binds FactItem entries to the fact row layout. Each item's resource template is formatted with
 * its arguments, converted from markup by CommonUtils.fromMarkup and shown beside the item's icon.
 * FactsFragment calls getView directly to build rows rather than attaching this adapter to a list
 * view.
 */
package com.oblatia.rp1.view.habitlab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.font.FontManager;

import java.util.List;

/**
 * Adapter class for facts items.
 */
final class FactsAdapter extends ArrayAdapter<FactItem> {
	
	private int layoutResId = R.layout.habitlab_fact_item;
	private LayoutInflater inflater;

	public FactsAdapter(FactsFragment fragment, Context context,
			int resId, List<FactItem> objects) {
		
		super(context, R.layout.habitlab_fact_item, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// FactsFragment always passes null here, so each of its rows is freshly inflated.
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
		}
		
		// bind data to view
		FactItem item = getItem(position);
		
		String labelText = item.describe(getContext());
		
		TextView panelName = (TextView)convertView.findViewById(R.id.fact_item_description);
		panelName.setText(CommonUtils.fromMarkup(labelText));
		
		ImageView iconView = (ImageView)convertView.findViewById(R.id.fact_item_icon);
		item.bindIcon(iconView);
		
		FontManager.applyDefaultFont(convertView);
		
		return convertView;
	}
}
