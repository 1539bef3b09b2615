/*
 * Builds and runs HTTP requests over one shared Apache HttpClient. getHttpClient creates that
 * client lazily on first use and hands the same instance to every later caller. The createHttp*
 * methods build POST or GET requests from name/value lists, and executeHttpRequestWithRetry runs a
 * request and returns the response body stream. The static url is shared by both GET builders:
 * when empty it is filled once from ParamsUtil.getOutUrl and then reused, so later changes to the
 * stored domain do not reach it unless url is reset.
 */
package com.priravan.campus.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpApi {
	private static final String TAG = "HttpApi";

	/**
	 * Base address for GET requests, ending with "/" when the builders fill it. A null or empty
	 * value makes the next GET builder fill it.
	 */
	public static String url = "";

	/**
	 * Created once inside getHttpClient under the class lock, then shared by all requests.
	 */
	private static HttpClient httpClient;

	/**
	 * Synchronized so that concurrent first calls cannot each build their own client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			// Milliseconds to wait for a free pooled connection. This is separate from the 5 s
			// connect timeout and the 10 s read timeout below.
			ConnManagerParams.setTimeout(params, 1000);

			// 设置连接超时和Socket超时
			HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
			HttpConnectionParams.setSoTimeout(params, 10 * 1000);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			// The thread-safe connection manager lets this single client serve requests from
			// several threads at once.
			httpClient = new DefaultHttpClient(conMgr, params);
		}
		return httpClient;
	}

	public static HttpPost createHttpPost(String url,
			final List<NameValuePair> params) throws ClientProtocolException,
			IOException {
		HttpPost httpPost = new HttpPost(url);
		// The pairs are sent as a UTF-8 form-encoded body, not in the URL.
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		System.out.println("urlpost : " + httpPost.getURI().toString());
		return httpPost;
	}

	public static HttpGet createHttpGet(final List<NameValuePair> params) {
		String extUrl = URLEncodedUtils.format(params, "UTF-8");

		// 未设置地址时使用外网地址, 并保存下来供以后使用
		if (url == null || url.equals("")) {
			url = "http://" + ParamsUtil.getOutUrl() + "/";
		}
		HttpGet httpGet = new HttpGet(url + "?" + extUrl);
		System.out.println("protocol : " + httpGet.getURI().toString());
		System.out.println(url + "?" + extUrl);
		return httpGet;
	}

	public static HttpGet createHttpGet(final List<NameValuePair> params,
			String act) {
		// Works like the other GET builder, but inserts act as a path segment between the base url
		// and the query.
		String extUrl = URLEncodedUtils.format(params, "UTF-8");

		if (url == null || url.equals("")) {
			url = "http://" + ParamsUtil.getOutUrl() + "/";
		}
		HttpGet httpGet = new HttpGet(url + "/" + act + "?" + extUrl);
		System.out.println("protocol : " + httpGet.getURI().toString());
		return httpGet;
	}

	/**
	 * Execute the given HTTP request.
	 * 
	 * If an error occurs, the request is tried again, up to six attempts in
	 * total.
	 * 
	 * @param httpRequest
	 *            the request to execute.
	 * @return the response content stream, or null if all attempts failed
	 */
	public static InputStream executeHttpRequestWithRetry(
			HttpUriRequest httpRequest) throws Exception {
		// retry turns false on the first success, and count caps the loop at six attempts in
		// total.
		boolean retry = true;
		int count = 0;
		int retriesAllowed = 6;
		InputStream result = null;
		while (retry && count < retriesAllowed) {
			count++;
			try {
				// The same request object is sent again on each attempt.
				HttpClient client = getHttpClient();
				// Finally, get the response
				HttpResponse resp = client.execute(httpRequest);
				// The caller receives the live content stream and must read and close it.
				result = resp.getEntity().getContent();
				retry = false;
			} catch (Exception e) {
				// We retry the query.
				if (count < retriesAllowed)
					Log.w(TAG, "Retry http : " + e.toString());
				else
					Log.w(TAG, "All retries failed");
			}
		}
		// Null only when all six attempts threw. Any exception type, not only I/O errors, leads to
		// another try.
		return result;
	}
}
