/*
 * Drives AMap route planning on a shared map. The object registers itself as the listener of its
 * own RouteSearch. Callers start asynchronous drive or walk searches from "lng,lat" strings or
 * points. The callback draws the first returned path as an overlay, removes the earlier overlay of
 * the same kind, then passes the path to the optional listener. Error codes are shown in a message
 * box. Drive and walk overlays are kept in separate fields, so a new drive route clears only the
 * old drive route.
 */
package com.galriro.maitexi.maptool;

import android.content.Context;
import android.view.Gravity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.galriro.maitexi.R;
import com.galriro.maitexi.view.MyMsgBox;

import java.util.ArrayList;
import java.util.List;

/**
 *路径规划---
 */
public class JRouteSearch implements RouteSearch.OnRouteSearchListener {
    private Context context;
    private DriveRouteResult mDriveRouteResult;//驾车路径规划结果
    public AMap aMap;
    private RouteSearch routeSearch;
    /**
     * Overwritten by every search call, so it holds the endpoints of the most recent request.
     */
    private RouteSearch.FromAndTo fromAndTo;
    private WalkRouteResult mWalkRouteResult;//步行路径规划结果
    /**
     * Each of these two fields holds the overlay now on the map, so the next result of the same
     * kind can remove it before drawing.
     */
    private DrivingRouteOverLay mDrivingRouteOverlay;
    private WalkRouteOverlay mWalkRouteOverlay;
    private List<LatLonPoint> passion_locations;
    /**
     * Both listeners are optional, and the callbacks check for null before calling them.
     */
    private OnSuccessDriveRouteSearched mOnSuccessDriveRouteSearched;
    private OnSuccessWalkRouteSearched mOnSuccessWalkRouteSearched;
    public void setOnSuccessDriveRouteSearched(OnSuccessDriveRouteSearched onSuccessDriveRouteSearched){
        this.mOnSuccessDriveRouteSearched=onSuccessDriveRouteSearched;
    }
    public void setOnSuccessWalkRouteSearched(OnSuccessWalkRouteSearched onSuccessWalkRouteSearched){
        this.mOnSuccessWalkRouteSearched=onSuccessWalkRouteSearched;
    }
    public JRouteSearch(Context context, AMap aMap){
        this.context=context;
        this.aMap=aMap;
        try {
            // RouteSearch creation declares AMapException. It is rethrown unchecked, so a
            // constructed instance always has its search object and listener in place.
            routeSearch = new RouteSearch(context);
            routeSearch.setRouteSearchListener(this);
        } catch (com.amap.api.services.core.AMapException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    public void calculateDriveRouteAsyn(String user_location,String event_location) {
        System.out.println("JRouteSearch from = "+user_location+" , to = "+event_location);
        // Both strings must be "lng,lat", which latLng2Point parses with longitude first.
        fromAndTo = new RouteSearch.FromAndTo(latLng2Point(user_location), latLng2Point(event_location));
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null,"");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    /**
     * 按起点和终点坐标搜索驾车路径
     */
    public void calculateDriveRouteAsyn(LatLonPoint start,LatLonPoint end) {
        System.out.println("JRouteSearch from = "+start+" , to = "+end);
        fromAndTo = new RouteSearch.FromAndTo(start, end);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null,"");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    /**
     * 按起点和终点坐标搜索步行路径
     */
    public void calculateWalkRouteAsyn(LatLonPoint start,LatLonPoint end) {
        System.out.println("JRouteSearch from = "+start+" , to = "+end);
        fromAndTo = new RouteSearch.FromAndTo(start, end);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo,1);// 第一个参数表示路径规划的起点和终点，第二个参数表示步行模式
        routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
    }

    /**
     * 开始搜索路径规划方案
     */
    public void calculateDriveRouteAsyn(String user_location,List<String> passion_locations,String event_location) {
        System.out.println("JRouteSearch from = "+user_location+" , to = "+event_location);
        fromAndTo = new RouteSearch.FromAndTo(latLng2Point(user_location),latLng2Point(event_location));
        // The converted waypoints are kept in a field and passed as the query's pass-through
        // points.
        this.passion_locations=latLonPoints(passion_locations);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, this.passion_locations, null,"");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    /**
     * 字符串转LatLonPoint
     * @param latLng 经度,纬度
     * @return LatLonPoint
     */
    public LatLonPoint latLng2Point(String latLng){
        // Index 0 is longitude and index 1 is latitude, so "116.4,39.9" becomes LatLonPoint(39.9,
        // 116.4). Input without a comma fails on index 1, and non-numeric parts throw
        // NumberFormatException.
        String[] loaction=latLng.split(",");
        double lat=Double.parseDouble(loaction[1]);
        double lng=Double.parseDouble(loaction[0]);
        System.out.println("JRouteSearch lat = "+lat+" , lng = "+lng);
        return new LatLonPoint(lat,lng);
    }

    private List<LatLonPoint> latLonPoints(List<String> passion_locations){
        List<LatLonPoint> latLonPoints=new ArrayList<>();
        // An empty input gives an empty list, never null.
        if(passion_locations.size()>0){
            for(int i=0;i<passion_locations.size();i++){
                latLonPoints.add(latLng2Point(passion_locations.get(i)));
            }
        }
        return latLonPoints;
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        System.out.println("路径规划结果---"+errorCode);
        // Only the success code draws a route; any other code shows the route-planning message
        // with the code appended. A success with null or empty paths changes nothing and shows
        // nothing.
        if (errorCode==AMapException.CODE_AMAP_SUCCESS){
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    this.mDriveRouteResult = result;
                    // Only the first returned path is drawn and reported.
                    final DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
                    DrivingRouteOverLay drivingRouteOverlay = new DrivingRouteOverLay(
                            context, aMap, drivePath,
                            this.mDriveRouteResult.getStartPos(),
                            this.mDriveRouteResult.getTargetPos());
                    // The route drawn before gives way to the new one.
                    if (mDrivingRouteOverlay != null) {
                        mDrivingRouteOverlay.removeFromMap();
                    }
                    mDrivingRouteOverlay = drivingRouteOverlay;
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();//地图以可以显示整条路线的状态显示
                    drivingRouteOverlay.setNodeIconVisibility(false);//是否将节点显示在地图上
                    // The listener runs after the overlay is on the map and the camera has been
                    // zoomed to it.
                    if(mOnSuccessDriveRouteSearched!=null)
                        mOnSuccessDriveRouteSearched.onDriverPath(drivePath);
                }
            }
        }else {
            showToast(context.getString(R.string.lujingguihua)+errorCode);
        }
    }

    /**
     * Receives the drive path that was just drawn.
     */
    public interface OnSuccessDriveRouteSearched{
        void onDriverPath(DrivePath drivePath);
    }

    /**
     * 展示信息
     * @param content 信息内容
     */
    public void showToast(String content){
        // Shows the text in a MyMsgBox placed at the bottom of the screen.
        new MyMsgBox(context, 2000, Gravity.BOTTOM).show(content);
    }

    /**
     * Bus and ride results are ignored; these bodies exist only to satisfy the listener interface.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }


    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // Unlike the drive callback, a null result or null path list here also shows the error
        // message.
        if (errorCode==AMapException.CODE_AMAP_SUCCESS){
            if (result != null && result.getPaths() != null) {
                // An empty path list under a success code falls through without drawing anything
                // or showing a message.
                if (result.getPaths().size() > 0) {
                    this.mWalkRouteResult = result;
                    final WalkPath walkPath = mWalkRouteResult.getPaths()
                            .get(0);
                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                            context, aMap, walkPath,
                            this.mWalkRouteResult.getStartPos(),
                            this.mWalkRouteResult.getTargetPos());
                    // Same replacement rule as for driving: the previous walk overlay is removed
                    // before the new one is stored.
                    if (mWalkRouteOverlay != null) {
                        mWalkRouteOverlay.removeFromMap();
                    }
                    mWalkRouteOverlay = walkRouteOverlay;
                    walkRouteOverlay.addToMap();
                    walkRouteOverlay.zoomToSpan();
                    if(mOnSuccessWalkRouteSearched!=null)
                        mOnSuccessWalkRouteSearched.onWalkPath(walkPath);

                    walkPath.getDistance();
                    walkPath.getDuration();

                } else if (result != null && result.getPaths() == null) {
                    showToast(context.getString(R.string.lujingguihua)+errorCode);
                }

            } else {
                showToast(context.getString(R.string.lujingguihua)+errorCode);
            }
        }else {
            showToast(context.getString(R.string.lujingguihua)+errorCode);
        }
    }

    /**
     * Receives the walk path that was just drawn.
     */
    public interface OnSuccessWalkRouteSearched{
        void onWalkPath(WalkPath walkPath);
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * 把LatLonPoint对象转化为LatLng对象
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        // The LatLng constructor takes latitude first, matching the getter order used here.
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }
}
