package com.daldaro.pinksisly.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * Sends a form request (GET or POST) to the shop server and returns the answer as text.
 * Used by the drawer's member info sync, the push tasks, the product list and the stats senders.
 * The request runs on the calling thread, so call it from a background thread or task.
 */
public class DrawerHelper {

    /** Method codes as the callers pass them: 1 = GET, 2 = POST. */
    public static final int GET = 1;
    public static final int POST = 2;

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static final String CHARSET = "UTF-8";

    /**
     * Sends the parameters to url and returns the response body, or null when the request fails
     * (no connection, an HTTP error status, a malformed url).
     */
    public String request(String url, int method, List<NameValuePair> params) {
        return request(url, method, params, null);
    }

    /**
     * Same as {@link #request(String, int, List)}, with a Cookie header (the web view's cookies
     * for the shop) sent along when cookie is not empty.
     */
    public String request(String url, int method, List<NameValuePair> params, String cookie) {
        // No request is made for a null or empty url.
        if (url == null || url.length() == 0) {
            return null;
        }

        HttpURLConnection connection = null;
        try {
            String query = buildQuery(params);
            // Any code other than GET (1), including an unknown one, is sent as POST.
            boolean isPost = method != GET;

            String target = url;
            if (!isPost && query.length() > 0) {
                // A url that already has a query gets '&': "a?x=1" with "b=2" becomes "a?x=1&b=2".
                target = url + (url.contains("?") ? "&" : "?") + query;
            }

            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept-Charset", CHARSET);
            if (cookie != null && cookie.length() > 0) {
                connection.setRequestProperty("Cookie", cookie);
            }

            if (isPost) {
                // The Content-Length must count bytes, not characters, so the body is encoded
                // before its length is set.
                byte[] body = query.getBytes(CHARSET);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                // Must be set before getOutputStream; the body written must be exactly this many
                // bytes.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            int status = connection.getResponseCode();
            AppUtils.log(AppUtils.LogLevel.DEBUG, "DrawerHelper " + (isPost ? "POST " : "GET ") + url + " -> " + status);
            // Any status outside 2xx gives null, like a network failure; the error body is not
            // read.
            if (status < 200 || status >= 300) {
                return null;
            }

            InputStream in = connection.getInputStream();
            try {
                return readText(in, charsetOf(connection.getContentType()));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "DrawerHelper request failed: " + url + " : " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** name=value pairs joined with '&', both URL-encoded; null names are skipped, null values sent empty. */
    static String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (NameValuePair pair : params) {
            if (pair == null || pair.getName() == null) {
                continue;
            }
            // The '&' goes only between written pairs, so skipped pairs leave no stray separator.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), CHARSET));
            sb.append('=');
            // URLEncoder form-encodes: the value "a b&c" is sent as "a+b%26c".
            sb.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), CHARSET));
        }
        return sb.toString();
    }

    /** The charset named in a Content-Type header, UTF-8 when none is named. */
    static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                // The prefix is matched in any case and quotes are dropped: `text/html;
                // Charset="EUC-KR"` gives EUC-KR.
                if (p.toLowerCase(Locale.US).startsWith("charset=")) {
                    String cs = p.substring("charset=".length()).replace("\"", "").trim();
                    if (cs.length() > 0) {
                        return cs;
                    }
                }
            }
        }
        return CHARSET;
    }

    static String readText(InputStream in, String charset) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException.
        return new String(readBytes(in), charset);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // read returns -1 at the end of the stream; the buffer is never empty, so 0 is never
        // returned and the loop ends only there.
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** Joins a base address and a path with exactly one '/' between them (the base may or may not end with one). */
    static String join(String base, String path) {
        String b = base == null ? "" : base;
        String p = path == null ? "" : path;
        while (b.endsWith("/")) {
            b = b.substring(0, b.length() - 1);
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return b + "/" + p;
    }
}
