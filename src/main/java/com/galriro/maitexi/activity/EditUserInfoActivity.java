/*
 * Lets the user edit one profile field, chosen by the "from" extra: 1 is the name, 2 the WhatsApp
 * id, 3 the Facebook id and 4 the email. onCreate reads the extra, and initTitleBar fills the
 * field with the current value and adds an OK action that checks the input and calls one of three
 * submit methods. A text watcher enables that action once the text is edited. Name and email go
 * through HttpASPNETRequest.memberUpdate, with the other profile fields copied from mUser. The two
 * social ids go through HttpRequest, which first fetches the server time and then posts the edit
 * with it. On success the app's user view gets the new value and the screen closes.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.HttpRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.TitleBar;

import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity {
    private TitleBar titleBar;
    /**
     * Field selector from the launching intent, 0 when the extra is absent; it also picks which
     * user setter runs after a successful save.
     */
    private int from = 0;
    private EditText mEtUserName;
    /**
     * Server time string from getNowTime, kept for the editInfo request that follows it.
     */
    private String mNowTime;
    /**
     * OK action added to the title bar by initTitleBar; the text watcher enables it and turns it
     * red.
     */
    private TextView view;
    private ImageView mImgDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        // Registered with IntentUtils here and removed again in onDestroy.
        IntentUtils.addActivity(this);
        from = getIntent().getIntExtra("from", 0);
        initView();
        // initTitleBar writes the current value into the field before the watcher below is
        // attached, so that prefill does not enable the OK action; it stays gray until the user's
        // first edit.
        initTitleBar();

        mEtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete icon shows only while there is text.
                if (TextUtil.isEmpty(s.toString())) {
                    mImgDel.setVisibility(View.INVISIBLE);
                } else {
                    mImgDel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change enables the action, even a change back to the original value.
                view.setEnabled(true);
                view.setTextColor(Color.RED);
            }
        });
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mEtUserName = (EditText) findViewById(R.id.et_user_name);
        mImgDel = (ImageView) findViewById(R.id.img_del);
    }

    /**
     * Opens the area picker with request code 12352.
     */
    public void onArea(View view) {
        Intent intent = new Intent(mContext, CheckAreaActivity.class);
        startActivityForResult(intent, 12352);
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        // Each case sets the title, hint, prefilled value and an OK action with its own
        // validation; every action starts gray and disabled.
        switch (from) {
            case 1:
                titleBar.setTitle(getString(R.string.activity_edit_name));
                view = (TextView) titleBar.addAction(new TitleBar.TextAction(getString(R.string.dialog_ok)) {
                    @Override
                    public void performAction(View view) {
                        final String strName = mEtUserName.getText().toString();
                        if (TextUtil.isEmpty(strName)) {
                            showToast(getString(R.string.toast_input_name));
                        } else if (stringFilter(strName)) {
                            showToast(getString(R.string.toast_name_fail));
                        } else {
                            editName(strName);
                        }
                    }
                });
                view.setTextColor(Color.GRAY);
                view.setEnabled(false);
                mEtUserName.setHint(getString(R.string.hint_input_name));
                mEtUserName.setText(mUser.getName());
                break;
            case 2:
                titleBar.setTitle(getString(R.string.activity_edit_whats_app));
                view = (TextView) titleBar.addAction(new TitleBar.TextAction(getString(R.string.dialog_ok)) {
                    @Override
                    public void performAction(View view) {
                        final String strName = mEtUserName.getText().toString();
                        if (TextUtil.isEmpty(strName)) {
                            showToast(getString(R.string.toast_input_number));
                        } else {
                            // WhatsApp and Facebook ids only need to be non-empty, and they go
                            // through the two-step editName with the field type passed as a string
                            // next to the value.
                            editName(strName, "whatsapp");
                        }
                    }
                });
                view.setTextColor(Color.GRAY);
                view.setEnabled(false);
                mEtUserName.setHint(getString(R.string.hint_input_number));
                mEtUserName.setText(mUser.getWhatsAppId());
                break;
            case 3:
                titleBar.setTitle(getString(R.string.activity_edit_face_book));
                view = (TextView) titleBar.addAction(new TitleBar.TextAction(getString(R.string.dialog_ok)) {
                    @Override
                    public void performAction(View view) {
                        final String strName = mEtUserName.getText().toString();
                        if (TextUtil.isEmpty(strName)) {
                            showToast(getString(R.string.toast_input_number));
                        } else {
                            editName(strName, "facebook");
                        }
                    }
                });
                view.setTextColor(Color.GRAY);
                view.setEnabled(false);
                mEtUserName.setHint(getString(R.string.hint_input_number));
                mEtUserName.setText(mUser.getFaceBookId());
                break;

            case 4:
                titleBar.setTitle(getString(R.string.main_text_email));
                view = (TextView) titleBar.addAction(new TitleBar.TextAction(getString(R.string.dialog_ok)) {
                    @Override
                    public void performAction(View view) {
                        final String strEmail = mEtUserName.getText().toString();
                        // Empty and malformed addresses get the same toast.
                        if (TextUtil.isEmpty(strEmail) || !isEmail(strEmail)) {
                            showToast(getString(R.string.toast_email_fail));
                        } else {
                            editEmail(strEmail);
                        }
                    }
                });
                view.setTextColor(Color.GRAY);
                view.setEnabled(false);
                mEtUserName.setHint(getString(R.string.hint_input_email));
                mEtUserName.setText(mUser.getEmail());
                break;
        }
        // The back arrow closes the screen without saving.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public static boolean isEmail(String email) {
        String str = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,5}$";

        if (TextUtils.isEmpty(str)) return false;
        return email.matches(str);
    }

    /**
     * Clearing fires the watcher, which hides the delete icon but still enables the OK action.
     */
    public void onClear(View view) {
        mEtUserName.setText("");
    }

    /**
     * Sends the new name together with the stored id, cid, gender, email and country, so the
     * update carries the whole profile. Only a response code of 1 updates the local user and
     * closes the screen; other codes just dismiss the progress dialog and leave the screen open.
     */
    private void editName(final String str) {
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().memberUpdate(mUser.getMemberId(), str, mUser.getMemberCid(), mContext, mUser.getGender(), mUser.getEmail(), mUser.getCountry(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Only case 1 calls this one-argument method, so the from == 1 branch is the
                    // one that runs.
                    if (code == 1) {
                        UserView user = mApp.getUserView();
                        if (from == 1) {
                            user.setName(str);
                        } else if (from == 2) {
                            user.setWhatsAppId(str);
                        } else if (from == 3) {
                            user.setFaceBookId(str);
                        } else if (from == 4) {
                            user.setEmail(str);
                        }
                        mApp.updateUser(user);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Works like editName, but the new email replaces the stored one and the name comes from
     * mUser; a code other than 1 shows the server's "message".
     */
    private void editEmail(final String str) {
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().memberUpdate(mUser.getMemberId(), mUser.getName(), mUser.getMemberCid(), mContext, mUser.getGender(), str, mUser.getCountry(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Only case 4 calls this method, so the email setter is the branch taken.
                    if (code == 1) {
                        UserView user = mApp.getUserView();
                        if (from == 1) {
                            user.setName(str);
                        } else if (from == 2) {
                            user.setWhatsAppId(str);
                        } else if (from == 3) {
                            user.setFaceBookId(str);
                        } else if (from == 4) {
                            user.setEmail(str);
                        }
                        mApp.updateUser(user);
                        finish();
                    } else {
                        showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
            }
        });
    }


    /**
     * Chains two requests: getNowTime returns a JSON object whose "t" becomes mNowTime, and
     * editInfo is sent only inside that success callback, so the timestamp is in place before the
     * edit goes out. The progress dialog stays up across both calls and is dismissed by whichever
     * callback ends the chain.
     */
    private void editName(final String str, final String type) {
        showProgressDialog(getString(R.string.submit));
        HttpRequest.getInstence().getNowTime(mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.print(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If parsing fails, editInfo is still sent with whatever mNowTime held before,
                    // which is null on the first call.
                    mNowTime = jsonObject.getString("t");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpRequest.getInstence().editInfo(mContext, mUser.getMemberId(), mUser.getMemberCid(), type, str, mNowTime, new ServerCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissProgressDialog();
                        System.out.print("======result======");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            // Status 1 means saved; here from is 2 or 3, so the WhatsApp or
                            // Facebook setter runs.
                            if (status == 1) {
                                UserView user = mApp.getUserView();
                                if (from == 1) {
                                    user.setName(str);
                                } else if (from == 2) {
                                    user.setWhatsAppId(str);
                                } else if (from == 3) {
                                    user.setFaceBookId(str);
                                } else if (from == 4) {
                                    user.setEmail(str);
                                }
                                mApp.updateUser(user);
                                finish();
                            } else {
                                // Example: is_must_relogin "1" shows no toast and passes "1" to
                                // logout; any other value shows the "errors" text and then passes
                                // that value on, so logout gets the flag in both cases. A missing
                                // key throws JSONException and ends in the catch below.
                                String mustLogin = jsonObject.getString("is_must_relogin");
                                if (!"1".equals(mustLogin)) {
                                    showToast(jsonObject.getString("errors"));
                                }
                                IntentUtils.logout(mApp, mContext, mustLogin);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failure of either request ends with the same generic toast.
                        dismissProgressDialog();
                        showToast(getString(R.string.toast_fail));
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
    }

    /**
     * 判段字符串是否是数字
     */
    public boolean stringFilter(String str) throws PatternSyntaxException {
        // "[0-9]*" with matches covers the whole string: "123" gives true, "12a" false and ""
        // true, though the only caller rules out empty input first.
        String regEx = "[0-9]*";
        return str.matches(regEx);
    }


}
