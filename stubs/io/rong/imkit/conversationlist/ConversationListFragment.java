// Stand-in for RongCloud IMKit 5's ConversationListFragment: the member's conversations; a row opens its chat.
package io.rong.imkit.conversationlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Latest first, a row each: the target and its unread count, then the last message. */
public class ConversationListFragment extends Fragment {
    private final List<Conversation> mConversations = new ArrayList<>();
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
        ListView list = new ListView(requireContext());
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> RouteUtils.routeToConversationActivity(requireContext(),
                mConversations.get(position).getConversationType(), mConversations.get(position).getTargetId()));
        return list;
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
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                mConversations.clear();
                mConversations.addAll(conversations);
                mAdapter.clear();
                for (Conversation conversation : conversations) {
                    int unread = conversation.getUnreadMessageCount();
                    // Each row shows the raw target id and the latest message's content as text.
                    // IMKit's list shows names and portraits through its user-info provider and
                    // offers long-press actions, none of which this stub has.
                    mAdapter.add(conversation.getTargetId() + (unread > 0 ? " (" + unread + ")" : "")
                            + "\n" + conversation.getLatestMessage().getContent());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
