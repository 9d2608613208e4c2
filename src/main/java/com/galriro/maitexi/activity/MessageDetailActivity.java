/*
 * Shows one message that MessageActivity passes in as a serialized MessageBean under the "message"
 * extra, filling the title, content and time views. It then calls HttpASPNETRequest's red with the
 * message id and the user's member id and cid. The reply is acted on only when it is not code 1:
 * code 9 signs the user out, other codes show the server's message, and a transport error is only
 * printed.
 */
package com.galriro.maitexi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.MessageBean;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 消息详情
 */
public class MessageDetailActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView mTvTitle;
    private TextView mTvTime;
    private TextView mTvContent;
    private MessageBean bean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        IntentUtils.addActivity(this);
        // Precondition: the extra must be present, because a null bean makes the setText calls
        // below throw.
        bean = (MessageBean) getIntent().getSerializableExtra("message");
        initViews();
        initTitleBar();
        mTvTitle.setText(bean.getTitle());
        mTvContent.setText(bean.getMsg());
        mTvTime.setText(bean.getAddTime());

        // Sent once per opening, after the views are filled, so the text shows without waiting for
        // the reply.
        HttpASPNETRequest.getInstence().red(bean.getId(), mUser.getMemberId(), mUser.getMemberCid(), mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Code 1 needs no handling here, since the list screen already marked the row
                    // read locally.
                    if (jsonObject.getInt("code") == 1) {

                    } else if (jsonObject.getInt("code") == 9) {
                        IntentUtils.logout(mApp, mContext, "1");
                    } else {
                        showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Printed to standard output only; the user sees nothing on a transport error.
                System.out.print(ex.toString());
            }
        });
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvContent = (TextView) findViewById(R.id.tv_content);
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.activity_message_detail));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity call made in onCreate.
        IntentUtils.removeActivity(this);
    }
}
