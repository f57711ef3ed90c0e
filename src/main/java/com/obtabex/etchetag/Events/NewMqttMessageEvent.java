/*
 * Event wrapping one MqttBaseMessage in a public, mutable field.
 */
package com.obtabex.etchetag.Events;

import com.obtabex.etchetag.Mqtt.MessageModel.MqttBaseMessage;

public class NewMqttMessageEvent {

    public MqttBaseMessage message;

    public NewMqttMessageEvent(MqttBaseMessage message) {
        this.message = message;
    }
}
