/*
 * Styles a TextView entirely in its constructor, so the badge looks the same whether it is built
 * in code or inflated; showTextBadge only replaces the text.
 */
package com.galriro.maitexi.view.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small red rounded badge with white text, such as an unread count.
 */
public class BGABadgeView extends TextView {

    public BGABadgeView(Context context) {
        this(context, null);
    }

    public BGABadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // At the 18 dp minimum size the 10 dp radius is more than half a side, so a one-character
        // badge looks round and wider text gets rounded ends.
        background.setCornerRadius(10 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // The cast truncates, so at density 1.33 the 23.94 px minimum becomes 23 px.
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
    }

    public void showTextBadge(String text) {
        setText(text);
    }
}
