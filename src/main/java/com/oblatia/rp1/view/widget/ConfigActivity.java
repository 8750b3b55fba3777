/*
 * Configuration screen for a home screen widget, plus static helpers that draw widgets. onCreate
 * exits early when the launching intent lacks a widget id or when no active profile exists.
 * Otherwise it fills one spinner with the active profiles and another with the WidgetDuration
 * options. Pressing the button stores the chosen profile id and duration key through
 * WidgetViewProvider.saveWidget, draws the widget with configureWidget and returns RESULT_OK with
 * the id. WidgetViewProvider.onUpdate also calls configureWidget, to redraw a saved widget, and
 * resetWidget, to show the invalid layout that reopens this screen.
 */
package com.oblatia.rp1.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Handle configuration step of widget. Let user pick profile and duration options and
 * then set up the widget's click handling.
 */
public class ConfigActivity extends BaseFragmentActivity  implements View.OnClickListener {

  private int mAppWidgetId;

  private Spinner profileSpinner;

  private Spinner durationSpinner;

  @Override
  protected void onCreate(final Bundle icicle) {
    super.onCreate(icicle);
    // The result is set to canceled first, so any early finish or back press tells the widget host
    // that configuration did not complete.
    setResult(RESULT_CANCELED);

    final Bundle extras = getIntent().getExtras();
    if (extras == null || !extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            finish();
            return;
        }

    final ProfileProvider pm = ProfileProvider.getInstance();
    final int lEventCounts = pm.getActiveCount();
    // With no active profile there is nothing to pick, so the screen shows a toast and closes,
    // keeping the canceled result.
    if (lEventCounts == 0) {
      Toast.makeText(this, R.string.widget_no_profiles, Toast.LENGTH_LONG).show();
      finish();
      return;
    }

    // containsKey was checked above, so the INVALID_APPWIDGET_ID default does not apply here.
    mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    AppLog.debug("WidgetConfiguration", "Creating widget id " + mAppWidgetId);


    setContentView(R.layout.widget_config);

    this.profileSpinner = (Spinner) findViewById(R.id.widgetConfigProfiles);
    this.durationSpinner = (Spinner) findViewById(R.id.widgetConfigDuration);
    final Button okBtn = (Button) findViewById(R.id.widgetConfigBtn);
    okBtn.setOnClickListener(this);

    final Collection<Profile> eventTypes = pm.getActiveProfiles();
    // The collection is copied into an ArrayList because ArrayAdapter takes a List or an array.
    final ArrayAdapter<Profile> profileAdapter = new ArrayAdapter<Profile>(this, R.layout.spinner_item, new ArrayList<Profile>(eventTypes));
    profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    this.profileSpinner.setAdapter(profileAdapter);

    final ArrayAdapter<WidgetDuration> durationAdapter = new ArrayAdapter<WidgetDuration>(this, R.layout.spinner_item, WidgetDuration.getAll());
    durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    this.durationSpinner.setAdapter(durationAdapter);
  }

  public static void configureWidget(final Context context, final int widgetId, final Profile profile, final WidgetDuration pd) {

    AppLog.debug("WidgetConfiguration", "configureWidget " + widgetId + " profile: " + profile.getId() + ", pd: " + pd.getKey());

    // A click on the widget sends a broadcast to OnClickReceiver that carries this widget id.
    final PendingIntent pending = OnClickReceiver.createPendingIntent(context, widgetId);

    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

    views.setTextViewText(R.id.widgetProfileName, profile.getName());
    views.setTextViewText(R.id.widgetProfileDuration, pd.getLabel());

    views.setOnClickPendingIntent(R.id.thewidget, pending);
    AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
  }

  public static void resetWidget(final Context context, final int widgetId) {
    AppLog.debug("WidgetConfiguration", "resetWidget " + widgetId);

    final PendingIntent configIntent = PendingIntent.getActivity(context, 0,
        new Intent(context, ConfigActivity.class)
            .setAction("widget.configure")
            .setData(Uri.parse("widget://" + widgetId))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId),
        PendingIntent.FLAG_UPDATE_CURRENT);


    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_invalid);
    views.setOnClickPendingIntent(R.id.thewidget, configIntent);

    AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
  }

  @Override
  public void onClick(final View view) {

    AppLog.debug("WidgetConfiguration", "saving widget " + mAppWidgetId);

    final Profile profile = (Profile) this.profileSpinner.getSelectedItem();
    final WidgetDuration pd = (WidgetDuration) this.durationSpinner.getSelectedItem();

    // Only the profile id and the duration key are stored; the WidgetDuration is looked up again
    // by key on each click or update.
    final WidgetSchedule instance = new WidgetSchedule(this.mAppWidgetId, profile.getId(), pd.getKey());

    WidgetViewProvider.saveWidget(this, instance);

    AppLog.debug("WidgetConfiguration", "WidgetInstance: " + instance);

    configureWidget(this, mAppWidgetId, profile, pd);

    // close this activity and return the widget id as result
    final Intent result = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    // RESULT_OK together with the widget id tells the host that configuration succeeded.
    setResult(RESULT_OK, result);
    finish();
  }
}
