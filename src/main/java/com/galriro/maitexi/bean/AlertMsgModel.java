/*
 * Holds one localized alert message: a key, the message text and the language of that text, each
 * stored and read through plain accessors with no checks.
 */
package com.galriro.maitexi.bean;

public class AlertMsgModel {
    private String Key;
    private String Message;
    private String Language;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
