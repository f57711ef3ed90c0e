package com.obtabex.etchetag.Model;

/**
 * One SMS of the sms table: id, date ("yyyyMMdd HH:mm"), sender number, text and read flag
 * (stored as the text "0" or "1").
 */
public class ClassSms {

    private long id;
    private String date;
    private String num;
    private String texte;
    private boolean lu;

    public long getId() {
        return id;
    }

    /**
     * The id is read from the cursor as text.
     */
    public void setId(String id) {
        this.id = Long.parseLong(id);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTexte() {
        return texte;
    }

    public void setTexte(String texte) {
        this.texte = texte;
    }

    public boolean getLu() {
        return lu;
    }

    /**
     * "1" marks the SMS as read; any other value as unread.
     */
    public void setLu(String lu) {
        this.lu = "1".equals(lu);
    }
}
