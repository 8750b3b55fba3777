/*
 * Drives the habit statistics screen, which has a horizontally scrolled row of section buttons, a
 * day/week/month selector with previous and next arrows, a title that is either static text or a
 * spinner, and a child fragment area for the chart. Clicks and spinner changes update the tab,
 * period and mode fields and go through showScreen. showScreen builds a fresh chart fragment,
 * refreshes the titles and arrow states, and calls load. load either swaps that fragment in at
 * once or, for a FactsView, starts a LoadDataTask whose result PostLoadRunnable hands to the
 * chart. The first real load waits for onGlobalLayout because it needs measured navbar widths, and
 * LastDateLoader supplies the oldest data date that limits backward paging.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.facts.DayPeriod;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.facts2.FactQuery;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.core.util.font.FontManager;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.view.habitlab.BarChartFragment;
import com.oblatia.rp1.view.habitlab.FactsFragment;
import com.oblatia.rp1.view.habitlab.FactsView;
import com.oblatia.rp1.view.habitlab.FilterChangeListener;
import com.oblatia.rp1.view.habitlab.FilteredAppStore;
import com.oblatia.rp1.view.habitlab.PagedLineChartFragment;
import com.oblatia.rp1.view.habitlab.ScoreChartFragment;
import com.oblatia.rp1.view.main.TopScreen;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Several fields are package-private because LastDateLoader, LoadDataTask and PostLoadRunnable
 * read or write them directly from their callbacks.
 */
public final class HabitLabFragment extends BaseMainFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        AdapterView.OnItemSelectedListener, FilterChangeListener {
    private GlobalSettings settings = GlobalSettings.getInstance();

    private TextView dataTitle, periodDesc;
    private View periodNext;
    /**
     * Package-private so LastDateLoader can recompute its enabled state once the oldest data date
     * arrives.
     */
    View periodPrev;
    private RadioGroup periodSelectorBar;
    private View navbarWrapper, navbar;

    private Spinner titleSpinner;
    /**
     * True from onActivityCreated until the first global layout. While it is set, loadTab only
     * records the requested tab and mode, because nav button positions are not measured yet.
     */
    private boolean created;
    private NavSection tab = NavSection.DEFAULT;
    /**
     * Its sortOrder doubles as the title spinner position, both when selecting and when comparing
     * in onItemSelected.
     */
    FilterMode mode = FilterMode.DEFAULT;

    /**
     * Set by every loadTab and cleared by load just before a LoadDataTask starts. The task and its
     * PostLoadRunnable check it so that results from an outdated load are dropped.
     */
    boolean tabChanging;

    /**
     * Starts as today's day period, and onPause resets it to that.
     */
    Period period = Period.forDay(new Date());
    /**
     * Time of the oldest stored fact, filled in by LastDateLoader. It stays null until then, which
     * leaves backward paging unlimited.
     */
    Date lastDate;
    /**
     * The fragment built by the latest showScreen. PostLoadRunnable compares against it to tell
     * whether a newer screen replaced the one it loaded for.
     */
    Fragment currentFragment;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Retaining the instance keeps tab, period and mode across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        final View handler = inflater.inflate(R.layout.habitlab, container, false);
        FontManager.applyDefaultFont(handler);
        // Every section button reports to onClick, which maps its id back to a NavSection.
        for (NavSection n : NavSection.values()) {
            handler.findViewById(n.buttonId).setOnClickListener(this);
        }
        titleSpinner = (Spinner) handler.findViewById(R.id.habitlab_data_title_spinner);
        titleSpinner.setOnItemSelectedListener(this);
        dataTitle = (TextView) handler.findViewById(R.id.habitlab_data_title);
        periodDesc = (TextView) handler.findViewById(R.id.habitlab_period_desc);
        periodNext = handler.findViewById(R.id.habitlab_period_next);
        periodNext.setOnClickListener(this);
        periodPrev = handler.findViewById(R.id.habitlab_period_prev);
        periodPrev.setOnClickListener(this);

        periodSelectorBar = (RadioGroup) handler.findViewById(R.id.period_selector_bar);

        // Each period button carries its PeriodType as tag, and onClick and selectPeriodButton
        // read that tag back.
        View periodDay = handler.findViewById(R.id.period_day);
        periodDay.setOnClickListener(this);
        periodDay.setTag(PeriodType.Day);
        View periodWeek = handler.findViewById(R.id.period_week);
        periodWeek.setOnClickListener(this);
        periodWeek.setTag(PeriodType.Week);
        View periodMonth = handler.findViewById(R.id.period_month);
        periodMonth.setOnClickListener(this);
        periodMonth.setTag(PeriodType.Month);
        View periodYear = handler.findViewById(R.id.period_year);
        periodYear.setOnClickListener(this);
        periodYear.setTag(PeriodType.Year);
        // The year button is disabled and greyed, and onClick has no case for its id.
        periodYear.setEnabled(false);
        ((TextView) periodYear).setTextColor(getResources().getColor(R.color.grey_light));

