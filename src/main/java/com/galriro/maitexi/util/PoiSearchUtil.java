/*
 * Runs asynchronous AMap POI searches and pushes the results into a LocSearchAdapter. One shared
 * instance is kept. Each getInstance call rebinds its adapter, so results go to whichever adapter
 * was set last before the callback arrives. search sets the global service language from the
 * device locale, builds a first-page query, and starts searchPOIAsyn with this object as the
 * listener. onPoiSearched then converts the items. The query and poiSearch fields are replaced on
 * every search.
 */
package com.galriro.maitexi.util;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galriro.maitexi.adapter.LocSearchAdapter;
import com.galriro.maitexi.bean.SearchData;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchUtil implements PoiSearch.OnPoiSearchListener{
	/**
	 * Created by the first getInstance call with that call's context and kept for the life of the
	 * process; contexts passed later are ignored.
	 */
	private static PoiSearchUtil instance;
	private PoiSearch poiSearch;
	private PoiSearch.Query query;// Poi查询条件类
	private Context mContext;
	private LocSearchAdapter mAdapter;
    private View mList;
	private PoiSearchUtil(Context context) {
		this.mContext = context;
	}
	
	public static PoiSearchUtil getInstance(Context context,LocSearchAdapter adapter) {
		if (instance == null) {
			instance = new PoiSearchUtil(context);
		}
		instance.setAdapter(adapter);
		return instance;
	}
	
	public void search(String keyword, String cityCode, String cat){
		// ServiceSettings is a global singleton, so this language choice also applies to any other
		// AMap search started afterwards.
		if (SystemUtil.isZh(mContext)) {
			ServiceSettings.getInstance().setLanguage("zh-CN");// 切换中文搜索
		} else {
			ServiceSettings.getInstance().setLanguage("en");// 切换英文搜索
		}
		// Asks for the first page only, at most 20 items, restricted to the given city.
		query = new PoiSearch.Query(keyword, cat,cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型或者poi类型代码，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(1);// 设置查第一页
		query.setCityLimit(true);///是否强制限制在当前城市
		try {
			poiSearch = new PoiSearch(mContext, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();// 异步搜索
		} catch (AMapException e) {
			// A failure to build PoiSearch reaches the caller as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public void search(String keyword, String cityCode, String cat,String type, LatLng latlng){
		if (SystemUtil.isZh(mContext)) {
			ServiceSettings.getInstance().setLanguage("zh-CN");// 切换中文搜索
		} else {
			ServiceSettings.getInstance().setLanguage("en");// 切换英文搜索
		}
		// Nearby mode applies only when type is exactly "begin" and latlng is non-null. Otherwise
		// the method behaves like the three-argument search and ignores latlng.
		boolean nearby = "begin".equals(type)&&latlng!=null?true:false;

		if(nearby){

			LatLonPoint lp = new LatLonPoint(latlng.latitude,latlng.longitude);// 周边搜索的中心点
			// A 1000-metre circle around the point. In this branch keyword, cat and cityCode are
			// not used: the query strings are empty and the page size is 25.
			PoiSearch.SearchBound bound = new PoiSearch.SearchBound(lp,1000,false);//第三个参数表示是否按照距离排序

			query = new PoiSearch.Query("", "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型或者poi类型代码，第三个参数表示poi搜索区域（空字符串代表全国）
			query.setPageSize(25);// 设置每页最多返回多少条poiitem
			query.setPageNum(1);// 设置查第一页
			query.setCityLimit(true);///是否强制限制在当前城市
			try {
				poiSearch = new PoiSearch(mContext, query);
				poiSearch.setBound(bound);
			} catch (AMapException e) {
				throw new RuntimeException(e);
			}
		}else {

			query = new PoiSearch.Query(keyword, cat,cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型或者poi类型代码，第三个参数表示poi搜索区域（空字符串代表全国）
			query.setPageSize(20);// 设置每页最多返回多少条poiitem
			query.setPageNum(1);// 设置查第一页
			query.setCityLimit(true);///是否强制限制在当前城市
			try {
				poiSearch = new PoiSearch(mContext, query);
			} catch (AMapException e) {
				throw new RuntimeException(e);
			}
		}
		// Shared by both branches, so the listener and the asynchronous start run whichever query
		// was built.
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索

	}

	/**
	 * Same as the other overload, but also stores the view. The two-argument getInstance leaves
	 * any previously stored view in place.
	 */
	public static PoiSearchUtil getInstance(Context context,
			LocSearchAdapter adapter, View list) {
		if (instance == null) {
			instance = new PoiSearchUtil(context);
		}
		instance.setAdapter(adapter);
		instance.setListView(list);
		return instance;
	}

    private void setListView(View list) {
        mList = list;
    }

    private void setAdapter(LocSearchAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Converts every returned PoiItem to SearchData and replaces the adapter's group. It goes to
	 * whichever adapter the latest getInstance call set. A failed search leaves the group as it was.
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
			return;
		}
		List<PoiItem> poiItems = result.getPois();
		List<SearchData> poiResultList = new ArrayList<SearchData>();
		for (PoiItem item : poiItems) {
			SearchData data = new SearchData();
			// Field mapping: the snippet becomes the address, the title the name, the ad name the
			// district, and the type code the type.
			data.setPoint(item.getLatLonPoint());
			data.setAddress(item.getSnippet());
			data.setName(item.getTitle());
			data.setAdCode(item.getAdCode());
			data.setDistrict(item.getAdName());
			data.setType(item.getTypeCode());
			poiResultList.add(data);
		}
		// Replaces the adapter's whole group with this page rather than appending to it.
		mAdapter.setGroup(poiResultList);
	}

	/**
	 * Single-item search results are not handled.
	 */
	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {

	}

}
