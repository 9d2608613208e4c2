package com.galriro.maitexi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short message shown as a toast at the given gravity, centred across the screen unless the
 * gravity says otherwise. Works with any context, the application's included, and from any
 * thread: off the main thread it is posted to it.
 */
public class MyMsgBox {
    private Context mContext;
    private int mDuration;
    private int mGravity;

    /**
     * durationMs up to 2000 gives a short toast, anything longer a long one.
     */
    public MyMsgBox(Context context, int durationMs, int gravity) {
        mContext = context;
        mDuration = durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        mGravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0 ? gravity | Gravity.CENTER_HORIZONTAL : gravity;
    }

    public void show(final String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(msg);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(mContext, msg, mDuration);
        boolean bottom = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        toast.setGravity(mGravity, 0, bottom ? toast.getYOffset() : 0);
        toast.show();
    }
}
