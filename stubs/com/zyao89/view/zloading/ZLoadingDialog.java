// Stand-in for ZLoading's ZLoadingDialog: a modal Dialog with a spinner and a hint, built by chained setters.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog is built by the first show from the values set so far. One spinner serves every
 * Z_TYPE.
 */
public class ZLoadingDialog {
    private final Context mContext;
    private Dialog mDialog;
    private int mLoadingColor = 0xFFFFFFFF;
    private String mHintText;
    private float mHintTextSize = 14;
    private int mHintTextColor = 0xFFFFFFFF;
    private int mDialogBackgroundColor;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;

    public ZLoadingDialog(Context context) {
        mContext = context;
    }

    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        mLoadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        mHintText = text;
        return this;
    }

    public ZLoadingDialog setHintTextSize(float sp) {
        mHintTextSize = sp;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        mHintTextColor = color;
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        mDialogBackgroundColor = color;
        return this;
    }

    public ZLoadingDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            ProgressBar spinner = new ProgressBar(mContext);
            spinner.setIndeterminate(true);
            // The loading color only tints the platform spinner, where ZLoading draws its own
            // animated shapes in that color.
            spinner.setIndeterminateTintList(ColorStateList.valueOf(mLoadingColor));
            layout.addView(spinner);
            TextView hint = new TextView(mContext);
            hint.setText(mHintText);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, mHintTextSize);
            hint.setTextColor(mHintTextColor);
            layout.addView(hint);
            mDialog.setContentView(layout);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mDialogBackgroundColor));
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
