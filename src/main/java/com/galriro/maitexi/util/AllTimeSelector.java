package com.galriro.maitexi.util;

import android.content.Context;

import com.galriro.maitexi.R;

/**
 * Bottom dialog that picks a charter length in days: "0.5", "1", "1.5" ... up to max; OK hands
 * the picked text to the handler.
 */
public class AllTimeSelector extends PassengerSelector {

    public AllTimeSelector(Context context, int max, ResultHandler handler) {
        super(context, max, handler, R.layout.dialog_all_time_selector);
    }

    /**
     * Half-day steps: entry i is (i + 1) / 2 days, written without ".0" for whole days.
     */
    @Override
    protected String[] counts(int max) {
        String[] counts = new String[max * 2];
        for (int i = 0; i < counts.length; i++) {
            int halves = i + 1;
            counts[i] = halves % 2 == 0 ? String.valueOf(halves / 2) : halves / 2 + ".5";
        }
        return counts;
    }
}
