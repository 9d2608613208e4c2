package com.galriro.maitexi.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galriro.maitexi.R;

/**
 * A ListView with a pull-down refresh header at position 0 and a load-more footer after the rows.
 * Pulling the header down past its height and letting go refreshes; tapping the footer, or
 * pulling up at the end of the list, loads more. The footer shows only while load-more is
 * enabled (it is until the owner turns it off) and setFooterView(true) says there may be more rows. setPullLoadEnable and
 * setFooterView, which the owner calls once it has asked for data, end the refresh and load
 * states.
 */
public class XListView extends ListView {
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListener;
    private float mLastY = -1;
    private float mPullUp;
    private boolean mDraggingHeader;

    private final View mHeaderContent;
    private final TextView mHeaderHint;
    private final ProgressBar mHeaderProgress;
    private final int mHeaderHeight;
    private boolean mRefreshing;

    private final View mFooterContent;
    private final TextView mFooterHint;
    private final ProgressBar mFooterProgress;
    private boolean mEnablePullLoad = true;
    private boolean mShowFooter;
    private boolean mLoading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The content sits in a wrapper so that its height can be set to 0 inside the list.
        LinearLayout header = new LinearLayout(context);
        mHeaderContent = inflater.inflate(R.layout.xlistview_header, header, false);
        header.addView(mHeaderContent);
        mHeaderHint = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint);
        mHeaderProgress = (ProgressBar) mHeaderContent.findViewById(R.id.xlistview_header_progress);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterContent = inflater.inflate(R.layout.xlistview_footer, footer, false);
        footer.addView(mFooterContent);
        mFooterHint = (TextView) mFooterContent.findViewById(R.id.xlistview_footer_hint);
        mFooterProgress = (ProgressBar) mFooterContent.findViewById(R.id.xlistview_footer_progress);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        updateFooter();
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Enables or disables load-more and ends any refresh or load in progress.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        stopLoadMore();
        stopRefresh();
    }

    /**
     * Shows the load-more footer when true (while load-more is enabled), hides it when false, and
     * ends any refresh or load in progress.
     */
    public void setFooterView(boolean show) {
        mShowFooter = show;
        stopLoadMore();
        stopRefresh();
    }

    private void stopRefresh() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint.setText(R.string.xlistview_pull);
        setHeaderHeight(0);
    }

    private void stopLoadMore() {
        mLoading = false;
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint.setText(R.string.xlistview_more);
        updateFooter();
    }

    private void updateFooter() {
        mFooterContent.setVisibility(mEnablePullLoad && mShowFooter ? View.VISIBLE : View.GONE);
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText(R.string.xlistview_refreshing);
        setHeaderHeight(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (mLoading || mFooterContent.getVisibility() != View.VISIBLE) {
            return;
        }
        mLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setText(R.string.xlistview_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        mHeaderContent.getLayoutParams().height = Math.max(height, 0);
        mHeaderContent.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                mDraggingHeader = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    mHeaderHint.setText(getHeaderHeight() > mHeaderHeight
                            ? R.string.xlistview_release : R.string.xlistview_pull);
                    mDraggingHeader = true;
                    return true;
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    mPullUp -= deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mRefreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mPullUp > mHeaderHeight / 2) {
                    startLoadMore();
                }
                mPullUp = 0;
                if (mDraggingHeader) {
                    // The rows saw no move, so an up would count as a tap on one of them.
                    mDraggingHeader = false;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Told when the user asks to refresh or to load more.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
