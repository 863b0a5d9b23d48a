/*
 * Wraps the WebKit CookieManager and CookieSyncManager singletons, so every CookieHelper reads and
 * writes the same cookie store for the whole process. Cookies are stored per URL from raw
 * Set-Cookie values, and single cookies are found by a regex over the Cookie string for a URL. The
 * constructor turns on accepting cookies and clears out expired ones each time an instance is
 * created.
 */
package com.ixvoza.smhs.network;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class CookieHelper {

    private final CookieManager cookieManager;
    
    private final CookieSyncManager syncManager;

    public CookieHelper() {
        cookieManager = CookieManager.getInstance();
        syncManager = CookieSyncManager.getInstance();
        
        setup();
    }

    public void startSync() {
        syncManager.startSync();
    }
    
    public void stopSync() {
        syncManager.stopSync();
    }       
    
    public void syncCookies() {
        syncManager.sync();
    }
    
    public void setCookies(String url, Header[] headers) {
        if (headers != null) {
            for (Header header : headers) {
                setCookieHeader(url, header);
            }
        }
    }

    public void setCookieHeader(String url, Header cookie) {
        setCookie(url, cookie.getValue());
    }

    public void setCookie(String url, String cookie) {
        cookieManager.setCookie(url, cookie);
    }

    /**
     * Returns null when the store is empty, not an empty string.
     */
    public String getCookie(String url) {
        return cookieManager.hasCookies() ? cookieManager.getCookie(url) : null;
    }
    
    /**
     * The pattern is used as a regex. Because of the greedy leading ".*", it captures the last
     * cookie starting with it, up to the next ";". Example: for "a=1; x-ssp-uuid=abc; b=2" and
     * "x-ssp-uuid" it returns "x-ssp-uuid=abc".
     */
    public String getCookieMatch(String url, String pattern) {
        String cookie = getCookie(url);
        if (cookie != null) {
            Pattern regex = Pattern.compile(".*(" + pattern + "[^;]*).*");
            Matcher matcher = regex.matcher(cookie);
            if (matcher.matches()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    public boolean hasCookie(String url, String name) {
        return getCookieMatch(url, name) != null;
    }
    
    /**
     * Splits on the first "=" only, so a value that itself contains "=" is kept whole. A match
     * without "=" gives null.
     */
    public String getCookieValue(String url, String name) {
        String cookie = getCookieMatch(url, name);
        if (cookie != null) {
            String[] cookie_data = cookie.split("=", 2);
            if (cookie_data.length > 1) {
                return cookie_data[1];
            }
        }
        return null;
    }    
        
    public void setCookieWithExpiry(String url, String name, String value, String expires) {
        // Locale.US keeps the formatted text free of locale-specific digits.
        cookieManager.setCookie(url, String.format(Locale.US, "%s=%s; Expires=%s", name, value, expires));
    }   
    
    public void clearAllCookies() {
        cookieManager.removeAllCookie();
    }    
  
    public void clearSessionCookies() {
        cookieManager.removeSessionCookie();
    }    
    
    private void setup() {
        cookieManager.setAcceptCookie(true);
        cookieManager.removeExpiredCookie();        
    }

}
