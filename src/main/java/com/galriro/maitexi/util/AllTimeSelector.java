package com.galriro.maitexi.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galriro.maitexi.R;

import java.util.Arrays;

/**
 * Bottom dialog that picks a charter length in days: "0.5", "1", "1.5" ... up to max; OK hands
 * the picked text to the handler.
 */
public class AllTimeSelector {
    private Context context;
    private ResultHandler handler;
    private Dialog seletorDialog;
    private NumberPicker mNpCount;
    private TextView mTvCancel, mTvConfirm;
    private String[] mCounts;
    private String mStartCount;

    public AllTimeSelector(Context context, int max, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        initDialog();
        initView();
        initCounts(max);
    }

    public void setStartCount(String startCount) {
        mStartCount = startCount;
    }

    public void show(int max) {
        initCounts(max);
        mNpCount.setValue(Math.max(0, Arrays.asList(mCounts).indexOf(mStartCount)));
        seletorDialog.show();
    }

    private void initDialog() {
        seletorDialog = new Dialog(context, R.style.time_dialog);
        seletorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        seletorDialog.setContentView(R.layout.dialog_all_time_selector);
        Window window = seletorDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil.getInstance(context).getScreenWidth();
        window.setAttributes(params);
    }

    private void initView() {
        mNpCount = (NumberPicker) seletorDialog.findViewById(R.id.np_count);
        mTvCancel = (TextView) seletorDialog.findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) seletorDialog.findViewById(R.id.tv_confirm);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seletorDialog.dismiss();
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handle(mCounts[mNpCount.getValue()]);
                seletorDialog.dismiss();
            }
        });
    }

    /**
     * Half-day steps: entry i is (i + 1) / 2 days, written without ".0" for whole days.
     */
    private void initCounts(int max) {
        mCounts = new String[max * 2];
        for (int i = 0; i < mCounts.length; i++) {
            int halves = i + 1;
            mCounts[i] = halves % 2 == 0 ? String.valueOf(halves / 2) : halves / 2 + ".5";
        }
        mNpCount.setDisplayedValues(null);
        mNpCount.setMaxValue(mCounts.length - 1);
        mNpCount.setDisplayedValues(mCounts);
    }

    public interface ResultHandler {
        void handle(String s);
    }
}
