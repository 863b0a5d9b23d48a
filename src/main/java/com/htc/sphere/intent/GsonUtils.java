/*
 * Builds the shared Gson instance once, with the ComponentName, Intent, Uri and Bundle adapters
 * registered; the Intent and Bundle adapters rely on this instance to serialize their nested
 * values.
 */
package com.htc.sphere.intent;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    private static final GsonBuilder BUILDER = new GsonBuilder();
    private static Gson sGson;

    public static synchronized Gson getGson() {
        // Registration happens only on the first call and later calls return the same instance;
        // synchronization keeps two threads from building it twice.
        if (sGson == null) {
            BUILDER.registerTypeAdapter(ComponentName.class, new ComponentNameAdapter());
            BUILDER.registerTypeAdapter(Intent.class, new IntentAdapter());
            BUILDER.registerTypeAdapter(Uri.class, new UriAdapter());
            BUILDER.registerTypeAdapter(Bundle.class, new BundleAdapter());
            sGson = BUILDER.create();
        }
        return sGson;
    }
}
