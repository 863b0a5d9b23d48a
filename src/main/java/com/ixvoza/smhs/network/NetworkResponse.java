/*
 * Turns an Apache HttpResponse into an object that holds everything it needs right away: the
 * status, caching headers, cookies and the fully read body. The connection can then go back to the
 * pool. The constructor records the status first, since isError decides whether the Content-Type
 * is checked. Any failure while reading or checking is turned into an ErrorCodeException with no
 * status code. The response is always logged when logging is on. Missing Date or Expires headers
 * default to the current time, so getExpiryMillis can always compute an expiry time from the two.
 */
package com.ixvoza.smhs.network;

import android.text.TextUtils;

import com.app.date.FlexibleCalendar;
import com.app.log.FileLogger;
import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.exceptions.ErrorCodeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class NetworkResponse {

    private String contentType;

    private String etag;

    private String date;

    private String expires;

    private long maxAge;

    private boolean gzipped;

    /**
     * Accepts the versioned widget JSON type, any image type, and two JSON types that must carry a
     * UTF-8 charset, in any letter case. Dots in the version are escaped so they match only
     * literal dots. Example: "application/json; charset=UTF-8" matches, but a bare
     * "application/json" does not.
     */
    private Pattern contentTypePattern = Pattern.compile("(?:application/vnd\\.ssp\\.widget\\+json; ?version="
            + AppConfig.beVersion.replace(".", "\\.")
            + "; ?charset=utf\\-8)|(image/.+)|(application/json; ?charset=utf\\-8)|(application/vnd\\.vodafone\\.a42\\+json; ?charset=utf\\-8)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Example: "public, max-age=300" and "max-age=300, private" both give 300; "no-cache" does not
     * match.
     */
    private Pattern maxAgePattern = Pattern.compile("(?:.+,\\s*)?max-age=([0-9]+)(?:,.+)?");

    private byte[] body = null;

    /**
     * Stays -1 only until the constructor sets it from the status line.
     */
    private int statusCode = -1;

    /**
     * Stays -1 unless the status is 503.
     */
    private long retryAfter = -1;

    private Header[] setCookieHeaders;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setRetryAfter(long timeout) {
        retryAfter = timeout;
    }

    public NetworkResponse(HttpResponse response) throws ErrorCodeException {
        setStatusCode(response.getStatusLine().getStatusCode());

        // errorCode 503 contains Retry-After
        if (getStatusCode() == 503) {
            try {
                // A missing header makes getFirstHeader return null, and a value that is not a
                // number fails to parse. Both land in the catch below.
                String value = response.getFirstHeader("Retry-After").getValue();
                long parsedValue = Long.parseLong(value);
                setRetryAfter(parsedValue);
            } catch (Exception e) {
                // Falls back to a random delay from 0 to 599.
                setRetryAfter(new Random().nextInt(600));
            }
        }

        setContentType(response.getFirstHeader("Content-Type"));
        setEtag(response.getFirstHeader("ETag"));
        setDate(response.getFirstHeader("Date"));
        setExpires(response.getFirstHeader("Expires"));
        setMaxAge(response.getFirstHeader("Cache-Control"));
        setGzipped(response.getFirstHeader("Content-Encoding"));
        setCookieHeaders = response.getHeaders("Set-Cookie");

        HttpEntity entity = response.getEntity();
        try {
            // The body is read before the Content-Type check, because an absent body skips the
            // check.
            readBody(entity);
            // Content-Type is only checked for non-error responses
            if (!isError()) {
                validateContentType();
            }
        } catch (Exception e) {
            // No status code is given here, so BaseRequest reports this as a connection error
            // rather than a bad status.
            throw new ErrorCodeException("NetworkResponse error: " + e.getMessage());
        } finally {
            logResponse(response);
        }
    }

    public String getContentType() {
        return contentType;
    }

    public String getEtag() {
        return etag;
    }

    public String getDate() {
        return date;
    }

    public String getExpires() {
        return expires;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public boolean isGzipped() {
        return gzipped;
    }

    public byte[] getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getRetryAfter() {
        return retryAfter;
    }

    public Header[] getSetCookieHeaders() {
        return setCookieHeaders;
    }

    /**
     * An empty body still has a non-null array and is checked. Only a response with no entity
     * skips the check.
     */
    private void validateContentType() throws ErrorCodeException {

        if (getBody() == null) {
            return;
        }

        if (getContentType() == null) {
            throw new ErrorCodeException("No Content-Type");
        }

        if (!contentTypePattern.matcher(getContentType()).matches()) {
            throw new ErrorCodeException("Bad Content-Type (returned: '" + getContentType() + "')");
        }

    }

    private void logResponse(HttpResponse response) {
        if (FileLogger.isEnabled()) {
            String logLine = "Network response [" + getStatusCode() + "]:\n";
            Header[] headers = response.getAllHeaders();
            for (Header header : headers) {
                logLine += "\t" + header.getName() + ": " + header.getValue() + "\n";
            }

            try {
                // A body is logged only when a non-image Content-Type is present.
                if (contentType != null && !contentType.contains("image")) {
                    logLine += "\n\t" + getBodyString().replace("\n", "\n\t");
                }

                if (isError()) {
                    FileLogger.error(logLine);
                } else {
                    FileLogger.info(logLine);
                }
            } catch (Exception e) {
                FileLogger.logExceptionWithMessage(e, "Network response [%d]", getStatusCode());
            }
        }
    }

    private void setContentType(Header header) {
        if (header != null) {
            contentType = header.getValue();
        }
    }

    private void setEtag(Header header) {
        if (header != null) {
            etag = header.getValue();
        }
    }

    private void setDate(Header header) {
        if (header == null || TextUtils.isEmpty(header.getValue())) {
            date = (new FlexibleCalendar()).toRfc1123();
        } else {
            date = header.getValue();
        }
    }

    private void setExpires(Header header) {
        if (header == null || TextUtils.isEmpty(header.getValue())) {
            expires = (new FlexibleCalendar()).toRfc1123();
        } else {
            expires = header.getValue();
        }
    }

    private void setMaxAge(Header header) {
        if (header == null || TextUtils.isEmpty(header.getValue())) {
            maxAge = -1;
        } else {
            Matcher matcher = maxAgePattern.matcher(header.getValue());
            if (matcher.matches()) {
                maxAge = Long.parseLong(matcher.group(1));
            } else {
                maxAge = -1;
            }
        }
    }

    private void setGzipped(Header header) {
        // True only for an exact "gzip" value, ignoring letter case; a missing or empty header
        // gives false.
        gzipped = !(header == null || TextUtils.isEmpty(header.getValue())) && header.getValue().equalsIgnoreCase("gzip");
    }

    private void readBody(HttpEntity entity) throws IOException {
        if (entity == null) {
            return;
        }

        if (isGzipped()) {
            body = readFully(new GZIPInputStream(entity.getContent()));
        } else {
            body = readFully(entity.getContent());
        }
        // consumeContent makes sure the entity is fully used, so the pooled connection can be
        // reused.
        entity.consumeContent();
    }

    public String getBodyString() {
        // Decodes with the platform's default charset. A missing body gives "".
        return body == null ? "" : new String(body);
    }

    public boolean isNotModified() {
        return getStatusCode() == 304;
    }

    public boolean isUnauthorized() {
        return getStatusCode() == 401;
    }

    public boolean isError() {
        // Status codes 304 and 401 are counted as non-errors on purpose, so callers handle them
        // with isNotModified and isUnauthorized.
        return !(getStatusCode() == 200 || getStatusCode() == 201 || getStatusCode() == 204 || getStatusCode() == 304 || getStatusCode() == 401);
    }

    /**
     * Example: if Expires is five minutes after Date, the result is the current time plus 300000.
     * The offset is taken from the server's own clock, so device clock skew does not affect it. A
     * parse failure gives 0.
     */
    public long getExpiryMillis() {
        long expiryInMillis = 0;

        try {
            // parse 'Date' and 'Expires' headers
            FlexibleCalendar responseDate = new FlexibleCalendar(getDate());
            FlexibleCalendar expiryDate = new FlexibleCalendar(getExpires());
            long dateInMillis = responseDate.getTimeInMillis();
            long expiry = expiryDate.getTimeInMillis();
            // calculate expiry time based on 'Expires' and 'Date'
            expiryInMillis = System.currentTimeMillis() + (expiry - dateInMillis);
        } catch (ParseException ignored) {
        }
        return expiryInMillis;
    }

    /**
     * Reads in 1 KB chunks until the end of the stream and returns an empty array for an empty
     * stream.
     */
    private byte[] readFully(InputStream is) throws IOException {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = 0;
        while ((len = is.read(buf)) != -1) {
            bytes.write(buf, 0, len);
        }

        return bytes.toByteArray();
    }

}
