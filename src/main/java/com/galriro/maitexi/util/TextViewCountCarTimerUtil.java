/*
 * Counts down ten minutes in one-second ticks and shows the remaining time as mm:ss. On finish it
 * writes "00:00" and calls the registered OnCompleteListener. onFinish calls the listener without
 * a null check, so setOnCompleteListener must be called before the countdown ends. clear cancels
 * the countdown and resets the text without notifying the listener.
 */
package com.galriro.maitexi.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TextViewCountCarTimerUtil extends CountDownTimer{
    private static final long MILLIS_IN_FUTURE = 1000*60*10;//毫秒数
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private TextView mTextView;
    private OnCompleteListener mListener;
    public TextViewCountCarTimerUtil(TextView textView) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        mTextView = textView;
    }
    public void setOnCompleteListener(OnCompleteListener listener){
        mListener = listener;
    }
    
    public void clear(){
        super.cancel();
        mTextView.setText("00:00");
    }
    
    @Override
    public void onFinish() {
       mTextView.setText("00:00");
       mListener.onFinish();
       
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long second = millisUntilFinished / 1000;
        
        // Example: 425,300 ms becomes 425 s, which is 7 min and 5 s and shows as "07:05". The
        // minutes never exceed 10, so two digits are enough.
        int min = (int) (second/60);
        int s = (int) (second%60);
        mTextView.setText((min<10?("0"+min):min)+":"+(s<10?("0"+s):s));
    }
    
    public interface OnCompleteListener{
        public void onFinish();
    }
}
