/*
 * Runs the intro pager. Two inflated page layouts are shown in a ViewPager through an inline
 * adapter that holds the prebuilt views. Three indicator images switch between selected and normal
 * drawables as pages are selected. Tapping the enter view on the last page opens MainActivity and
 * finishes this screen, and the activity is registered with IntentUtils on create and removed on
 * destroy.
 */
package com.galriro.maitexi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galriro.maitexi.R;
import com.galriro.maitexi.util.IntentUtils;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    private TextView mEnter;
    private ViewPager mViewPager;
    /**
     * mPage1 to mPage3 are the indicator images rewritten by onPageSelected.
     */
    private ImageView mPage1, mPage2, mPage3, image2, image3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_welcome_activity);
        IntentUtils.addActivity(this);
        init();
    }

    private void init() {
        mViewPager = findViewById(R.id.whatsnew_viewpager);
        // The listener is set before the adapter. The indicators keep the look given by the layout
        // until a page is selected.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);
        mPage3 = (ImageView) findViewById(R.id.page3);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Both pages are inflated with a null parent so the adapter can attach them to the pager
        // later. Both layouts use the id pageImage, so each is looked up inside its own page view.
        final View view2 = inflater.inflate(R.layout.app_welcome_page2, null);
        final View view3 = inflater.inflate(R.layout.app_welcome_page3, null);
        image2 = (ImageView) view2.findViewById(R.id.pageImage);
        image3 = (ImageView) view3.findViewById(R.id.pageImage);
        // The enter view lives in the last page, so the user reaches it only by swiping to that
        // page.
        mEnter = (TextView) view3.findViewById(R.id.enter_main);
        mEnter.setOnClickListener(this);
        // List order is page order: position 0 is view2 and position 1 is view3.
        final ArrayList<View> views = new ArrayList<>();
        views.add(view2);
        views.add(view3);
        // The adapter never recreates pages. instantiateItem adds the stored view to the pager and
        // returns that same view as the page key, and isViewFromObject matches by identity.
        // destroyItem detaches the view for that position, so it can be added again when the page
        // returns.
        final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }
        };
        mViewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        // The ids enter_main and pageImage lead to the same result. MainActivity starts and this
        // activity finishes, so back does not return to the intro.
        int id = v.getId();
        if (id == R.id.enter_main) {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            finish();
        } else if (id == R.id.pageImage) {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            finish();
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // arg0 is the selected position. The matching dot gets app_welcome_page_s and the
            // others app_welcome_page_n; for example, position 1 highlights mPage2 only.
            switch (arg0) {
                case 0:
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_s));
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_n));
                    mPage3.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_n));
                    break;
                case 1:
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_n));
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_s));
                    mPage3.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_n));
                    break;
                case 2:
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_n));
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_n));
                    mPage3.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_s));
                    break;
                case 3:
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_s));
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_s));
                    mPage3.setImageDrawable(getResources().getDrawable(
                            R.mipmap.app_welcome_page_n));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
    }
}
