/*
 * A background service that queues reports in memory, keeps a copy of each as a JSON line in a
 * file, and uploads everything pending in one POST. "report.queue" intents, sent by enqueueReport,
 * store and queue a report and then set an alarm. "report.send" intents, sent by requestSend or by
 * that alarm, post the queue. On HTTP 200 they clear both the queue and the file; otherwise they
 * double the retry delay. The queue, file, send time and delay are static, so they outlive single
 * service instances. On the first intent in a process the service sets up the file and reloads the
 * reports already stored there.
 */
package com.oblatia.rp1.core.sendToServer;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.f;
import android.util.Base64;

import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportingService extends IntentService
{
	/**
	 * Compressed sends only zdata, Uncompressed only data, and Both sends both fields joined by
	 * '&'.
	 */
	private static CompressionMode compressionMode = CompressionMode.Compressed;
	
	public ReportingService()
	{
		super("Reporting Service");
	}

	/**
	 * Works like toJsonObject for elements: nested maps become objects, collections become arrays,
	 * and anything else becomes its string form.
	 */
	private static JSONArray toJsonArray(Collection<?> values) throws JSONException
	{
		JSONArray array = new JSONArray();
		for (Object o : values)
		{
			if (o instanceof Map<?, ?>)
				array.put(toJsonObject((Map<?, ?>)o));
			else if (o instanceof Collection<?>)
				array.put(toJsonArray((Collection<?>)o));
			else
				array.put(o.toString());
		}
		return array;
	}
	
	/**
	 * Walks the map recursively. Keys with null values are left out entirely, and every leaf is
	 * stored as its string, so a value of 3 arrives as "3".
	 */
	public static JSONObject toJsonObject(Map<?, ?> data) throws JSONException 
	{
		JSONObject obj = new JSONObject();
        for (Object key : data.keySet()) 
        {
            Object value = data.get(key);
            if (value == null)
            	continue;
        	if (value instanceof Map<?, ?>)
        		obj.put(key.toString(), toJsonObject((Map<?, ?>)value));
        	else if (value instanceof Collection<?>)
        		obj.put(key.toString(), toJsonArray((Collection<?>)value));
        	else
        		obj.put(key.toString(), value.toString());
        }
        return obj;
	}
	
	/**
	 * Reports that were collected, but not yet sent
	 */
	private static Queue<Report> pendingReports = new LinkedList<Report>();
	/**
	 * Starts at 300000 ms (5 minutes). Each failed send doubles it up to 3600000 ms, giving 5, 10,
	 * 20, 40, 60, 60 minutes, and a success resets it.
	 */
	private static long retryDelayMillis = 5 * 60 * 1000; 
	
	/**
	 * Filled in lazily on the first intent handled by this instance, and applied only when the
	 * connection is HTTPS.
	 */
	private SSLSocketFactory sslSocketFactory;
	
	/**
	 * Stays null until the first intent in the process; that null is what triggers file setup and
	 * restoring.
	 */
	private static File reportFile;
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		AppLog.debug("ReportingService","onCreate");
		// Read again on each onCreate, so a changed server_base only applies to a newly created
		// service instance.
		serverUrl = getServerBase() + "events";
	}

	/**
	 * Both defaults end in "/api/", so the "events" that onCreate appends forms the upload
	 * endpoint; the useProductionServer flag picks the https or the http default.
	 */
	public static String getServerBase()
	{
		// "server_base" in the "reporting" preferences points the app at another server, such as the
		// stand-in; without it the build's own server is used.
		return GlobalContext.getInstance().getSharedPreferences("reporting", Context.MODE_PRIVATE).getString("server_base",
				"http" + (GlobalContext.getAppState().useProductionServer ? "s://ssl-account.com/survey.server.example/api/" : "://survey.tst-server.example/api/"));
	}

	/**
	 * Asks for an upload attempt right away, handled exactly like the alarm-triggered send.
	 */
	public static void requestSend(Context context)
	{
		AppLog.debug("ReportingService", "forceSend");
		context.startService(new Intent(context, ReportingService.class).setAction("report.send"));
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		AppLog.debug("ReportingService", "Handle a report");
		
		// A null intent still runs the setup below, then falls into the unknown-action branch
		// because its action is null.
		if (intent == null)
		{
			AppLog.warn("ReportingService", "Restarted after death");
		}
		
		// Restoring happens before any queueing, so reports already on disk and the new one end up
		// together in the queue.
		if (reportFile == null)
		{
			AppLog.info("ReportingService", "Setting up storage and restoring reports");
			// set up the storage file for reports
			reportFile = new File(getFilesDir(), "reports");
			if (!reportFile.exists())
				try
				{
					reportFile.createNewFile();
					AppLog.debug("ReportingService", "Created storage for reports: " + reportFile.toString());
				}
				catch (IOException e)
				{
					AppLog.verboseWithError("ReportingService", "Could not create permanent storage for reports: ", e);
				}
			
			// populate pending reports with what is already stored on disk
			restoreReports();
		}
		
		if (sslSocketFactory == null)
			sslSocketFactory = f.d(this);
		
		// Null for a restarted service, which the comparisons below handle without a null check.
		String action = (intent != null) ? intent.getAction() : null;
		if ("report.queue".equals(action))
		{
			// Only a HashMap extra becomes a report; any other type, or a map that fails
			// conversion, gives null. Either way an alarm is set for the time planned earlier.
			final Object data = intent.getSerializableExtra("data");
			@SuppressWarnings("unchecked")
			Report r = (data instanceof HashMap<?, ?>)?Report.fromMap((HashMap<String, Object>)data):null;
			if (r != null)
			{
				AppLog.debug("ReportingService", "queue");
				// The report is written to disk before it is queued, so it can be restored if the
				// process dies before a successful send.
				storeReport(r);
				pendingReports.add(r);
				AppLog.debug("ReportingService", "queue end");
			}
			else
				AppLog.warn("ReportingService", "empty report!");
			
			// schedule a send at the previously planned send time
			scheduleAlarm(millisUntilNextSend());
		}
		else if ("report.send".equals(action))
		{
			// With nothing pending, a send request changes neither the delay nor the planned send
			// time.
			if (!pendingReports.isEmpty())
			{
				// try to send
				boolean success = sendReports(pendingReports);

				// Success means exactly HTTP 200; any other code, or any exception, takes the
				// retry branch.
				if (success)
				{
					// reset the delay
					retryDelayMillis = 5 * 60 * 1000;
					
					// empty the report sending queue and the disk report storage
					pendingReports.clear();
					clearStorage();
				}
				else
				{
					// increase retry delay
					retryDelayMillis = Math.min(retryDelayMillis << 1, 60 * 60 * 1000);
					// After the first failure this arms an alarm 10 minutes out (5 minutes
					// doubled).
					scheduleAlarm(retryDelayMillis);
				}
				
				// save the next transmission time
				long currentTime = SystemClock.elapsedRealtime();
				// This overwrites the time set by scheduleAlarm. After a success at t=1000000 ms,
				// nextSendTime is 1300000, so a report queued at t=1100000 gets an alarm in 200000
				// ms. With fastReporting it is only 5000 ms ahead.
				nextSendTime = currentTime + (GlobalContext.getAppState().fastReporting ? 5000 : retryDelayMillis);
			}
		}
		else
		{
			AppLog.warn("ReportingService", "unknown action: " + action);
		}
		
		AppLog.debug("ReportingService", "Handle a report end");
	}

	private static long nextSendTime = 0;
	/**
	 * Clamped at 0, so a past send time means sending at once. The initial 0 makes the first
	 * queued report in a process trigger an immediate send.
	 */
	private static long millisUntilNextSend()
	{
		return Math.max(0, nextSendTime - SystemClock.elapsedRealtime());
	}
	
    /**
     * The report must be a HashMap<String, Object> for the handler to accept it. This call only
     * starts the service, and the queueing happens later on the service's worker thread.
     */
    public static void enqueueReport(Serializable report)
    {
    	AppLog.debug("ReportingService", "send to queue");
    	Context context = GlobalContext.getInstance();
        Intent collectorIntent = new Intent(context, ReportingService.class);
        collectorIntent.setAction("report.queue");
        collectorIntent.putExtra("data", report);
        context.startService(collectorIntent);
        AppLog.debug("ReportingService", "send to queue end");
    }
	
	private String serverUrl;

	/**
	 * Builds one JSON array of every report in queue order, for example "[{...},{...}]" for two
	 * reports.
	 */
	private static String toJsonString(Collection<Report> reports)
    {
        JSONArray a = new JSONArray();
		for (Report r : reports)
			a.put(r.getJson());
		return a.toString();
    }
	
	/**
	 * Always moves nextSendTime but arms the alarm only while reports are pending. The
	 * PendingIntent matches every time, so each call replaces the previous alarm. ELAPSED_REALTIME
	 * uses the same clock as elapsedRealtime and does not wake the device.
	 */
	private void scheduleAlarm(long delay)
	{
		nextSendTime = SystemClock.elapsedRealtime() + delay;

		boolean hasWork = pendingReports.size() != 0;
		if(hasWork) {
			// Schedule a send at the next send time
			AlarmManager m = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(this, getClass()).setAction("report.send");
			PendingIntent sendIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			m.set(AlarmManager.ELAPSED_REALTIME, nextSendTime, sendIntent);
		}
	}
	
	/**
	 * Returns true only when the server answers 200. Exceptions anywhere are logged and give
	 * false, and a failed body write is logged but the response is still read.
	 */
	private boolean sendReports(Collection<Report> reports) 
	{
		AppLog.info("ReportingService", "sending reports to server: " + reports.size());
		HttpURLConnection connection = null;
		boolean result = false;
		try 
		{

			AppLog.debug("ReportingService", "send - connecting to " + serverUrl);
			connection = (HttpURLConnection) new URL(serverUrl).openConnection();
			
			if (connection instanceof HttpsURLConnection)
				((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);

			// Allows 30 s to connect and 10 s between reads.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(30000);
			connection.setDoOutput(true);
			connection.setDoInput(true); // the response code below is read from the input

			StringBuilder postData = new StringBuilder();
			String dataString = toJsonString(reports);
			// With Both the body becomes "data=<encoded>&zdata=<encoded>".
			if (compressionMode != CompressionMode.Compressed)
				postData.append("data" + '=').append(URLEncoder.encode(dataString, "UTF-8"));
			if (compressionMode != CompressionMode.Uncompressed)
			{
				// The separator is needed only when the plain data field was written first.
				if (postData.length() > 0)
					postData.append('&');
				String zdata = gzipBase64(dataString);
				postData.append("zdata" + '=').append(URLEncoder.encode(zdata, "UTF-8"));
			}
			// Content-Length has to be the byte count of the body actually written, so the body is
			// encoded once here and the same array is sent below.
			byte[] b = postData.toString().getBytes("UTF-8");
			int length = b.length;
			AppLog.verbose("ReportingService", "send " + postData.toString() + " (" + length + " bytes)");
			
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			connection.setRequestProperty("Content-Length", String.valueOf(length));
			
			AppLog.debug("ReportingService", "pre connect");
			connection.connect();
			AppLog.debug("ReportingService", "post connect");

			OutputStream out = null;
			try 
			{
				out = connection.getOutputStream();
				AppLog.debug("ReportingService", "send");
				out.write(b);
			} 
			catch (Exception e) 
			{
				AppLog.info("ReportingService", "send: " + e.getMessage(), e);
			} 
			finally
			{
				if (out != null)
					out.close();
			}

			// get response
			int response = connection.getResponseCode();
			AppLog.info("ReportingService", "Sent " + length + " bytes, response: " + connection.getResponseMessage() + "(" + response + ")");
			
			// A 201 or 204 also counts as failure here.
			result = response == HttpURLConnection.HTTP_OK; 
		} 
		catch (Exception e) 
		{
			AppLog.verboseWithError("ReportingService", "exception on sending: ", e);
		} 
		finally 
		{
			if (connection != null)
				connection.disconnect();
		}
		
		return result;
	}

	/**
	 * Gzips the string's bytes in the default charset, then Base64-encodes them. DEFAULT mode
	 * breaks lines every 76 characters, and those newlines get URL-encoded with the rest.
	 */
	private static String gzipBase64(String str) {
        GZIPOutputStream gzip = null;
        try 
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            // finish writes the gzip trailer into the buffer; reading the buffer before it would
            // give truncated data.
            gzip.finish();
            return new String(Base64.encode(out.toByteArray(), Base64.DEFAULT));
        } 
        catch (Exception e) 
        {
			AppLog.verboseWithError("ReportingService", "error compressing data", e);
        	return null;
		}
        finally 
        {
        	try {if (gzip != null) gzip.close();} catch (IOException e) {}
        }
    }
	
	/**
	 * Each stored line is parsed as one JSON object and queued. Bad lines are skipped with a
	 * warning, and an unreadable file leaves the queue as it was. If anything is pending
	 * afterwards, an alarm is set; at process start nextSendTime is 0, so it fires at once.
	 */
	private void restoreReports()
	{
		AppLog.info("ReportingService", "restoreReports");
		int num = 0;
		try
		{
			List<String> reports = f.b(new FileInputStream(reportFile));
			for (String line : reports)
			{
				AppLog.verbose("ReportingService", "restoring line: " + line);
				try
				{
					JSONObject json = new JSONObject(line);
					Report report = new Report(json);
					ReportingService.pendingReports.add(report);
					++num;
					
					AppLog.verbose("ReportingService", "good json!");
				}
				catch (JSONException e)
				{
					AppLog.warn("ReportingService", "Error restoring report : " + line);
				}
			}
		}
		catch (IOException e)
		{
			AppLog.warn("ReportingService", "Could not restore previous reports from file");
		}
		AppLog.info("ReportingService", "Reports restored: " + num);
		if (!ReportingService.pendingReports.isEmpty())
			scheduleAlarm(millisUntilNextSend());
	}
	
	/**
	 * Appends the report's single-line JSON to the file, one report per line, which is the format
	 * restoreReports parses back. A failure is only logged, and the caller still queues the report
	 * in memory.
	 */
	private static void storeReport(Report report)
	{
		AppLog.debug("ReportingService", "storeReport");
		try
		{
			String s = report.toString();
			AppLog.verbose("ReportingService", "storing line: " + s);
			// Append mode keeps the reports already stored by earlier calls.
			FileOutputStream fos = new FileOutputStream(reportFile, true);
			PrintWriter pw = new PrintWriter(fos);
			pw.println(s);
			pw.close();
			fos.close();
			AppLog.verbose("ReportingService", "good store!");
		}
		catch (Exception e)
		{
			AppLog.warn("ReportingService", "Could not store report");
		}
		AppLog.debug("ReportingService", "storeReport end");
	}
	
	/**
	 * Empties the file by deleting and recreating it. It runs only after a successful send, right
	 * after the in-memory queue is cleared, so disk and memory stay in step.
	 */
	private static void clearStorage()
	{
		try
		{
			reportFile.delete();
			reportFile.createNewFile();
		}
		catch (IOException e) 
		{
			AppLog.warn("ReportingService", "Could not clear report storage");
		}
	}

}
