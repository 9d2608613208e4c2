/*
 * Asks the ASP.NET request class for advert data, collects each image url, and turns each one into
 * an ImageView page of a ViewPager with a matching dot below it. A main-thread Handler repeatedly
 * runs mNext to advance one page, wrapping from the last page to the first. Page changes from both
 * swipes and the timer recolour the dots. Calling initData again replaces all pages and restarts
 * the timer, and detaching the view stops the timer.
 */
package com.galriro.maitexi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.util.GlideImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home advert carousel. initData asks the server for the adverts ({code:1, data:[{image:
 * "<picture url>"}, ...]}) and shows one picture a page, with a dot per page, turning to the next
 * page every few seconds.
 */
public class SlideShowView extends FrameLayout {
    /**
     * The delay between automatic page turns, in milliseconds.
     */
    private static final long INTERVAL = 4000L;

    private final ViewPager mViewPager;
    private final LinearLayout mDots;
    private final List<ImageView> mImages = new ArrayList<>();
    /**
     * Tied to the main looper, so mNext changes the pager on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps from the last page to the first; with 3 pages, page 2 goes to page
            // 0. The runnable then posts itself again.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImages.size());
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // The pages are the stored ImageViews themselves, which is why each page's key object is
        // its view and isViewFromObject checks identity.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(mImages.get(position));
                return mImages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Keeps the highlighted dot in step with the page shown.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(8);
        addView(mDots, dotsParams);
    }

    /**
     * The number of adverts shown; 0 until initData has loaded them.
     */
    public int getNum() {
        return mImages.size();
    }

    /**
     * The display is replaced only when the response has code 1. Any other code leaves the current
     * pages as they are, and errors are only printed.
     */
    public void initData() {
        HttpASPNETRequest.getInstence().getAdvertisementImg(getContext(), new ServerCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        JSONArray data = json.getJSONArray("data");
                        List<String> urls = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            urls.add(data.getJSONObject(i).getString("image"));
                        }
                        show(urls);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }
        });
    }

    private void show(List<String> urls) {
        // Clearing the pages and dots first lets a repeated load replace the earlier adverts
        // instead of adding to them.
        mImages.clear();
        mDots.removeAllViews();
        GlideImageLoader loader = new GlideImageLoader();
        for (String url : urls) {
            ImageView image = new ImageView(getContext());
            loader.displayImage(getContext(), url, image);
            mImages.add(image);
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(3), 0, dp(3), 0);
            mDots.addView(dot, params);
        }
        // Notifying the adapter makes the pager rebuild its pages from the new mImages.
        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.setCurrentItem(0);
        showDot(0);
        // Removing any pending callback first keeps repeated loads from running two timers at
        // once.
        mHandler.removeCallbacks(mNext);
        // The timer only runs with two or more pages, because there is nothing to rotate with one
        // page and the modulo in mNext needs a non-zero size.
        if (mImages.size() > 1) {
            mHandler.postDelayed(mNext, INTERVAL);
        }
    }

    private void showDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The current page's dot is white and all the others are gray; each dot gets a new
            // oval drawable.
            dot.setColor(i == position ? Color.WHITE : Color.GRAY);
            mDots.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so mNext does not keep firing after the view leaves the window.
        mHandler.removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
