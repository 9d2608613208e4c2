package com.galriro.maitexi.util;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

/**
 * After a code is sent, the Next button stays locked for the 120 s of TextViewCountNextTimerUtil
 * while the count shows the seconds left; finishing or clear() unlocks it.
 */
public class ButtonCountNextTimerUtil extends TextViewCountNextTimerUtil {
    private Button mNext;

    public ButtonCountNextTimerUtil(Button next, TextView count, Context context) {
        super(count);
        mNext = next;
        setOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onFinish() {
                mNext.setEnabled(true);
            }
        });
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mNext.setEnabled(false);
        super.onTick(millisUntilFinished);
    }

    @Override
    public void clear() {
        super.clear();
        mNext.setEnabled(true);
    }
}
