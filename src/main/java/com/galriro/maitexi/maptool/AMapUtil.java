/*
 * Static helpers that turn route-search data into map types and display text: a point converter, a
 * seconds-to-duration formatter, and a builder that joins the bus and railway legs of a BusPath
 * into a single title string.
 */
package com.galriro.maitexi.maptool;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteRailwayItem;
import com.galriro.maitexi.util.LocationUtil;

import java.util.List;

public class AMapUtil {

  /**
   * 把LatLonPoint对象转化为LatLng对象
   */
  public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
    return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
  }

  /**
   * 把秒数，转换成X 小时 X 分钟
   */
  public static String getFriendlyTime(int second) {
    // Exactly 3600 seconds is not above the limit, so it falls to the minutes branch as "60分钟".
    // Leftover seconds are dropped here: 3725 gives 3725/3600 = 1 hour and (125)/60 = 2 minutes,
    // so "1小时2分钟".
    if (second > 3600) {
      int hour = second / 3600;
      int miniate = (second % 3600) / 60;
      return hour + "小时" + miniate + "分钟";
    }
    if (second >= 60) {
      int miniate = second / 60;
      return miniate + "分钟";
    }
    return second + "秒";
  }

  /**
   * 返回每段 -拼接后的字符串
   */
  public static String getBusPathTitle(BusPath busPath) {
    if (busPath == null) {
      return "";
    }
    List<BusStep> steps = busPath.getSteps();
    if (steps == null) {
      return "";
    }
    StringBuffer stringBuffer = new StringBuffer();
    // Each step can add a bus segment, a railway segment, or both, and each added segment ends
    // with " > ".
    for (BusStep busStep : steps) {
      StringBuffer busPathTitleStringBuffer = new StringBuffer();
      // Alternative lines for one step are joined with " / ", and null items are skipped.
      if (busStep.getBusLines().size() > 0) {
        for (RouteBusLineItem item : busStep.getBusLines()) {
          if (item == null) {
            continue;
          }
          busPathTitleStringBuffer
                  .append(LocationUtil.getSimpleBusLineName(item.getBusLineName()));
          busPathTitleStringBuffer.append(" / ");
        }
        // Cutting 3 characters removes the trailing " / " left by the loop.
        stringBuffer.append(busPathTitleStringBuffer.substring(0,
                busPathTitleStringBuffer.length() - 3));
        stringBuffer.append(" > ");
      }
      if (busStep.getRailway() != null) {
        RouteRailwayItem item = busStep.getRailway();
        stringBuffer.append(item.getTrip() + "(" + item.getDeparturestop().getName()
                + " - " + item.getArrivalstop().getName() + ")");
        stringBuffer.append(" > ");
      }
    }
    // 没有任何公交或铁路段时没有可去掉的结尾分隔符
    if (stringBuffer.length() < 3) {
      return "";
    }
    // Cutting 3 characters removes the final " > ", so two bus steps give "A > B".
    return stringBuffer.substring(0, stringBuffer.length() - 3);
  }
}
