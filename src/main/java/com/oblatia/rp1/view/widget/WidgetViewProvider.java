/*
 * App widget provider that also stores widget settings in the private SharedPreferences file named
 * widget. Each widget has two entries: <id>.duration holds a WidgetDuration key and <id>.profile
 * holds a profile id. saveWidget writes both entries, loadWidget reads them and onDeleted removes
 * them. onUpdate redraws each widget from its stored entries through
 * ConfigActivity.configureWidget. When a widget has no entries, onUpdate switches it to the layout
 * that reopens configuration and records an analytics event.
 */
package com.oblatia.rp1.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;

public class WidgetViewProvider extends AppWidgetProvider {

	private static String tag = "WidgetViewProvider";

	public WidgetViewProvider() {}

	public static void saveWidget(Context context, WidgetSchedule instance) {
		AppLog.verbose(tag, "saveWidget " + instance.toString());
		SharedPreferences prefs = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
		// Both keys are written in one edit, and commit writes them synchronously, so they are
		// stored together.
		prefs.edit().putString(instance.widgetId + ".duration", instance.duration ).putLong(instance.widgetId + ".profile", instance.profileId).commit();
	}


	public static WidgetSchedule loadWidget(Context context, int widgetId) {

		AppLog.verbose(tag, "getWidget " + widgetId);
		final SharedPreferences prefs = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
		final String duration = prefs.getString(widgetId + ".duration", null);
		// 0 is the default for a missing entry, and the check below treats it as no widget.
		final long profileId = prefs.getLong(widgetId + ".profile", 0);

		// no entry in prefs means widget does not exist
		if (duration == null || profileId == 0) {
			return null;
		}

		return new WidgetSchedule(widgetId, profileId, duration);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {

		for (int widgetId : appWidgetIds) {

			AppLog.verbose(tag, "updating widget " + widgetId);

			final WidgetSchedule instance = loadWidget(context, widgetId);

			if (instance == null) {
				// this seems to be a non existing widget, let the user configure it again
				AppLog.warn(tag, "Widget " + widgetId + " does not exist, setting as reconfigurable");
				// The widget gets a layout whose click opens ConfigActivity for this id again.
				ConfigActivity.resetWidget(context, widgetId);


				final Analytics analytics = Analytics.getInstance();
				analytics.trackEvent("Forced widget reconfiguration");

			} else {
				AppLog.info(tag, "updating widget instance " + instance.toString());

				final Profile profile = ProfileProvider.getInstance().getProfile(instance.profileId);
				final WidgetDuration duration = WidgetDuration.findByKey(instance.duration);
				// The stored duration key is turned back into its WidgetDuration option here,
				// before the widget is redrawn.
				ConfigActivity.configureWidget(context, instance.widgetId, profile, duration);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		AppLog.debug(tag, "on deleted widget");
		for (int widgetId : appWidgetIds) {
			AppLog.debug(tag, "cleaning out data for widget = " + widgetId);
			AppLog.verbose(tag, "deleteWidget " + widgetId);

			SharedPreferences prefs = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
			// Both keys are removed in one commit, so no entries remain for a deleted widget id.
			prefs.edit().remove(widgetId + ".duration").remove(widgetId + ".profile").commit();
		}

	}

}
