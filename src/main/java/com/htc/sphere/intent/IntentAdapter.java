/*
 * Converts an Intent to a JSON object that holds only its non-default parts under fixed intent-*
 * keys, and rebuilds an Intent from such an object. Data, extras and component are delegated
 * through the Gson context to the Uri, Bundle and ComponentName adapters, so this works only with
 * the Gson built by GsonUtils. BundleAdapter calls isIntent to decide whether a nested JSON object
 * inside extras should be restored as an Intent.
 */
package com.htc.sphere.intent;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class IntentAdapter implements InstanceCreator<Intent>,
        JsonDeserializer<Intent>,
        JsonSerializer<Intent> {

    private static final String ARG_ACTION = "intent-action";
    private static final String ARG_DATA = "intent-data";
    private static final String ARG_EXTRAS = "intent-extras";
    private static final String ARG_COMPONENT = "intent-component";
    private static final String ARG_FLAG = "intent-flag";
    private static final String ARG_TYPE = "intent-type";
    private static final String ARG_PACKAGE = "intent-package";

    /**
     * Recognizes an intent by the presence of any of six keys; intent-package is not among them,
     * so an object holding only a package, or the empty object written for an Intent with nothing
     * set, is not treated as an intent.
     */
    static final boolean isIntent(JsonObject jsonObj) {
        return (jsonObj.has(ARG_ACTION) || jsonObj.has(ARG_DATA)
                || jsonObj.has(ARG_EXTRAS) || jsonObj.has(ARG_COMPONENT)
                || jsonObj.has(ARG_FLAG) || jsonObj.has(ARG_TYPE));
    }

    @Override
    public Intent createInstance(Type type) {
        return new Intent();
    }

    @Override
    public JsonElement serialize(Intent intent, Type type,
            JsonSerializationContext context) {
        JsonObject jsonObj = new JsonObject();
        String action = intent.getAction();
        Uri data = intent.getData();
        Bundle extras = intent.getExtras();
        String extType = intent.getType();
        ComponentName component = intent.getComponent();

        String packageName = intent.getPackage();
        int flag = intent.getFlags();

        // Zero flags and null fields are left out rather than written as defaults; deserialize
        // treats a missing key as leaving the new Intent's default in place.
        if (flag != 0) {
            jsonObj.addProperty(ARG_FLAG, flag);
        }
        if (action != null) {
            jsonObj.addProperty(ARG_ACTION, action);
        }
        if (data != null) {
            jsonObj.add(ARG_DATA, context.serialize(data, Uri.class));
        }
        if (extras != null) {
            jsonObj.add(ARG_EXTRAS, context.serialize(extras, Bundle.class));
        }
        if (component != null) {
            jsonObj.add(ARG_COMPONENT,
                    context.serialize(component, ComponentName.class));
        }
        if (extType != null) {
            jsonObj.addProperty(ARG_TYPE, extType);
        }
        if (packageName != null) {
            jsonObj.addProperty(ARG_PACKAGE, packageName);
        }

        return jsonObj;
    }

    @Override
    public Intent deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) {
        JsonObject intentJson = jsonElement.getAsJsonObject();
        Intent intent = new Intent();

        if (intentJson.has(ARG_FLAG)) {
            // getAsInt reads the stored flag bits; a stored 0 is skipped because a new Intent
            // already has no flags.
            int flag = intentJson.getAsJsonPrimitive(ARG_FLAG).getAsInt();
            if (flag != 0) {
                intent.setFlags(flag);
            }
        }
        if (intentJson.has(ARG_ACTION)) {
            String action = intentJson.getAsJsonPrimitive(ARG_ACTION)
                    .getAsString();
            if (action != null) {
                intent.setAction(action);
            }
        }

        Uri dataUri = null;
        if (intentJson.has(ARG_DATA)) {
            dataUri = context
                    .deserialize(intentJson.get(ARG_DATA), Uri.class);
        }

        String type2 = null;
        if (intentJson.has(ARG_TYPE)) {
            type2 = intentJson.getAsJsonPrimitive(ARG_TYPE).getAsString();
        }

        // Data and type are applied together because Intent.setData clears the type and setType
        // clears the data; setting them one after the other would keep only the last, so when both
        // are present the code goes through setDataAndType.
        if (dataUri != null) {
            if (type2 != null) {
                intent.setDataAndType(dataUri, type2);
            } else {
                intent.setData(dataUri);
            }
        } else if (type2 != null) {
            intent.setType(type2);
        }

        if (intentJson.has(ARG_EXTRAS)) {
            Bundle bundle = context.deserialize(intentJson.get(ARG_EXTRAS),
                    Bundle.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }

        if (intentJson.has(ARG_COMPONENT)) {
            ComponentName component = context.deserialize(
                    intentJson.get(ARG_COMPONENT), ComponentName.class);
            if (component != null) {
                intent.setComponent(component);
            }
        }

        if (intentJson.has(ARG_PACKAGE)) {
            String packageName = intentJson.getAsJsonPrimitive(ARG_PACKAGE)
                    .getAsString();
            // An empty package string is ignored, leaving the Intent with no package restriction.
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
        }
        return intent;
    }

}
