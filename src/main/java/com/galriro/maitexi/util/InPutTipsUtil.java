/*
 * Address autocomplete over the AMap input-tips service. A single shared instance sends a
 * city-limited keyword query asynchronously, then in the listener callback maps each Tip to a
 * SearchData and hands the list to the current adapter. The instance keeps the Context from its
 * first getInstance call. Every later call only swaps the adapter and, with the three-argument
 * form, the list view whose visibility follows the results.
 */
package com.galriro.maitexi.util;

import android.content.Context;
import android.view.View;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.galriro.maitexi.adapter.LocSearchAdapter;
import com.galriro.maitexi.bean.SearchData;

import java.util.ArrayList;
import java.util.List;

public class InPutTipsUtil implements Inputtips.InputtipsListener {

    private InputtipsQuery inputtipsQuery;
    private Inputtips mInputTips;
    private Context mContext;
    private LocSearchAdapter mAdapter;
    private View mList;
    private static InPutTipsUtil instance;

    private InPutTipsUtil(Context context){
        this.mContext = context;
    }
    public static InPutTipsUtil getInstance(Context cxt,LocSearchAdapter adapter){
        if (instance==null){
            instance = new InPutTipsUtil(cxt);
        }
        // The adapter is replaced on every call, so results go to the latest caller's adapter; a
        // list view set by an earlier call stays attached.
        instance.setAdapter(adapter);
        return instance;
    }

    public void search(String keyword,String cityCode){
        // The language "en" is set on the shared ServiceSettings instance, so it applies to later
        // AMap service calls as well as this one.
        ServiceSettings.getInstance().setLanguage("en");
         inputtipsQuery = new InputtipsQuery(keyword, cityCode);
        // City limit keeps the tips inside cityCode.
        inputtipsQuery.setCityLimit(true);
        mInputTips = new Inputtips(mContext, inputtipsQuery);
        mInputTips.setInputtipsListener(this);
        mInputTips.requestInputtipsAsyn();
    }

    public static InPutTipsUtil getInstance(Context cxt,LocSearchAdapter adapter , View list){
        if (instance==null){
            instance = new InPutTipsUtil(cxt);
        }
        instance.setAdapter(adapter);
        instance.setListView(list);
        return instance;
    }
    private void setListView(View list) {
        this.mList = list;
    }

    private void setAdapter(LocSearchAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS&&list!=null){
            List<SearchData> alldata = new ArrayList<>();
            for (Tip tip : list) {
                SearchData data = new SearchData();
                data.setPoint(tip.getPoint());
                data.setAddress(tip.getAddress());
                data.setName(tip.getName());
                data.setAdCode(tip.getAdcode());
                data.setDistrict(tip.getDistrict());
                alldata.add(data);
            }
            if (mList!=null){
                // With a list view, an empty result hides it and leaves the adapter's old data in
                // place; without a list view, even an empty list is pushed to the adapter.
                if (alldata.size()>0) {
                    mList.setVisibility(View.VISIBLE);
                    mAdapter.setGroup(alldata);
                }else{
                    mList.setVisibility(View.GONE);
                }
            }else {
                mAdapter.setGroup(alldata);
            }
        }else{
            // A failed request or a null list hides the list view and leaves the adapter
            // untouched.
            if (mList!=null){
                mList.setVisibility(View.GONE);
            }
        }
    }
}
