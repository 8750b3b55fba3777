package com.oblatia.rp1.view.main.habitlab;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.util.AppLog;

/**
 * Asynchronously loads the data required to populate an info snippet.
 * <p/>
 * When implementing a {@link InfoSnippetLoader}, note the following rules:
 * <ol>
 * <li>
 * {@link #InfoSnippetLoader(HabitLabMainFragment, android.view.View, android.view.View)} must
 * set {@link #contentView} to the content view.
 * </li>
 * <li>
 * {@link #loadData(Period)} should load all data, check whether the snippet should be displayed
 * and set {@link #contentView} to the content view or NULL, if no content is to be displayed.
 * </li>
 * <li>
 * {@link #updateView()} should update the content view with the data acquired by
 * {@link #loadData(Period)}.
 * </li>
 * </ol>
 * <p/>
 * As a rule of thumb, complex logic (e.g., the decision to show data) should be implemented in
 * {@link #loadData(Period)}, and only light logic (e.g., the result conversion) should be
 * implemented in {@link #updateView()}.
 */
abstract class InfoSnippetLoader extends AsyncTask {
    protected Context context;
    protected FactManager dataStore;

    protected View contentView;
    private View loadingView;

    /**
     * Load the data required to update the view (run in non-UI thread).
     * <p/>
     * This method nonetheless should set {@link #contentView} to NULL if no content shall be
     * displayed. Moreover the data to be displayed in {@link #updateView()} should be acquired
     * in implementations of this function, while no UI updates or logic (e.g., text formatting)
     * should be performed.
     */
    protected abstract void loadData(Period period);

    /**
     * Update the snippet (run in UI thread, must not block).
     * <p/>
     * This function should just update {@link #contentView} with the data loaded by
     * {@link #loadData(Period)}.
     */
    protected abstract void updateView();

    /**
     * The params must hold at least one Period; only the first period is passed
     * to loadData.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] params) {
        // The result is always null; everything for the UI goes through fields set in loadData.
        loadData((Period) params[0]);
        return null;
    }

    /**
     * Runs on the UI thread after loadData. The view is filled before the visibility switch, so
     * content never shows empty. contentView here is whatever loadData left, and null shows
     * nothing.
     */
    @Override
    protected void onPostExecute(Object aVoid) {
        // prevents the appearance of data only in exceptional cases (should not occur)
        if (isCancelled()) {
            return;
        }

        // If updateView throws, the error is only logged and the loading view stays visible.
        try {
            updateView();

            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }

            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // we have to ensure not to break the UI
            AppLog.errorWithError("HabitLabMainFragment", "InfoSnippetLoader onPostExecute: ", e);
        }
    }

    /**
     * Runs on the UI thread before loadData, with contentView still as set by the constructor.
     */
    @Override
    protected void onPreExecute() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates an InfoSnippetLoader.
     *
     * @param parentFragment the parent fragment view
     * @param contentId      component to display when load process is completed
     * @param loadingId      component to display while loading data
     */
    public InfoSnippetLoader(HabitLabMainFragment parentFragment, final int contentId, final int loadingId) {
        // The fragment's rootView must already be inflated. An id not found gives a null view,
        // which the null checks in onPreExecute and onPostExecute tolerate.
        this(parentFragment, parentFragment.rootView.findViewById(contentId),
                parentFragment.rootView.findViewById(loadingId)
        );
    }

    private InfoSnippetLoader(HabitLabMainFragment parentFragment, View content, View loading) {
        contentView = content;
        loadingView = loading;

        // Every loader gets its context and FactManager from the global context, not from the
        // fragment.
        context = GlobalContext.getInstance();
        dataStore = FactManager.getInstance(context);
    }
}
