/*
 * Serializes ClassMiniFormModelInput through a private Gson that carries the boolean adapters and
 * MiniformZoneInputSerialiser. Any ClassMiniFormZoneInput values inside the model are therefore
 * written by that class. The reflected object then gets a signature property built from the file
 * at getSignaturePath.
 */
package com.obtabex.etchetag.Utils.GsonUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obtabex.etchetag.Model.ClassMiniFormModelInput;
import com.obtabex.etchetag.Model.ClassMiniFormZoneInput;
import com.obtabex.etchetag.Utils.StringUtility;

import java.lang.reflect.Type;

public class MiniformModelInputSerializer implements JsonSerializer<ClassMiniFormModelInput> {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanSerializer())
            .registerTypeAdapter(boolean.class, new BooleanSerializer())
            .registerTypeAdapter(ClassMiniFormZoneInput.class, new MiniformZoneInputSerialiser())
            .create();

    @Override
    public JsonElement serialize(ClassMiniFormModelInput src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement jsonElement = gson.toJsonTree(src).getAsJsonObject();
        // The key is lower-case, unlike the Signature key in DarSerializer. addProperty replaces a
        // reflected field of the same name.
        jsonElement.getAsJsonObject().addProperty("signature", StringUtility.getStringEncodeFromFilePath(src.getSignaturePath()));
        return jsonElement.getAsJsonObject();
    }
}
