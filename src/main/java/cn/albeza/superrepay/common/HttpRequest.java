/*
 * Wraps a single form POST in an object configured through the builder. execute() merges the
 * shared header fields with the caller's params and hands the reply text to handleResponse. Every
 * failure path ends in the callback's onFailure with the request tag, so each reply or error leads
 * to exactly one callback. The builder's values are copied into final fields at build(), so later
 * setter calls on the builder do not change a built request.
 */
package cn.albeza.superrepay.common;

import android.content.Context;
import android.text.TextUtils;

import cn.albeza.superrepay.bean.CommonBean;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.google.gson.Gson;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.ui.GApplication;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One POST to the app server, built with RequestBuilder and started with execute(). The common
 * header fields are sent with the given params. The reply's status decides the outcome: "200" gives
 * onSuccess with the reply parsed into the callback's type (the raw text for String), any other
 * status gives onFailure with the reply's msg. A network failure or an unreadable reply also gives
 * onFailure, with the network_error or exception_getdata text for the tag. The request is tagged,
 * so the HTTP helper's cancel by tag stops it; a cancelled request calls back nothing. Callbacks
 * arrive on the main thread.
 */
public class HttpRequest<T> {

    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final ResponseCallback<T> callback;

    private HttpRequest(RequestBuilder<T> builder) {
        this.url = builder.url;
        this.tag = builder.tag;
        this.params = builder.params;
        this.callback = builder.callback;
    }

    public void execute() {
        final Context context = GApplication.appContext;
        // Common fields go in first and params second, so a param with the same key replaces the
        // common value.
        Map<String, String> fields = ApiUrls.buildCommonHeaders(context);
        if (params != null) {
            fields.putAll(params);
        }
        HttpUtil.post(url, fields, new HttpUtil.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse(context, (String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // The tag is formatted into the message, so the text shown to the user identifies
                // which request failed.
                callback.onFailure(tag, String.format(context.getString(R.string.network_error), tag));
            }
        }, tag);
    }

    @SuppressWarnings("unchecked")
    private void handleResponse(Context context, String body) {
        // Built up front so that every failure path below uses the same text.
        String dataError = String.format(context.getString(R.string.exception_getdata), tag);
        T result;
        try {
            Gson gson = new Gson();
            CommonBean head = gson.fromJson(body, CommonBean.class);
            if (head == null) {
                callback.onFailure(tag, dataError);
                return;
            }
            // A reply with no status or any status other than "200" is a failure. An empty msg
            // falls back to the generic data error.
            if (!"200".equals(head.getStatus())) {
                callback.onFailure(tag, TextUtils.isEmpty(head.getMsg()) ? dataError : head.getMsg());
                return;
            }
            Type type = callback.getType();
            // The body is parsed a second time, now into the caller's type; String skips this
            // parse so the caller gets the raw JSON. Gson's JsonSyntaxException is a
            // RuntimeException, so a body that fits CommonBean but not the target type still ends
            // in onFailure.
            result = String.class.equals(type) ? (T) body : (T) gson.fromJson(body, type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            callback.onFailure(tag, dataError);
            return;
        }
        // onSuccess runs outside the try, so an exception thrown by the caller's own handler is
        // not reported through onFailure as a data error.
        callback.onSuccess(tag, result);
    }

    /**
     * Both methods receive the tag given to the builder, so one callback object can serve several
     * requests and tell them apart.
     */
    public interface ResponseCallback<T> {

        void onSuccess(Object tag, T response);

        void onFailure(Object tag, String message);

        /**
         * The type the reply is parsed into.
         */
        Type getType();
    }

    public static class RequestBuilder<T> {

        private String url;
        private Object tag;
        private Map<String, String> params;
        private ResponseCallback<T> callback;

        public RequestBuilder<T> url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder<T> tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder<T> params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder<T> callback(ResponseCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public HttpRequest<T> build() {
            return new HttpRequest<>(this);
        }
    }
}
