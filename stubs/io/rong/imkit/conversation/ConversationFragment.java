// Stand-in for RongCloud IMKit 5's ConversationFragment: one conversation's messages and a field to answer.
package io.rong.imkit.conversation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The conversation is the one of its activity's route (rong://<package>/conversation/<type>?targetId=..).
 * While shown it lists the kept messages, oldest first, as "sender: text", and keeps the
 * conversation read.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType mType;
    private String mTargetId;
    private ArrayAdapter<String> mAdapter;

    private final RongIMClient.OnReceiveMessageWrapperListener mListener = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            if (left == 0) {
                show();
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri route = requireActivity().getIntent().getData();
        mType = Conversation.ConversationType.valueOf(route.getLastPathSegment().toUpperCase(Locale.US));
        mTargetId = route.getQueryParameter("targetId");
        final Context context = requireContext();
        // The view is only a plain list of text rows above a text field and a Send button, so only
        // text messages are sent and shown. IMKit's fragment draws each message kind through its
        // own item views and offers voice, image and plugin input, none of which this stub has.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        final EditText input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            RongIM.getInstance().sendMessage(mType, mTargetId, text, new RongIMClient.ResultCallback<Message>() {
                @Override
                public void onSuccess(Message message) {
                    input.setText("");
                    show();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(context, "Not sent", Toast.LENGTH_SHORT).show();
                }
            });
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addOnReceiveMessageListener(mListener);
        show();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().removeOnReceiveMessageListener(mListener);
    }

    private void show() {
        mAdapter.clear();
        for (Message message : RongIM.getInstance().getHistoryMessages(mType, mTargetId)) {
            mAdapter.add(message.getSenderUserId() + ": " + message.getContent());
        }
        RongIM.getInstance().clearMessagesUnreadStatus(mType, mTargetId);
    }
}
