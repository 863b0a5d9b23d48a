/*
 * Single-method callback that receives the new fullscreen state as a boolean.
 */
package com.ixvoza.smhs.components.WrapperBrowser;

public interface FullscreenCallback {
	void onFullscreenChanged(boolean fullscreen);
}
