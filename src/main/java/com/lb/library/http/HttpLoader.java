/*
 * Drives a RequestTask through prepare, cache lookup, HTTP fetch and parse, repeating while the
 * task asks to retry. The task supplies each step; this class fixes their order, owns the
 * connection's lifetime, and turns any exception into the task's onError result.
 */
package com.lb.library.http;

import android.util.Log;

import com.lb.library.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpLoader {

	/**
	 * Only the last attempt's result is returned. Disconnect and cleanup run after each attempt,
	 * whether it succeeded or failed, before shouldRetry is asked.
	 */
	public static <T> T execute(RequestTask<T> task) {
		T loadResult = null;
		boolean retry;
		do {
			HttpURLConnection connection = null;
			try {
				task.prepare();
				String url = task.getUrl();
				if (Logger.DEBUG) {
					Log.i("GiftHttpManager", "loadDataFromUrl:" + url);
				}
				// a cached result skips the network request
				loadResult = task.getCachedResult();
				if (loadResult == null) {
					connection = (HttpURLConnection) new URL(url).openConnection();
					task.configure(connection);
					connection.connect();
					loadResult = task.parseResponse(url, connection);
				}
			} catch (Exception e) {
				Logger.error("GiftHttpManager", e);
				loadResult = task.onError(e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				task.cleanup();
			}
			retry = task.shouldRetry();
		} while (retry);
		return loadResult;
	}

	public static <T> T load(String urlstr, int connTimeout, int readTimeout, ResponseParser<T> responseParser) {
		return execute(new HttpRequest<T>(urlstr, connTimeout, readTimeout, responseParser));
	}

	public static String loadString(String urlstr) {
		return execute(new HttpRequest<String>(urlstr, new StringResponseHandler()));
	}

}
