/*
 * Sends form or single-file multipart POSTs through one static OkHttpClient and reports the
 * outcome through a ResultCallback. Both kinds of postAsyn build a Request and hand it to deliver,
 * which enqueues the call. OkHttp runs its Callback on a background thread, where the body is
 * read, and then reposts the result or the error to the main looper. Each outcome reaches onError
 * or onResponse, and a null callback simply drops it.
 */
package com.albeza.v2_pay_library.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * Asynchronous POSTs over one shared OkHttp client. Callbacks run on the main thread; a reply is
 * handed over as the body String.
 */
public class OkHttpClientManager {

    /**
     * Every request shares this one client, and so shares its configuration and connection pool.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * onResponse is declared with Object, but deliver only ever passes the body String, so
     * implementations can cast to String.
     */
    public static abstract class ResultCallback {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(Object response);
    }

    /**
     * Behaves like the tagged form with a null tag.
     */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback callback) {
        postAsyn(url, params, callback, null);
    }

    /**
     * Form POST. Entries with a null value are left out.
     */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback callback, Object tag) {
        // Null params give an empty form body. Entries with a null key are skipped as well as
        // those with a null value, e.g. {a:"1", b:null} sends only a=1.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // The tag is only stored on the Request; nothing in this class reads it back.
        Request request = new Request.Builder().url(url).post(builder.build()).tag(tag).build();
        deliver(request, callback);
    }

    /**
     * Multipart POST of one file in the part "file", sent as fileName + ".png".
     */
    public static void postAsyn(String url, File file, String fileName, ResultCallback callback, Object tag) throws IOException {
        // The check runs before any body is built, so a missing file fails synchronously in the
        // caller instead of through onError. A null file gives the message "null".
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        // The part name is always "file" and the type is always image/png, whatever the file
        // holds; fileName "avatar" is sent as "avatar.png".
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("file", fileName + ".png", RequestBody.create(MediaType.parse("image/png"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).tag(tag).build();
        deliver(request, callback);
    }

    private static void deliver(final Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                postError(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                // The body is read here, on OkHttp's background thread, because reading it is
                // network I/O; only the finished String crosses to the main thread.
                try {
                    if (!response.isSuccessful()) {
                        // Non-2xx replies become an IOException with text such as "HTTP 500" and
                        // go to onError; their body is not read.
                        postError(request, new IOException("HTTP " + response.code()), callback);
                        return;
                    }
                    final String body = response.body().string();
                    // Posting to the main looper lets onResponse touch views. body is final so
                    // that the Runnable can capture it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is checked at delivery time, so a null callback still
                            // sends the request but discards the result.
                            if (callback != null) {
                                callback.onResponse(body);
                            }
                        }
                    });
                } catch (IOException e) {
                    postError(request, e, callback);
                }
            }
        });
    }

    /**
     * Posts onError to the main thread. The Request passed on is always the caller's original one,
     * not the req that OkHttp gives onFailure.
     */
    private static void postError(final Request request, final Exception e, final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(request, e);
                }
            }
        });
    }
}
