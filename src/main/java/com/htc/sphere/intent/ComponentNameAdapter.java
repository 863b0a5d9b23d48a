/*
 * Maps a ComponentName to a two-element JSON array holding the package name and then the class
 * name, and builds a ComponentName back from such an array.
 */
package com.htc.sphere.intent;

import android.content.ComponentName;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class ComponentNameAdapter implements JsonDeserializer<ComponentName>,
        JsonSerializer<ComponentName> {

    @Override
    public JsonElement serialize(ComponentName component, Type type,
            JsonSerializationContext context) {
        JsonArray compArray = new JsonArray();

        JsonPrimitive pkgName = new JsonPrimitive(component.getPackageName());
        JsonPrimitive clsName = new JsonPrimitive(component.getClassName());

        compArray.add(pkgName);
        compArray.add(clsName);
        return compArray;
    }

    @Override
    public ComponentName deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) {

        JsonArray compArray = jsonElement.getAsJsonArray();

        // Position matters: index 0 is the package and index 1 the class, matching serialize;
        // elements beyond the second are ignored, and an array shorter than two fails.
        String pkgName = compArray.get(0).getAsString();
        String clsName = compArray.get(1).getAsString();

        ComponentName result = new ComponentName(pkgName, clsName);
        return result;
    }

}
