/*
 * Callback contract that hands one AMapLocation result to its implementer.
 */
package com.galriro.maitexi.maptool;

import com.amap.api.location.AMapLocation;

public interface OnJLocationListener {
    void jLocationCallback(AMapLocation amapLocation);
}
