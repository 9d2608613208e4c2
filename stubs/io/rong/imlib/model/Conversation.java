// Stand-in for RongCloud IMLib 5's Conversation: the other party, the type, the unread count and the latest message.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE,
        GROUP
    }

    private final String mTargetId;
    private final ConversationType mConversationType;
    private int mUnreadMessageCount;
    private Message mLatestMessage;

    public Conversation(String targetId, ConversationType conversationType) {
        mTargetId = targetId;
        mConversationType = conversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public ConversationType getConversationType() {
        return mConversationType;
    }

    public int getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        mUnreadMessageCount = unreadMessageCount;
    }

    public Message getLatestMessage() {
        return mLatestMessage;
    }

    public void setLatestMessage(Message latestMessage) {
        mLatestMessage = latestMessage;
    }
}
