package com.velverio.controller.adapter;

/**
 * One chat row: the text and its messageType, "SENT" or "RECEIVED".
 */
public class ChatModel {
    private String message;
    private String messageType;

    public ChatModel(String message, String messageType) {
        this.message = message;
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }
}
