/*
 * Counts down 120 seconds in one-second ticks and shows the remaining seconds as "Ns " with a
 * trailing space. On finish it blanks the text and notifies the listener, which must be set before
 * the countdown ends. clear cancels and blanks the text without notifying the listener.
 */
package com.galriro.maitexi.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TextViewCountNextTimerUtil extends CountDownTimer{
    private static final long MILLIS_IN_FUTURE = 1000*120;//毫秒数
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private TextView mTextView;
    private OnCompleteListener mListener;
    public TextViewCountNextTimerUtil(TextView textView) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        mTextView = textView;
    }
    public void setOnCompleteListener(OnCompleteListener listener){
        mListener = listener;
    }
    
    public void clear(){
        super.cancel();
        mTextView.setText("");
    }
    
    @Override
    public void onFinish() {
       mTextView.setText("");
       mListener.onFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division rounds down: 59,999 ms is shown as "59s ".
        mTextView.setText(millisUntilFinished / 1000+"s ");
    }
    
    public interface OnCompleteListener{
        public void onFinish();
    }
}
