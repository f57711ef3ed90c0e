/*
 * Writes a GregorianCalendar as a JSON number of whole seconds since the epoch, truncating toward
 * zero: 5,999 ms gives 5 and -1,500 ms gives -1.
 */
package com.obtabex.etchetag.Utils.GsonUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.GregorianCalendar;

public class GregorianCalendarToTimeStampSerializer implements JsonSerializer<GregorianCalendar> {

    @Override
    public JsonElement serialize(GregorianCalendar src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getTimeInMillis() / 1000);
    }
}
