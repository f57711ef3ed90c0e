/*
 * Describes one kind of manual scan, built from a JSON object by getFromJson. Yes/no options are
 * kept as booleans, set from integers where any value above 0 means true, and given back as 1 or 0
 * by the matching Int getters. The door-closing mode is kept as an enum with its own integer code.
 */
package com.obtabex.etchetag.Model;

import org.json.JSONObject;

public class ClassManualScanType {

    public static final int SCAN_TYPE_DEBUT  = 1;
    public static final int SCAN_TYPE_FIN    = 2;

    public static final int OPTION_NUMBER_AUTRE  = 5;
    public static final int OPTION_NUMBER_AUTRE_SIX  = 6;

    /**
     * Keys read by getFromJson; every key up to PorteClose is required, the last two are optional.
     */
    public static final String JSON_CLE_LIBELLE = "Libelle";
    public static final  String JSON_CLE_SIGNATURE = "Signature";
    public static final  String JSON_CLE_SIGNATURE_OBLIGATOIRE = "SignObligatoire";
    public static final  String JSON_CLE_MESSAGE = "Message";
    public static final  String JSON_CLE_EXCEPTION = "Exception";
    public static final  String JSON_CLE_TYPE = "Type";
    public static final  String JSON_CLE_OPTION_NUMBER = "OptionNumber";
    public static final  String JSON_CLE_VISIBLE= "Visible";
    public static final  String JSON_CLE_PORTE_CLOSE = "PorteClose";
    public static final String JSON_CLE_PORTE_CLOSE_MODE = "PorteCloseMode";
    public static final String JSON_CLE_SEND_POSITION = "SendPosition";


    /**
     * Stays REEL_ONE_MINUTE unless a mode is set.
     */
    private PorteCloseMode porteCloseMode = PorteCloseMode.REEL_ONE_MINUTE;

    /**
     * Each mode carries the integer code it is read from; getFromInt turns an unknown code such as
     * 7 into REEL_ONE_MINUTE rather than failing.
     */
    public enum PorteCloseMode {
        REEL_ONE_MINUTE(0),
        REEL(1),
        PREVISIONNEL(2);
        public final int intValue;
        PorteCloseMode(Integer val) { this.intValue =val; }
        public static PorteCloseMode getFromInt(Integer val){
            switch (val){
                case 0:
                    return REEL_ONE_MINUTE;
                case 1:
                    return REEL;
                case 2:
                    return PREVISIONNEL;
                default:
                    return REEL_ONE_MINUTE;
            }
        }
    }

    /**
     * getFromJson never sets the id, so an object built from JSON has id 0 until setId is called.
     */
    private long id;
    private String libelle;
    private boolean signature;
    private boolean signatureObligatoire;
    private boolean message;
    private boolean exception;
    private int type;
    private int optionNumber;
    private boolean visible;
    private boolean porteClose;
    private boolean sendPosition;

    /**
     * Returns null for null input, and also returns null when any required key is missing or
     * cannot be read as the wanted type: getString and getInt throw, and the catch drops the
     * partly filled object.
     */
    public static ClassManualScanType getFromJson(JSONObject json_data){

        if (json_data == null ) return null;

        ClassManualScanType manualScanType = null;

        try {
            manualScanType = new ClassManualScanType();

            manualScanType.setLibelle(json_data.getString(JSON_CLE_LIBELLE));
            manualScanType.setSignature(json_data.getInt(JSON_CLE_SIGNATURE));
            manualScanType.setSignatureObligatoire(json_data.getInt(JSON_CLE_SIGNATURE_OBLIGATOIRE));
            manualScanType.setMessage(json_data.getInt(JSON_CLE_MESSAGE));
            manualScanType.setException(json_data.getInt(JSON_CLE_EXCEPTION));
            manualScanType.setType(json_data.getInt(JSON_CLE_TYPE));
            manualScanType.setOptionNumber(json_data.getInt(JSON_CLE_OPTION_NUMBER));
            manualScanType.setVisible(json_data.getInt(JSON_CLE_VISIBLE));
            manualScanType.setPorteClose(json_data.getInt(JSON_CLE_PORTE_CLOSE));

            // isNull is true both for an absent key and for an explicit JSON null, so either one
            // gives the default mode.
            if (json_data.isNull(JSON_CLE_PORTE_CLOSE_MODE)){
                manualScanType.setPorteCloseMode(PorteCloseMode.REEL_ONE_MINUTE);
            }else{
                // The integer goes through getFromInt, so a code outside 0 to 2 becomes
                // REEL_ONE_MINUTE.
                manualScanType.setPorteCloseMode(json_data.getInt(JSON_CLE_PORTE_CLOSE_MODE));
            }

            // Only the key's presence is checked here, so an explicit null under SendPosition
            // reaches getInt, which throws, and the whole result becomes null.
            if (json_data.has(JSON_CLE_SEND_POSITION)){
                manualScanType.setSendPosition(json_data.getInt(JSON_CLE_SEND_POSITION));
            }else{
                manualScanType.setSendPosition(0);
            }


        }catch (Exception e){
            // Any failure while reading means no object at all, never one with only some fields
            // filled.
            manualScanType = null;
        }

        return manualScanType;
    }

