/*
 * Common base for the popup-style activities: it removes the window title and, below Honeycomb,
 * clears the background dim and blurs the content behind instead. It also records whether the
 * launching intent marked the start as coming from the app. Subclasses call super.onCreate before
 * setContentView, which the title request needs, and read the flag through isFromApp.
 */
package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base activity for having special modification in the activities layouts.
 */
public class BaseActivity extends Activity {

    public final static String EXTRA_FROM_APP = "extra_from_app";
    private boolean fromApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            WindowManager.LayoutParams lpMainWindow;
            lpMainWindow = getWindow().getAttributes();
            lpMainWindow.dimAmount = 0;
            getWindow().setAttributes(lpMainWindow);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
        // An intent without the extra counts as false.
        setFromApp(getIntent().getBooleanExtra(EXTRA_FROM_APP, false));
    }


    public boolean isFromApp() {
        return fromApp;
    }


    private void setFromApp(boolean fromApp) {
        this.fromApp = fromApp;
    }

}
