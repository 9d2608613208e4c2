package com.galriro.maitexi.bean;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;

/**
 * Place with address and coordinate; Serializable so it can be put in an Intent extra.
 */
public class HomeBean implements Serializable {

    private String name;
    private String address;
    private String city;
    private String district;
    private String type;
    private String adCode;

    private LatLonPoint point;
}
