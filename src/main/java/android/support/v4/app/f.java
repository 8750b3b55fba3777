package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.research.ResearchCodeCheck;
import com.oblatia.rp1.core.research.ResearchGroup;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.core.util.LongSetting;
import com.oblatia.rp1.core.util.RemoteClient;
import com.oblatia.rp1.core.sendToServer.ReportingService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * The app's own static helpers: screen hooks, cursor getters, stream readers, the study code and
 * the survey server's global average.
 */
public final class f {

	/**
	 * Set-up after super.onCreate of each screen: reports the screen to Analytics.
	 */
	public static void a(Activity activity, boolean sendHelpButton) {
		AppLog.verbose("Screen", "create " + activity.getClass().getSimpleName() + ", help button: " + sendHelpButton);
		Analytics.getInstance().trackScreen(activity.getClass().getSimpleName());
	}

	public static void b(Activity activity) {
		AppLog.verbose("Screen", "start " + activity.getClass().getSimpleName());
	}

	public static void c(Activity activity) {
		AppLog.verbose("Screen", "resume " + activity.getClass().getSimpleName());
	}

	public static boolean a(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column)) != 0;
	}

	public static int b(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	public static String c(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	/**
	 * Logs the cursor's current row under the tag.
	 */
	public static void a(String tag, Cursor cursor) {
		AppLog.debug(tag, DatabaseUtils.dumpCurrentRowToString(cursor));
	}

	/**
	 * The socket factory for the app's HTTPS server: the platform's default trust.
	 */
	public static SSLSocketFactory d(Context context) {
		return HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	public static byte[] c(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static List<String> b(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			lines.add(line);
		}
		return lines;
	}

	public static String a(InputStream in) throws IOException {
		return new String(c(in), "UTF-8");
	}

	/**
	 * The global daily average in seconds, asked of the survey server; 0 when it can't be had.
	 */
	public static long a(Context context) {
		JSONObject answer = new RemoteClient(context, ReportingService.getServerBase()).postJson("average", null);
		return answer == null ? 0 : answer.optLong("average", 0);
	}

	/**
	 * The midnight step, before the daily goals are cleared: sends the day's reports.
	 */
	public static void b(Context context) {
		ReportingService.requestSend(context);
	}

	/**
	 * Shares the insights as DonateActivity shares its text.
	 */
	public static void a(FragmentActivity activity) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getText(R.string.habitlab_share_text));
		sendIntent.setType("text/plain");
		activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.habitlab_share_title)));
	}

	/**
	 * Checks a first study code; a valid one is stored and activates the app.
	 */
	public static boolean b(String code) {
		ResearchGroup group;
		try {
			group = ResearchGroup.fromCode(Integer.parseInt(code));
		} catch (NumberFormatException e) {
			return false;
		}
		if (group == null) {
			return false;
		}
		AppPreferences prefs = new AppPreferences();
		prefs.setTimeSetting(LongSetting.Group, group.code);
		prefs.setFlag(BooleanSetting.Activated, true);
		return true;
	}

	/**
	 * The stored result of b, or null while no valid code was entered.
	 */
	public static ResearchCodeCheck c() {
		AppPreferences prefs = new AppPreferences();
		ResearchGroup group = prefs.getFlag(BooleanSetting.Activated) ? ResearchGroup.fromCode((int) prefs.getTimeSetting(LongSetting.Group)) : null;
		return group == null ? null : new ResearchCodeCheck(group, group.code);
	}
}
