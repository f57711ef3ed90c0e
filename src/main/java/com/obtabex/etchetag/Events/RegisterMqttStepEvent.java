/*
 * Empty marker event with no fields; its type alone is the signal.
 */
package com.obtabex.etchetag.Events;

public class RegisterMqttStepEvent {
}
