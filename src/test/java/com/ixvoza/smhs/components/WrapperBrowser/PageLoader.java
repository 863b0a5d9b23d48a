package com.ixvoza.smhs.components.WrapperBrowser;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Test side: does the browser engine's part that Robolectric's WebView leaves out. It fetches the
 * URL the web view was last asked to load, with the headers the app gave it and the cookies of
 * the CookieManager, keeps the cookies the server sets, and reports the outcome to the web view's
 * client (onPageStarted, onReceivedError on a failed request, onPageFinished), as a device's
 * WebView would. No JavaScript is run.
 */
public class PageLoader {

	/** The body of the last page loaded, or null if the request failed. */
	public static String lastBody;

	/**
	 * Loads the web view's last requested URL.
	 * 
	 * @return the HTTP status, or -1 if the server could not be reached
	 */
	public static int load(WebView webView) {
		String url = shadowOf(webView).getLastLoadedUrl();
		Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// onPageStarted always comes first and onPageFinished always comes last, whether the
		// request fails or not.
		client.onPageStarted(webView, url, null);
		int status = -1;
		// Cleared first, so a failed request leaves null instead of the previous page.
		lastBody = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			// Null when the load was made without extra headers.
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Cookies are sent with the request. Set-Cookie answers are stored even on an error
			// status, so they carry over to the next load.
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}
			status = connection.getResponseCode();
			List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
			if (setCookies != null) {
				for (String setCookie : setCookies) {
					CookieManager.getInstance().setCookie(url, setCookie);
				}
			}
			// HttpURLConnection's getInputStream throws on 4xx and 5xx, so these are reported
			// without a body and lastBody stays null.
			if (status >= 400) {
				client.onReceivedError(webView, WebViewClient.ERROR_UNKNOWN, "HTTP " + status, url);
			} else {
				try (InputStream in = connection.getInputStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					lastBody = out.toString("UTF-8");
				}
			}
		} catch (Exception e) {
			// Failed connects, timeouts (5 s to connect, 10 s to read) and bad URLs end here.
			// status stays -1 unless the response code was already read.
			client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, String.valueOf(e.getMessage()), url);
		}
		client.onPageFinished(webView, url);
		return status;
	}
}
