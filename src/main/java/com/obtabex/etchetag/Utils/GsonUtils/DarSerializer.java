/*
 * Converts ClassTransmissionCibleeDar to and from JSON through a private Gson that holds only the
 * boolean adapters. Serializing adds a Signature property and a DateTrans property in seconds.
 * Deserializing reads DateTrans back and passes it to setDateDAR.
 */
package com.obtabex.etchetag.Utils.GsonUtils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDar;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.lang.reflect.Type;

public class DarSerializer implements JsonSerializer<ClassTransmissionCibleeDar>, JsonDeserializer<ClassTransmissionCibleeDar> {

    /**
     * This is a separate instance without this class registered. Serializing the same type through
     * the context would come back into serialize endlessly.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanSerializer())
            .registerTypeAdapter(boolean.class, new BooleanSerializer())
            .create();

    @Override
    public JsonElement serialize(ClassTransmissionCibleeDar src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement jsonElement = gson.toJsonTree(src);
        jsonElement.getAsJsonObject().addProperty("Signature", StringUtility.getStringEncodeFromFilePath(src.getSignaturePath()));
        // Integer division drops the milliseconds, so 90,500 ms gives 90. addProperty replaces any
        // DateTrans key the reflective pass already wrote.
        jsonElement.getAsJsonObject().addProperty("DateTrans", src.getDateDAR().getTimeInMillis() / 1000);
        return jsonElement.getAsJsonObject();
    }

    @Override
    public ClassTransmissionCibleeDar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            JsonObject jsonObject = json.getAsJsonObject();

            ClassTransmissionCibleeDar result = gson.fromJson(jsonObject, ClassTransmissionCibleeDar.class);
            // The date is overwritten only when DateTrans exists and its string form is non-empty.
            // Otherwise the value set by fromJson stays.
            if (jsonObject.has("DateTrans") && !TextUtils.isEmpty(jsonObject.get("DateTrans").getAsString())) {
                result.setDateDAR(DateUtility.getTimestampFromString(jsonObject.get("DateTrans").getAsString()) / 1000);
            }

            return result;
        } catch (IllegalStateException e) {
            Log.v("etchetag", "/DarSerializer error " + e);
            return null;
        }
    }
}
