/*
 * Holds one chat line: its text, a type where 0 marks a system message, and the adapter that owns
 * it.
 */
package com.jalvedex.resource;

final class ChatMessage {
    MessageAdapter adapter;
    String text;
    int type;

    public ChatMessage(MessageAdapter adapter, int type, String text) {
        this.adapter = adapter;
        this.type = type;
        this.text = text;
    }
}
