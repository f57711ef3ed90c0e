/*
 * Holds one complement value recorded against a planning entry, together with its predefined
 * values, and turns it into the JSON sent to the server. Via Uploadable, getClassUpload marks the
 * record for upload by datatype and local id, and getJSONEncode builds the payload. The fields
 * sent depend on mComplementType. The predefined "Previ" values are sent only when a signature
 * path is set and the entered value is missing. -1 marks an unset float or list id.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.StringUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassComplementPlanningAs implements Uploadable {

    /**
     * Local record id that getClassUpload pairs with DATATYPE_COMPLEMENT_PLANNING_AS; the
     * five-argument constructor leaves it at 0 until setId is called.
     */
    private long mId;
    private long mComplementId;
    private String mPlanningClePlanPlanningAppliExt;

    /**
     * -1 means no value entered; the default JSON branch checks for exactly -1 before sending.
     */
    private float mValFloat = -1 ;
    private String mValString;
    /**
     * Chooses the branch in getJSONEncode; neither constructor sets it, so it stays 0 until
     * setComplementType is called.
     */
    private int mComplementType;
    /**
     * -1 means no list item chosen; the list branch sends only ids of 0 or more.
     */
    private long mComplementListeId = -1;
    private String mComplementListLibelle;
    private String mSignaturePath;
    private float mValFloatPrevi = -1;  // predefined value (used instead of mValFloat)
    private String mValStringPrevi;
    private long mComplementListeIdPrevi = -1;
    /**
     * Only stored and returned by hasPredefinedFloatValue; getJSONEncode does not read it.
     */
    private boolean mHasPredefinedValue = false;



    public ClassComplementPlanningAs(){
    };

    public ClassComplementPlanningAs(long vComplementId,
                                     String vPlanningClePlanPlanningAppliExt,
                                     float vValFloat,
                                     String vValString,
                                     long vComplementListeId){
        mComplementId = vComplementId;
        mPlanningClePlanPlanningAppliExt = vPlanningClePlanPlanningAppliExt;
        mValFloat = vValFloat;
        mValString = vValString;
        mComplementListeId = vComplementListeId;
    }


    public long getComplementId() {
        return mComplementId;
    }

    public void setComplementId(long vComplementId) {
        mComplementId = vComplementId;
    }

    public String getPlanningClePlanPlanningAppliExt() {
        return mPlanningClePlanPlanningAppliExt;
    }

    public void setPlanningClePlanPlanningAppliExt(String mPlanningClePlanPlanningAppliExt) {
        this.mPlanningClePlanPlanningAppliExt = mPlanningClePlanPlanningAppliExt;
    }

    public float getValFloat() {
        return mValFloat;
    }

    public void setValFloat(float mValFloat) {
        this.mValFloat = mValFloat;
    }

    public String getValString() {
        return mValString;
    }

    public void setValString(String vString) {
        mValString = vString;
    }

    public long getComplementListeId() {
        return mComplementListeId;
    }

    public void setComplementListeId(long vComplementListeId) {
        mComplementListeId = vComplementListeId;
    }

    public int getComplementType() {
        return mComplementType;
    }

    public void setComplementType(int vComplementType) {
        this.mComplementType = vComplementType;
    }

    public String getComplementListLibelle() {
        return mComplementListLibelle;
    }

    public void setComplementListLibelle(String vComplementListLibelle) {
        this.mComplementListLibelle = vComplementListLibelle;
    }

    @Nullable
    public String getSignaturePath() {
        return mSignaturePath;
    }

    public void setSignaturePath(String vPath) {
        this.mSignaturePath = vPath;
    }

    @Override
    public ClassUpload getClassUpload() {
        return new ClassUpload(ClassUpload.DATATYPE_COMPLEMENT_PLANNING_AS, mId);
    }


    /**
     * complementId and the planning key are always written; the other keys depend on the type and
     * on which values are set, and any JSONException turns the whole result into null.
     */
    @Nullable
    @Override
    public JSONObject getJSONEncode(Context context, String codeService, String version) {
        JSONObject lJsonobj = new JSONObject();
        try {
            lJsonobj.put("complementId", mComplementId );
            lJsonobj.put("planningClePlanningAppliExt", mPlanningClePlanPlanningAppliExt);

            if (mSignaturePath != null){
                lJsonobj.put("signaturePath" , StringUtility.getStringEncodeFromFilePath(mSignaturePath));
            }

            switch (mComplementType){

                default:
                    // every type other than string (6) and list (3) is sent as a float
                    Log.v("etchetag", " float json " + mComplementType);
                    // Any float other than exactly -1 is sent, including 0; the predefined float
                    // replaces it only when a signature is attached and the predefined value is
                    // not -1.
                    if (mValFloat != -1){
                        lJsonobj.put("valFloat", mValFloat);
                    }
                    else if (mSignaturePath != null && mValFloatPrevi != -1) {
                        // for signature sent => val float might be unset so we send the predefined value
                        lJsonobj.put("valFloat", mValFloatPrevi);
                    }
                    break;

                case ClassComplement.TYPE_CHAINE:
                    Log.v("etchetag", " string json");
                    // TextUtils.isEmpty treats null and "" alike, so both fall through to the
                    // predefined string.
                    if (!TextUtils.isEmpty(mValString)) {
                        lJsonobj.put("valString", mValString);
                    }
                    else  if (mSignaturePath != null && !TextUtils.isEmpty(mValStringPrevi)) {
                        // for signature sent => val string might be empty so we send the predefined value
                        lJsonobj.put("valString", mValStringPrevi);
                    }
                    break;

                case ClassComplement.TYPE_LISTE:
                    Log.v("etchetag", " list json");
                    // The list id is written apart from the value chain below, so a chosen item
                    // can go out together with valFloat or valString.
                    if (mComplementListeId >= 0) {
                        lJsonobj.put("complementListeId", mComplementListeId);
                    }
                    // Here a float must be above 0 to be sent, so 0 is skipped too, unlike the
                    // default branch. Example: list id -1, float -1, empty string, a signature
                    // path and mComplementListeIdPrevi 5 give complementListeId 5.
                    if (mValFloat > 0){
                        lJsonobj.put("valFloat", mValFloat);
                    }
                    else if (!TextUtils.isEmpty(mValString)) {
                        lJsonobj.put("valString", mValString);
                    }
                    else  if (mSignaturePath != null && mComplementListeId < 0 && mComplementListeIdPrevi > 0) {
                        // for signature sent => no value might be set so we send the predefined list id
                        lJsonobj.put("complementListeId", mComplementListeIdPrevi);
                    }
                    break;
            }
        } catch (JSONException ex) {
            // Drops the partly filled object so callers get null rather than an incomplete
            // payload.
            lJsonobj = null;
            Log.v("etchetag" , "can't create Json object for ClassComplementPlanningAs");
        }
        if (lJsonobj != null) {
            Log.v("etchetag", lJsonobj.toString());
        }
        return lJsonobj;
    }


    public long getId() {
        return mId;
    }

    public void setId(long vid) {
        this.mId = vid;
    }


    public float getValFloatPrevi() {
        return mValFloatPrevi;
    }

    /**
     * Set the predefined float value of a complement
     * By default = -1
     * @param valFloatPrevi the predefined float value
     */
    public void setValFloatPrevi(float valFloatPrevi) {
        this.mValFloatPrevi = valFloatPrevi;
    }

    public String getValStringPrevi() {
        return mValStringPrevi;
    }

    public void setValStringPrevi(String valStringPrevi) {
        this.mValStringPrevi = valStringPrevi;
    }

    public long getComplementListeIdPrevi() {
        return mComplementListeIdPrevi;
    }

    public void setComplementListeIdPrevi(long vComplementListeIdPrevi) {
        this.mComplementListeIdPrevi = vComplementListeIdPrevi;
    }

    /**
     * @return true if this complement has a predefined value for the current planning complement
     */
    public boolean hasPredefinedFloatValue (){
        return mHasPredefinedValue;
    }

    public void setHasPredefinedValue(boolean vHasPredefinedValue){
        mHasPredefinedValue = vHasPredefinedValue;
    }

}
