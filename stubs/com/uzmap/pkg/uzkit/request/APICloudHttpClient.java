/*
 * Stand-in for the hybrid-app engine's request kit (not served): sends a multipart POST over
 * HttpURLConnection off the main thread and hands the HttpResult to the post's callback on the
 * main thread. The system property uzkit.request.host (such as http://127.0.0.1:8080) replaces
 * the scheme, host and port of every request's URL.
 */
package com.uzmap.pkg.uzkit.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class APICloudHttpClient {

	private static APICloudHttpClient sInstance;

	public static void createInstance(Context context) {
		if (sInstance == null) {
			sInstance = new APICloudHttpClient();
		}
	}

	public static APICloudHttpClient instance() {
		return sInstance;
	}

	public void request(final HttpPost post) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final HttpResult result = new HttpResult();
				try {
					send(post, result);
				} catch (IOException e) {
					result.data = e.toString();
				}
				main.post(new Runnable() {
					public void run() {
						post.callback.onFinish(result);
					}
				});
			}
		}).start();
	}

	private static void send(HttpPost post, HttpResult result) throws IOException {
		URL url = new URL(post.url);
		String host = System.getProperty("uzkit.request.host");
		if (host != null) {
			url = new URL(host + url.getFile());
		}
		String boundary = "----uzkit" + System.nanoTime();
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setUseCaches(post.shouldCache);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
			for (Map.Entry<String, String> value : post.params.values.entrySet()) {
				out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + value.getKey() + "\"\r\n\r\n");
				out.write(String.valueOf(value.getValue()).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			for (Map.Entry<String, String> file : post.params.files.entrySet()) {
				out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + Paths.get(file.getValue()).getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(Files.readAllBytes(Paths.get(file.getValue())));
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + boundary + "--\r\n");
		}
		result.statusCode = connection.getResponseCode();
		InputStream in = result.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
		result.data = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
	}
}
