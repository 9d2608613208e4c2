package com.galriro.maitexi.util;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

/**
 * The verification-code button's 120 s countdown: while it runs the button is locked and shows
 * the seconds left (as TextCountDownTimerUtil); finishing or clear() unlocks it and puts its own
 * label back.
 */
public class ButtonCountDownTimerUtil extends TextCountDownTimerUtil {
    private Button mButton;
    private CharSequence mLabel;

    public ButtonCountDownTimerUtil(Button button, Context context) {
        super((TextView) button);
        mButton = button;
        mLabel = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        super.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        unlock();
    }

    @Override
    public void clear() {
        super.clear();
        unlock();
    }

    private void unlock() {
        mButton.setText(mLabel);
        mButton.setEnabled(true);
    }
}
