// Stand-in for RongCloud IMLib 5's TextMessage: a text and its extra (the app's trip pushes carry JSON there).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
    private final String mContent;
    private final String mExtra;

    public TextMessage(String content, String extra) {
        mContent = content;
        mExtra = extra;
    }

    public String getContent() {
        return mContent;
    }

    public String getExtra() {
        return mExtra;
    }

    @Override
    public String toString() {
        return mContent;
    }
}
