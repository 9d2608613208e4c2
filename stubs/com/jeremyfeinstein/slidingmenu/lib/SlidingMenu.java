// Stand-in for SlidingMenu's SlidingMenu: a frame holding the menu (first child, hidden) under the content (second child).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Showing the menu slides the content right, leaving it a strip of the behind offset's width;
 * a touch on that strip shows the content again. The menu opens only from code (no swipe).
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mMenu;
    private final FrameLayout mContent;
    private int mMenuRes;
    private OnOpenedListener mOnOpenedListener;

    public interface OnOpenedListener {
        void onOpened();
    }

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mMenu.setVisibility(GONE);
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    /** A layout that is already the menu is kept, so its views stay the ones found before. */
    public void setMenu(int res) {
        if (res != mMenuRes) {
            mMenuRes = res;
            mMenu.removeAllViews();
            LayoutInflater.from(getContext()).inflate(res, mMenu, true);
        }
    }

    /** The width of the content strip left visible beside the open menu. */
    public void setBehindOffsetRes(int res) {
        ((LayoutParams) mMenu.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(res);
        mMenu.requestLayout();
    }

    /** Only LEFT is laid out. */
    public void setMode(int mode) {
    }

    /** No shadow is drawn. */
    public void setShadowWidthRes(int res) {
    }

    /** The menu never opens by a swipe here, which is what TOUCHMODE_NONE asks. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** The menu does not fade. */
    public void setFadeEnabled(boolean enabled) {
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenu.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        if (isMenuShowing()) {
            return;
        }
        mMenu.setVisibility(VISIBLE);
        mContent.setTranslationX(getWidth() - ((LayoutParams) mMenu.getLayoutParams()).rightMargin);
        if (mOnOpenedListener != null) {
            mOnOpenedListener.onOpened();
        }
    }

    public void showContent() {
        mMenu.setVisibility(GONE);
        mContent.setTranslationX(0);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isMenuShowing() && ev.getX() >= mContent.getTranslationX()) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
