/*
 * Lets the user pick one of six interface languages and remembers the choice. onCreate binds the
 * rows and reads the stored code from the LanguageSetting preferences (key language, default en).
 * It then marks the matching row. onClick marks the tapped row, switches the resource locale,
 * retitles the bar, broadcasts LANGUAGE_SWAP, saves the code and closes the screen. The stored
 * codes en, ko, ja, zh, ru and TW are the same ones LauncherActivity reads at startup, so a change
 * made here is also applied on the next launch.
 */
package com.galriro.maitexi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galriro.maitexi.R;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.view.TitleBar;

import java.util.Locale;

/**
 * 语言
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row containers, one per language; each is a click target that onClick tells apart by its
     * view id.
     */
    private LinearLayout mLayPEn, mLayKorean, mLayJapanese, mLayZh, mLayZhtw, mLayRu;
    /**
     * Check-mark images; after a tap exactly one shows pay_check and the others show pay_normal.
     */
    private ImageView mImgEn, mImgKorean, mImgJapanese, mImgZh, mImgZhtw, mImgRu;
    private TitleBar titleBar;
    private SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;
    /**
     * Current language code; the initial en is overwritten in onCreate by the stored value.
     */
    private String mLanguage = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        IntentUtils.addActivity(this);
        initView();
        initTitleBar();
        mSp = getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE);
        mEditor = mSp.edit();
        // LauncherActivity writes this key on first start, so it is normally already non-empty
        // when this screen opens.
        mLanguage = mSp.getString("language", "en");//读取language值，默认为英文

        // Each branch clears all marks and then checks the matching row; an unrecognised code
        // leaves every image as the layout set it. ja is matched through
        // Locale.JAPANESE.getLanguage(), which yields ja, and TW is an app-specific key for
        // Traditional Chinese rather than an ISO language code.
        if ("en".equals(mLanguage)) {
            clearImageState();
            mImgEn.setImageResource(R.mipmap.pay_check);
        } else if ("ko".equals(mLanguage)) {
            clearImageState();
            mImgKorean.setImageResource(R.mipmap.pay_check);
        } else if (Locale.JAPANESE.getLanguage().equals(mLanguage)) {
            clearImageState();
            mImgJapanese.setImageResource(R.mipmap.pay_check);
        } else if ("TW".equals(mLanguage)) {
            clearImageState();
            mImgZhtw.setImageResource(R.mipmap.pay_check);
        } else if ("zh".equals(mLanguage)) {
            clearImageState();
            mImgZh.setImageResource(R.mipmap.pay_check);
        } else if ("ru".equals(mLanguage)) {
            clearImageState();
            mImgRu.setImageResource(R.mipmap.pay_check);
        }
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        // The English, Korean and Japanese images are bound from the ids img_pal, img_visa and
        // img_master, so renaming those layout ids must be mirrored here.
        mImgEn = findViewById(R.id.img_pal);
        mImgKorean = findViewById(R.id.img_visa);
        mImgJapanese = findViewById(R.id.img_master);
        mImgZh = findViewById(R.id.img_zh);
        mImgZhtw = findViewById(R.id.img_zhtw);
        mImgRu = findViewById(R.id.img_ru);

        mLayPEn = findViewById(R.id.ll_language_english);
        mLayPEn.setOnClickListener(this);
        mLayKorean = findViewById(R.id.ll_language_korean);
        mLayKorean.setOnClickListener(this);
        mLayJapanese = findViewById(R.id.ll_language_japanese);
        mLayJapanese.setOnClickListener(this);
        mLayZh = findViewById(R.id.ll_language_zh);
        mLayZh.setOnClickListener(this);
        mLayZhtw = findViewById(R.id.ll_language_zhtw);
        mLayZhtw.setOnClickListener(this);
        mLayRu = findViewById(R.id.ll_language_ru);
        mLayRu.setOnClickListener(this);
    }


    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.language));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Resets every check image to pay_normal so that setting one afterwards leaves a single
     * checked row.
     */
    private void clearImageState() {
        mImgEn.setImageResource(R.mipmap.pay_normal);
        mImgKorean.setImageResource(R.mipmap.pay_normal);
        mImgJapanese.setImageResource(R.mipmap.pay_normal);
        mImgZh.setImageResource(R.mipmap.pay_normal);
        mImgZhtw.setImageResource(R.mipmap.pay_normal);
        mImgRu.setImageResource(R.mipmap.pay_normal);
    }

    @Override
    public void onClick(View v) {
        // Each language case runs the same steps in the same order; only the code, the image, the
        // title literal and the stored value differ.
        switch (v.getId()) {
            case R.id.ll_language_english:
                clearImageState();
                mImgEn.setImageResource(R.mipmap.pay_check);
                // The title is then set from a literal because strings already on screen are not
                // reloaded by the locale change.
                changeAppLanguage(getResources(), "en");
                titleBar.setTitle("Language");
                // Sent to any receiver registered for the LANGUAGE_SWAP action, before the new
                // code is saved.
                sendBroadcast(new Intent("LANGUAGE_SWAP"));
                // commit() writes synchronously, so the new code is stored before finish() ends
                // the screen.
                mEditor.putString("language", "en").commit();
                // Runs after the locale change, in the same order LauncherActivity uses at startup
                // once its locale is set.
                mApp.getCarTypeText();
                finish();
                break;
            case R.id.ll_language_korean:
                clearImageState();
                mImgKorean.setImageResource(R.mipmap.pay_check);
                changeAppLanguage(getResources(), "ko");
                titleBar.setTitle("언어");
                sendBroadcast(new Intent("LANGUAGE_SWAP"));
                mEditor.putString("language", "ko").commit();
                mApp.getCarTypeText();
                finish();
                break;
            case R.id.ll_language_japanese:
                clearImageState();
                mImgJapanese.setImageResource(R.mipmap.pay_check);
                changeAppLanguage(getResources(), "ja");
                titleBar.setTitle("言語");
                sendBroadcast(new Intent("LANGUAGE_SWAP"));
                mEditor.putString("language", "ja").commit();
                mApp.getCarTypeText();
                finish();
                break;
            case R.id.ll_language_zh:
                clearImageState();
                mImgZh.setImageResource(R.mipmap.pay_check);
                changeAppLanguage(getResources(), "zh");
                titleBar.setTitle("语言");
                sendBroadcast(new Intent("LANGUAGE_SWAP"));
                mEditor.putString("language", "zh").commit();
                mApp.getCarTypeText();
                finish();
                break;
            case R.id.ll_language_zhtw:
                clearImageState();
                mImgZhtw.setImageResource(R.mipmap.pay_check);
                // TW is passed and stored as-is; the changeAppLanguage in LauncherActivity maps
                // this key to Locale.TAIWAN.
                changeAppLanguage(getResources(), "TW");
                titleBar.setTitle("語言");
                sendBroadcast(new Intent("LANGUAGE_SWAP"));
                mEditor.putString("language", "TW").commit();
                mApp.getCarTypeText();
                finish();
                break;
            case R.id.ll_language_ru:
                clearImageState();
                mImgRu.setImageResource(R.mipmap.pay_check);
                changeAppLanguage(getResources(), "ru");
                titleBar.setTitle("русский");
                sendBroadcast(new Intent("LANGUAGE_SWAP"));
                mEditor.putString("language", "ru").commit();
                mApp.getCarTypeText();
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Unregisters from IntentUtils, balancing the addActivity call in onCreate.
        IntentUtils.removeActivity(this);
        super.onDestroy();
    }
}
