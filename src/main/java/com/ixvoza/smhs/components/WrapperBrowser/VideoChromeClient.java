package com.ixvoza.smhs.components.WrapperBrowser;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that shows the page's fullscreen (video) views in the activity's video layout in
 * place of the non video layout, with a loading view while the video gets ready.
 */
public class VideoChromeClient extends WebChromeClient {
	private final View activityNonVideoView;
	private final ViewGroup activityVideoView;
	private final View loadingView;
	private final VideoEnabledWebView webView;

	/**
	 * Guards onHideCustomView, so a second hide call does nothing.
	 */
	private boolean isVideoFullscreen;
	private View videoView;
	private CustomViewCallback videoViewCallback;

	public VideoChromeClient(final View activityNonVideoView, final ViewGroup activityVideoView, final View loadingView,
			final VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.webView = webView;
		this.isVideoFullscreen = false;
	}

	@Override
	public void onShowCustomView(final View view, final CustomViewCallback callback) {
		this.videoView = view;
		this.videoViewCallback = callback;
		this.isVideoFullscreen = true;

		// Hidden rather than removed, so the page layout keeps its state and reappears as it was.
		this.activityNonVideoView.setVisibility(View.INVISIBLE);
		this.activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.activityVideoView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		if (this.isVideoFullscreen) {
			this.activityVideoView.setVisibility(View.INVISIBLE);
			this.activityVideoView.removeView(this.videoView);
			this.activityNonVideoView.setVisibility(View.VISIBLE);

			// WebView expects to be told when the fullscreen view is gone.
			if (this.videoViewCallback != null) {
				this.videoViewCallback.onCustomViewHidden();
			}

			// Cleared so the removed view and its callback are not held after fullscreen ends.
			this.isVideoFullscreen = false;
			this.videoView = null;
			this.videoViewCallback = null;
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (this.loadingView != null) {
			// Made visible each time WebView asks for it; without a loading view the
			// WebChromeClient default is used.
			this.loadingView.setVisibility(View.VISIBLE);
			return this.loadingView;
		}
		return super.getVideoLoadingProgressView();
	}

	/**
	 * Leaves the fullscreen video, if one is shown.
	 * 
	 * @return true if the back press was used to leave the video
	 */
	public boolean onBackPressed() {
		if (this.isVideoFullscreen) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
