package com.oblatia.rp1.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the survey server, which can't be had here: the server that ReportingService posts
 * usage reports to ("events") and that f.a asks for the global daily average ("average"). It
 * listens on 127.0.0.1 only. "events" takes the form field zdata (Base64 of the gzipped JSON array
 * of reports), checks that it is an array of reports and keeps them; anything else gets 400.
 * "average" answers {"average": seconds}: the "device-session" time of each sender and day, summed,
 * then averaged over all senders and days held. The app is pointed at it by the string
 * "server_base" in its "reporting" preferences (getBaseUrl()).
 */
public final class SurveyServer implements HttpHandler {

	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

	private final HttpServer server;
	/** kept reports by sender address */
	private final Map<String, List<JSONObject>> reports = new LinkedHashMap<String, List<JSONObject>>();

	public SurveyServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Usage: SurveyServer [port]; port 0 or none takes a free one. */
	public static void main(String[] args) throws IOException {
		SurveyServer s = new SurveyServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Survey server stand-in at " + s.getBaseUrl());
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<JSONObject> getReports() {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (List<JSONObject> list : reports.values())
			all.addAll(list);
		return all;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		int status = 200;
		String answer = "{}";
		try {
			if (path.endsWith("/events")) {
				keep(exchange.getRemoteAddress().getAddress().getHostAddress(), parseForm(body).get("zdata"));
			} else if (path.endsWith("/average")) {
				answer = new JSONObject().put("average", averageSeconds()).toString();
			} else {
				status = 404;
			}
		} catch (Exception e) {
			System.out.println("SurveyServer: rejected " + path + ": " + e);
			status = 400;
			answer = "{}";
		}
		byte[] out = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized void keep(String sender, String zdata) throws Exception {
		if (zdata == null)
			throw new IllegalArgumentException("no zdata");
		String json = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(zdata)))), "UTF-8");
		JSONArray array = new JSONArray(json);
		List<JSONObject> received = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject report = array.getJSONObject(i);
			if (!report.has("type"))
				throw new IllegalArgumentException("not a report: " + report);
			received.add(report);
		}
		if (!reports.containsKey(sender))
			reports.put(sender, new ArrayList<JSONObject>());
		reports.get(sender).addAll(received);
	}

	private synchronized long averageSeconds() {
		Map<String, Long> perSenderDay = new HashMap<String, Long>();
		for (Map.Entry<String, List<JSONObject>> entry : reports.entrySet()) {
			for (JSONObject report : entry.getValue()) {
				if (!"device-session".equals(report.optString("type")))
					continue;
				String key = entry.getKey() + "/" + (report.optLong("time") / DAY_MILLIS);
				Long sum = perSenderDay.get(key);
				perSenderDay.put(key, (sum == null ? 0 : sum) + report.optLong("label"));
			}
		}
		long total = 0;
		for (long sum : perSenderDay.values())
			total += sum;
		return perSenderDay.isEmpty() ? 0 : total / perSenderDay.size() / 1000;
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
