// Stand-in for AMap search's Inputtips: suggestions for typed text from the stand-in's place data.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsQuery mQuery;
    private InputtipsListener mListener;

    public Inputtips(Context context, InputtipsQuery query) {
        mQuery = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        mListener = listener;
    }

    /** The places whose name or street holds the text, in the query's city when the city is limited. */
    public void requestInputtipsAsyn() {
        boolean en = Places.english();
        Places.City city = Places.city(mQuery.mCity);
        boolean cityLimit = mQuery.mCityLimit && !mQuery.mCity.trim().isEmpty();
        final List<Tip> tips = new ArrayList<>();
        for (Places.Place p : Places.places()) {
            if ((!cityLimit || p.city == city) && !mQuery.mKeyword.trim().isEmpty() && p.matches(mQuery.mKeyword)) {
                tips.add(new Tip(p, en));
            }
        }
        final InputtipsListener listener = mListener;
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
