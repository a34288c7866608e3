package com.zaldaria.crm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One shared client for every server call; all calls are form POSTs to index.php?c=..&a=..
 */
public class HttpUtils {

	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Keeps each wrapped handler strongly reachable from request start until onFinish. It is
	 * synchronized because requests can be started from any thread.
	 */
	private static final Set<AsyncHttpResponseHandler> pending = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	/**
	 * False when there is no active network, or when that network is not connected yet.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void sendRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, hold(handler));
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, hold(handler));
	}

	/**
	 * loopj 1.4.4 reaches a handler only through a WeakReference while its answer waits on the
	 * looper, so a handler nothing else holds may be collected and its answer dropped; each
	 * request's handler is held here until the request finishes. Made on the caller's looper.
	 */
	private static AsyncHttpResponseHandler hold(final AsyncHttpResponseHandler handler) {
		AsyncHttpResponseHandler held = new AsyncHttpResponseHandler() {
			public void onSuccess(int status, Header[] headers, byte[] body) {
				handler.onSuccess(status, headers, body);
			}

			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				handler.onFailure(status, headers, body, error);
			}

			public void onFinish() {
				// This drops the only strong hold taken here. The wrapped handler's onFinish is
				// not forwarded.
				pending.remove(this);
			}
		};
		// Held before the request goes to the client, so the hold covers the whole request.
		pending.add(held);
		return held;
	}

	/**
	 * DataSync calls this from a thread without a looper, where its handlers answer on loopj's
	 * worker thread; the call is moved to the main looper and answered through a handler made
	 * there (hold), so the callbacks (and their toasts) run on the main thread.
	 */
	public static void request(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Posting defers the request until the main looper runs it, after this method has
		// returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				client.post(url, params, hold(handler));
			}
		});
	}

	/**
	 * Sends no form parameters.
	 */
	public static void request(String url, AsyncHttpResponseHandler handler) {
		request(url, null, handler);
	}
}
