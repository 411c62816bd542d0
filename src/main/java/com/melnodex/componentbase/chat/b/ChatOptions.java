/*
 * Options made by Builder that carry the chat bridge. getBridge substitutes a do-nothing bridge
 * when none was set and stores it on the builder, so later calls return that same object.
 */
package com.melnodex.componentbase.chat.b;

public class ChatOptions {

    private Builder builder;

    public ChatBridge getBridge() {
        if (builder.bridge == null) {
            builder.bridge = new NoOpChatBridge();
        }
        return builder.bridge;
    }

    private ChatOptions(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private ChatBridge bridge;

        public Builder setBridge(ChatBridge bridge) {
            this.bridge = bridge;
            return this;
        }

        public ChatOptions build() {
            return new ChatOptions(this);
        }
    }
}
