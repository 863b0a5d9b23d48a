/*
 * Converts an Android Bundle to and from a flat JSON object keyed by the bundle's keys, for use by
 * the Gson instance that GsonUtils builds. Serialization writes strings, numbers and booleans as
 * JSON primitives, passes Intent values to the registered Intent adapter and leaves anything else
 * to Gson's default handling. Deserialization rebuilds only a subset: booleans, whole numbers,
 * strings, JSON objects that IntentAdapter.isIntent accepts, and arrays read as string arrays.
 * Other value kinds do not survive a round trip.
 */
package com.htc.sphere.intent;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

final class BundleAdapter implements InstanceCreator<Bundle>,
        JsonDeserializer<Bundle>,
        JsonSerializer<Bundle> {

    @Override
    public Bundle createInstance(Type type) {
        return new Bundle();
    }

    @Override
    public JsonElement serialize(Bundle bundle, Type type,
            JsonSerializationContext context) {
        JsonObject jsonObj = new JsonObject();

        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);

            // Intent is checked first and passed with the explicit Intent.class type, so the
            // IntentAdapter registered in GsonUtils writes it; the nested object then carries the
            // intent-* keys that deserialize looks for.
            if (value instanceof android.content.Intent) {
                jsonObj.add(key, context.serialize(value, Intent.class));
            } else if (value instanceof String) {
                jsonObj.addProperty(key, (String) value);
            } else if (value instanceof Number) {
                jsonObj.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                jsonObj.addProperty(key, (Boolean) value);
            } else {
                // Remaining values, such as arrays or nested bundles, are serialized by Gson using
                // their runtime type; deserialize restores only string arrays from these.
                jsonObj.add(key, context.serialize(value));
            }
        }

        return jsonObj;
    }

    @Override
    public Bundle deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) {
        Bundle result = new Bundle();
        Set<Map.Entry<String, JsonElement>> elements = jsonElement
                .getAsJsonObject().entrySet();

        for (Map.Entry<String, JsonElement> entry : elements) {
            String key = entry.getKey();
            JsonElement obj = entry.getValue();

            if (obj.isJsonPrimitive()) {
                JsonPrimitive jsonPrim = obj.getAsJsonPrimitive();
                if (jsonPrim.isBoolean()) {
                    result.putBoolean(key, jsonPrim.getAsBoolean());
                } else if (jsonPrim.isNumber()) {
                    Number num = jsonPrim.getAsNumber();
                    // A number stays only when it is a whole number within long range: it is
                    // restored as int when it fits and as long otherwise; other JSON numbers are
                    // dropped. Values written from a float or double extra are lost here.
                    try {
                        long longValue = Long.parseLong(num.toString());
                        // Casting to int and comparing the result detects overflow: 42 survives
                        // the cast and is put as an int, while 3000000000 becomes -1294967296
                        // after the cast, differs, and is put as a long.
                        if (longValue == (int) longValue) {
                            result.putInt(key, (int) longValue);
                        } else {
                            result.putLong(key, longValue);
                        }
                    } catch (NumberFormatException nfe) {
                        // not a whole number within long range
                    }
                } else if (jsonPrim.isString()) {
                    result.putString(key, jsonPrim.getAsString());
                }
            } else if (obj.isJsonObject()
                    && IntentAdapter.isIntent(obj.getAsJsonObject())) {
                result.putParcelable(key,
                        (Intent) context.deserialize(obj, Intent.class));
            } else if (obj.isJsonArray()) {
                JsonArray array = obj.getAsJsonArray();
                if (array != null) {
                    ArrayList<String> extras = new ArrayList<String>();
                    // Each element is read with getAsString, so an array like ["a", 1] yields
                    // {"a", "1"}; elements that fail with ClassCastException are left out.
                    for (int idx = 0; idx < array.size(); idx++) {
                        try {
                            extras.add(array.get(idx).getAsString());
                        } catch (ClassCastException cce) {
                            cce.getStackTrace();
                        }
                    }
                    // An empty result is not stored, so an empty array in the JSON leaves the key
                    // absent from the Bundle.
                    if (extras != null && extras.size() > 0) {
                        String[] keys = new String[extras.size()];
                        extras.toArray(keys);
                        result.putStringArray(key, keys);
                    }
                }
            }
        }

        return result;
    }

}
