/*
 * Sends HTTP requests to the backend on a fixed pool of eight worker threads and reports results
 * through callbacks rather than return values. The four JSON methods share one flow: open a
 * connection to BASE_URL plus the path, optionally add session headers and a form-encoded body,
 * then read a single line of the response. A 200 status parses that line as a JSON array for
 * handleCallback. Any other status parses the error line into an APIException passed with the
 * status code, and any thrown exception becomes a generic connection message. rawDownload fetches
 * bytes from an absolute URL the same way.
 */
package com.vallaza.pokeshare.net;

import android.util.Log;

import com.vallaza.pokeshare.exceptions.APIException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class HttpDispatcher {

    private static final String BASE_URL = "http://backend.example";

    /**
     * Requests beyond eight wait in the queue until a thread frees up; callbacks run on these pool
     * threads, not the main thread.
     */
    private static ExecutorService service = Executors.newFixedThreadPool(8);

    /**
     * The returned Future wraps a submitted Runnable, so get() only waits for completion and
     * yields null.
     */
    public static Future<String> unauthenticatedGetRequest(String url, final HttpCallback callback) {
        // Only spaces are escaped: "/search?q=a b" becomes "/search?q=a%20b"; other reserved
        // characters pass through unchanged.
        final String finalUrl = (url.contains(" ")) ? url.replace(" ","%20") : url;
        Future submit = service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(BASE_URL + finalUrl).openConnection();
                    // getResponseCode sends the request; only the first line of the body is read,
                    // so the server must answer with single-line JSON.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                        String excString = reader.readLine();
                        // An error body that is empty or not a JSON array throws here and ends in
                        // the generic connection message with code 408 instead of the real status.
                        JSONArray excJSON = new JSONArray(excString);
                        callback.handleException(new APIException(excJSON), urlConnection.getResponseCode());
                    } else {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String stringJSON = reader.readLine();
                        Log.d("app",(stringJSON == null) ? "No content fuck" : stringJSON);
                        // An empty 200 body reaches the callback as null rather than as an empty
                        // array.
                        if (stringJSON == null) {
                            callback.handleCallback(null);
                        } else {
                            JSONArray json = new JSONArray(stringJSON);
                            callback.handleCallback(json);
                        }
                    }
                } catch (Exception e) {
                    // Network failures and JSON parse errors alike reach the callback through
                    // handleException(String).
                    e.printStackTrace();
                    Log.e("app", "Error while doing request: " + BASE_URL + finalUrl + "\n" + Log.getStackTraceString(e), e);
                    callback.handleException("We couldn't connect to our servers\nMake sure your internet is working!");
                }
            }
        });
        return submit;
    }

    /**
     * queryStrings is sent as the request body, not appended to the URL; a null map throws inside
     * buildString and surfaces as the generic connection message.
     */
    public static Future<String> unauthenticatedPostRequest(final String url, final HttpCallback callback, final HashMap<String, String> queryStrings) {
        Future submit = service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(BASE_URL + url).openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                    String urlParameters = buildString(queryStrings);
                    // Output must be enabled before getOutputStream, and the body written and
                    // closed before getResponseCode, which sends the request and reads the reply.
                    urlConnection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream( urlConnection.getOutputStream());
                    wr.writeBytes(urlParameters);
                    wr.flush();
                    wr.close();
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                        String excString = reader.readLine();
                        JSONArray excJSON = new JSONArray(excString);
                        callback.handleException(new APIException(excJSON), urlConnection.getResponseCode());
                    } else {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String stringJSON = reader.readLine();
                        JSONArray json = (stringJSON == null) ? null : new JSONArray(stringJSON);
                        callback.handleCallback(json);
                    }
                } catch (Exception e) {
                    // Unlike the GET variant, failures here are not logged.
                    callback.handleException("We couldn't connect to our servers\nMake sure your internet is working!");
                }
            }
        });
        return submit;
    }

    /**
     * Adds the session key and username as X-Authentication and uuid headers; the path is used as
     * given, so spaces are not escaped here.
     */
    public static Future<String> authenticatedGetRequest(final String url, final HttpCallback callback, final String sessionKey, final String username) {
        Future submit = service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(BASE_URL + url).openConnection();
                    urlConnection.addRequestProperty("X-Authentication", sessionKey);
                    urlConnection.addRequestProperty("uuid", username);
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                        String excString = reader.readLine();
                        JSONArray excJSON = new JSONArray(excString);
                        callback.handleException(new APIException(excJSON), urlConnection.getResponseCode());
                    } else {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String stringJSON = reader.readLine();
                        JSONArray json = (stringJSON == null) ? null : new JSONArray(stringJSON);
                        callback.handleCallback(json);
                    }
                } catch (Exception e) {
                    callback.handleException("We couldn't connect to our servers\nMake sure your internet is working!");
                }
            }
        });
        return submit;
    }

    /**
     * Combines the authenticated headers with a form body; no Accept-Language header is set,
     * unlike the unauthenticated POST.
     */
    public static Future<String> authenticatedPostRequest(final String url, final HttpCallback callback, final HashMap<String, String> queryStrings, final String sessionKey, final String username) {
        Future submit = service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(BASE_URL + url).openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.addRequestProperty("X-Authentication", sessionKey);
                    urlConnection.addRequestProperty("uuid", username);
                    String urlParameters = buildString(queryStrings);
                    urlConnection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream( urlConnection.getOutputStream());
                    wr.writeBytes(urlParameters);
                    wr.flush();
                    wr.close();
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                        String excString = reader.readLine();
                        JSONArray excJSON = new JSONArray(excString);
                        callback.handleException(new APIException(excJSON), urlConnection.getResponseCode());
                    } else {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String stringJSON = reader.readLine();
                        JSONArray json = (stringJSON == null) ? null : new JSONArray(stringJSON);
                        callback.handleCallback(json);
                    }
                } catch (Exception e) {
                    callback.handleException("We couldn't connect to our servers\nMake sure your internet is working!");
                }
            }
        });
        return submit;
    }

    /**
     * url is absolute and not prefixed with BASE_URL; the whole body is delivered as one byte
     * array.
     */
    public static Future<String> rawDownload(final String url, final RawCallback callback) {
        Future submit = service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                        String string = reader.readLine();
                        // The first line of the error body becomes the exception message.
                        callback.onException(new Exception(string));
                    } else {
                        DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
                        byte[] data;
                        // getContentLength returns -1 when the server sends no length.
                        if (urlConnection.getContentLength() < 0) {
                            // No length given (chunked): read to the end of the stream.
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            for (int n; (n = dis.read(buffer)) != -1; ) out.write(buffer, 0, n);
                            data = out.toByteArray();
                        } else {
                            // readFully blocks until exactly that many bytes arrive; a shorter
                            // stream throws and becomes the generic failure.
                            data = new byte[urlConnection.getContentLength()];
                            dis.readFully(data);
                        }
                        callback.onDownload(data);
                    }
                } catch (Exception e) {
                    callback.onException(new Exception("We couldn't connect to our servers\nMake sure your internet is working!"));
                }
            }
        });
        return submit;
    }

    // Builds a form-encoded body of key=value pairs, each followed by '&'
    private static String buildString(Map<String, String> map) throws UnsupportedEncodingException {
        // Example: {q="a b", n=null} gives "q=a+b&n=null&", in the map's iteration order; keys are
        // not encoded and the trailing '&' is kept.
        StringBuilder bldr = new StringBuilder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            String encodedValue = (value == null) ? "null" : URLEncoder.encode(value, "UTF-8");
            bldr.append(key + "=" + encodedValue+"&");
        }
        return bldr.toString();
    }
}
