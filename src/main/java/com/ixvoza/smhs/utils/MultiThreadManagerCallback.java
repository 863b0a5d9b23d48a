package com.ixvoza.smhs.utils;

/**
 * Completion hook for MultiThreadManager, optionally carrying an identifying object.
 */
public abstract class MultiThreadManagerCallback {

	private Object callbackObj = null;

	public MultiThreadManagerCallback() { }
	
	/** If you want to set the object parameter, for identification later. */
	public MultiThreadManagerCallback(Object obj) {
		setCallbackObj(obj);
	}
	
	public Object getCallbackObj() {
		return callbackObj;
	}

	public void setCallbackObj(Object callbackObj) {
		this.callbackObj = callbackObj;
	}
	
	/**
	 * Forwards the stored object, which is null unless one was set.
	 */
	public void completed() {
		completed(getCallbackObj());
	}
	
	/** Called when the manager has finished, with the callback object. */
	public abstract void completed(Object obj);
}
