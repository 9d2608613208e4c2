/*
 * Shows a bottom-anchored, screen-wide dialog with one NumberPicker whose labels come from
 * counts(max), and hands the chosen label to the ResultHandler when the user confirms. The
 * constructor must run its steps in order: build the dialog, find and wire the views, then fill
 * the counts, because initCounts uses the picker that initView looks up. show(max) rebuilds the
 * list, selects the entry equal to the start count or else the first one, and then opens the
 * dialog. Cancel only dismisses the dialog.
 */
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
 * Bottom dialog that picks a passenger count from "1" to max; OK hands the picked text to the
 * handler.
 */
public class PassengerSelector {
    private Context context;
    private ResultHandler handler;
    private Dialog seletorDialog;
    private NumberPicker mNpCount;
    private TextView mTvCancel, mTvConfirm;
    private String[] mCounts;
    private String mStartCount;

    public PassengerSelector(Context context, int max, ResultHandler handler) {
        this(context, max, handler, R.layout.dialog_passenger_selector);
    }

    /**
     * The layout must contain np_count, tv_cancel and tv_confirm, because initView casts whatever
     * it finds under those ids.
     */
    protected PassengerSelector(Context context, int max, ResultHandler handler, int layout) {
        this.context = context;
        this.handler = handler;
        initDialog(layout);
        initView();
        initCounts(max);
    }

    public void setStartCount(String startCount) {
        mStartCount = startCount;
    }

    public void show(int max) {
        initCounts(max);
        // indexOf gives -1 when the start count is null or not in the list, for example "7" with
        // max 4, and Math.max turns that into index 0, the first entry.
        mNpCount.setValue(Math.max(0, Arrays.asList(mCounts).indexOf(mStartCount)));
        seletorDialog.show();
    }

    private void initDialog(int layout) {
        seletorDialog = new Dialog(context, R.style.time_dialog);
        seletorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        seletorDialog.setContentView(layout);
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
                // The picker's value is an index into mCounts, because its minimum stays 0 and its
                // maximum is length - 1; for example, value 2 hands over "3".
                handler.handle(mCounts[mNpCount.getValue()]);
                seletorDialog.dismiss();
            }
        });
    }

    private void initCounts(int max) {
        mCounts = counts(max);
        // Labels are cleared before the range changes, so the picker is never left pairing a new,
        // larger range with the old, shorter label array.
        mNpCount.setDisplayedValues(null);
        mNpCount.setMaxValue(mCounts.length - 1);
        mNpCount.setDisplayedValues(mCounts);
    }

    /**
     * Entry i is the text of i + 1, so max 3 gives {"1", "2", "3"}; subclasses can override this
     * to supply other labels.
     */
    protected String[] counts(int max) {
        String[] counts = new String[max];
        for (int i = 0; i < max; i++) {
            counts[i] = String.valueOf(i + 1);
        }
        return counts;
    }

    public interface ResultHandler {
        void handle(String count);
    }
}
