/*
 * Turns a fact keyed by an app package name into a bar chart row. A known package gets the app's
 * label and cached icon; an unknown one gets a help icon and an "unknown" label. The fact value is
 * cast to Long and passed to the given formatter.
 */
package com.oblatia.rp1.view.habitlab;

import android.graphics.drawable.Drawable;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.AppIconCache;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts2.Fact;
import com.oblatia.rp1.core.util.AppLog;

final class AppFactMapper implements FactMapper {

	@Override
	public BarChartItem toFactItem(Fact fact, ValueFormatter valueFormatter, int baseColor) {

		
		AppInfo information = AppInfo.forPackage((String) fact.key);
		
		// The package name stays visible in parentheses so unknown apps remain distinguishable,
		// and the raw key is still stored as the item's package for filtering.
		if (information == null) {
			GlobalContext ctx = GlobalContext.getInstance();
			String name = ctx.getString(R.string.general_unknown) + " (" + fact.key + ")";
			
			AppLog.verbose("BarChartFragment", "could not find app " + fact.key);
			
			Drawable drawable = ctx.getResources().getDrawable(
					R.drawable.ic_action_help);
			return new BarChartItem(name, valueFormatter.format((Long)fact.value),
					drawable, baseColor, (String)fact.key);
			
		} else {
			AppIconCache loader = new AppIconCache(GlobalContext.getInstance());
			Drawable iconDrawable = loader.getDrawable(information.packageName);
			return new BarChartItem(information.label,
					valueFormatter.format((Long)fact.value),
					iconDrawable, baseColor, (String)fact.key);
		}
		
	}
}
