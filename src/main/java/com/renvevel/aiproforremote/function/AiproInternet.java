package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** HTTP GETs to the DVR. */
public class AiproInternet {
    private static final AsyncHttpClient asyncClient = new AsyncHttpClient() {
        /* A context of its own for each request: in one shared context, requests running at once read each other's connection. */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(), uriRequest, contentType, responseHandler, context);
        }
    };
    private static final OkHttpClient okClient = new OkHttpClient();

    /** The handler hears the answer on the main thread (its callers touch views), whichever thread made it. */
    public static void AsyncHttpGet(String url, final AsyncHttpResponseHandler handler) {
        asyncClient.get(url, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                handler.onSuccess(statusCode, headers, body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
                handler.onFailure(statusCode, headers, body, throwable);
            }
        });
    }

    /** The callback runs on OkHttp's worker thread. */
    public static void OkhttpGet(String url, Callback callback) {
        okClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
