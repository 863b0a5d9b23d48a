package com.ixvoza.lib.sec.network;

import android.content.Context;

import com.ixvoza.lib.sec.interfaces.Response;
import com.ixvoza.lib.sec.utils.LogUtils;
import com.ixvoza.lib.sec.utils.TelephonyUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Abstract request class.
 *
 */
public abstract class AbstractRequest {

	/**
	 * Compared against payload.length(), which counts UTF-16 chars rather than encoded bytes, so a
	 * 256-char payload is gzipped even if it encodes to more bytes.
	 */
	private static final long DEFAULT_SYNC_MIN_GZIP_BYTES = 256;

	/**
	 * Sends this request on the given url.
	 *
	 * @param context
	 *            The context used to read the network bearer
	 * @param url
	 *            The url
	 * @return The response
	 * @throws IOException
	 *             on network error
	 */
	public Response send(final Context context, final URL url) throws IOException {
		LogUtils.d("Sending to " + url.toString());
		final String payload = this.getPayload();

		// One connection per call; nothing here reuses it, and the Connection: close header below
		// keeps the server from holding it open.
		final HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setUseCaches(false);
		// getPayload() is called a second time here; for the subclasses shown it returns the same
		// value, so a null body means GET and anything else means POST.
		conn.setRequestMethod(this.getPayload() == null ? "GET" : "POST");
		conn.setDoInput(true);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty(SecProtocolKeys.CONNECTION, SecProtocolKeys.CLOSE);

		byte[] compressedPayloadBytes = null;
		if (payload != null) {
			//use compression
			if (payload.length() >= DEFAULT_SYNC_MIN_GZIP_BYTES) {
				// The gzip header is set only when the body is compressed, so short bodies go out
				// plain with no Content-Encoding.
				compressedPayloadBytes = this
						.getCompressedPayload(payload.getBytes("UTF-8"));
				conn.setRequestProperty("Content-Encoding", "gzip");
			} else {
				compressedPayloadBytes = payload.getBytes("UTF-8");
			}
			conn.setDoOutput(true);
			// Fixed-length streaming needs the exact byte count before connect(), which is why the
			// body is fully encoded up front.
			conn.setFixedLengthStreamingMode(compressedPayloadBytes.length);
		}

		final Map<String, String> headers = this.getHeaders();
		// This writes into the map the subclass returns, so Content-Type and the bearer header are
		// added to the request object's own headers on every send.
		headers.put(SecProtocolKeys.CONTENT_TYPE, this.getContentType());
		if (this.appendEventCollectorHeaders()) {
			headers.put(SecProtocolKeys.NETWORK_BEARER, TelephonyUtils.getConnectivityInfo(context));
		}
		// Request properties must be set before connect(); setting them afterwards throws
		// IllegalStateException.
		setHeadersForConnection(conn, headers);
		conn.connect();

		// The body is written only for POST; for GET the array stays null and no output stream is
		// opened.
		if (compressedPayloadBytes != null) {
			final OutputStream output = conn.getOutputStream();
			output.write(compressedPayloadBytes);
			output.flush();
			output.close();
		}

		// Each line is re-terminated with '\n', so the body comes back with normalised line
		// endings and always ends with a newline if not empty.
		final StringBuffer output = new StringBuffer();
		try {
			final InputStream input = conn.getInputStream();
			final BufferedReader in = new BufferedReader(new InputStreamReader(
					input));
			String line;

			while ((line = in.readLine()) != null) {
				output.append(line);
				output.append('\n');
			}

			in.close();
			input.close();
			conn.disconnect();
		} catch (final IOException e) {
			// Error status codes have no input stream.
			LogUtils.v("No input stream for request.");
		}

		// getResponseCode() still works after a failed read, which lets callers see error codes
		// with an empty body.
		return new Response(conn.getHeaderFields(), output.toString(), conn.getResponseCode());
	}

	/**
	 * Sets each of the given headers as a request property on the connection.
	 *
	 * @param conn    The connection
	 * @param headers The headers to set on the connection.
	 */
	private static void setHeadersForConnection(final URLConnection conn,
			final Map<String, String> headers) {
		for (final String key : headers.keySet()) {
			conn.setRequestProperty(key, headers.get(key));
		}
	}

	/**
	 * Closing the gzip stream writes the trailer; reading the buffer before close() would give a
	 * truncated archive.
	 */
	private byte[] getCompressedPayload(final byte[] payloadBytes)
			throws IOException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final OutputStream outputStream = new GZIPOutputStream(output);
		outputStream.write(payloadBytes);
		outputStream.close();
		return output.toByteArray();
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		// Returns an empty string, so the request log line in SecProtocol prints nothing.
		return result.toString();
	}

	/**
	 * @return The list of headers for this request.
	 */
	public abstract Map<String, String> getHeaders();

	/**
	 * @return The string representation of the payload to be sent in this
	 * requests body, or null if none.
	 */
	public abstract String getPayload();

	/**
	 * @return The required content type;
	 */
	public abstract String getContentType();

	/**
	 * @return true if event collector headers should be appended to request
	 */
	public abstract boolean appendEventCollectorHeaders();
}
