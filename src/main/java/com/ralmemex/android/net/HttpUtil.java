/*
 * Sends form POSTs through one static OkHttpClient and hands every outcome back on the main
 * thread. post builds the request on the caller's thread and enqueues it. The OkHttp callback
 * turns a network failure, an unreadable body or a non-2xx status into an error. deliverResponse
 * and deliverError then post to the main looper and drop the result if the call has been cancelled
 * by the time the Runnable runs. Because the client is shared, cancelTag can reach any request by
 * its tag.
 */
package com.ralmemex.android.net;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The HTTP helper. Every request is an asynchronous POST on one shared OkHttpClient, so a request
 * can be cancelled by its tag from anywhere. Each entry of the parameter map travels both as a form
 * field and as a request header; null values are left out, and header values OkHttp would reject
 * (non-ASCII or control characters) are sent URL-encoded (UTF-8) in the header. Callbacks arrive on
 * the main thread with the body as a String; a network failure or a non-2xx status goes to onError.
 * Nothing is delivered for a cancelled request.
 */
public class HttpUtil {

    /**
     * Shared by every request; client.cancel in cancelTag only sees calls made through this
     * instance.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper explicitly, so results go to the main thread even when the class is
     * first loaded on a background thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both methods run on the main thread, and at most one of them fires per request; onError gets
     * a null request when the request could not be built.
     */
    public static abstract class ResultCallback {

        /**
         * response is the body as a String.
         */
        public abstract void onResponse(Object response);

        public abstract void onError(Request request, Exception e);
    }

    /**
     * The url is the request's tag.
     */
    public static void post(String url, Map<String, String> params, ResultCallback callback) {
        post(url, params, callback, url);
    }

    public static void post(String url, Map<String, String> params, final ResultCallback callback, Object tag) {
        final Request request;
        try {
            FormEncodingBuilder form = new FormEncodingBuilder();
            Request.Builder builder = new Request.Builder().url(url).tag(tag);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null key or value drops the whole entry, from the form and from the
                    // headers alike.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    form.add(entry.getKey(), entry.getValue());
                    // An empty key, or a key with a space, control or non-ASCII character, still
                    // goes into the form but gets no header; header() replaces rather than adds,
                    // so each key yields at most one header.
                    if (isHeaderSafe(entry.getKey())) {
                        builder.header(entry.getKey(), headerValue(entry.getValue()));
                    }
                }
            }
            // Any exception up to here reaches onError with a null request, posted to the main
            // thread like every other result.
            request = builder.post(form.build()).build();
        } catch (Exception e) {
            // e.g. a null or malformed url
            deliverError(null, null, e, callback);
            return;
        }
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                // The original request is passed on rather than req, so onError sees the same
                // object whether the failure came from OkHttp or from the status check.
                deliverError(call, request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                String body;
                try {
                    // The body is read before the status is checked, so a non-2xx body is read in
                    // full and then dropped; string() loads the whole body into memory.
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(call, request, e, callback);
                    return;
                }
                if (!response.isSuccessful()) {
                    // Only the status code reaches the callback; e.g. a 404 gives an IOException
                    // with the message "HTTP 404".
                    deliverError(call, request, new IOException("HTTP " + response.code()), callback);
                    return;
                }
                deliverResponse(call, body, callback);
            }
        });
    }

    /**
     * Cancels every queued or running request with this tag.
     */
    public static void cancelTag(Object tag) {
        client.cancel(tag);
    }

    private static void deliverResponse(final Call call, final String body, final ResultCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cancel check runs when the Runnable executes on the main thread, so a
                // cancelTag that lands between the network reply and delivery still suppresses the
                // callback.
                if (!call.isCanceled() && callback != null) {
                    callback.onResponse(body);
                }
            }
        });
    }

    private static void deliverError(final Call call, final Request request, final Exception e,
                                     final ResultCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // call is null only for a request that failed while being built, which cannot be
                // cancelled, so that error is always delivered when a callback is set.
                if ((call == null || !call.isCanceled()) && callback != null) {
                    callback.onError(request, e);
                }
            }
        });
    }

    private static boolean isHeaderSafe(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Space counts as unsafe here, so a key like "user id" is form-only; DEL (0x7f) and
            // everything above it are rejected too.
            if (c <= ' ' || c >= '\u007f') {
                return false;
            }
        }
        return true;
    }

    private static String headerValue(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Tab is the only control character kept; one bad character encodes the whole value,
            // and URLEncoder also turns spaces into "+", e.g. "a bé" becomes "a+b%C3%A9".
            if ((c < ' ' && c != '\t') || c >= '\u007f') {
                try {
                    return URLEncoder.encode(value, "UTF-8");
                } catch (IOException e) {
                    // Java guarantees UTF-8, so this branch is not expected to run; if it did, the
                    // header would be sent empty.
                    return "";
                }
            }
        }
        return value;
    }
}
