/*
 * Binds BarChartItem rows into a list layout and draws each item's value as a horizontal bar split
 * into two weighted halves. When a FilteredAppStore is given, filtered app names are greyed out.
 * Tapping a row then opens a popup menu whose single entry toggles that app's filter entry through
 * FilterMenuListener. Row views are inflated once and reused through convertView.
 */
package com.oblatia.rp1.view.habitlab;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.font.FontManager;

import java.util.List;

/**
 * Adapter class for bar chart items.
 */
public final class BarChartAdapter extends ArrayAdapter<BarChartItem> {
	
	private int layoutResId = R.layout.bar_chart_item;
	private LayoutInflater inflater;
	private FilteredAppStore filter;

	public BarChartAdapter(Context context,
			int resId, List<BarChartItem> objects, FilteredAppStore filterStore) {
		
		super(context, R.layout.bar_chart_item, objects);
		
		// filterStore may be null; getView then skips both the grey text and the popup menu.
		this.filter = filterStore;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
		}
		
		// bind data to view
		BarChartItem item = getItem(position);
		
		ImageView imageView = (ImageView)convertView.findViewById(R.id.item_icon);
		imageView.setImageDrawable(item.icon);
		
		TextView panelName = (TextView)convertView.findViewById(R.id.item_name);
		panelName.setText(item.label);
		
		Resources resources = getContext().getResources();
		
		boolean isAppFiltered = filter != null && filter.isFiltered(item.appPackage);
		int appNameColor = isAppFiltered
							? R.color.grey
							: R.color.black;
		
		panelName.setTextColor(resources.getColor(appNameColor));
		
		TextView backValueLabel = (TextView)convertView.findViewById(R.id.item_value_back);
		backValueLabel.setText(item.value);
		
		TextView valueLabel = (TextView)convertView.findViewById(R.id.item_value);
		valueLabel.setText(item.value);
		
		View leftBar = convertView.findViewById(R.id.item_bar_left);
		View rightBar = convertView.findViewById(R.id.item_bar_right);
		
		LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftBar.getLayoutParams();
		LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightBar.getLayoutParams();
		
		// The two weights always sum to 1, so an item.weight of 0.25 gives the colored left bar a
		// quarter of the row and the faded right bar the remaining 0.75.
		leftParams.weight = item.weight;
		rightParams.weight = 1.0f - item.weight;
		
		leftBar.setBackgroundColor(item.color);
		// The right bar reuses the item color at 20% opacity as the unfilled track behind the
		// value.
		rightBar.setAlpha(.2f);
		rightBar.setBackgroundColor(item.color);
		
		if (filter != null) {
			
			AppFilter filterEntry = filter.forPackage(item.appPackage);

			// showItem is true when the app is currently filtered, so the menu offers to show it
			// again; otherwise it offers to hide it.
			boolean showItem = filterEntry.isFiltered();
			
			// A new popup and click listener are built on every bind, replacing whatever listener
			// a recycled row carried.
			PopupMenu popup = new PopupMenu(getContext(), convertView);
			int titleResource = (showItem)
								? R.string.filtered_item_option_show
								: R.string.filtered_item_option_hide;
			String title = String.format(getContext().getString(titleResource), item.label);
			popup.getMenu().add(title);
			popup.setOnMenuItemClickListener(
					new FilterMenuListener(this, showItem, filterEntry));
			convertView.setOnClickListener(new PopupShowListener(this, popup));
		}
		
		FontManager.applyDefaultFont(convertView);
		
		return convertView;
	}
}
