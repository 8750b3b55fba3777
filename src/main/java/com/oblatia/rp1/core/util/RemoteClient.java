/*
 * Sends a form-encoded POST to baseUrl plus an endpoint and parses a 200 response body as a
 * JSONObject, returning null on any other status or any exception. For https URLs it installs
 * itself as the process-wide default HostnameVerifier, whose verify logs the host and defers to
 * the platform verifier captured at class load. It also applies a socket factory shared by all
 * instances.
 */
package com.oblatia.rp1.core.util;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public final class RemoteClient implements HostnameVerifier {

  // the platform verifier, captured before this class installs itself as default
  private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

  private String baseUrl;
  /**
   * Static and built only by the first constructed instance, so the contexts of later instances
   * are not used for it.
   */
  private static SSLSocketFactory sslSocketFactory;

  public RemoteClient(Context context, String baseUrl) {
    AppLog.debug("RemoteClient", "RemoteClient");
    this.baseUrl = baseUrl;
    if (sslSocketFactory == null) {
      sslSocketFactory = android.support.v4.app.f.d(context);
    }
  }

  public final JSONObject postJson(String endpoint, JSONObject json) {
    // A null json means no body: output is disabled and Content-Length is 0.
    return postRaw(endpoint, (json == null) ? null : json.toString());
  }

  private JSONObject postRaw(String endpoint, String data) {

    AppLog.debug("RemoteClient", "call: " + baseUrl + endpoint + " with: " + data);

    HttpURLConnection urlConnection = null;

    try {

      URL url = new URL(baseUrl + endpoint);

      // we check if we expect SSL connection...
      if (url.getProtocol().toLowerCase(Locale.US).equals("https")) {
        // This sets the default for each HttpsURLConnection opened later in the process, not just
        // for this one.
        HttpsURLConnection.setDefaultHostnameVerifier(this);

        HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
        https.setSSLSocketFactory(sslSocketFactory);
        urlConnection = https;
      } else {
        urlConnection = (HttpURLConnection) url.openConnection();
      }

      // Connect and read each time out after 10 seconds; a timeout ends as an exception and a null
      // result.
      urlConnection.setReadTimeout(10000);
      urlConnection.setConnectTimeout(10000);

      // output is only enabled if there is data to send
      urlConnection.setDoOutput(data != null);
      urlConnection.setDoInput(true);
      urlConnection.setRequestMethod("POST");
      urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      urlConnection.setRequestProperty("charset", "utf-8");

      byte[] postData = null;
      String name = "data"; // TODO extract to parameter

      // name is a fixed non-null string, so this depends only on data.
      if (name != null && data != null) {
        StringBuilder postDataBuilder = new StringBuilder();
        // Example: data {"a":1} is sent as data=%7B%22a%22%3A1%7D, then turned into UTF-8 bytes.
        postDataBuilder.append(name).append('=').append(URLEncoder.encode(data, "UTF-8"));
        postData = postDataBuilder.toString().getBytes("UTF-8");
      }

      urlConnection.setRequestProperty("Content-Length", String.valueOf(postData == null ? 0 : postData.length));

      AppLog.verbose("RemoteClient", "connecting...");
      urlConnection.connect();

      if (postData != null) {
        AppLog.verbose("RemoteClient", "sending data...");
        OutputStream os = urlConnection.getOutputStream();
        os.write(postData);
        AppLog.verbose("RemoteClient", "data sent");
        os.close();
      }

      AppLog.verbose("RemoteClient", "getting response code");
      // Reading the code waits for the server's reply. Only 200 counts, so 201 or 204 also return
      // null.
      final int responseCode = urlConnection.getResponseCode();

      AppLog.info("RemoteClient", "Server Response: " + responseCode);
      if (responseCode != HttpURLConnection.HTTP_OK) {
        AppLog.warn("RemoteClient", "Something happened...");
        return null;
      }

      AppLog.verbose("RemoteClient", "getting answer...");
      InputStream inputStream = urlConnection.getInputStream();
      byte[] byteResponse = android.support.v4.app.f.c(inputStream);
      // The body is decoded as UTF-8. Text that is not a JSON object makes JSONObject throw, which
      // is caught below.
      String stringResponse = new String(byteResponse, "UTF-8");
      JSONObject json = new JSONObject(stringResponse);
      AppLog.verbose("RemoteClient", "answer available: " + json);

      inputStream.close();

      return json;

    } catch (Exception ex) {
      // Malformed URLs, I/O errors, timeouts and JSON errors all end here, and finally disconnects
      // whether or not the call succeeded.
      AppLog.warn("RemoteClient", "exception on sending: " + ex.getMessage());
    } finally {
      if (urlConnection != null) {
        AppLog.verbose("RemoteClient", "disconnect");
        urlConnection.disconnect();
      }
    }
    return null;
  }

  @Override
  public final boolean verify(String hostname, SSLSession sslSession) {
    AppLog.warn("RemoteClient", "verify hostname: " + hostname + ", session peer host: " + sslSession.getPeerHost());
    return platformHostnameVerifier.verify(hostname, sslSession);
  }
}
