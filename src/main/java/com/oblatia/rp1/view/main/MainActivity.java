package com.oblatia.rp1.view.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.access.AccessFeature;
import com.oblatia.rp1.core.access.AccessStore;
import com.oblatia.rp1.core.blocker.DetectorType;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.core.util.font.FontManager;
import com.oblatia.rp1.view.BaseActivity;
import com.oblatia.rp1.view.about.AboutActivity;
import com.oblatia.rp1.view.billing.DonateActivity;
import com.oblatia.rp1.view.event.EventListActivity;
import com.oblatia.rp1.view.feedback.FeedbackActivity;
import com.oblatia.rp1.view.globalsettings.GlobalSettingsActivity;
import com.oblatia.rp1.view.main.habitlab.BaseMainFragment;
import com.oblatia.rp1.view.main.habitlab.FilterMode;
import com.oblatia.rp1.view.main.habitlab.HabitLabFragment;
import com.oblatia.rp1.view.main.habitlab.HabitLabMainFragment;
import com.oblatia.rp1.view.main.habitlab.MainFragment;
import com.oblatia.rp1.view.main.habitlab.NavSection;
import com.oblatia.rp1.view.rate.AppRater;
import com.oblatia.rp1.view.wizard.WizardActivity;

/**
 * This is the main activity of the app.<br>
 * <br>
 * All data that is loaded on this screen is encapsulated in <code>BaseMainFragment<code>s.<br>
 * <br>
 * The main activity:<br>
 * <ul>
 * <li>creates the navigation drawer</li>
 * <li>handles switching between fragments</li>
 * </ul>
 */
public class MainActivity extends BaseActivity {

    /**
     * Holds a reference to the navigation drawer.
     */
    private DrawerLayout drawerLayout;

    /**
     * Helper that deals with action bar toggle events.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Manages storing and retrieving of the last selected screen.
     */
    AppPreferences screenStore;

    /**
     * Displays the app rate helper box.
     */
    private AppRater rateAppHelper;

    /**
     * Holds a reference to the current fragment that is displayed.
     */
    BaseMainFragment currentFragment;

    /**
     * Pointer to the current <code>TOP_SCREEN</code>.
     */
    private TopScreen currentScreen = TopScreen.None;

    /**
     * Pointer to the last <code>TOP_SCREEN</code>.
     */
    private TopScreen previousScreen = null;

