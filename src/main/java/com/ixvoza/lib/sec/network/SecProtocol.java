package com.ixvoza.lib.sec.network;

import android.content.Context;

import com.ixvoza.lib.sec.interfaces.Response;
import com.ixvoza.lib.sec.interfaces.SystemTime;
import com.ixvoza.lib.sec.network.SecProtocolException.Action;
import com.ixvoza.lib.sec.utils.LogUtils;

import java.io.IOException;
import java.net.URL;
import java.security.InvalidParameterException;

import lombok.SneakyThrows;

/**
 * Performs the HTTP communication with the SecLib service and maps the
 * response status to a {@link SecProtocolException} action.
 *
 */
public final class SecProtocol implements ISecProtocol {
	// Constants.
	private static final int OK = 200;

	private static final int NO_CONTENT = 204;
	private static final int NOT_FOUND = 404;
	private static final int FORBIDDEN = 403;

	private static final int BAD_REQUEST = 400;
	private static final int INTERNAL_SERVER_ERROR = 500;
	private static final int SERVICE_UNAVAILABLE = 503;

	private static final int HTTP_RETRY_LATER_RANGE_MAX = 600;
	private static final int MULTIPLE_CHOICES = 300;

	/**
	 * Send request and get response
	 * @param context Application context
	 * @param request Request object
	 * @param url Target url
	 * @return Response object
	 */
	@Override
	@SneakyThrows
	public Response makeRequest(final Context context, final AbstractRequest request, final String url) {
		// Rule out any illegal parameters.
		if (context == null) {
			// Checked before any network work so an illegal call never opens a connection.
			throw new InvalidParameterException("context must not be NULL");
		}
		if (request == null) {
			throw new InvalidParameterException("request must not be NULL");
		}
		if (url == null) {
			throw new InvalidParameterException("url must not be NULL");
		}

		try {
			// Every outcome other than a 2xx response leaves this method as a
			// SecProtocolException; SneakyThrows lets that checked exception escape the interface
			// signature.
			final Response response = request.send(context, new URL(url));

			LogUtils.i(request.toString());
			if (response == null) {
				throw new SecProtocolException(Action.WAIT,
						Long.valueOf(30000L),
						"Empty HTTP Response at ["
								+ SystemTime.currentTimeMillis() + "]");
			} else {
				LogUtils.i(response.toString());
				// Check status code, if pending exception throw it.
				checkStatus(response);

				return response;
			}

		} catch (final SecProtocolException e) {
			// Rethrown first so status-derived actions are not remapped by the generic handlers
			// below.
			throw e;
		} catch (final IOException e) {
			// Internet unavailable.
			LogUtils.e("IOException", e);
			// A malformed url also lands here, as MalformedURLException is an IOException, and
			// gets the same wait-for-internet action.
			throw new SecProtocolException(
					Action.WAIT_FOR_INTERNET,
					null,
					"IOException so wait for working internet at ["
							+ SystemTime.currentTimeMillis() + "]");
		} catch (final Exception e) {
			// An unknown exception so we should retry.
			LogUtils.e("Unexpected exception.", e);
			// Any other failure asks the caller to wait 30 s (30000 ms) before retrying.
			throw new SecProtocolException(Action.WAIT,
					Long.valueOf(30000L),
					"Unknown Exception at ["
							+ SystemTime.currentTimeMillis() + "]");
		}

	}

	/**
	 * Checks the status of the response, and throws a {@link SecProtocolException} to indicate what to do.
	 *
	 * @param response the response to check
	 * @throws SecProtocolException if the response has an invalid status.
	 */
	private static void checkStatus(final Response response)
			throws SecProtocolException {
		final int statusCode = response.getStatusCode();
		// Always null, so WAIT actions from server errors carry no duration.
		final Long sleepDuration = getSleepDuration(response);

		checkStatus(statusCode, sleepDuration);
	}

	/**
	 * Checks the status of the response, and throws a {@link SecProtocolException} to indicate what to do.
	 *
	 * @param statusCode    http status code
	 * @param sleepDuration sleep duration
	 * @throws SecProtocolException if the response has an invalid status.
	 */

	private static void checkStatus(final int statusCode,
			final Long sleepDuration) throws SecProtocolException {
		// 204 already lies inside 200..299; any 2xx returns normally.
		if (statusCode == NO_CONTENT || OK <= statusCode
				&& statusCode < MULTIPLE_CHOICES) {
			// If the status code is at least 200 (OK), but less than 300
			// (Multiple Choices) continue with the registration.
			return;
		} else if (statusCode == NOT_FOUND) {
			// Client is not registered on the backend.
			throw new SecProtocolException(Action.RESET,
					null,
					"Reset remote configuraiton due to ["
							+ statusCode + "]");
		} else if (statusCode == FORBIDDEN) {
			// Access token is no longer valid.
			throw new SecProtocolException(
					Action.RESET_APIX_TOKEN,
					null,
					"Reset APIX token because of ["
							+ statusCode + "]");

		} else if (BAD_REQUEST <= statusCode && statusCode < INTERNAL_SERVER_ERROR) {
			// Other client errors raise no action.
		} else if (statusCode == SERVICE_UNAVAILABLE) {
			// Server is down, so it should retry at a later time.
			throw new SecProtocolException(Action.WAIT,
					sleepDuration ,
					"Waiting due to HTTP Code [" + statusCode
							+ "] with duration[" + sleepDuration + "] at [" + SystemTime.currentTimeMillis() + "]");
		} else if (INTERNAL_SERVER_ERROR <= statusCode
				&& statusCode < HTTP_RETRY_LATER_RANGE_MAX) {
			// Problem at the server, so it should retry at a later time.
			throw new SecProtocolException(Action.WAIT, sleepDuration,
					"Waiting due to HTTP Code [" + statusCode
							+ "] with duration[" + sleepDuration + "] at [" + SystemTime.currentTimeMillis() + "]");
		} else {
			// Sleep for six hours.
			LogUtils.i("Unexpected status code [" + statusCode + "]");
			// Anything else, such as 1xx, 3xx or 600 and above, sleeps 21600000 ms, which is 6
			// hours.
			throw new SecProtocolException(Action.SLEEP,
					Long.valueOf(21600000L),
					"Sleeping due to HTTP Code [" + statusCode
							+ "] with duration[" + sleepDuration + "] at [" + SystemTime.currentTimeMillis() +"]");
		}
		
	}

	/**
	 * Gets the duration to put the thread to sleep. The response is not
	 * inspected, so no duration is ever given.
	 *
	 * @param response the response to read the sleep value from.
	 * @return always null
	 */
	private static Long getSleepDuration(final Response response) {
		return null;
	}
}
