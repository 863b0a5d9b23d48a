/*
 * Holds what ActionHandler decided to do for a URL: either an intent to start or, for a disabled
 * app, a string resource to show as a toast. It also keeps a package name and a numeric action
 * type that selects the tracking event. resourceId defaults to -1, so only the resource
 * constructor makes hasResourceId true, and only the intent constructor sets an intent.
 */
package com.ixvoza.smhs.components;

import android.content.Context;
import android.content.Intent;

import com.ixvoza.smhs.util.Navigator;

public final class ActionTarget {

    Intent intent;
    String packageName;
    int actionType;
    int resourceId = -1;

    public ActionTarget(final int detailedName, final String actionPackageName,
            final int actionType) {
        this.resourceId = detailedName;
        this.packageName = actionPackageName;
        this.actionType = actionType;
    }

    public ActionTarget(final Intent intent, final String actionPackageName, final int actionType) {
        this.intent = intent;
        // With no package given, the package is taken from the intent itself.
        if (actionPackageName == null) {
            this.packageName = intent.getPackage();
        } else {
            this.packageName = actionPackageName;
        }
        this.actionType = actionType;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getActionType() {
        return actionType;
    }

    public boolean hasResourceId() {
        return resourceId >= 0;
    }

    public void showResourceToast(final Context context) {
        if (resourceId >= 0) {
            Navigator.showToast(context, resourceId);
        }
    }
}
