/*
 * Builds the about screen: the about text is formatted with the app's version name, and the FAQ
 * text is made tappable. Each visit is logged to analytics on resume. The click handlers open the
 * terms in a full-screen dialog, open the dialer with the hotline number, or route to the feedback
 * screen.
 */
package com.oblatia.rp1.view.about;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.view.BaseActivity;
import com.oblatia.rp1.view.feedback.FeedbackActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);
        setupToolbar(R.id.toolbar).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.about_title);

        TextView aboutContent = (TextView) this.findViewById(R.id.aboutContent);
        // The version name fills the placeholder in the about_content format string.
        aboutContent.setText(String.format(getString(R.string.about_content), getVersionName()));

        TextView tv = (TextView) findViewById(R.id.about_faq_content);
        // Without this movement method, links in the FAQ text would show but not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(getString(R.string.about_faq_content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreen("About");
    }

    private String getVersionName() {
        String versionNumber = "";
        try {
            PackageInfo manager = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the method returns its initial value, so the about text
            // still formats without a version.
            versionNumber = manager.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return versionNumber;
    }

    public void onClickTermsLink(View view) {
        // The terms layout is shown in a full-screen dialog instead of a separate activity, and
        // setCancelable lets the back key close it.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.terms);
        dialog.setCancelable(true);
        dialog.setTitle(null);
        dialog.show();
        Analytics.getInstance().trackScreen("Terms");
    }

    public void onClickHotlineCall(View v) {
        // ACTION_DIAL only fills in the number in the dialer, so the user must still start the
        // call and no call permission is needed.
        Intent in = new Intent(Intent.ACTION_DIAL);
        in.setData(Uri.parse("tel:" + getString(R.string.about_hotline_number_fordialer)));
        startActivity(in);
    }

    public void onClickFeedback(View v) {
        // The feedback screen opens through the global router instead of a direct startActivity
        // call.
        GlobalContext.getInstance().router.launchIntent(this, new Intent(this, FeedbackActivity.class));
    }
}
