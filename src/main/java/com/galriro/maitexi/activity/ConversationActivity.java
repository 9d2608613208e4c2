/*
 * Opens a chat screen for the conversation described in the launching intent's data URI. The URI's
 * last path segment names the conversation type and its "title" query parameter becomes the screen
 * title.
 */
package com.galriro.maitexi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galriro.maitexi.BaseApplication;
import com.galriro.maitexi.R;
import com.galriro.maitexi.view.TitleBar;

import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class ConversationActivity extends FragmentActivity {

    private TitleBar titleBar;
    private String mTargetId, mTargetIds;
    private Conversation.ConversationType mConversationType;

    BaseApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // The last segment is upper-cased with Locale.US to match a ConversationType constant
        // name; valueOf throws IllegalArgumentException for any other text.
        String type = getIntent().getData().getLastPathSegment().toUpperCase(Locale.US);
        mConversationType = Conversation.ConversationType.valueOf(type);
        getIntent().getData();
        String title = getIntent().getData().getQueryParameter("title");
        // initTitleBar sets a placeholder title first, so the URI title must be set after it to
        // show.
        initTitleBar();
        titleBar.setTitle(title);
    }

    private void initTitleBar() {
        titleBar.setImmersive(false);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg_new));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.language));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
