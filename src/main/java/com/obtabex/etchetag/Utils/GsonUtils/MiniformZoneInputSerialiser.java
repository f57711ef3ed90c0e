/*
 * Serializes one ClassMiniFormZoneInput reflectively. For photo zones only, it replaces the value
 * with the output of StringUtility.getStringEncodeFromFilePath, treating the value as a file path.
 */
package com.obtabex.etchetag.Utils.GsonUtils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obtabex.etchetag.Model.ClassMiniFormZone;
import com.obtabex.etchetag.Model.ClassMiniFormZoneInput;
import com.obtabex.etchetag.Utils.StringUtility;

import java.lang.reflect.Type;

public class MiniformZoneInputSerialiser implements JsonSerializer<ClassMiniFormZoneInput> {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanSerializer())
            .registerTypeAdapter(boolean.class, new BooleanSerializer())
            .create();

    @Override
    public JsonElement serialize(ClassMiniFormZoneInput src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement jsonElement = gson.toJsonTree(src);

        // A null or empty value is left as reflected, and so is the value of every non-PHOTO zone.
        // Otherwise addProperty overwrites the reflected value key.
        if (src.getType() == ClassMiniFormZone.TypeZone.PHOTO && !TextUtils.isEmpty(src.getValue())) {
            jsonElement.getAsJsonObject().addProperty("value", StringUtility.getStringEncodeFromFilePath(src.getValue()));
        }

        return jsonElement.getAsJsonObject();
    }
}
