/*
 * Shows the conversation list layout, with nothing else set up in code.
 */
package com.galriro.maitexi.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galriro.maitexi.R;

public class ConversationListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);

    }
}
