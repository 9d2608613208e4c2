/*
 * Holds one chosen place through plain accessors: its name, address, city, district, type, adCode,
 * coordinate and, for a saved address, a server id.
 */
package com.galriro.maitexi.bean;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;

/**
 * Place with address and coordinate; Serializable so it can be put in an Intent extra.
 */
public class SearchData implements Serializable {

    private String name;
    private String address;
    private String city;
    private String district;
    private String type;
    private String adCode;

    /**
     * Every field must be serializable for the object to go into an extra, so this point's type
     * must be serializable too.
     */
    private LatLonPoint point;
    // the saved home/company address's server id
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    /**
     * The point is returned as held, not copied, so changing it changes this place's coordinate.
     */
    public LatLonPoint getPoint() {
        return point;
    }

    public void setPoint(LatLonPoint point) {
        this.point = point;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
