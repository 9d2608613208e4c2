/*
 * A centered, non-cancelable password-reset dialog: construction inflates it and finds its views,
 * show() wires the buttons and opens it, and the confirm button starts a chain of two requests.
 * The chain first fetches the server time, then sends the entered email with that time. A status
 * of 1 closes the dialog and opens a confirmation alert; any other status toasts the server's
 * "errors" text. The context must be a BaseActivity, because the progress dialog is shown and
 * dismissed through that cast.
 */
package com.galriro.maitexi.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.activity.BaseActivity;
import com.galriro.maitexi.http.HttpRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.view.MyMsgBox;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword {
    private Context context;
    private ResultHandler handler;
    private Dialog seletorDialog;
    private TextView mTvCancel;
    private EditText mEtEmail;
    private Button mBtnConfirm;
    private String mNowTime;

    public ForgetPassword(Context context, ResultHandler handler){
        this.context = context;
        this.handler = handler;
        initDialog();
        initView();
    }

    public ForgetPassword(Context context){
        this.context = context;
        initDialog();
        initView();
    }

    public void show(){
        // Listeners are set again on every show and replace the earlier ones, so repeated shows do
        // not stack handlers.
        addListener();
        seletorDialog.show();
    }

    private void initDialog(){
        if (seletorDialog==null){
            seletorDialog = new Dialog(context, R.style.time_dialog);
            // Because the dialog is not cancelable, back presses and outside taps do not close it;
            // only the cancel text or a successful reset dismisses it.
            seletorDialog.setCancelable(false);
            seletorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seletorDialog.setContentView(R.layout.dialog_forget_password);
            mTvCancel = (TextView) seletorDialog.findViewById(R.id.tv_cancel);
            Window window = seletorDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog takes seven eighths of the screen width, so 1080 px gives 945 px; the
            // multiplication happens before the integer division, so the fraction is kept.
            params.width = ScreenUtil.getInstance(context).getScreenWidth()*7/8;
            window.setAttributes(params);
        }
    }

    private void initView(){
        mEtEmail = (EditText) seletorDialog.findViewById(R.id.et_email);
        mBtnConfirm = (Button) seletorDialog.findViewById(R.id.button);
    }

    private void addListener(){
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seletorDialog.dismiss();
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field text is sent exactly as typed; this class applies no format or empty
                // check.
                String email = mEtEmail.getText().toString();
                sendCode(email);
            }
        });
    }

    /**
     * 先获取服务器时间，再提交找回密码请求
     */
    private void sendCode(final String email) {
        ((BaseActivity) context).showProgressDialog(context.getString(R.string.submit));
        HttpRequest.getInstence().getNowTime(context, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If the reply is not JSON or lacks "t", the error is only printed, and
                    // mNowTime keeps its previous value (null on the first attempt), which is
                    // still sent on.
                    mNowTime = jsonObject.getString("t");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reset request starts only after the time request succeeds, and the progress
                // dialog stays up across both calls until one of the callbacks dismisses it.
                HttpRequest.getInstence().forgetPwd(context, email, mNowTime, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ((BaseActivity) context).dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A status of 1 means success. Any other value shows the server's
                            // "errors" string, and a missing key ends in a printed JSONException
                            // with no message to the user.
                            if (jsonObject.getInt("status") == 1) {
                                seletorDialog.dismiss();
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setTitle(context.getString(R.string.dialog_forget_edit_success));
                                alertDialog.setMessage(context.getString(R.string.dialog_forget_edit_success_msg));
                                alertDialog.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                showToast(jsonObject.getString("errors"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ((BaseActivity) context).dismissProgressDialog();
                        showToast(context.getResources().getString(R.string.toast_fail));
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ((BaseActivity) context).dismissProgressDialog();
                // A failure of either request dismisses the progress dialog and shows the generic
                // failure toast, leaving the reset dialog open for another try.
                showToast(context.getResources().getString(R.string.toast_fail));
            }
        });

    }

    protected void showToast(String msg) {
        MyMsgBox msgBox = new MyMsgBox(context, 2000, Gravity.BOTTOM);
        msgBox.show(msg);
    }

    /**
     * Callback type for a string result; the handler given to the first constructor is kept in a
     * field.
     */
    public interface ResultHandler{
        public void handle(String result);
    }
}
