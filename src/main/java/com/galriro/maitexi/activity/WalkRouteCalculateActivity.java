/*
 * Opens a map and starts an asynchronous walking-route search between the two points from the
 * intent. JRouteSearch draws on the map and reports the route back to onWalkPath, which shows it
 * as text under the map. The text reads "calculating" until onWalkPath replaces it, and it stays
 * that way if no callback arrives. The MapView is driven by hand through onCreate, onResume,
 * onPause and onDestroy, in step with the activity's own lifecycle.
 */
package com.galriro.maitexi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.galriro.maitexi.R;
import com.galriro.maitexi.maptool.JRouteSearch;
import com.galriro.maitexi.view.TitleBar;

import java.util.Locale;

/**
 * 步行路线: the walking route from "startPoint" to "endPoint" (both LatLonPoint) on the map, with its
 * distance and time; "title" names the car.
 */
public class WalkRouteCalculateActivity extends BaseActivity implements JRouteSearch.OnSuccessWalkRouteSearched {

    private TitleBar titleBar;
    private MapView mMapView;
    private AMap mAMap;
    private TextView mTvRoute;
    private JRouteSearch jRouteSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_route_calculate);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mMapView = (MapView) findViewById(R.id.map_view);
        mTvRoute = (TextView) findViewById(R.id.tv_route);
        initTitleBar();
        // The map view needs onCreate before getMap is called, so this comes before the search
        // set-up that uses mAMap.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.getUiSettings().setZoomControlsEnabled(false);

        LatLonPoint startPoint = getIntent().getParcelableExtra("startPoint");
        LatLonPoint endPoint = getIntent().getParcelableExtra("endPoint");
        mTvRoute.setText(getString(R.string.calculating));
        jRouteSearch = new JRouteSearch(this, mAMap);
        // The route reaches this activity through onWalkPath, which this registration connects.
        jRouteSearch.setOnSuccessWalkRouteSearched(this);
        jRouteSearch.calculateWalkRouteAsyn(startPoint, endPoint);
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setLeftImageResource(R.mipmap.back_btn);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * For example, 2380 metres shows as "2.4" and 725 seconds as 12 minutes. Locale.US keeps the
     * decimal point a dot whatever the device locale is.
     */
    @Override
    public void onWalkPath(WalkPath walkPath) {
        // Distance in metres, duration in seconds (truncated to minutes).
        mTvRoute.setText(getString(R.string.navi) + ": "
                + String.format(Locale.US, "%.1f", walkPath.getDistance() / 1000f) + getString(R.string.km)
                + " / " + walkPath.getDuration() / 60 + getString(R.string.minutes));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed after the activity's own onDestroy, matching the onCreate call
        // made in this activity's onCreate.
        mMapView.onDestroy();
    }
}
