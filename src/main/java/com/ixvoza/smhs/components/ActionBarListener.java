/*
 * Callback pair a host implements so JsInterface can show or hide its action bar.
 */
package com.ixvoza.smhs.components;

public interface ActionBarListener {
	void showActionBar();
	void hideActionBar();
}
