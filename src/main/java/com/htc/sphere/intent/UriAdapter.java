/*
 * Stores a Uri as its string form in a JSON string and parses it back with Uri.parse.
 */
package com.htc.sphere.intent;

import android.net.Uri;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class UriAdapter implements InstanceCreator<Uri>,
        JsonDeserializer<Uri>,
        JsonSerializer<Uri> {

    @Override
    public Uri createInstance(Type type) {
        // Returns the shared Uri.EMPTY constant; deserialize does not use it and always builds a
        // new Uri from the string.
        return Uri.EMPTY;
    }

    @Override
    public JsonElement serialize(Uri t, Type type,
            JsonSerializationContext context) {
        return new JsonPrimitive(t.toString());
    }

    @Override
    public Uri deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) {
        return Uri.parse(jsonElement.getAsString());
    }

}
