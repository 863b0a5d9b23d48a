package com.ixvoza.smhs.network.requests;

import com.ixvoza.smhs.network.NetworkResponse;

/**
 * Fetches one image from its own url at the requested size, sent as the width and height
 * parameters; the stored image name (its ETag) goes as If-None-Match.
 */
public class ImageNetworkRequest extends BaseNetworkRequest {

	public ImageNetworkRequest(NetworkRequestAdditionalData networkRequestAdditionalData, String uri, int width, int height, String etag) {
		// The etag goes to the base request as If-None-Match, letting the server answer
		// not-modified instead of resending the image.
		super(networkRequestAdditionalData, etag, null, false);
		setRawUrl(uri);
		addUrlParameter("width", width);
		addUrlParameter("height", height);
	}

	public NetworkResponse execute() throws Exception {
		return executeRequest(false);
	}
}
