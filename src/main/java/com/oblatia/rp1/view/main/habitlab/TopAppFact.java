/*
 * Shows the most accessed app in the period. loadData collects home and system app packages, asks
 * the data store for the single top app among them, and resolves its AppInfo, count and icon. If
 * nothing is logged, it falls back to this app's own package with a count of 1. updateView sets
 * the icon, count and name only when an AppInfo was found.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.AppIconCache;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.blocker.AppGroup;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts2.Fact;

import java.util.List;

final class TopAppFact extends InfoSnippetLoader {

	private AppInfo appInfo;
	private Drawable icon;
	private long count;
	private ImageView iconView;
	private TextView countView;
	private TextView nameView;
	private HabitLabMainFragment fragment;
	public TopAppFact(HabitLabMainFragment fragment, int containerId, int loadingId, int iconViewId,
			int numberTextId, int textId) {
		super(fragment, R.id.habitlab_app_main,
				R.id.habitlab_app_loading);
		this.fragment = fragment;
		iconView = (ImageView) fragment.rootView.findViewById(R.id.habitlab_main_top_app_icon);
		countView = (TextView) fragment.rootView.findViewById(R.id.habitlab_main_top_app_number);
		nameView = (TextView) fragment.rootView.findViewById(R.id.habitlab_main_top_app_name);
	}

	@Override
	protected void updateView() {
		if (appInfo != null) {
			iconView.setImageDrawable(icon);
			countView.setText(Long.toString(count));
			nameView.setText(String.format(
					fragment.getString(R.string.fact_app_used_count), appInfo.label));
		}
	}

	@Override
	protected void loadData(Period period) {
		AppIconCache cache = new AppIconCache(context);
		// The returned list is extended in place by addAll below, so getApps must return a
		// modifiable list.
		List<String> pkgNames = AppGroup.getHomeApps(context).getApps();
		// system apps count as candidates, too
		pkgNames.addAll(AppGroup.getSystemApps(context).getApps());
		// The limit of 1 asks only for the top entry; an empty result triggers the fallback, which
		// adds to this list, so it must be modifiable too.
		List<Fact> top1 = dataStore.getTopAccessedApps(period, pkgNames, 1);
		if (top1.isEmpty()) {
			/*
			 * Nothing logged yet: fall back to this app.
			 */
			top1.add(new Fact(context.getPackageName(), 1L));
		}
		Fact mostUsedApp = top1.get(0);
		// When no AppInfo exists for the package, count and icon keep their earlier values and
		// updateView leaves the views unchanged.
		appInfo = AppInfo.forPackage((String) mostUsedApp.key);
		if (appInfo != null) {
			// The fact value must be a Long, or this cast throws ClassCastException.
			count = ((Long) mostUsedApp.value);
			icon = cache.getDrawable(appInfo.packageName);
		}
	}

}
