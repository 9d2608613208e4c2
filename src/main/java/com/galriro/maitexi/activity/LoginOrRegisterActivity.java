/*
 * Landing screen that offers login or registration, with a transparent title bar and a full-screen
 * layout.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.galriro.maitexi.R;
import com.galriro.maitexi.util.ThemeUtil;
import com.galriro.maitexi.view.TitleBar;

/**
 * 登录或注册界面
 */
public class LoginOrRegisterActivity extends BaseActivity {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_register);
        titleBar = findViewById(R.id.title_bar);
        ThemeUtil.setFullscreen(this);
        initTitleBar();
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        // A transparent background with a white title lets the bar sit over the full-screen
        // layout.
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setTitle(getString(R.string.activity_login_register));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //登录
    public void onLogin(View view){
        // Login replaces this screen: finish() drops it, so going back from LoginActivity does not
        // return here.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    //注册
    public void onRegister(View view){
        // Registration keeps this screen on the back stack, so returning from RegisterActivity
        // shows it again.
        startActivity(new Intent(this, RegisterActivity.class));
    }



}
