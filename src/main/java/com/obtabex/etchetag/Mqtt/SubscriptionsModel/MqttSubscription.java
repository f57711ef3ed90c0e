/*
 * Models one MQTT subscription: a three-part topic selector/id/function with its QoS, client
 * handle and database row id. A subscription is built from parts, from a topic string, or from a
 * row of the subscriptions table. SubscriptionDataSource stores the topic, qos and clientHandle,
 * and reuses a row when the topic and client handle already match.
 */
package com.obtabex.etchetag.Mqtt.SubscriptionsModel;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.Mqtt.Function;

//CLASSE TRES IMPORTANTE : definition des topics et sousscription.
public class MqttSubscription {

    /**
     * QoS 1 is MQTT's at-least-once delivery level; only the part-based constructor applies it.
     */
    private static final int DEFAULT_QOS = 1;

    protected Selector selector;
    protected String selectorId;
    protected Function function;
    protected String topic;
    protected int qos;
    /**
     * cursorToSubscription does not read this field, so it is null for loaded subscriptions until
     * the setter is called.
     */
    protected String lastMessage;
    protected String clientHandle;
    /**
     * Row id in the subscriptions table; it stays 0 until a row is read or persistSubscription
     * stores the insert id.
     */
    protected long id;

    /**
     * First part of the topic.
     * Can be: tel | salarie | groupe | agence
     */
    public enum Selector {
        UNKNOWN("unknown"),
        TEL("tel"),
        SALARIE("salarie"),
        GROUP("groupe"),
        AGENCE("agence");

        private final String selector;

        Selector(String sel) {
            selector = sel;
        }

        /**
         * Matching is exact and case-sensitive, so "Tel" gives UNKNOWN; a null argument throws
         * NullPointerException from the string switch.
         */
        public static Selector getFromString(String selector) {
            switch(selector) {
                case "tel":
                    return TEL;
                case "salarie":
                    return SALARIE;
                case "groupe":
                    return GROUP;
                case "agence":
                    return AGENCE;
                default:
                    return UNKNOWN;
            }
        }

        @Override
        public String toString() {
            return selector;
        }
    }

    /**
     * format agence/6/maint
     * @param selector salarie, tel, group, agence
     * @param selectorId l'id selon le selector
     * @param function fonction de sync, maint etc...
     */
    public MqttSubscription (Selector selector, String selectorId, Function function, String clientHandle) {
        this.selector = selector;
        this.selectorId = selectorId;
        this.clientHandle = clientHandle;
        this.function = function;
        qos = DEFAULT_QOS;
        // The topic relies on Selector.toString returning the lowercase wire name, so AGENCE with
        // id "6" begins "agence/6/" and is followed by the function's string form.
        topic = selector.toString() + "/" + this.selectorId + "/" + this.function;
    }

    /**
     * Leaves selector, selectorId and function null and qos at 0; only cursorToSubscription uses
     * it, and it fills just the stored columns.
     */
    private MqttSubscription() {}

    /**
     * Permet de créer une subscription à partir d'une chaine du type toto/toto/toto
     * @param topicString : chaine de caractère du topic
     * @return une subscription si ok, null si le topic n'est pas correct.
     */
    public static MqttSubscription createSubscriptionFromString (String topicString) {
        if (TextUtils.isEmpty(topicString)) {
            Log.v("mqtt", "mqtt topic string empty.");
            return null;
        }

        // split drops trailing empty strings, so "tel/5/" gives two parts and is rejected, while
        // "tel//x" gives three parts with an empty id that the check below catches.
        String[] splicTab = topicString.split("/");
        if (splicTab.length != 3) {
            Log.v("mqtt", "String is not a topic.");
            return null;
        }

        Selector sel = Selector.getFromString(splicTab[0]);
        String id = splicTab[1];
        if (TextUtils.isEmpty(id)) {
            Log.v("mqtt", "id is unknown.");
            return null;
        }
        Function function = Function.getFromString(splicTab[2]);

        // Unlike the message factory, this accepts an UNKNOWN selector or function; the client
        // handle starts empty.
        return new MqttSubscription(sel, id, function, "");
    }

    /**
     * Crée une MqttSubscription a partir d'un cursor sur la base de donnée.
     * @param cursor position de la liste au bon moment
     * @return une MqttSubscription
     */
    public static MqttSubscription cursorToSubscription(Cursor cursor) {
        // getColumnIndex returns -1 for an absent column, so each field is set only when its
        // column is in the query; the cursor must already sit on a row, and it is not moved here.
        int idIndex = cursor.getColumnIndex("id");
        int topicIndex = cursor.getColumnIndex("topic");
        int qosIndex =  cursor.getColumnIndex("qos");
        int clientHandleIndex = cursor.getColumnIndex("clientHandle");

        MqttSubscription subscription = new MqttSubscription();
        if (idIndex >= 0) {
            subscription.setId(cursor.getLong(idIndex));
        }
        if (topicIndex >= 0) {
            subscription.setTopic(cursor.getString(topicIndex));
        }
        if (clientHandleIndex >= 0) {
            subscription.setClientHandle(cursor.getString(clientHandleIndex));
        }
        if (qosIndex >= 0) {
            subscription.setQos(cursor.getInt(qosIndex));
        }
        return subscription;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getClientHandle() {
        return clientHandle;
    }

    public void setClientHandle(String clientHandle) {
        this.clientHandle = clientHandle;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Selector getSelector() {
        return selector;
    }

    public void setSelector(Selector selector) {
        this.selector = selector;
    }

    public String getSelectorId() {
        return selectorId;
    }

    public void setSelectorId(String selectorId) {
        this.selectorId = selectorId;
    }

    public Function getFunction() {
        return function;
    }

    public void setFunction(Function function) {
        this.function = function;
    }

    @Override
    public String toString() {
        // Selector, selectorId and function are left out because the topic string already carries
        // them.
        return "MqttSubscription{" +
                "topic='" + topic + '\'' +
                ", qos=" + qos +
                ", clientHandle='" + clientHandle + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
