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

/**
 * One shared client for every server call; all calls are form POSTs to index.php?c=..&a=..
 */
public class HttpUtils {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void sendRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	/**
	 * DataSync calls this from a thread without a looper, where its handlers answer on loopj's
	 * worker thread; the call is moved to the main looper and answered through a handler made
	 * there, so the callbacks (and their toasts) run on the main thread.
	 */
	public static void request(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				client.post(url, params, new AsyncHttpResponseHandler() {
					public void onSuccess(int status, Header[] headers, byte[] body) {
						handler.onSuccess(status, headers, body);
					}

					public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
						handler.onFailure(status, headers, body, error);
					}
				});
			}
		});
	}

	public static void request(String url, AsyncHttpResponseHandler handler) {
		request(url, null, handler);
	}
}
