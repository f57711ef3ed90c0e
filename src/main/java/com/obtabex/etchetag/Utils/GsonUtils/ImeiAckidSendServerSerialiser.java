/*
 * Maps ClassImeiAckIdSendToServer in both directions with a default Gson and ignores the passed
 * contexts. Its fields therefore follow Gson's reflective rules, whatever adapters or settings the
 * registering Gson has.
 */
package com.obtabex.etchetag.Utils.GsonUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obtabex.etchetag.Model.ClassImeiAckIdSendToServer;

import java.lang.reflect.Type;

public class ImeiAckidSendServerSerialiser implements JsonSerializer<ClassImeiAckIdSendToServer>, JsonDeserializer<ClassImeiAckIdSendToServer> {

    /**
     * This instance holds no adapters, not even this class, so neither call below can recurse into
     * this serializer.
     */
    private static final Gson gson = new Gson();

    @Override
    public JsonElement serialize(ClassImeiAckIdSendToServer src, Type typeOfSrc, JsonSerializationContext context) {
        return gson.toJsonTree(src);
    }

    @Override
    public ClassImeiAckIdSendToServer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return gson.fromJson(json, ClassImeiAckIdSendToServer.class);
    }
}
