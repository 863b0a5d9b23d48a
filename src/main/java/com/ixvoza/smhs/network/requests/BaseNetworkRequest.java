/*
 * Builds and sends one HTTP GET or POST to the backend API and wraps the reply in a
 * NetworkResponse. The constructors create the Apache request object and fill it with app headers
 * from NetworkRequestAdditionalData. When request attributes are given, they also turn them into
 * path segments and add the default query parameters. Subclasses then set a backend method or raw
 * URL, extra path segments and maybe a body, and call executeRequest. executeRequest assembles the
 * URL from these instance fields, optionally moves it to the Wi-Fi HTTPS host with extra headers,
 * logs it and executes it on a new client.
 */
package com.ixvoza.smhs.network.requests;

import android.accounts.NetworkErrorException;

import com.ixvoza.smhs.components.AdvHttpClient;
import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.WifiSessionidNotSetException;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public abstract class BaseNetworkRequest {

	/**
	 * Created once in the constructor as HttpPost or HttpGet; every header and the body are
	 * written into it until executeRequest sets the URI and sends it.
	 */
	private HttpRequestBase HttpRequestBase = null;
	private List<String> urlExtendedFragments = new ArrayList<String>();
	private HashMap<String, String> urlParameters = new HashMap<String, String>();
	private String urlFragments = "";
	private String urlBEMethod;
	private NetworkRequestAdditionalData networkRequestAdditionalData;
	private String etag;
	private WifiRequestHandler wifiRequestHandler;
	private String rawUrl;

	public BaseNetworkRequest(NetworkRequestAdditionalData networkRequestAdditionalData,
			String etag, WifiRequestHandler wifiRequestHandler, boolean isHttpPost){
		HttpRequestBase = (isHttpPost ? new HttpPost () : new HttpGet());
		this.networkRequestAdditionalData = networkRequestAdditionalData;
		this.etag = etag;
		this.wifiRequestHandler = wifiRequestHandler;
		// Must come after the field assignments above, because the headers read the additional
		// data, the Wi-Fi handler and the etag. This shorter constructor adds no path segments and
		// no default query parameters.
		setDefaultAppHeaders();
	}

	public BaseNetworkRequest(NetworkRequestAdditionalData networkRequestAdditionalData, AttributeItem []requestAttributes,
			String etag, WifiRequestHandler wifiRequestHandler, boolean isHttpPost){
		HttpRequestBase = (isHttpPost ? new HttpPost () : new HttpGet());
		this.networkRequestAdditionalData = networkRequestAdditionalData;
		this.etag = etag;
		this.wifiRequestHandler = wifiRequestHandler;
		setDefaultAppHeaders();
		// Segments and default parameters are filled only by this constructor, after the headers,
		// so they are ready before a subclass's execute adds its method and extra segments.
		setUrlFragments(requestAttributes);
		setDefaultBEParameters();
	}

	protected NetworkRequestAdditionalData getNetworkRequestAdditionalData() {
		return networkRequestAdditionalData;
	}

	public String getEtag() {
		return etag;
	}

	protected void setRawUrl(String rawUrl) {
		this.rawUrl = rawUrl;
	}

	protected NetworkResponse executeRequest(boolean retryOnNullWifiSessionid) throws NetworkException, ClientProtocolException, IOException, NetworkErrorException, WifiSessionidNotSetException {
		String finalUrl = "";

		// Without a raw URL, the parts join in a fixed order. With base B, method "/dashboard",
		// version "/v", attribute segment "/a" and extended segment "/m", the result is
		// "B/dashboard/v/a/m". A raw URL replaces all parts except the extended segments.
		if (rawUrl == null){
			finalUrl = getBaseUrl() + urlBEMethod + getBEVersionFragment() + getUrlFragments() + getUrlExtendedFragments();
		}else{
			finalUrl = rawUrl + getUrlExtendedFragments();
		}
		
		// The URL is passed so the parameters start with "&" instead of "?" when a raw URL already
		// carries a query.
		finalUrl += getUrlParameters(finalUrl);

		// A slash is appended only when the whole URL has no "?", no "." anywhere and no trailing
		// slash, so any URL that gained query parameters is left as is.
		if (!(finalUrl.contains("?") || finalUrl.contains(".") || finalUrl.endsWith("/"))){
			finalUrl += "/";
		}

		try {
			if (wifiRequestHandler != null && 
				wifiRequestHandler.checkPreconditions()) {

				// Only the first occurrence of the plain base URL is swapped for the Wi-Fi HTTPS
				// base, and the handler's headers then replace same-named default headers.
				finalUrl = finalUrl.replaceFirst(getBaseUrl(), getBaseWifiHttpsUrl());

				HashMap<String, String> wifiHeaders = wifiRequestHandler.getWifiHeaders();
				Iterator<Entry<String, String>> hit = wifiHeaders.entrySet().iterator();
				while (hit.hasNext()){
					Entry<String, String> pairs = (Entry<String, String>)hit.next();
					setHeader(pairs.getKey(), pairs.getValue());
				}
			}

		} catch (WifiSessionidNotSetException e) {
			// With retry allowed, the request goes ahead with whatever URL and headers were set
			// before the exception.
			if ( ! retryOnNullWifiSessionid) throw e;
		}

		logNetworkRequest(finalUrl);
		
		// URI.create throws IllegalArgumentException if the assembled string is not a valid URI,
		// for example a parameter value containing a space.
		HttpRequestBase.setURI(URI.create(finalUrl));
		HttpClient client = new AdvHttpClient();
		HttpResponse response = client.execute(HttpRequestBase);
		
		
		// An unreadable body or a content type the app does not accept fails as a network error.
		try {
			// NetworkResponse's ErrorCodeException is rethrown as NetworkException, carrying only
			// its message.
			return new NetworkResponse(response);
		} catch (ErrorCodeException e) {
			throw new NetworkException(e.getMessage());
		}
	}

	/**
	 * Logs each header on its own line, plus a curl command that replays the same headers and URL.
	 */
	private void logNetworkRequest(String finalUrl) {

			String headersString = "\n";
			String curlFriendlyString = "curl -v -L";
			
			for (Header header : HttpRequestBase.getAllHeaders()){
				headersString += "\t" + header.getName() + ": " + header.getValue() + "\n";
				curlFriendlyString += " -H \"" + header.getName() + ": " + header.getValue() + "\"";
			}
			
			curlFriendlyString = curlFriendlyString + " \"" + finalUrl + "\"";

			AdvLog.i("Network request:" + headersString + "\t" + finalUrl + '\n' + "\t" + curlFriendlyString);
	}

	protected void addUrlParameter(String paramName, String paramValue) {
		// A null value is dropped, so absent optional data never appears in the URL. A repeated
		// name replaces the earlier value.
		if (paramValue != null) urlParameters.put(paramName, paramValue);
	}

	protected void addUrlParameter(String paramName, int paramValue) {
		urlParameters.put(paramName, String.valueOf(paramValue));
	}

	/**
	 * Joins the entries as name=value with no encoding, in HashMap iteration order, which is not
	 * fixed. For "X/configuration/" with tac=5 the result is "?tac=5"; for "X?a=1" it is "&tac=5".
	 */
	private String getUrlParameters (String semifinalUrl){

		boolean firstIteration = semifinalUrl.contains("?") ? false : true;
		String retString = "";

		Iterator<Entry<String, String>> hit = urlParameters.entrySet().iterator();
		while (hit.hasNext()){
			Entry<String, String> pairs = (Entry<String, String>)hit.next();

			if (firstIteration){
				retString += "?";
				firstIteration = false;
			}else{
				retString += "&";
			}
			retString += pairs.getKey() + "=" + pairs.getValue();
		}
		return retString;
	}

	protected void setHeader (String header, String value){
		// Null values are skipped; otherwise setHeader replaces any header of the same name
		// instead of adding a second one.
		if (value != null) {
			HttpRequestBase.setHeader(header, value);
		}
	}

	protected String getBaseUrl (){
		return Settings.nfrApiUrl;
	}

	protected String getBaseWifiHttpsUrl (){
		return Settings.nfrWifiHttpsApiUrl;
	}

	protected String getBEVersionFragment(){
		// For a version setting of "v2" this yields "/v2", placed right after the backend method.
		return "/" + Settings.nfrBeVersion;
	}

	private String getUrlFragments() {
		return urlFragments;
	}

	protected void setUrlBEMethod(String urlBEMethod) {
		this.urlBEMethod = urlBEMethod;
	}

	private void setDefaultBEParameters() {

		addUrlParameter("tac", getNetworkRequestAdditionalData().getTac());
		addUrlParameter("refr", getNetworkRequestAdditionalData().getRefreshType());
		addUrlParameter("ts", getNetworkRequestAdditionalData().getPublishTS());
		addUrlParameter("vfupdates", getNetworkRequestAdditionalData().getVfUpdatesVersion());
		addUrlParameter("vfappselect", getNetworkRequestAdditionalData().getVfAppselectVersion());
	}

	private void setDefaultAppHeaders() {

		//generic
		setHeader("User-Agent", getNetworkRequestAdditionalData().getUserAgent());
		setHeader("Accept-Language", getNetworkRequestAdditionalData().getLocale());
		setHeader("Accept", "*/*");
		if (getNetworkRequestAdditionalData().isGzipEncoding()) setHeader("Accept-Encoding", "gzip");

		//personal data 
		setHeader("X-APPLICATION-NAME", getNetworkRequestAdditionalData().getAppName());
		setHeader("X-SMHS-Version", getNetworkRequestAdditionalData().getAppVersionName());
		// The MSISDN header is sent only when a Wi-Fi handler exists and reports no Wi-Fi
		// connection.
		if (wifiRequestHandler != null && ! wifiRequestHandler.isWifiConnected()) setHeader("X-SDP-MSISDN", Settings.nfrMsisdn);
		setHeader("X-SMHS-UUID", getNetworkRequestAdditionalData().getUuid());

		//internal 
		setHeader("X-INTP-OPCO", getNetworkRequestAdditionalData().getOpco());
		if (getNetworkRequestAdditionalData().isDebug()) setHeader("X-INTP-DEBUG", "true");

		// A new id is generated for each request object.
		setHeader("X-VF-UNIQUE-ID", generateVfUniqueId());
		setHeader("Environment", getNetworkRequestAdditionalData().getEnvironment());
		setHeader("Preview-Date", getNetworkRequestAdditionalData().getPreviewDate());
		// Sends the cached etag for a conditional request unless the no-cache setting is on; a
		// null etag sends nothing.
		if (! Settings.nfrNoCache) setHeader("If-None-Match", getEtag());
		setHeader("X-SMHS-ServicePlanType", getNetworkRequestAdditionalData().getServicePlanType());
    }

	private String generateVfUniqueId (){
		String retString = "";
		Random rg = new Random();
		// Sixteen random digits, each drawn from 0 to 8.
		for (int i=0; i<16; i++){
			retString += String.valueOf(rg.nextInt(9));
		}
		return retString;
	}

	//we build specific requests based on the requestAttributes
	private void setUrlFragments(AttributeItem [] requestAttributes) {
		// Each attribute value becomes one path segment, in array order: values "a" and "b" give
		// "/a/b". A null array leaves it empty.
		urlFragments = "";

		if (requestAttributes != null){
			for (AttributeItem attributeItem : requestAttributes) {
				urlFragments += "/" +  attributeItem.getValue();
			}
		}
	}

	protected void addUrlExtendedFragments (String fragment){
		urlExtendedFragments.add(fragment);
	}

	protected void removeUrlExtendedFragments (String fragment){
		// Removes only the first equal entry, if any.
		urlExtendedFragments.remove(fragment);
	}

	private String getUrlExtendedFragments() {
		String retString = "";
		// Segments keep insertion order, each prefixed by "/".
		Iterator<String> it = urlExtendedFragments.iterator();
		while (it.hasNext()) retString += "/" +  it.next();
		return retString;
	}

	public void setEntity(String content) throws UnsupportedOperationException, UnsupportedEncodingException {
		// Only a POST can carry a body, sent as a UTF-8 string entity.
		if ( ! (HttpRequestBase instanceof HttpPost))
			throw new UnsupportedOperationException("Cannot set entity for Get requests");

		((HttpPost) HttpRequestBase).setEntity(new StringEntity(content, "UTF-8"));
	}

	/**
	 * Implementations set the method or raw URL and any extra segments and body, then return
	 * executeRequest's result.
	 */
	abstract public NetworkResponse execute() throws NetworkException, ClientProtocolException, IOException, NetworkErrorException, WifiSessionidNotSetException, Exception;
}
