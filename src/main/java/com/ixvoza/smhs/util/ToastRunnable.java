/*
 * Holds a context and a string resource so that, when run on the thread that posted it, such as
 * the main looper used by Navigator.showToast, it shows a short toast.
 */
package com.ixvoza.smhs.util;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final Context context;
	final int stringRes;

	ToastRunnable(Context context, int stringRes) {
		this.context = context;
		this.stringRes = stringRes;
	}

	@Override
	public void run() {
		Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
	}
}
