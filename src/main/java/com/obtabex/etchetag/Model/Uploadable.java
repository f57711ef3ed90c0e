/*
 * Contract for objects that can be uploaded: each supplies its ClassUpload and a JSON encoding
 * that may be null.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface Uploadable {
    ClassUpload getClassUpload();
    @Nullable
    JSONObject getJSONEncode(Context asContext, String asSerialNumber, String aIdClient);
}
