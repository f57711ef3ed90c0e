package com.obtabex.etchetag.Mqtt.SubscriptionsModel;

/**
 * Exception generated during errors persisting to the device database
 */
public class PersistenceException extends Exception {

    private static final long serialVersionUID = 5326458803268855071L;

    public PersistenceException(String message) {
        super(message);
    }

}
