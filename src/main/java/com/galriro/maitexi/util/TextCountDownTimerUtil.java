/*
 * Counts down 120 seconds in one-second ticks once start() is called. It writes the remaining
 * whole seconds with an "s" suffix into the TextView, and shows "0s" when the countdown finishes
 * or is cleared.
 */
package com.galriro.maitexi.util;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

public class TextCountDownTimerUtil extends CountDownTimer{
    private static final long MILLIS_IN_FUTURE = 1000*120;//毫秒数
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private TextView mTextView;
    private Button mButton;

    public TextCountDownTimerUtil(Button button) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        mButton = button;
    }

    public TextCountDownTimerUtil(TextView textView) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        mTextView = textView;
    }
    public void clear(){
        // Cancelling stops any further onTick and onFinish calls, so the "0s" text stays.
        super.cancel();
        mTextView.setText("0s");
    }
    
    @Override
    public void onFinish() {
       mTextView.setText("0s");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division rounds down: 119,900 ms is shown as "119s".
        mTextView.setText(millisUntilFinished / 1000+"s");
    }
}
