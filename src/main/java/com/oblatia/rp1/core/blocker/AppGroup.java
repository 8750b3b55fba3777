/*
 * Builds named sets of package names once and serves them by name. The caller and home groups come
 * from package-manager intent queries, and every other group comes from the known_apps raw JSON
 * resource; all of them live in one static map. getGroup fills that map on first use, so the
 * public accessors work without an explicit initGroups call, and a name missing from the map gives
 * a shared empty group. Callers can only test membership, take a copy of the list, or filter
 * AppInfo collections.
 */
package com.oblatia.rp1.core.blocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.util.AppLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains methods to group and retrieve application packages
 * from predefined lists of packages, as well as app's query outputs
 */
public final class AppGroup {

    /**
     * The shared fallback for unknown names; it stays empty, because packages is only added to on
     * fresh groups built inside queryApps and parseGroup.
     */
    private static final AppGroup EMPTY_GROUP;
    private List packages;
    /**
     * Null until initGroups runs; getGroup uses that null as its signal to initialise.
     */
    private static Map groupsByName;

    static {
        EMPTY_GROUP = new AppGroup();
        groupsByName = null;
    }

    private AppGroup() {
        packages = new ArrayList();
    }

    public static void initGroups(Context context) {
        AppLog.debug("APPGROUP", "initApps");
        // The map is replaced before the queries, so if reading the JSON later fails, the two
        // intent-based groups are still there.
        groupsByName = new HashMap();
        AppLog.debug("APPGROUP", "initCallerApps");
        // The tel: target gives the CALL and DIAL intents data, so activities that handle phone
        // numbers resolve; the query itself starts no activity.
        Uri uri = Uri.parse("tel:112");
        // Packages from both intents go into one group, so an app that handles both is listed
        // twice, which contains tolerates.
        groupsByName.put("caller_apps", queryApps(context, new Intent("android.intent.action.CALL", uri), new Intent("android.intent.action.DIAL", uri)));
        AppLog.debug("APPGROUP", "initHomeApps");
        groupsByName.put("home_apps", queryApps(context, new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME")));
        InputStream in;
        Iterator namesIterator;
        try {
            AppLog.debug("APPGROUP", "initApps -> open resource");
            in = context.getResources().openRawResource(R.raw.known_apps);
            // The resource is parsed as a JSON object whose keys are group names and whose values
            // are arrays of objects with a package field.
            JSONObject jsn = new JSONObject(android.support.v4.app.f.a(in));
            namesIterator = jsn.keys();
            // Each key becomes a group; a key named caller_apps or home_apps would replace the
            // queried group of that name.
            do {
                if (!namesIterator.hasNext())
                    break;
                String groupName = (String) namesIterator.next();
                AppLog.verbose("APPGROUP", (new StringBuilder()).append("group name found: ").append(groupName).toString());
                JSONArray packageArray = jsn.getJSONArray(groupName);
                groupsByName.put(groupName, parseGroup(packageArray));
            } while (true);
            in.close();
            AppLog.debug("APPGROUP", (new StringBuilder()).append("initApps total groups found: ").append(groupsByName.size()).toString());
        } catch (Exception e) {
            AppLog.error("APPGROUP", (new StringBuilder()).append("error reading alarm clocks list ").append(e.getMessage()).toString());
        }
    }

    private static AppGroup queryApps(Context context, Intent... intents) {
        AppGroup group = new AppGroup();
        PackageManager manager = context.getPackageManager();
        int intentIndex = 0;
        for (int intentsCount = intents.length; intentIndex < intentsCount; intentIndex++) {
            // Each matching activity adds its package, so an app with two matching activities
            // appears twice.
            List packages = manager.queryIntentActivities(intents[intentIndex], 0);
            for (Iterator packagesIterator = packages.iterator(); packagesIterator.hasNext(); ) {
                ResolveInfo resolveInfo = (ResolveInfo) packagesIterator.next();
                String packageName = resolveInfo.activityInfo.packageName;
                group.packages.add(packageName);
            }

        }

        return group;
    }

    /**
     * Each element must be an object with a string package field. Otherwise a JSONException ends
     * the whole resource loop in initGroups.
     */
    private static AppGroup parseGroup(JSONArray array) throws JSONException {
        AppGroup group = new AppGroup();
        for (int i = 0; i < array.length(); i++) {
            JSONObject result = array.getJSONObject(i);
            String packageName = result.getString("package");
            group.packages.add(packageName);
        }
        return group;
    }

    /**
     * Example: getSystemApps before any init runs initGroups, then returns system_apps if the JSON
     * had that key, or else EMPTY_GROUP with a warning.
     */
    private static AppGroup getGroup(Context context, String name) {
        if (groupsByName == null)
            initGroups(context);
        AppGroup result;
        if (groupsByName.containsKey(name))
            result = (AppGroup) groupsByName.get(name);
        else {
            AppLog.warn("APPGROUP", (new StringBuilder()).append("group not found ").append(name).append(", returning empty group").toString());
            result = EMPTY_GROUP;
        }
        return result;
    }

    public static AppGroup getSystemApps(Context context) {
        return getGroup(context, "system_apps");
    }

    public static AppGroup getAlarmClockApps(Context context) {
        return getGroup(context, "alarm_clocks");
    }

    public static AppGroup getCallerApps(Context context) {
        return getGroup(context, "caller_apps");
    }

    public static AppGroup getHomeApps(Context context) {
        return getGroup(context, "home_apps");
    }

    public final boolean contains(String packageName) {
        return packages.contains(packageName);
    }

    /**
     * Returns a fresh copy, so callers cannot change the group's own list.
     */
    public final List getApps() {
        return new ArrayList(packages);
    }

    /**
     * Keeps the AppInfo entries whose packageName is not in this group, in source order; for
     * example, source a, b, c with group b gives a, c. Any element that is not an AppInfo fails
     * the cast.
     */
    public final Collection excludeGrouped(Collection source) {
        List included = new ArrayList();
        java.util.Iterator iterator = source.iterator();
        do {
            if (!iterator.hasNext())
                break;
            AppInfo info = (AppInfo) iterator.next();
            if (!contains(info.packageName))
                included.add(info);
        } while (true);
        return included;
    }

}
