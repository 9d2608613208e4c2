// Stand-in for RongCloud IMKit 5's RongIM: its cloud is the back-end replacement at the JVM property maitexi.server.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * connect asks GET {server}/im/connect?token=.. for the token's user and, as the library does, reports
 * the local database opened before the success; while connected a daemon
 * thread polls GET {server}/im/messages?userId=..&after=<last id> every 500 ms; a text is sent by
 * POST {server}/im/send. Every callback and all kept state run on the main looper.
 */
public class RongIM {
    private static final RongIM sInstance = new RongIM();

    private RongIMClient.ConnectionStatusListener mStatusListener;
    private final List<RongIMClient.OnReceiveMessageWrapperListener> mReceiveListeners = new ArrayList<>();
    private final Map<UnReadMessageManager.IUnReadMessageObserver, Conversation.ConversationType[]> mUnreadObservers = new LinkedHashMap<>();
    /** Keyed by type and target id, the conversation with the latest message last. */
    private final Map<String, Conversation> mConversations = new LinkedHashMap<>();
    /** The messages received and sent, oldest first. */
    private final List<Message> mMessages = new ArrayList<>();
    private String mUserId;
    private long mLastId;
    private Poller mPoller;
    /** Counts the resets: a connect answers only the application that asked for it. */
    private int mGeneration;

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        sInstance.mStatusListener = listener;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final String server = System.getProperty("maitexi.server");
        final int generation = sInstance.mGeneration;
        new Thread() {
            @Override
            public void run() {
                String userId = null;
                // Any failure ends this attempt with an error, where the real client keeps
                // reconnecting on its own when no time limit is given.
                RongIMClient.ConnectionErrorCode error = RongIMClient.ConnectionErrorCode.RC_CONNECT_TIMEOUT;
                if (server != null) {
                    try {
                        JSONObject json = request(server + "/im/connect?token=" + URLEncoder.encode(token, "UTF-8"), null);
                        if (json.getInt("code") == 1) {
                            userId = json.getJSONObject("data").getString("userId");
                        } else {
                            error = RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_EXPIRE;
                        }
                    } catch (IOException | JSONException e) {
                        // unreachable or unreadable: RC_CONNECT_TIMEOUT
                    }
                }
                final String id = userId;
                final RongIMClient.ConnectionErrorCode code = error;
                post(() -> {
                    if (generation != sInstance.mGeneration) {
                        return;
                    }
                    if (id == null) {
                        if (code == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_EXPIRE && sInstance.mStatusListener != null) {
                            sInstance.mStatusListener.onChanged(ConnectionStatus.TOKEN_INCORRECT);
                        }
                        callback.onError(code);
                    } else {
                        sInstance.onConnected(server, id, callback);
                    }
                });
            }
        }.start();
    }

    private void onConnected(String server, String userId, RongIMClient.ConnectCallback callback) {
        stopPolling();
        // Messages live only in memory, so a different user starts from none and id 0; the real
        // client keeps each user's messages in its local database.
        if (!userId.equals(mUserId)) {
            mConversations.clear();
            mMessages.clear();
            mLastId = 0;
        }
        mUserId = userId;
        mPoller = new Poller(server, userId, mLastId);
        mPoller.start();
        if (mStatusListener != null) {
            mStatusListener.onChanged(ConnectionStatus.CONNECTED);
        }
        callback.onDatabaseOpened(RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        callback.onSuccess(userId);
        notifyUnreadObservers();
    }

    public void disconnect() {
        if (stopPolling() && mStatusListener != null) {
            mStatusListener.onChanged(ConnectionStatus.UNCONNECTED);
        }
    }

    /** Disconnects and forgets the user and the messages. */
    public void logout() {
        disconnect();
        mUserId = null;
        mConversations.clear();
        mMessages.clear();
        mLastId = 0;
        notifyUnreadObservers();
    }

    /** Forgets the listeners, observers, user and messages of the application before. */
    void reset() {
        mGeneration++;
        stopPolling();
        mReceiveListeners.clear();
        mUnreadObservers.clear();
        mUserId = null;
        mConversations.clear();
        mMessages.clear();
        mLastId = 0;
    }

    private boolean stopPolling() {
        if (mPoller == null) {
            return false;
        }
        mPoller.mRunning = false;
        mPoller.interrupt();
        mPoller = null;
        return true;
    }

    public void addOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        mReceiveListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        mReceiveListeners.remove(listener);
    }

    /** The observer gets the current count at once, then each change. */
    public void addUnReadMessageCountChangedObserver(final UnReadMessageManager.IUnReadMessageObserver observer,
                                                     final Conversation.ConversationType... types) {
        mUnreadObservers.put(observer, types);
        post(() -> observer.onCountChanged(unreadCount(types)));
    }

    /** No message is sent from here, so there is no user info to attach. */
    public void setMessageAttachedUserInfo(boolean attached) {
    }

    /** Latest conversation first. */
    public void getConversationList(final RongIMClient.ResultCallback<List<Conversation>> callback) {
        final List<Conversation> list = new ArrayList<>(mConversations.values());
        Collections.reverse(list);
        post(() -> callback.onSuccess(list));
    }

    /** The conversation's messages, oldest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        for (Message message : mMessages) {
            if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
                list.add(message);
            }
        }
        return list;
    }

    /** Marks the conversation read: the observers get the new total. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = mConversations.get(type + "/" + targetId);
        if (conversation != null && conversation.getUnreadMessageCount() > 0) {
            conversation.setUnreadMessageCount(0);
            notifyUnreadObservers();
        }
    }

    /** Sends the text to the target through the cloud; once it is there, it is kept in its conversation. */
    public void sendMessage(final Conversation.ConversationType type, final String targetId, final String text,
                            final RongIMClient.ResultCallback<Message> callback) {
        final String server = System.getProperty("maitexi.server");
        final String userId = mUserId;
        new Thread() {
            @Override
            public void run() {
                long id = -1;
                if (server != null && userId != null) {
                    try {
                        JSONObject json = request(server + "/im/send", "fromUserId=" + URLEncoder.encode(userId, "UTF-8")
                                + "&toUserId=" + URLEncoder.encode(targetId, "UTF-8") + "&content=" + URLEncoder.encode(text, "UTF-8"));
                        if (json.getInt("code") == 1) {
                            id = json.getJSONObject("data").getLong("id");
                        }
                    } catch (IOException | JSONException e) {
                        // unreachable or unreadable: not sent
                    }
                }
                final long sent = id;
                post(() -> {
                    if (sent < 0) {
                        // Any failure, a refusal by the server included, reports
                        // RC_NET_UNAVAILABLE rather than a code for each cause.
                        callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                        return;
                    }
                    Message message = new Message((int) sent, userId, targetId, type, new TextMessage(text, null));
                    if (userId.equals(mUserId)) {
                        keep(message);
                    }
                    callback.onSuccess(message);
                });
            }
        }.start();
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startSubConversationList(Context context, Conversation.ConversationType type) {
        // The type is ignored, so the plain conversation list opens, not IMKit's list of that
        // type's conversations.
        startConversationList(context);
    }

    /** Opens the app's ConversationActivity: rong://<package>/conversation/<type>?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        start(context, Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.name().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build());
    }

    /** Opens the app's ConversationListActivity: rong://<package>/conversationlist */
    public void startConversationList(Context context) {
        start(context, Uri.parse("rong://" + context.getPackageName() + "/conversationlist"));
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void receive(List<Message> messages, long lastId) {
        mLastId = lastId;
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            Conversation conversation = keep(message);
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
            for (RongIMClient.OnReceiveMessageWrapperListener listener : new ArrayList<>(mReceiveListeners)) {
                // left counts the batch's messages still to come, e.g. 2, 1, 0 for a batch of
                // three; hasPackage and offline are always false here, even for messages fetched
                // after a reconnect.
                listener.onReceived(message, messages.size() - 1 - i, false, false);
            }
        }
        notifyUnreadObservers();
    }

    /** Keeps the message and moves its conversation, new or not, to the end: the conversation. */
    private Conversation keep(Message message) {
        mMessages.add(message);
        String key = message.getConversationType() + "/" + message.getTargetId();
        Conversation conversation = mConversations.remove(key);
        if (conversation == null) {
            conversation = new Conversation(message.getTargetId(), message.getConversationType());
        }
        conversation.setLatestMessage(message);
        mConversations.put(key, conversation);
        return conversation;
    }

    private void notifyUnreadObservers() {
        for (Map.Entry<UnReadMessageManager.IUnReadMessageObserver, Conversation.ConversationType[]> entry
                : new ArrayList<>(mUnreadObservers.entrySet())) {
            entry.getKey().onCountChanged(unreadCount(entry.getValue()));
        }
    }

    private int unreadCount(Conversation.ConversationType[] types) {
        int count = 0;
        for (Conversation conversation : mConversations.values()) {
            if (Arrays.asList(types).contains(conversation.getConversationType())) {
                count += conversation.getUnreadMessageCount();
            }
        }
        return count;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** GET, or POST of the form when there is one. */
    private static JSONObject request(String url, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** Fetches the user's new messages and hands them to the main looper while it is the current poller. */
    private class Poller extends Thread {
        private final String mServer;
        private final String mUser;
        private long mAfter;
        private volatile boolean mRunning = true;

        Poller(String server, String user, long after) {
            mServer = server;
            mUser = user;
            mAfter = after;
            setDaemon(true);
        }

        @Override
        public void run() {
            while (mRunning) {
                try {
                    JSONObject json = request(mServer + "/im/messages?userId=" + URLEncoder.encode(mUser, "UTF-8")
                            + "&after=" + mAfter, null);
                    JSONArray data = json.getInt("code") == 1 ? json.getJSONArray("data") : new JSONArray();
                    final List<Message> messages = new ArrayList<>();
                    long after = mAfter;
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        after = Math.max(after, o.getLong("id"));
                        messages.add(new Message(o.getInt("id"), o.getString("senderUserId"), o.getString("targetId"),
                                Conversation.ConversationType.valueOf(o.getString("conversationType")),
                                new TextMessage(o.getString("content"), o.has("extra") ? o.getString("extra") : null)));
                    }
                    final long lastId = after;
                    mAfter = after;
                    if (!messages.isEmpty()) {
                        post(() -> {
                            if (mPoller == this) {
                                receive(messages, lastId);
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    // the next round tries again
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
