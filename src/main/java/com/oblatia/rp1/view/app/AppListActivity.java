package com.oblatia.rp1.view.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.view.BaseActivity;
import com.oblatia.rp1.view.info.AppListFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Screen for choosing which apps are blocked in the selected profile. Changes update the UI at
 * once and are written to the profile on the IO executor.
 */
public class AppListActivity extends BaseActivity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
    static final String TAG = "APPLIST";

    ListView listView;

    /* all apps: every app on the system */
    Collection allApps;

    /* recently used apps, the ones relevant to the user */
    Collection recentApps;

    /* list of currently visible (= active) apps */
    List appItems;

    /* Custom Array Adapter for apps-listing */
    AppListAdapter adapter;

    /* filter spinner */
    private Spinner typeSpinner;

    /* selected app type */
    AppFilterType filterType = AppFilterType.defaultType;

    /* selected apps */
    Collection selectedApps = new ArrayList();

    /* app search field */
    private EditText searchEdit;

    /* search toggle button */
    ImageView searchToggle;

    /* marks the search field is visible (true) or hidden (false) */
    boolean searchVisible = false;

    /* FragmentManager Stuff */
    private ArrayAdapter spinnerAdapter;
    private List spinnerItems;
    AppListFragment appFragment;
    private String fragmentTag = "this is a.i.f bitch!";

    /* AlphaAnimations to fade in and out */
    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

    /* executor for storing the app selection in the background */
    ExecutorService executor;

    /* AppManager, used to manage users app selection */
    ProfileProvider appManager;

    /* reference to user profile */
    Profile userProfile;

    /*
     * Initializes app-list activity.
     *
     * Main part: Creates listView reference and prepares required
     * values for user interaction, like listView and spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list);
        setupToolbar(R.id.toolbar);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.app_list_title);
        ab.setDisplayHomeAsUpEnabled(true);

        /* create executor */
        executor = CommonUtils.getIoExecutor();

        /* get application manager */
        appManager = ProfileProvider.getInstance();
        // The profile is read once here, and every runnable that stores a change uses this
        // reference.
        userProfile = appManager.getSelectedProfile();

        /* create static values */
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        /* create listView */
        listView = (ListView) findViewById(R.id.applistView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setTextFilterEnabled(true);
        listView.requestFocus();

        /* create appType spinner */
        typeSpinner = (Spinner) findViewById(R.id.appType);
        typeSpinner.setOnItemSelectedListener(this);

        listView.setScrollingCacheEnabled(true);
        listView.setFastScrollEnabled(true);

        /* create listeners */
        listView.setOnItemClickListener(new AppItemClickListener(this));

        /* create search field */
        searchEdit = (EditText) findViewById(R.id.appSearchEdit);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        /* fill spinner list with required items */
        spinnerItems = new ArrayList();
        // The order of these three entries must match the AppFilterType codes 0, 1 and 2. Spinner
        // positions are converted with fromIndex, and refreshSelectedLabel replaces the entry at
        // SelectedApps.code.
        spinnerItems.add(this.getString(R.string.app_type_important));
        spinnerItems.add(this.getString(R.string.app_type_all));
        spinnerItems.add(this.getSelectedLabel());

        spinnerAdapter = new ArrayAdapter(this, R.layout.spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerAdapter);

        /* make sure our spinner is focusable so we can change the focus to search field */
        typeSpinner.setFocusable(true);
        typeSpinner.setFocusableInTouchMode(true);
        typeSpinner.requestFocus();
        typeSpinner.setOnFocusChangeListener(this);
        searchEdit.setOnFocusChangeListener(this);

        /* link search toggle */
        searchToggle = (ImageView) this.findViewById(R.id.appListSearchToggle);
        searchToggle.setOnClickListener(new SearchToggleListener(this));

        // Fragment Stuff :D!
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Try to find existing instance of fragment
        appFragment = (AppListFragment) fragmentManager.findFragmentByTag(this.fragmentTag);

        // If not retained (or first time running), we need to create it.
        if (appFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            appFragment = new AppListFragment(12);

            transaction.add(R.id.app_list_appFragment, appFragment, fragmentTag);
            transaction.commit();
        }
    }

    /* create the option menus, in this case a select/deselect all button */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // actionbar button "select all"
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_all_selection, menu);

        return true;
    }

    /* handles the menu selection instructions */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res;

        switch (item.getItemId()) {
            case R.id.menuSelectAll:

                if (adapter == null) {
                    res = true;
                    break;
                }
                // is: select all apps in current view and store changes
                List selectedList = new ArrayList();
                for (int i = 0; i < adapter.getCount(); i++) {
                    AppItem currentItem = (AppItem) adapter.getItem(i);
                    currentItem.setSelected(true);
                    if (!this.selectedApps.contains(currentItem.info)) {
                        selectedList.add(currentItem.info);
                    }
                }

                // store changes
                this.selectedApps.addAll(selectedList);
                executor.execute(new SelectAllRunnable(this, selectedList));
                // is: refresh checkboxes: set all checkboxes to true
                for (int i = 0, count = listView.getChildCount(); i < count; i++) {
                    LinearLayout v = (LinearLayout) listView.getChildAt(i);
                    AppListActivity.setCheckIcon(v, R.drawable.ic_checked_blank);
                }

                // Keeps the count in the spinner label in step with selectedApps.
                this.refreshSelectedLabel();
                res = true;
                break;
            case R.id.menuDeselectAll:
                this.deselectAll();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    /* deselectAll executes the deselection of all apps */
    private void deselectAll() {

        if (adapter == null) {
            return;
        }
        List deselectedList = new ArrayList();

        // is: de-select all apps in current view and store changes
        for (int i = 0; i < adapter.getCount(); i++) {
            AppItem currentItem = (AppItem) adapter.getItem(i);
            currentItem.setSelected(false);
            deselectedList.add(currentItem.info);
        }

        // store changes
        this.selectedApps.removeAll(deselectedList);
        executor.execute(new DeselectAllRunnable(this, deselectedList));

        // is: refresh checkboxes: set all checkboxes to false
        for (int i = 0; i < listView.getChildCount(); i++) {
            LinearLayout currentView = (LinearLayout) listView.getChildAt(i);
            AppListActivity.setCheckIcon(currentView, R.drawable.ic_blocked_blank);
        }

        this.refreshSelectedLabel();
    }

    /* process values like allApps and recentApps to display the list of apps */
    @Override
    protected void onResume() {
        super.onResume();

        Analytics.getInstance().trackScreen("AppList");

        // Apps are reloaded on every resume, so selectedApps is rebuilt from the profile each time
        // the screen comes back.
        new AppLoadTask(this, this).execute();
    }

    /* spinner selection listener */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position,
                               long id) {

        AppLog.debug(TAG, "App Selection: onItemSelected");
        this.setFilterType(AppFilterType.fromIndex(position));
    }

    /**
     * Keeps the spinner and the list in step. It is called both from spinner selection and from
     * the search toggle.
     */
    public final void setFilterType(AppFilterType type) {
        this.filterType = type;

        typeSpinner.setSelection(type.code);
        this.updateAppList(this.getActiveList(this.filterType));
    }

    /* returns list of apps, based on the selected option of the spinner */
    final Collection getActiveList(AppFilterType filterType) {
        AppLog.debug(TAG, "getActiveList, filterType: " + filterType);

        Collection currentList;
        switch (filterType) {
            case RecentlyUsedApps:
                currentList = recentApps;
                break;
            case SelectedApps:
                currentList = this.selectedApps;
                break;
            case AllApps:
            default:
                currentList = allApps;
                break;
        }

        return currentList;
    }

    // nothing to do here jet.
    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    /* top left back navigation key redirect */
    public void onClickTopLeftNavi(View view) {
        super.onBackPressed();
    }

    /* sets the check icon of given item view */
    static void setCheckIcon(LinearLayout view, int iconDrawableId) {
        // the third child is the checkbox
        RelativeLayout iconView = (RelativeLayout) view.getChildAt(0);
        ImageView icon = (ImageView) iconView.getChildAt(2);

        icon.setImageResource(iconDrawableId);
    }

    /* updates the app list based on the given collection of apps */
    void updateAppList(Collection appCollection) {
        AppLog.debug(TAG, "updateAppList");

        if (appCollection != null) {

            this.appItems = new ArrayList();
            // When the selected list itself is shown every item is selected, so the per-item
            // contains lookup is skipped.
            boolean autoCheck = appCollection == selectedApps;
            for (Iterator iterator = appCollection.iterator(); iterator.hasNext(); ) {
                AppInfo info = (AppInfo) iterator.next();

                boolean isSelected = autoCheck || this.selectedApps.contains(info);
                AppItem newItem = new AppItem(info, isSelected);

                this.appItems.add(newItem);
            }

            // set adapter
            this.adapter = new AppListAdapter(this, R.layout.app_list_item, appItems);
            listView.setAdapter(adapter);
        }
    }

    /* returns label for selected apps: "[currently selected apps count] Apps" */
    private String getSelectedLabel() {
        return String.format(this.getString(R.string.app_type_selected), selectedApps.size());
    }

    /* refreshes the selected apps label in spinner view */
    final void refreshSelectedLabel() {
        /* replace old item with new formated value */
        spinnerItems.remove(AppFilterType.SelectedApps.code);
        spinnerItems.add(AppFilterType.SelectedApps.code, this.getSelectedLabel());

        /* notify adapter that the current selected dataset has changed */
        spinnerAdapter.notifyDataSetChanged();
    }

    /* handles the focus changes */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == typeSpinner && hasFocus) {
            typeSpinner.performClick();
        } else if (v == searchEdit && hasFocus) {
            searchEdit.performClick();
        }
    }

}
