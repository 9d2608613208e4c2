/*
 * Shows the signed-in member's profile and sends each row to a screen that edits it; the avatar
 * and account deletion are handled here. The member comes from the application object into the
 * inherited mUser, and showUser refreshes it on every onResume. loadUser asks the server once per
 * creation for fuller details, stores them and redraws. An avatar change goes through the system
 * picker: onActivityResult decodes the picked image and uploadFace sends it. In every server
 * callback code 1 means success and code 9 signs the member out; deletion asks for confirmation
 * first.
 */
package com.galriro.maitexi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.galriro.maitexi.R;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.FileUtils;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.PathUtil;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.view.CircleImageView;
import com.galriro.maitexi.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息: shows the member, as stored and as the server's details give it, and leads to the screens that change it (EditUserInfoActivity,
 * BoundsPhoneActivity, ResetPasswordActivity); uploads a new avatar and deletes the account.
 */
public class UserInfoActivity extends BaseActivity {

    /** Finished by ResetPasswordActivity after a password change. */
    public static Activity activity;
    /**
     * Request code for the image picker; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_PICK_IMAGE = 1201;

    private TitleBar titleBar;
    private CircleImageView mImgAvatar;
    private TextView mTvName, mTvPhone, mTvEmail, mTvWhatsApp, mTvFaceBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in the static field so that another screen can finish this instance.
        activity = this;
        IntentUtils.addActivity(this);
        setContentView(R.layout.activity_user_info);
        initView();
        initTitleBar();
        loadUser();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mImgAvatar = (CircleImageView) findViewById(R.id.img_avatar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvEmail = (TextView) findViewById(R.id.tv_email);
        mTvWhatsApp = (TextView) findViewById(R.id.tv_whats_app);
        mTvFaceBook = (TextView) findViewById(R.id.tv_face_book);
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.menu_profile));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The edits happen in other screens, so the user is read again each time this one shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showUser();
    }

    private void showUser() {
        mUser = mApp.getUserView();
        mTvName.setText(mUser.getName());
        mTvPhone.setText(mUser.getPhone());
        mTvEmail.setText(mUser.getEmail());
        mTvWhatsApp.setText(mUser.getWhatsAppId());
        mTvFaceBook.setText(mUser.getFaceBookId());
        // The local avatar.png wins over the URL, so a picture just uploaded shows without being
        // fetched again. With neither, the bundled default image is used.
        Bitmap avatar = FileUtils.getBitmap(PathUtil.getImagePath(this), "avatar.png");
        if (avatar != null) {
            mImgAvatar.setImageBitmap(avatar);
        } else if (!TextUtil.isEmpty(mUser.getAvatarUrl())) {
            ImageLoader.getInstance().displayImage(mUser.getAvatarUrl(), mImgAvatar);
        } else {
            mImgAvatar.setImageResource(R.mipmap.avatar);
        }
    }

    /**
     * A sign-in stores the id, token, name, picture and phone: the rest comes from the member's
     * details, stored as ConfirmCallCarActivity stores them. WhatsApp and Facebook stay as stored.
     */
    private void loadUser() {
        // Runs once from onCreate, before the first showUser from onResume. Its success path calls
        // showUser again once the result is stored.
        HttpASPNETRequest.getInstence().memberDetails(mUser.getMemberId(), mContext, mUser.getMemberCid(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        JSONObject data = json.getJSONObject("data");
                        JSONObject phone = data.getJSONObject("phone");
                        // A fresh UserView carries only the detail fields set below before it goes
                        // to updateUser.
                        UserView user = new UserView();
                        user.setAreaCode(phone.getString("area"));
                        user.setMobileNoarea(phone.getString("number"));
                        user.setCountry(data.getString("nationality"));
                        user.setName(data.getString("fullname"));
                        // The display phone joins both parts after a plus sign: area "852" and
                        // number "91234567" give "+85291234567".
                        user.setPhone("+" + phone.getString("area") + phone.getString("number"));
                        user.setAvatarUrl(data.getString("face"));
                        user.setGender(data.getString("gender"));
                        user.setEmail(data.getString("email"));
                        mApp.updateUser(user);
                        showUser();
                    } else if (json.getInt("code") == 9) {
                        IntentUtils.logout(mApp, mContext, "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are silent, and the stored values shown by onResume stay in place.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    public void onName(View view) {
        editInfo(1);
    }

    public void onWhatsApp(View view) {
        editInfo(2);
    }

    public void onFaceBook(View view) {
        editInfo(3);
    }

    public void onEmail(View view) {
        editInfo(4);
    }

    /**
     * The number tells EditUserInfoActivity which field to edit: 1 is name, 2 WhatsApp, 3 Facebook
     * and 4 email, as the four handlers above pass.
     */
    private void editInfo(int from) {
        Intent intent = new Intent(mContext, EditUserInfoActivity.class);
        intent.putExtra("from", from);
        startActivity(intent);
    }

    public void onPhone(View view) {
        startActivity(new Intent(mContext, BoundsPhoneActivity.class));
    }

    public void onPassword(View view) {
        startActivity(new Intent(mContext, ResetPasswordActivity.class));
    }

    public void onAvatar(View view) {
        // Any app that answers GET_CONTENT for an image type can serve the pick, and the result
        // comes back in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a content URI are ignored without a message.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            try {
                // If opening throws, bitmap stays null and the failure toast below shows.
                // decodeStream itself returns null for data it cannot read, with the same result.
                InputStream in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                showToast(getString(R.string.toast_fail));
            } else {
                uploadFace(bitmap);
            }
        }
    }

    /**
     * Sends the picture as base64 JPEG; the answer's data is the new avatar_url. The picture is
     * also kept as avatar.png, the file the side menu shows.
     */
    private void uploadFace(final Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is encoded as JPEG at quality 90, then as base64 with NO_WRAP, so the text
        // sent in the request has no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        String faceImg = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().uploadFace(mUser.getMemberId(), faceImg, mUser.getMemberCid(), mContext, new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        // The stored user gets the new URL before the file is written. If writing
                        // avatar.png throws, the stored URL is already the new one, while the view
                        // update and the toast are skipped.
                        UserView user = mApp.getUserView();
                        user.setAvatarUrl(json.getString("data"));
                        mApp.updateUser(user);
                        FileUtils.savaBitmap(bitmap, "avatar.png", PathUtil.getImagePath(mContext), true);
                        mImgAvatar.setImageBitmap(bitmap);
                        showToast(getString(R.string.toast_edit_success));
                    } else if (json.getInt("code") == 9) {
                        IntentUtils.logout(mApp, mContext, "1");
                    } else {
                        showToast(json.getString("message"));
                    }
                } catch (JSONException | IOException e) {
                    // Parse errors and file errors end the same way: the dialog is already closed
                    // and nothing is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                showToast(getString(R.string.toast_fail));
            }
        });
    }

    public void onDeleteAccount(View view) {
        // Only the positive button reaches deleteAccount; the negative one has no listener and
        // just closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.delete_account))
                .setMessage(getString(R.string.delete_account_tip))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccount();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * On success signs out as IntentUtils.logout does (avatar.png, cancelUser, jumpLogin), without
     * its "session ended" dialog.
     */
    private void deleteAccount() {
        showProgressDialog(getString(R.string.submit));
        HttpASPNETRequest.getInstence().httpResetAccount(mUser.getMemberId(), mContext, mUser.getMemberCid(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        showToast(getString(R.string.toast_account_deleted));
                        // Same path and file name that showUser reads first, removed so that this
                        // picture is not shown after the sign-out.
                        new File(PathUtil.getImagePath(mContext) + File.separator + "avatar.png").delete();
                        mApp.cancelUser();
                        IntentUtils.jumpLogin(mContext);
                    } else if (json.getInt("code") == 9) {
                        IntentUtils.logout(mApp, mContext, "1");
                    } else {
                        showToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        // Pairs with the addActivity call in onCreate.
        IntentUtils.removeActivity(this);
    }
}
