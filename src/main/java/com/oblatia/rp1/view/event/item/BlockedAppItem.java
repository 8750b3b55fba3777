/*
 * Row for a KilledAppEvent. The constructor resolves the package name to an installed-app label,
 * falling back to the unknown-data string. bindView shows that label, a fixed blocked-app detail
 * and the localized time. A click opens BlockedAppItemClickListener's dialog.
 */
package com.oblatia.rp1.view.event.item;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.InstalledAppList;
import com.oblatia.rp1.core.events.types.KilledAppEvent;
import com.oblatia.rp1.core.util.CommonUtils;

public final class BlockedAppItem extends BaseEventItem {

	/**
	 * These package-private fields are read by the dialog and toggle listeners.
	 */
	final InstalledAppList appNames;
	final String packageName;
	final String appName;
	final KilledAppEvent event3;
	final long time;

	public BlockedAppItem(Context context, KilledAppEvent event) {
		super(context, event);

		event3 = event;
		appNames = new InstalledAppList();
		packageName = event.getPkgName();
		String an = appNames.getAppLabel(this.packageName);
		// A null label from InstalledAppList is replaced here, so appName is never null for the
		// dialog and toast text.
		appName = an == null ? context.getString(R.string.event_unknown_data) : an;
		time = event.getTimestamp();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.event_list_item_app;
	}

	@Override
	public final void bindView() {

		TextView tv = (TextView) itemView.findViewById(R.id.eventListItemTitle);
		TextView details = (TextView) itemView.findViewById(R.id.eventListItemDetails);
		TextView time = (TextView) itemView.findViewById(R.id.eventListItemTime);
		LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.event_list_item_app);

		layout.setOnClickListener(new BlockedAppItemClickListener(this));

		tv.setText(appName);
		details.setText(R.string.event_blocked_app);
		time.setText(CommonUtils.formatTimeLocalized(this.time, this.context));

		// Applies the stored read state after the texts are set, so a rebuilt row keeps its icon
		// and dimming.
		this.refreshReadState();
	}
}