    public PorteCloseMode getPorteCloseMode(){
        return this.porteCloseMode;
    }
    public void setPorteCloseMode(PorteCloseMode vPorteCloseMode){
        this.porteCloseMode = vPorteCloseMode;
    }
    public void setPorteCloseMode(int vPorteCloseMode){
        this.porteCloseMode = PorteCloseMode.getFromInt(vPorteCloseMode);
    }

    public long getId() {
        return id;
    }
    public void setId(long newId) {
        this.id = newId;
    }

    public String getLibelle() {
        return libelle;
    }
    public void setLibelle(String newLibelle){
        this.libelle = newLibelle;
    }

    public boolean getSignature(){
        return this.signature;
    }
    /**
     * Any positive value means true: 2 gives true and getSignatureInt then returns 1, while 0 or
     * -1 give false.
     */
    public void setSignature(int newSignature){
        this.signature = newSignature>0;
    }
    public void setSignature(boolean newSignature){
        this.signature = newSignature ;
    }
    /**
     * Converts back to the integer form used in the JSON, 1 for true and 0 for false.
     */
    public int getSignatureInt(){
        return this.signature ? 1 : 0;
    }

    public boolean getSignatureObligatoire(){
        return this.signatureObligatoire;
    }
    /**
     * Same rule as setSignature(int): above 0 means required.
     */
    public void setSignatureObligatoire(int newSignatureObligatoire){
        this.signatureObligatoire = newSignatureObligatoire>0;
    }
    public void setSignatureObligatoire(boolean newSignatureObligatoire){
        this.signatureObligatoire = newSignatureObligatoire;
    }
    public int getSignatureObligatoireInt(){
        return this.signatureObligatoire ? 1 : 0;
    }

    public boolean getMessage(){
        return this.message;
    }
    /**
     * Same rule: above 0 turns message on.
     */
    public void setMessage(int newMessage){
        this.message = newMessage>0;
    }
    public void setMessage(boolean newMessage){
        this.message = newMessage;
    }
    public int getMessageInt(){
        return this.message ? 1 : 0;
    }

    public boolean getException(){
        return this.exception;
    }
    /**
     * Same rule: above 0 turns exception on.
     */
    public void setException(int newException){
        this.exception = newException>0;
    }
    public void setException(boolean newException){
        this.exception = newException;
    }
    public int getExceptionInt(){
        return this.exception ? 1 : 0;
    }

    public int getType() {
        return type;
    }
    public void setType(int newType){
        this.type = newType;
    }

    public int getOptionNumber() {
        return optionNumber;
    }
    public void setOptionNumber(int newOptionNumber){
        this.optionNumber = newOptionNumber;
    }

    public boolean getVisible(){
        return this.visible;
    }
    /**
     * Visible, porteClose and sendPosition can only be set from an integer, with the same rule
     * that a value above 0 means true.
     */
    public void setVisible(int newVisible){
        this.visible = newVisible>0;
    }
    public int getVisibleInt(){
        return this.visible ? 1 : 0;
    }

    public boolean getPorteClose(){
        return this.porteClose;
    }
    /**
     * Above 0 means true; getPorteCloseInt gives it back as 1 or 0.
     */
    public void setPorteClose(int newPorteClose){
        this.porteClose = newPorteClose>0;
    }
    public int getPorteCloseInt(){
        return this.porteClose ? 1 : 0;
    }

    public boolean getSendPosition(){
        return this.sendPosition;
    }
    /**
     * getFromJson passes 0 here when the key is absent, so an older JSON without SendPosition
     * gives false.
     */
    public void setSendPosition(int newSendPosition){
        this.sendPosition = newSendPosition>0;
    }
    public int getSendPositionInt(){
        return this.sendPosition ? 1 : 0;
    }
}
