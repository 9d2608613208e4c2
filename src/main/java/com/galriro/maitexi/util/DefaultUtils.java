/*
 * Apply the app's fixed settings to three widgets: a pull-to-refresh frame, a left sliding menu
 * and a WebView. Each method only sets properties on the object passed in and keeps no state of
 * its own.
 */
package com.galriro.maitexi.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.galriro.maitexi.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class DefaultUtils {
    public static void setPtr(final PtrClassicFrameLayout ptr){
        ptr.setResistance(1.7f);
        ptr.setRatioOfHeaderHeightToRefresh(1.2f);
        ptr.setDurationToClose(200);
        ptr.setDurationToCloseHeader(1000);
        ptr.setPullToRefresh(false);
        ptr.setKeepHeaderWhenRefresh(true);
        // autoRefresh runs through the view's message queue 100 ms after setup, so the header
        // opens and a refresh starts once without a user pull.
        ptr.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr.autoRefresh();
            }
        },100);
    }

    public static void setSlidingMenu(SlidingMenu slidingMenu){
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setMenu(R.layout.layout_sliding_left_menu);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_home_width);
        // With TOUCHMODE_NONE, a swipe on the content cannot open the menu.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setFadeEnabled(false);
    }
    public static void setWebView(WebView webView) {
        // Every setting below goes on this view's WebSettings, so the changes apply to the given
        // WebView only.
        WebSettings settings = webView.getSettings();

        //支持javascript功能
        settings.setJavaScriptEnabled(true);

        //不使用宽视口
        settings.setUseWideViewPort(false);

        //支持内容重新布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        //缩放设置
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);

        //缓存策略：优先使用缓存资源
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);


        //获取触摸焦点
        settings.setNeedInitialFocus(true);
        //支持通过JS打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //缩小内容以适应屏幕宽度
        settings.setLoadWithOverviewMode(true);
        //支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
    }
}
