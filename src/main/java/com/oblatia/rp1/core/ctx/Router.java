/*
 * Remembers which screen to show next and enters the app through StartActivity. launchRoute stores
 * a target and an optional fallback, then starts StartActivity; followRoute later starts the
 * stored target and resets. The default route is the main screen, so the main screen appears after
 * a reset or when nothing else is stored.
 */
package com.oblatia.rp1.core.ctx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.main.MainActivity;
import com.oblatia.rp1.view.main.TopScreen;
import com.oblatia.rp1.view.start.StartActivity;

public final class Router {

    private static String tag = "Router";
    /**
     * currentRoute is tried first; fallbackRoute is used only when currentRoute is null.
     */
    private Intent currentRoute = null;
    private Intent fallbackRoute = null;
    private Intent defaultRoute;

    Router(Context context) {
        this.defaultRoute = new Intent(context, MainActivity.class);
        this.reset();
    }

    public final void reset() {
        AppLog.debug(tag, "reset");
        currentRoute = this.defaultRoute;
        fallbackRoute = null;
    }

    public static Intent getStartIntent(Context context) {
        Intent startIntent = new Intent(context, StartActivity.class);
        // CLEAR_TOP brings an existing StartActivity forward instead of stacking a new one. A
        // non-Activity context must add NEW_TASK, while a launch from an Activity is kept out of
        // recents.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        if (context instanceof Activity) {
            flags |= Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        } else {
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        startIntent.addFlags(flags);
        return startIntent;
    }

    public final Intent getScreenIntent(Context context, TopScreen screen) {
        // Puts the screen label in the data URI, e.g. label "x" gives "screen:x".
        return getStartIntent(context).setData(Uri.fromParts("screen", screen.label, null));
    }

    public final void startCurrentRoute(Context context) {
        if (currentRoute == null) {
            currentRoute = this.defaultRoute;
        }
        launchRoute(context, currentRoute, fallbackRoute);
    }

    public final void launchIntent(Context context, Intent intent) {
        launchRoute(context, intent, null);
    }

    public final void launchRoute(Context context, Intent routeIntent, Intent fallbackIntent) {
        currentRoute = routeIntent;
        fallbackRoute = fallbackIntent;
        context.startActivity(getStartIntent(context));
    }

    public final void launchIntentWithDefault(Context context, Intent routeIntent, boolean forReturn) {
        // The main screen becomes the fallback, used when routeIntent is null.
        launchRoute(context, routeIntent, this.defaultRoute);
    }

    public final void showMainScreen(Context context) {
        launchIntent(context, this.defaultRoute);
    }

    public final void followRoute(Context activityContext) {
        AppLog.debug(tag, "followRoute");
        Intent routeToFollow = currentRoute != null ? currentRoute : fallbackRoute;
        // The reset happens before the activity starts, so a second followRoute with no new launch
        // goes to the main screen.
        reset();
        AppLog.debug(tag, "start activity " + routeToFollow);
        activityContext.startActivity(routeToFollow);
    }

}
