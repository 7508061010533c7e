/*
 * Event carrier holding either a plain message or an action with an attached object, depending on
 * which constructor built it. Whatever the chosen constructor doesn't set stays null.
 */
package com.zalvarel.goonj.models;

public class MessageEvents {
    private String mAction;
    private Object messageObject;
    private String mMessage;

    public MessageEvents(String message) {
        mMessage = message;
    }

    public MessageEvents(String action, Object messageObject) {
        mAction = action;
        this.messageObject = messageObject;
    }

    public String getAction() {
        return mAction;
    }

    public Object getMessageObject() {
        return messageObject;
    }

    public String getMessage() {
        return mMessage;
    }
}
