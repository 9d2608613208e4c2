/*
 * Builds a bar from three child views placed in this RelativeLayout: an image pinned left, a
 * single-line title centred, and a horizontal LinearLayout pinned right that collects the action
 * views. The constructor creates all three, so every setter and addAction works straight after
 * construction. Immersive mode needs two places to agree: setImmersive adds the status-bar height
 * as top padding, and onMeasure adds the same amount to the height it forces, so the 48 dp of
 * content stays below that padding.
 */
package com.galriro.maitexi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: a left button, a centred title and right-hand actions added by addAction. When
 * immersive, it also covers the status bar, which the activity lets content draw under.
 */
public class TitleBar extends RelativeLayout {
    /**
     * Content height in dp, which onMeasure forces whatever the parent or the layout params ask
     * for.
     */
    private static final int BAR_HEIGHT_DP = 48;

    private ImageView mLeftView;
    private TextView mTitleView;
    private LinearLayout mRightLayout;
    /**
     * Read by onMeasure and set only through setImmersive, which also sets the matching top
     * padding.
     */
    private boolean mImmersive;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2.0 this is 16 px on each side of the left image, which widens its tap area.
        int padding = dp(8);
        mLeftView = new ImageView(context);
        mLeftView.setPadding(padding, 0, padding, 0);
        // With MATCH_PARENT height the left image fills the bar inside its padding, so a tap
        // anywhere in that column reaches its listener.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftView, leftParams);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres on the whole bar, not on the space between the left and right
        // views, so a long title can run over them.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitleView, titleParams);

        mRightLayout = new LinearLayout(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightLayout, rightParams);
    }

    /**
     * True adds the status bar's height on top of the bar, so its content sits below the status
     * bar.
     */
    public void setImmersive(boolean immersive) {
        mImmersive = immersive;
        // Only the top padding changes. False sets it to 0 rather than to any earlier value.
        setPadding(getPaddingLeft(), immersive ? getStatusBarHeight() : 0, getPaddingRight(), getPaddingBottom());
        requestLayout();
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    /**
     * The size is in sp.
     */
    public void setTitleSize(float size) {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setLeftImageResource(int resId) {
        mLeftView.setImageResource(resId);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    /**
     * Adds the action at the right end and returns its view: a TextView for a TextAction, an
     * ImageView for an ImageAction. A disabled view does not perform its action.
     */
    public View addAction(final Action action) {
        View view;
        if (action instanceof TextAction) {
            TextView textView = new TextView(getContext());
            textView.setText(((TextAction) action).mText);
            // The colour is copied when the action is added, so a later setTitleColor does not
            // recolour existing text actions; set the title colour first.
            textView.setTextColor(mTitleView.getCurrentTextColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            view = textView;
        } else {
            ImageView imageView = new ImageView(getContext());
            // Any Action that is not a TextAction is cast to ImageAction, so another
            // implementation throws ClassCastException here.
            imageView.setImageResource(((ImageAction) action).mDrawable);
            view = imageView;
        }
        // Padding is 8 dp on the left and 12 dp on the right; at density 3.0 that is 24 px and 36
        // px.
        view.setPadding(dp(8), 0, dp(12), 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isEnabled()) {
                    action.performAction(v);
                }
            }
        });
        // Each action is appended, so the first one added sits leftmost in the group and the last
        // one touches the right edge.
        mRightLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at density 2.0 with a 48 px status bar in immersive mode, 96 + 48 = 144 px,
        // passed as EXACTLY so the parent's height spec is ignored.
        int height = dp(BAR_HEIGHT_DP) + (mImmersive ? getStatusBarHeight() : 0);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private int getStatusBarHeight() {
        // Looks up the platform dimen by name. An id of 0 means it was not found, and the bar then
        // adds no height.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 15 dp at
        // density 1.5 is 22.5, which becomes 23.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface Action {
        void performAction(View view);
    }

    /**
     * Subclasses supply only performAction. The text is fixed at construction and read by
     * addAction through this private field.
     */
    public static abstract class TextAction implements Action {
        private final String mText;

        public TextAction(String text) {
            mText = text;
        }
    }

    /**
     * The int is a drawable resource id, handed to setImageResource by addAction.
     */
    public static abstract class ImageAction implements Action {
        private final int mDrawable;

        public ImageAction(int drawable) {
            mDrawable = drawable;
        }
    }
}
