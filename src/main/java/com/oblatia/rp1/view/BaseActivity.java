/*
 * Base for the app's AppCompat screens. On start it marks the user active, and on every stop it
 * frees contact-photo and app-icon caches and requests garbage collection. A user leave hint
 * schedules a CleanupTask five seconds later in cleanupFuture. User interaction or regaining
 * window focus cancels that task, and the task clears the field itself when it runs, so at most
 * one cleanup is pending.
 */
package com.oblatia.rp1.view;

import android.os.Bundle;
import android.support.v4.app.f;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.oblatia.rp1.core.apps.AppIconCache;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
    public Toolbar toolbar;
    /**
     * Written on the UI thread here, and reset to null by CleanupTask on the executor's thread
     * once it has run.
     */
    ScheduledFuture cleanupFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initialize(savedInstanceState, true);
    }

    /**
     * Subclasses that override onCreate can call this with their own flag; onCreate here always
     * passes true.
     */
    protected final void initialize(Bundle savedInstanceState, boolean sendHelpButton) {
        super.onCreate(savedInstanceState);
        f.a(this, sendHelpButton);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.debug("BaseActivity", "onOptionsItemSelected " + item);
        // Home acts as Back, yet the item still goes to the superclass and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                AppLog.debug("BaseActivity", "onOptionsItemSelected home");
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onStart() {
        super.onStart();
        PhoneState.enable(PhoneStateFlag.UserActive);
        f.b(this);
    }

    protected void onStop() {
        super.onStop();

        AppLog.verbose("Application", "onStop");
        ContactImageLoader.resetCache();
        AppIconCache.trimCaches();

        System.gc();
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        AppLog.verbose("Application", "onUserLeaveHint");
        // Repeated hints within the five seconds do not stack extra tasks.
        if (cleanupFuture == null) {
            cleanupFuture = CommonUtils.getScheduledExecutor().schedule(new CleanupTask(this), 5, TimeUnit.SECONDS);
            AppLog.verbose("Application", "cleanup future scheduled");
        }
    }

    public void onUserInteraction() {
        super.onUserInteraction();

        AppLog.verbose("Application", "onUserInteraction");
        if (cleanupFuture != null) {
            AppLog.verbose("Application", "cleanup future cancelled");
            // cancel(false) lets a cleanup that is already running finish; nulling the field
            // allows a fresh one to be scheduled later.
            cleanupFuture.cancel(false);
            cleanupFuture = null;
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        AppLog.verbose("Application", "has focus: " + hasFocus);
        if (hasFocus && cleanupFuture != null) {
            AppLog.verbose("Application", "cleanup future cancelled");
            cleanupFuture.cancel(false);
            cleanupFuture = null;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        f.c(this);
    }

    /**
     * This overload takes a View so that a layout's onClick attribute can trigger Back.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    /**
     * Call after setContentView so the id resolves. The Toolbar is kept in the public field, and
     * the installed bar is returned for further setup.
     */
    public final android.support.v7.app.ActionBar setupToolbar(int toolbarId) {
        toolbar = (Toolbar) findViewById(toolbarId);
        setSupportActionBar(toolbar);
        return getSupportActionBar();
    }
}
