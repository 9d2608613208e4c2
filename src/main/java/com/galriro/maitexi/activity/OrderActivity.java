/*
 * Hosts the trip screen: a TabLayout bound to a ViewPager of four order fragments (arranging,
 * complete, wait-pay, refunded), plus three text tabs that jump to pages 0, 2 and 1. The launching
 * intent's "from" string and "order" bean go into static fields read through getFrom and getOrder.
 * Those fields keep the latest launch's values after the activity is destroyed. A "paysuccess"
 * launch selects the first tab.
 */
package com.galriro.maitexi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.TabAdapter;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.fragment.ArrangingFragment;
import com.galriro.maitexi.fragment.CompleteFragment;
import com.galriro.maitexi.fragment.RefundedFragment;
import com.galriro.maitexi.fragment.WaitPayFragment;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.view.TitleBar;

import java.util.ArrayList;

/**
 * 我的行程
 */
public class OrderActivity extends BaseActivity {
    private TitleBar titleBar;
    private TabLayout mTab;
    private TextView tab_all, tab_wait_pay, tab_complete;
    private View line;
    private ViewPager viewPager;
    /**
     * Titles in the same order as the fragments list, rebuilt from string resources on each
     * onCreate.
     */
    public static String[] tabTitle;
    private ArrayList<Fragment> fragments;
    /**
     * Width of one tab slot, which is the screen width divided by the fragment count.
     */
    private int line_width;
    /**
     * Static, so it outlives this activity and is overwritten only by the next onCreate.
     */
    private static String from;
    /**
     * Static like from; it stays null when the intent carries no "order" extra.
     */
    private static OrderBean mOrder;
    private TabAdapter adapter;
    /**
     * Static, so it is held across activity instances until setMtTabSelectedListener replaces it.
     */
    private static TabSelectedListener mtTabSelectedListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        from = getIntent().getStringExtra("from");
        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        IntentUtils.addActivity(this);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tabTitle = new String[]{getString(R.string.order_state_arranging), getString(R.string.order_state_complete),
                getString(R.string.order_state_wait_pay), getString(R.string.order_state_refunded)};
        initViewAndListener();
        initTitleBar();
        if ("paysuccess".equals(from)) {
            // Index 0 is ArrangingFragment, following the order fragments are added in
            // initViewAndListener.
            mTab.getTabAt(0).select();
        }
    }

    public static String getFrom() {
        return from;
    }

    public static OrderBean getOrder() {
        return mOrder;
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getString(R.string.home_slide_my_trip));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViewAndListener() {
        mTab = findViewById(R.id.tab);
        tab_all = findViewById(R.id.tab_all);
        tab_wait_pay = findViewById(R.id.tab_wait_pay);
        tab_complete = findViewById(R.id.tab_complete);
        line = findViewById(R.id.line);

        fragments = new ArrayList<>();
        // The add order fixes the page indexes used by the text tabs and by tabTitle: 0 arranging,
        // 1 complete, 2 wait-pay, 3 refunded.
        fragments.add(new ArrangingFragment());
        fragments.add(new CompleteFragment());
        fragments.add(new WaitPayFragment());
        fragments.add(new RefundedFragment());

        // Example: a 1080 px wide display gives 1080 / 4 = 270, so the line is 260 px after the 10
        // px trim.
        line_width = getWindowManager().getDefaultDisplay().getWidth() / fragments.size();
        line.getLayoutParams().width = line_width - 10;
        line.requestLayout();

        adapter = new TabAdapter(getSupportFragmentManager(), fragments);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        // Builds the tabs from the pager's adapter and keeps tab and page selection in step, so
        // the adapter must be set first.
        mTab.setupWithViewPager(viewPager);
        mTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {

            }
        });
        tab_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        // The wait-pay text opens page 2, where WaitPayFragment sits.
        tab_wait_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });
        // Complete is page 1, so this tab and tab_wait_pay are not in page order.
        tab_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Colours the three text tabs. Index 0 blackens tab_all, 1 blackens tab_wait_pay and 3
     * blackens tab_complete, with the other two set to tab_normal. Index 2 or any other value
     * leaves the colours unchanged.
     */
    private void changeState(int index) {
        switch (index) {
            case 0:
                tab_all.setTextColor(getResources().getColor(R.color.black));
                tab_wait_pay.setTextColor(getResources().getColor(R.color.tab_normal));
                tab_complete.setTextColor(getResources().getColor(R.color.tab_normal));
                break;
            case 1:
                tab_all.setTextColor(getResources().getColor(R.color.tab_normal));
                tab_wait_pay.setTextColor(getResources().getColor(R.color.black));
                tab_complete.setTextColor(getResources().getColor(R.color.tab_normal));
                break;
            case 2:
                break;
            case 3:
                tab_all.setTextColor(getResources().getColor(R.color.tab_normal));
                tab_wait_pay.setTextColor(getResources().getColor(R.color.tab_normal));
                tab_complete.setTextColor(getResources().getColor(R.color.black));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentUtils.removeActivity(this);
    }

    /**
     * Stores the listener in a static field, replacing any earlier one.
     */
    public static void setMtTabSelectedListener(TabSelectedListener mtTabSelectedListener) {
        OrderActivity.mtTabSelectedListener = mtTabSelectedListener;
    }

    /**
     * Single-callback hook stored through setMtTabSelectedListener.
     */
    public interface TabSelectedListener {
        void onSelected();
    }

}
