package com.obtabex.etchetag.Model;

/**
 * Values of the TypeMessage column of the message table; the name() is what is stored.
 */
public enum TypeMessage {
    MessVu_OK,
    Autre
}