        return handler;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Devices with a permanent menu key get a separate menu resource, with its overflow item
        // forced into the action bar.
        if (CommonUtils.hasPermanentMenu(getActivity())) {
            AppLog.debug("HabitLabFrag","force options menu");
            inflater.inflate(R.menu.menu_habitlab_force_opt, menu);
            MenuItem more = menu.findItem(R.id.menu_action_more_options);
            more.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            AppLog.debug("HabitLabFrag","regular menu");
            inflater.inflate(R.menu.menu_habitlab, menu);
        }
        // The menu is inflated in its running look, so icon and title switch to the start state
        // when logging is off.
        if (!GlobalSettings.getInstance().isHabitLogging()) {
            final MenuItem item = menu.findItem(R.id.menu_action_control);
            item.setIcon(R.drawable.ic_insights_stopped);
            item.setTitle(R.string.menu_action_start);
        }
        // The item is checked when apps are not filtered, which is the inverse of the setting.
        menu.findItem(R.id.menu_barchart_show_filtered_apps).setChecked(!settings.isFilterApps());

        menu.findItem(R.id.menu_action_control).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_control: {
                // Flip logging, then mirror the new state in the icon, the title, the disabled
                // banner and a toast.
                final boolean b = !settings.isHabitLogging();
                settings.setHabitLogging(b);
                item.setIcon(b ? R.drawable.ic_insights_running : R.drawable.ic_insights_stopped);
                item.setTitle(b ? R.string.menu_action_stop : R.string.menu_action_start);
                getActivity().findViewById(R.id.habitlab_disabled_banner).setVisibility(b ? View.GONE : View.VISIBLE);
                Toast.makeText(getActivity(), b ? R.string.insights_activated : R.string.insights_deactivated, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.menu_action_share: {
                AppLog.debug("HabitLabFrag","Share!");
                android.support.v4.app.f.a(getActivity());
                break;
            }
            case R.id.menu_barchart_show_filtered_apps: {
                // Flip the setting and keep the check inverse to it. With filtering on, a tap
                // stores false and checks the item, and then the current screen is rebuilt so the
                // chart picks up the new filter.
                final boolean value = !settings.isFilterApps();
                settings.setFilterApps(value);
                item.setChecked(!value);
                showScreen(tab, period, mode);
                break;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.debug("HabitLabFrag","onCreate");
        navbarWrapper = getView().findViewById(R.id.habitlab_navbar_wrapper);
        navbar = getView().findViewById(R.id.habitlab_navbar);
        // Set before the listener is added, so the first global layout performs the deferred load.
        this.created = true;
        navbarWrapper.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onGlobalLayout() {
        AppLog.debug("HabitLabFrag","onGlobalLayout onCreate: " + created);
        // Runs once, because created is cleared on the first layout even when the button is
        // missing, and later layouts then do nothing.
        if (created) {
            created = false;
            View button = navbar.findViewWithTag("habitlab_navbar_tag_lastbutton");
            if (button == null) {
                AppLog.warn("HabitLabFrag","onGlobalLayout: could not find last nav bar button");
            } else {
                AppLog.debug("HabitLabFrag","onGlobalLayout view with tag: " + button);
                // Pad the navbar on the right so that the last button can be scrolled to the left edge
                final int val = navbarWrapper.getWidth() - button.getWidth() - navbar.getPaddingLeft();
                // With a wrapper 720 px wide, a last button 120 px wide and left padding of 16,
                // the right padding becomes 584. Scrolling to that button's left minus 16 then
                // still leaves content across the full 720 px.
                navbar.setPadding(navbar.getPaddingLeft(), 0, val, 0);
                // created is already false, so this call draws instead of only recording.
                loadTab(tab, mode);
                final ViewTreeObserver vto = navbarWrapper.getViewTreeObserver();
                // API 16 and below only provide the older removal method.
                if (Build.VERSION.SDK_INT <= 16) {
                    vto.removeGlobalOnLayoutListener(this);
                } else {
                    vto.removeOnGlobalLayoutListener(this);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLog.debug("HabitLabFrag","onResume");
        // Each return to the screen refreshes the banner, restarts the oldest-date lookup and
        // reloads the tab. On the first resume created is still set, so loadTab only records the
        // tab.
        final boolean habitLogging = GlobalSettings.getInstance().isHabitLogging();
        final Activity activity = getActivity();
        activity.findViewById(R.id.habitlab_disabled_banner).setVisibility(habitLogging ? View.GONE : View.VISIBLE);
        new LastDateLoader(this, activity).execute();
        loadTab(tab, mode);
    }

    public final void loadTab(final NavSection newTab, final FilterMode mode) {
        AppLog.debug("HabitLabFrag", "loadTab: " + newTab + ", onCreate: " + created + ", view: " + getView());
        // Marks any LoadDataTask that is still running as outdated.
        tabChanging = true;
        // In the deferred case the request is stored and onGlobalLayout calls again later. Only
        // here is the mode argument kept; the drawing path below uses the current mode field.
        if (created || getView() == null) {
            AppLog.warn("HabitLabFrag","loadTab called during creationg don't show anything");
            tab = newTab;
            this.mode = mode;
            return;
        }
        getView().findViewById(R.id.habitlab_loading_bar).setVisibility(View.VISIBLE);
        for (NavSection n : NavSection.values()) {
            getView().findViewById(n.buttonId).setSelected(n == newTab);
        }
        // Scroll the navbar so the chosen button sits at the left padding edge, animated over 750
        // ms.
        final int navLeft = getView().findViewById(newTab.buttonId).getLeft() - navbar.getPaddingLeft();
        ObjectAnimator.ofInt(navbarWrapper, "scrollX", navLeft).setDuration(750).start();
        showScreen(newTab, period, this.mode);
        System.gc();
    }

    /**
     * Rebuilds the whole screen for the given state. It stores the state, creates a new child
     * fragment, sets the title, period label, selector button and arrow states, then loads. A null
     * tab does nothing.
     */
    private void showScreen(final NavSection newTab, final Period period, final FilterMode mode) {
        AppLog.debug("HabitLabFrag", "showScreen");
        if (newTab != null) {
            // Reports the section as the details label joined to the tab name, so Score yields
            // label-Score.
            Analytics.getInstance().subscribe(TopScreen.HabitlabDetails.label + "-" + newTab.name());
            final FragmentActivity activity = getActivity();
            tab = newTab;
            this.period = period;
            this.mode = mode;
            AppLog.debug("HabitLabFrag", "getFragment " + newTab + " type: " + mode);
            Fragment fragment;
            switch (newTab) {
                case Score: {
                    // A single day gets the score chart for that period, and any longer period
                    // gets a paged line chart in the score colour.
                    fragment = period instanceof DayPeriod ? ScoreChartFragment.newInstance(this.period) : PagedLineChartFragment
                            .newInstance(getResources().getColor(R.color.chart_score), true);
                    break;
                }
                case Device: {
                    // The chart's time flag is true only for FilterMode.Time.
                    final boolean time = mode == FilterMode.Time;
                    fragment = PagedLineChartFragment.newInstance(getTabColor(NavSection.Device), time);
                    break;
                }
                case Apps: {
                    AppLog.debug("HabitLabFrag", "getAppFragment");
                    // The app store reports filter changes to onFilterChanged, which reloads
                    // without building a new fragment.
                    fragment = BarChartFragment.newInstance(BarChartFragment.defaultConverter,
                            getTabColor(NavSection.Apps), new FilteredAppStore().setListener(this), false);
                    break;
                }
                case Communications: {
                    AppLog.debug("HabitLabFrag", "getCommunicationFragment");
                    fragment = BarChartFragment.newInstance(BarChartFragment.altConverter,
                            getTabColor(NavSection.Communications), null, true);
                    break;
                }
                default: {
                    // Any other tab gets a FactsFragment that reads its period from the factPeriod
                    // argument.
                    final Period period1 = this.period;
                    final Bundle args = new Bundle();
                    args.putSerializable("factPeriod", period1);
                    fragment = new FactsFragment();
                    fragment.setArguments(args);
                    break;
                }
            }
            currentFragment = fragment;

            // Tabs with detail show the spinner in place of the static title, and the two
            // visibilities are swapped on every call.
            dataTitle.setVisibility(newTab.hasDetail ? View.INVISIBLE : View.VISIBLE);
            titleSpinner.setVisibility(newTab.hasDetail ? View.VISIBLE : View.INVISIBLE);
            if (newTab.hasDetail) {
                String strings[];
                switch (newTab) {
                    case Score:
                        strings = new String[1];
                        strings[0] = getString(period instanceof DayPeriod ? R.string.habitlab_score_title : R.string.habitlab_score_trend_title);
                        break;
                    case Device:
                        strings = new String[2];
                        strings[0] = getString(R.string.habitlab_device_usage_title);
                        strings[1] = getString(R.string.habitlab_device_access_title);
                        break;
                    case Apps:
                        strings = new String[2];
                        strings[0] = getString(R.string.habitlab_apps_time_title);
                        strings[1] = getString(R.string.habitlab_apps_count_title);
                        break;
                    case Communications:
                        strings = new String[2];
                        strings[0] = getString(R.string.habitlab_contacts_time_title);
                        strings[1] = getString(R.string.habitlab_contacts_count_title);
                        break;
                    default:
                        strings = new String[1];
                        strings[0] = getString(R.string.habitlab_facts_title);
                        break;
                }
                // Replacing the adapter and then selecting mode.sortOrder does not loop, since
                // onItemSelected ignores a position equal to sortOrder.
                final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.habitlab_detail_spinner_item, strings);
                spinnerAdapter.setDropDownViewResource(R.layout.profile_spinner_item_dropdown);
                titleSpinner.setAdapter(spinnerAdapter);
                titleSpinner.setSelection(mode.sortOrder);
                FontManager.applyDefaultFont(titleSpinner);
            } else {
                final TextView dataTitleView = dataTitle;
                int resolve;
                // Without a spinner the title comes from tab and mode, and any mode other than
                // Time gets the count-style title.
                switch (newTab) {
                    case Score:
                        resolve = period instanceof DayPeriod ? R.string.habitlab_score_title : R.string.habitlab_score_trend_title;
                        break;
                    case Device:
                        resolve = mode == FilterMode.Time ? R.string.habitlab_device_usage_title : R.string.habitlab_device_access_title;
                        break;
                    case Apps:
                        resolve = mode == FilterMode.Time ? R.string.habitlab_apps_time_title : R.string.habitlab_apps_count_title;
                        break;
                    case Communications:
                        resolve = mode == FilterMode.Time ? R.string.habitlab_contacts_time_title : R.string.habitlab_contacts_count_title;
                        break;
                    default:
                        resolve = R.string.habitlab_facts_title;
                        break;
                }
                dataTitleView.setText(resolve);
            }
            periodDesc.setText(period.getLabel());
            // Highlight the button for the period's length, and enable each arrow only where
            // paging can still move.
            selectPeriodButton(PeriodType.fromInterval(period));
            periodNext.setEnabled(canGoNext());
            periodPrev.setEnabled(canGoPrev());
            load();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Drop the child fragment manager so a re-attached fragment does not reuse a stale one
        try {
            final Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (Exception e) {
        }
    }

    /**
     * Replaces the content area with the given child fragment while still attached.
     * commitAllowingStateLoss avoids an exception after state was saved. Executing pending
     * transactions at once puts the fragment in place before the caller goes on, so it is already
     * showing when PostLoadRunnable later hands it data.
     */
    final void transitToFragment(final Fragment fragment) {
        AppLog.debug("HabitLabFrag", "transitToFragment");
        if (getActivity() != null) {
            final FragmentManager manager = getChildFragmentManager();
            manager.beginTransaction().replace(R.id.habitlab_main_content, fragment).commitAllowingStateLoss();
            AppLog.debug("HabitLabFrag", "transitToFragment force execute pending transactions");
            manager.executePendingTransactions();

            AppLog.debug("HabitLabFrag", "transitToFragment force execute pending transactions end");
        }
    }

    /**
     * Shows the loading bar and prepares its fade-out. A fragment that is not a FactsView is
     * swapped in at once and the fade starts. For a FactsView, a query is picked from tab and mode
     * and run in a LoadDataTask, which swaps the fragment in and starts the fade itself.
     */
    private void load() {
        AppLog.debug("HabitLabFrag", "load");
        if (tab != null) {
            final View loadingBar = getActivity().findViewById(R.id.habitlab_loading_bar);
            // Fade from opaque to clear, after which HideLoadingListener hides the bar and
            // restores its alpha.
            final ObjectAnimator loadingBarAnimation = ObjectAnimator.ofFloat(loadingBar, "alpha", 1f, 0f);
            loadingBarAnimation.addListener(new HideLoadingListener(loadingBar));
            loadingBar.setVisibility(View.VISIBLE);
            if (!(currentFragment instanceof FactsView)) {
                AppLog.debug("HabitLabFrag", "fragment is NOT DataFragment");
                transitToFragment(currentFragment);
                loadingBarAnimation.start();
            } else {
                AppLog.debug("HabitLabFrag", "fragment is DataFragment");
                final NavSection tab = this.tab;
                final FilterMode mode = this.mode;
                final FactManager factManager = FactManager.getInstance(getActivity());
                final FactQuery dataSource;
                // Count mode picks the counting query for each tab and any other mode the
                // time-based one. Score and Facts ignore mode.
                switch (tab) {
                    case Score: {
                        dataSource = factManager.scoreQuery;
                        break;
                    }
                    case Device: {
                        dataSource = mode == FilterMode.Count ? factManager.deviceUnlocksQuery : factManager.deviceUsageQuery;
                        break;
                    }
                    case Apps: {
                        dataSource = mode == FilterMode.Count ? factManager.topAccessedAppsQuery : factManager.topUsedAppsQuery;
                        break;
                    }
                    case Communications: {
                        dataSource = mode == FilterMode.Count ? factManager.topContactsQuery : factManager.topTimeSpentQuery;
                        break;
                    }
                    case Facts: {
                        dataSource = factManager.dailySummaryQuery;
                        break;
                    }
                    default: {
                        dataSource = null;
                        break;
                    }
                }
                final FactsView dataFragment = (FactsView) currentFragment;
                // Cleared just before the task starts, so only a later loadTab can mark this load
                // outdated.
                tabChanging = false;
                new LoadDataTask(this, dataSource, loadingBar, dataFragment, loadingBarAnimation).execute();
            }
        }
    }

    private int getTabColor(final NavSection section) {
        return getResources().getColor(section.colorId);
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Acts only when the chosen position differs from the current mode's sortOrder, so the
        // setSelection in showScreen does not retrigger it. Otherwise the mode toggles and the
        // screen is rebuilt.
        if (position != mode.sortOrder) {
            mode = mode.toggle();
            showScreen(tab, period, mode);
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {

    }

    @Override
    public final void onFilterChanged() {
        AppLog.debug("HabitLabFrag", "onFilterChanged");
        load();
    }

    /**
     * Forward paging stops at the period that contains now.
     */
    private boolean canGoNext() {
        return !period.contains(new Date());
    }

    /**
     * Backward paging stops at the period holding the oldest fact, and is always allowed until
     * that date is loaded.
     */
    final boolean canGoPrev() {
        return lastDate == null || !period.contains(lastDate);
    }

    @Override
    public final void onClick(final View view) {
        // Section buttons map to a NavSection. Any other id is a period control, and each such
        // click ends in showScreen even when the period did not change.
        final NavSection newTab = NavSection.fromButtonId(view.getId());
        if (newTab != null) {
            loadTab(newTab, mode);
        } else {
            switch (view.getId()) {
                case R.id.habitlab_period_next: {
                    if (canGoNext()) {
                        period = period.getNext();
                    }
                    break;
                }
                case R.id.habitlab_period_prev: {
                    if (canGoPrev()) {
                        period = period.getPrevious();
                    }
                    break;
                }
                case R.id.period_day:
                case R.id.period_week:
                case R.id.period_month: {
                    final PeriodType type = ((PeriodType) view.getTag());
                    // Switch the period length while keeping the current period's date.
                    period = type.createInterval(period.getDate());
                    // Keep the new period within the range from the oldest data to now
                    while (lastDate != null && period.getEnd().before(lastDate)) {
                        period = period.getNext();
                    }
                    // Step back while the whole period starts in the future.
                    while (period.getStartMillis() > System.currentTimeMillis()) {
                        period = period.getPrevious();
                    }
                    selectPeriodButton(type);
                    break;
                }
            }
            showScreen(tab, period, mode);
        }
    }

    /**
     * Selects and checks the button whose tag is the given type and tints its background with the
     * current tab colour. The others are tinted white, which under MULTIPLY leaves them unchanged.
     * Every child of the bar is cast to RadioButton.
     */
    private void selectPeriodButton(final PeriodType type) {
        for (int i = 0; i < periodSelectorBar.getChildCount(); i++) {
            final View child = periodSelectorBar.getChildAt(i);
            // Identity comparison matches the PeriodType tags set in onCreateView.
            final boolean selected = child.getTag() == type;
            child.setSelected(selected);
            ((RadioButton) child).setChecked(selected);
            child.getBackground().setColorFilter(selected ? getTabColor(tab) : getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        AppLog.debug("HabitLabFrag", "onPause");
        // A later return always starts on today's day period, since onResume reloads with this
        // value.
        period = Period.forDay(new Date());
    }

    @Override
    public final int getTitleRes() {
        return R.string.habitlab_title;
    }
}