    /**
     * Initialize all the important stuff and show the default screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A profile that is already active sends the user to the block screen before any of this
        // screen is built.
        super.onCreate(savedInstanceState);
        AppLog.debug("MainActivity", "onCreate");

        // migrate app blocking method if there are values from before the upgrade
        try {
            // Any failure here is caught below and only reported to analytics, so startup always
            // continues. This includes a stored method name that is not a DetectorType constant.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // The migration runs only for builds whose versionName starts with this prefix. All
            // other versions skip it.
            if (version.startsWith("v.res.1.9_2")) {
                AppPreferences appPreferences = new AppPreferences();
                String appBlockingMethod = appPreferences.getAppBlockingMethod();
                // Null or empty stored values are skipped, so valueOf is only given a non-empty
                // name.
                if ((appBlockingMethod != null) && (!appBlockingMethod.isEmpty())) {
                    GlobalSettings.getInstance().setAppDetectionMethod(DetectorType.valueOf(appBlockingMethod));
                }
            }
        } catch (Exception e) {
            Analytics.getInstance().subscribe("study-app", "upgrade-exception", (Object) null);
        }
        // upgrade stuff end

        // switch to block screen if an event is currently running
        if (ProfileProvider.hasActiveProfile()) {
            AppLog.debug("MainActivity", "profile active -> reroute to block screen");
            GlobalContext.getInstance().showBlockScreen();
            // Returning right after finish() keeps the screen store, the drawer and the fragment
            // from being set up for a closing activity.
            finish();
            return;
        }

        // These fields are created only after the active-profile check, so they stay null when
        // onCreate rerouted.
        this.screenStore = new AppPreferences();
        this.rateAppHelper = new AppRater(this);

        // create view and navigation drawer
        setContentView(R.layout.drawer_main);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_main);
        this.drawerToggle = new MainDrawerToggle(this, this, this.drawerLayout, R.drawable.bg_top_menu_left, R.string.app_name);
        this.drawerLayout.addDrawerListener(this.drawerToggle);

        FontManager.applyDefaultFont(this.drawerLayout);

        // display the last selected top screen
        TopScreen screen = this.screenStore.getLastTopScreen();
        // Restoring the Habitlab screen counts as an insights visit for the rating prompt. Other
        // screens do not.
        if (screen == TopScreen.Habitlab) {
            this.rateAppHelper.increaseInsightsCount();
        }
        // currentScreen starts as None, so the stored screen is shown unless it is null or None.
        this.showScreen(screen);
    }

    /**
     * Called when the user returns to the <code>MainActivity</code>.<br>
     * <br>
     * Some menu items are hidden if their feature is not accessible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("MainActivity", "onResume");

        // This is checked on every resume, not just in onCreate, because a profile may have become
        // active while this screen was in the background.
        if (ProfileProvider.hasActiveProfile()) {
            AppLog.debug("MainActivity", "profile active -> reroute to block screen");
            GlobalContext.getInstance().showBlockScreen();
            finish();
            return;
        }

        // hide menu items whose feature is not accessible
        AccessStore accessStore = new AccessStore(this);
        // Menu items are only ever set to GONE here. Nothing in this class makes them visible
        // again.
        if (!accessStore.isFeatureAccessed(AccessFeature.Insights)) {
            this.findViewById(R.id.menu_insights).setVisibility(View.GONE);
        }
        if (!accessStore.isFeatureAccessed(AccessFeature.Goals)) {
            this.findViewById(R.id.menu_goals).setVisibility(View.GONE);
        }
        if (!accessStore.isFeatureAccessed(AccessFeature.RecurringSchedule)) {
            this.findViewById(R.id.menu_scheduling).setVisibility(View.GONE);
        }
        // The donate entry is hidden whatever the access state.
        this.findViewById(R.id.menu_donate).setVisibility(View.GONE);

        // hide the navigation drawer.
        this.drawerLayout.closeDrawer(Gravity.LEFT);

        // show rate app box
        View rateAppSpace = this.findViewById(R.id.rate_app_space);
        // The rate box is checked only when the current layout contains its placeholder view.
        if (rateAppSpace != null)
            this.rateAppHelper.check(rateAppSpace);
    }

    /**
     * Toggles the visibility of the menu button.
     */
    public final void setFragmentMenuVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the toolbar's space, so the content below does not
        // shift.
        this.toolbar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // currentFragment is null until showScreen has installed a fragment.
        if (this.currentFragment != null)
            this.currentFragment.setMenuVisibility(visible);
    }

    /**
     * Handles navigation back to the previous screen.
     */
    @Override
    public void onBackPressed() {
        AppLog.debug("MainActivity", "onBackPressed");
        AppLog.debug("MainActivity", "currentScreen: " + this.currentScreen);
        AppLog.debug("MainActivity", "previousScreen: " + this.previousScreen);

        if (this.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            this.drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            // Only one step of history is kept. After one back navigation, the next back press
            // stores the screen and finishes.
            if ((this.previousScreen != null) && (this.previousScreen != TopScreen.None)) {
                this.showScreen(this.previousScreen);
                // This must come after showScreen, which itself sets previousScreen to the screen
                // being left.
                this.previousScreen = null;
            } else {
                // The screen being left is stored so the next onCreate restores it.
                this.screenStore.setLastTopScreen(this.currentScreen);
                this.finish();
            }
        }
    }

    /**
     * Intercepts the menu button key.<br>
     * <br>
     * Toggles the visibility of the navigation drawer.
     *
     * @param keyCode - unique keycode of the key event
     * @param event - the key event that occurred
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;

        // The menu key is consumed here and never reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (this.drawerLayout.isDrawerOpen(Gravity.LEFT))
                this.drawerLayout.closeDrawer(Gravity.LEFT);
            else
                this.drawerLayout.openDrawer(Gravity.LEFT);

            result = true;
        } else
            result = super.onKeyUp(keyCode, event);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return this.drawerToggle.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Handles clicks on the menu buttons.
     *
     * @param view - the menu button that was clicked
     */
    public void onClickMenu(@NonNull View view) {

        // drawerLayout is null if onCreate rerouted to the block screen before building the views.
        if (this.drawerLayout != null) {
            this.drawerLayout.closeDrawer(Gravity.LEFT);
        }

        switch (view.getId()) {
            case R.id.menu_insights:
                this.showScreen(TopScreen.Habitlab);
                break;
            case R.id.menu_goals:
                this.startActivity(new Intent(this, GoalsActivity.class));
                break;
            case R.id.menu_offtime:
                this.showScreen(TopScreen.Offtime);
                break;
            case R.id.menu_scheduling:
                // Scheduling needs at least one active profile. Without one, only a toast is
                // shown.
                boolean hasProfiles = ProfileProvider.getInstance().getActiveCount() > 0;
                if (!hasProfiles)
                    Toast.makeText(this, R.string.rs_need_first_create_profile_toast, Toast.LENGTH_SHORT).show();
                else
                    this.startActivity(new Intent(this, SchedulingActivity.class));
                break;
            case R.id.menu_protocol:
                this.startActivity(new Intent(this, EventListActivity.class));
                break;
            case R.id.menu_donate:
                this.startActivity(new Intent(this, DonateActivity.class));
                break;
            case R.id.menu_global_settings:
                this.startActivity(new Intent(this, GlobalSettingsActivity.class));
                break;
            case R.id.menu_feedback:
                this.startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.menu_about:
                this.startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    /**
     * Switches to the selected screen.
     *
     * @param screen to show
     */
    public final void showScreen(TopScreen screen) {
        AppLog.debug("MainActivity", "showScreen " + this.currentScreen + " -> " + screen);

        // Null and the screen already shown are ignored, so repeated taps neither rebuild the
        // fragment nor change the history.
        if ((screen != this.currentScreen) && (screen != null)) {
            // The stored screen and previousScreen are updated before the branch. Both therefore
            // change even when the Offtime case routes away and currentScreen stays as it was.
            this.screenStore.setLastTopScreen(screen);
            this.previousScreen = this.currentScreen;
            ProfileProvider profileProvider = ProfileProvider.getInstance();

            if ((screen == TopScreen.Offtime) && (profileProvider.getSelectedProfile().getActive())) {
                GlobalContext.getInstance().router.launchRoute(this, WizardActivity.createFirstProfileIntent(this), new Intent(this, this.getClass()));
            } else {
                this.currentScreen = screen;

                BaseMainFragment fragment;
                // Every screen other than Offtime and Habitlab, including HabitlabDetails, gets a
                // HabitLabFragment. showHabitlabDetails depends on this for its cast.
                if (this.currentScreen == TopScreen.Offtime)
                    fragment = new MainFragment();
                else if (this.currentScreen == TopScreen.Habitlab)
                    fragment = new HabitLabMainFragment();
                else
                    fragment = new HabitLabFragment();

                AppLog.debug("MainActivity", "showFragment " + this.currentFragment + " -> " + fragment);
                if ((fragment != null) && (!fragment.equals(this.currentFragment))) {
                    // replace the current fragment with the new one
                    this.getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, fragment).commitAllowingStateLoss();

                    this.currentFragment = fragment;

                    // Toolbar setup is posted to the decor view, so it runs on a later pass of the
                    // UI thread after this method returns.
                    this.getWindow().getDecorView().post(new ToolbarSetupRunnable(this, fragment));
                }

                // advise java to garbage collect
                System.gc();
            }
        }
    }

    /**
     * Switches to the full screen HabitLab.
     *
     * @param currentTab    which tab to show
     * @param initialFilter which filter to select
     */
    public final void showHabitlabDetails(NavSection currentTab, FilterMode initialFilter) {

        // If HabitlabDetails is already shown, showScreen does nothing and the existing fragment
        // only switches its tab.
        this.showScreen(TopScreen.HabitlabDetails);

        ((HabitLabFragment) this.currentFragment).loadTab(currentTab, initialFilter);
    }
}
