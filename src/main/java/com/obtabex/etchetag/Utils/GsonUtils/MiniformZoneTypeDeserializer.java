/*
 * Reads a zone type by taking the JSON element as an int and passing it to
 * ClassMiniFormZone.TypeZone.getFromInt.
 */
package com.obtabex.etchetag.Utils.GsonUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.obtabex.etchetag.Model.ClassMiniFormZone;

import java.lang.reflect.Type;

public class MiniformZoneTypeDeserializer implements JsonDeserializer<ClassMiniFormZone.TypeZone> {

    @Override
    public ClassMiniFormZone.TypeZone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsInt also parses a string primitive, so "3" acts like 3. A non-numeric string throws
        // NumberFormatException.
        return ClassMiniFormZone.TypeZone.getFromInt(json.getAsInt());
    }
}
