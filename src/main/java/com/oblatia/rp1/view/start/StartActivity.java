/*
 * Entry activity that decides which screen comes next. onCreate records in AppPreferences the top
 * screen to reopen: DEFAULT after a restart flagged as a crash, or the screen named by a screen:
 * URI. onResume may force English, turns off goal notifications, and then branches. It follows the
 * global router when the app is activated and the Offtime feature is accessed, and opens
 * ResearchMain otherwise. Because routing runs in onResume, it runs again each time the activity
 * returns to the foreground.
 */
package com.oblatia.rp1.view.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.LocaleManager;
import com.oblatia.rp1.view.main.TopScreen;
import com.oblatia.rp1.view.research.ResearchMain;

/**
 * This activity does some initialization work like forcing the user interface to English, if needed, and delegates
 * to the next activity.
 * <p>
 * This activity does not inherit from {@link com.oblatia.rp1.view.BaseFragmentActivity}.
 *
 * @see com.oblatia.rp1.core.util.LocaleManager
 */
public class StartActivity extends Activity {

    private AppPreferences screenRouter;

    private GlobalContext globalContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.debug("StartActivity", "start StartActivity");
        screenRouter = new AppPreferences();
        globalContext = GlobalContext.getInstance();

        final Intent receivedIntent = getIntent();
        if (receivedIntent != null) {

            // after a crash reset the screen route to the default screen
            if (receivedIntent.hasExtra("crash")) {
                // Only a true value resets the route; an extra that is present but false is
                // ignored.
                if (receivedIntent.getBooleanExtra("crash", false)) {
                    Toast.makeText(this, R.string.crashHandler_backfromdeath, Toast.LENGTH_LONG).show();
                    screenRouter.setLastTopScreen(TopScreen.DEFAULT);
                }
            }

            // read the top screen to start with from a uri like screen://<name>
            final Uri data = receivedIntent.getData();
            if (data != null) {
                AppLog.debug("StartActivity", "onCreate intent data: " + data);
                if ("screen".equals(data.getScheme())) {
                    final String topScreen = data.getSchemeSpecificPart();
                    if (topScreen != null) {
                        final TopScreen screen = TopScreen.fromLabel(topScreen);
                        AppLog.debug("StartActivity", "onCreate last top screen to " + screen);
                        // The screen is stored during onCreate, so it is already in place when
                        // onResume starts routing.
                        screenRouter.setLastTopScreen(screen);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLog.debug("StartActivity", "onResume");

        LocaleManager.forceEnglishIfNeeded(globalContext);

        // Goal notifications are turned off on every resume, before either routing branch runs.
        Goal.setNotificationsEnabled(false);

        AppLog.debug("StartActivity", "followTheRoute");
        // Both checks must pass to follow the stored route; if either fails, control falls through
        // to ResearchMain.
        if (screenRouter.getFlag(BooleanSetting.Activated)) {
            final AccessStore accessStore = new AccessStore(globalContext);
            if (accessStore.isFeatureAccessed(AccessFeature.Offtime)) {
                globalContext.router.followRoute(this);
                return;
            }
        }

        // This is the fallback for an app that is not activated or has not accessed the Offtime
        // feature.
        final Intent startResearch = new Intent(globalContext, ResearchMain.class);
        startActivity(startResearch);
    }

}
