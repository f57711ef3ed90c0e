package com.obtabex.etchetag.Events;

/**
 * Result of a connection to the MQTT broker, posted after each connect attempt. On failure it
 * carries the error text and the MQTT reason code (-1 when there is none).
 */
public class MqttManuelConnection {

    public final boolean success;
    public final String error;
    public final int code;

    public MqttManuelConnection(boolean success) {
        this(success, null, -1);
    }

    public MqttManuelConnection(boolean success, String error, int code) {
        this.success = success;
        this.error = error;
        this.code = code;
    }
}
