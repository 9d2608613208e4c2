package com.galriro.maitexi.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galriro.maitexi.R;

/**
 * Bottom menu of the six booking modes. A click on an entry hands its index to the listener
 * (1 now, 2 book ahead, 3 airport, 4 train station, 5 half day, 6 full day) and closes the menu;
 * otherwise it stays up until the caller dismisses it.
 */
public class MySimplePopMenu {
    private static final int[] ITEM_IDS = {R.id.menu_now, R.id.menu_reserve, R.id.menu_airport,
            R.id.menu_train, R.id.menu_half_day, R.id.menu_full_day};
    private PopupWindow mPopupWindow;
    private OnButtonListener mListener;

    public MySimplePopMenu(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_my_simple_menu, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.BottomDialog_Animation);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            final int index = i + 1;
            view.findViewById(ITEM_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(index);
                    mPopupWindow.dismiss();
                }
            });
        }
    }

    public void setOnButtonListener(OnButtonListener listener) {
        mListener = listener;
    }

    public PopupWindow getMenu() {
        return mPopupWindow;
    }

    public interface OnButtonListener {
        void onClick(int index);
    }
}
