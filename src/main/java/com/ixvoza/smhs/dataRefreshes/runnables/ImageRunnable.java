/*
 * Downloads one image at a given width and height, maps the response and stores it through
 * DBHelper, then tells an optional listener whether it succeeded. Its inputs come either as values
 * or as Intent extras under the four key constants. When askNewData is false, the image name
 * already stored for the URI is sent with the request; when true, null is sent instead. On failure
 * the exception is recorded and a next-retry timestamp is saved for the URI.
 */
package com.ixvoza.smhs.dataRefreshes.runnables;

import android.content.Context;
import android.content.Intent;

import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.mappers.ImageMapper;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.network.requests.ImageNetworkRequest;
import com.ixvoza.smhs.network.requests.NetworkRequestAdditionalData;
import com.ixvoza.smhs.utils.MultiThreadRunnable;
import com.ixvoza.smhs.utils.Utils;

/**
 * Downloads an image and saves it into the database.
 */
public class ImageRunnable extends MultiThreadRunnable {

	private Context context;
	private NetworkRequestAdditionalData networkRequestAdditionalData;
	private String uri;
	private int width;
	private int height;
	private boolean askNewData;

	/**
	 * Intent extra keys read by the Intent constructors.
	 */
	public static final String URI = "imagerunnable_uri";
	public static final String WIDTH = "imagerunnable_width";
	public static final String HEIGHT = "imagerunnable_height";
	public static final String ASKNEW = "imagerunnable_asknew";

	/**
	 * Called from run() with true once the image is saved, or false after any exception.
	 */
	public interface ImageRunnableListener {
		void completed (ImageRunnable imageRunnable, Boolean succeeded);
	}

	private ImageRunnableListener listener = null;

	public ImageRunnable(Context context, NetworkRequestAdditionalData networkRequestAdditionalData, String uri, int width,
			int height, boolean askNewData) {
		super(false);
		this.context = context;
		this.uri = uri;
		this.width = width;
		this.height = height;
		this.networkRequestAdditionalData = networkRequestAdditionalData;
		this.askNewData = askNewData;
	}

	public ImageRunnable(Context context, NetworkRequestAdditionalData networkRequestAdditionalData, String uri, int width,
			int height, boolean askNewData, ImageRunnableListener imageRunnableListener) {
		this(context, networkRequestAdditionalData, uri, width, height, askNewData);
		setListener(imageRunnableListener);
	}

	/**
	 * Missing extras give a null URI, a width and height of -1 and askNewData false.
	 */
	public ImageRunnable(Context context, NetworkRequestAdditionalData networkRequestAdditionalData, Intent imageRunnableIntent) {
		this(context, networkRequestAdditionalData,
				imageRunnableIntent.getStringExtra(ImageRunnable.URI),
				imageRunnableIntent.getIntExtra(ImageRunnable.WIDTH, -1),
				imageRunnableIntent.getIntExtra(ImageRunnable.HEIGHT, -1),
				imageRunnableIntent.getBooleanExtra(ImageRunnable.ASKNEW, false));
	}

	public ImageRunnable(Context context, NetworkRequestAdditionalData networkRequestAdditionalData, Intent imageRunnableIntent,
			ImageRunnableListener imageRunnableListener) {
		this(context,	networkRequestAdditionalData, imageRunnableIntent);
		setListener(imageRunnableListener);
	}

	/**
	 * Images match on URI, width and height only, so the askNewData flag and the listener play no
	 * part.
	 */
	@Override
	public boolean equals(Object imageRunnable) {

		return imageRunnable instanceof ImageRunnable && Utils.compareObjects(this.uri, ((ImageRunnable) imageRunnable).uri)
				&& this.width == ((ImageRunnable) imageRunnable).width && this.height == ((ImageRunnable) imageRunnable).height;
	}

	@Override
	public void run() {
		// Created outside the try block so the catch block can save the retry timestamp with it.
		DBHelper dbHelper = new DBHelper(context.getContentResolver());
		try {
			// Passing null for the stored name when askNewData is set leaves the request without
			// the saved image name.
			ImageNetworkRequest imageNetworkRequest = new ImageNetworkRequest(
					networkRequestAdditionalData, uri, width, height, (askNewData ? null : dbHelper.getImageName(uri)));
			NetworkResponse imageNetworkResponse = imageNetworkRequest.execute();

			ImageMapper imageMapper = new ImageMapper(imageNetworkResponse, context);
			imageMapper.processData(uri);
			imageMapper.saveIntoDB(dbHelper, uri);

			// Reports success only after the image has been saved to the database.
			if (listener != null) listener.completed(this, true);
		} catch (Exception e) {
			setException(e);
			// Every failure, whether in the request, the mapping or the save, records a next-retry
			// time for this URI.
			dbHelper.saveImageNextRetryTS(uri);
			if (listener != null) listener.completed(this, false);
		}
	}

	public String getUri() {
		return uri;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * A run that finishes after this call reports to no listener.
	 */
	public void unsetListener() {
		this.listener = null;
	}

	public void setListener(ImageRunnableListener listener) {
		this.listener = listener;
	}
}
