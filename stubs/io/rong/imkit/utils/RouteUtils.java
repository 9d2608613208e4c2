// Stand-in for RongCloud IMKit 5's RouteUtils: opens the app's own conversation screens through RongIM.
package io.rong.imkit.utils;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class RouteUtils {

    /** With no user info provider registered the target id is the title, as the kit shows it. */
    public static void routeToConversationActivity(Context context, Conversation.ConversationType type, String targetId) {
        RongIM.getInstance().startConversation(context, type, targetId, targetId);
    }

    public static void routeToConversationListActivity(Context context, String title) {
        RongIM.getInstance().startConversationList(context);
    }

    public static void routeToSubConversationListActivity(Context context, Conversation.ConversationType type, String title) {
        RongIM.getInstance().startConversationList(context);
    }
}
