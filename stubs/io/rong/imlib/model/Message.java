// Stand-in for RongCloud IMLib 5's Message: one received message of a conversation.
package io.rong.imlib.model;

public class Message {
    private final int mMessageId;
    private final String mSenderUserId;
    private final String mTargetId;
    private final Conversation.ConversationType mConversationType;
    private final MessageContent mContent;

    public Message(int messageId, String senderUserId, String targetId,
                   Conversation.ConversationType conversationType, MessageContent content) {
        mMessageId = messageId;
        mSenderUserId = senderUserId;
        mTargetId = targetId;
        mConversationType = conversationType;
        mContent = content;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public MessageContent getContent() {
        return mContent;
    }
}
