/*
 * Holds one feedback entry: a rating and its date, which Gson reads and writes under the keys
 * "note" and "date". The database id is marked transient, so it stays out of JSON. As an
 * Uploadable, it hands out a ClassUpload built from that id, while getJSONEncode returns null.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ClassFeedback implements Uploadable
{
    @SerializedName("note")
    @Expose
    private double score;
    @SerializedName("date")
    @Expose
    private Long date;
    /**
     * Transient keeps the id out of Gson output; it stays null until setId copies it from a
     * database row.
     */
    private  transient Long id;

    private static final String DATE_KEY = "date";
    private static final String RATING_KEY = "note";


    public ClassFeedback(double rating, Long date)
    {
        this.score = rating;
        this.date = date;
    }
    public ClassFeedback(){}

    public double getRating()
    {
        return score;
    }

    public void setRating(double rating)
    {
        this.score = rating;
    }

    public Long getDate()
    {
        return date;
    }

    public void setDate(Long raterDate)
    {
        this.date = raterDate;
    }

    @Override
    public ClassUpload getClassUpload() {
        return new ClassUpload(17,id);
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    @Nullable
    public JSONObject getJSONEncode(Context context, String httpMethod, String cacheKey) {
        return null;
    }

    /**
     * 5 * 24 * 60 * 60 * 1000 = 432,000,000, five days in milliseconds; the product fits in int
     * range before it is widened to long.
     */
    public static final long V3_RATING_DELAIS = 5 * (24 * 60 * 60 * 1000);
    public static final int V3_RATING_VERSION_NUMBER = 120;
    public static final String SHARED_PREF = "APP_LEVEL_SP";
    public static final String HAVE_RATED_V3 = "HAVE_RATED_V3";
}
