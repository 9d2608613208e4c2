package com.galriro.maitexi.bean;

import android.graphics.Bitmap;

/**
 * A car type. The config's "ve" list fills c (code) and i (icon URL) through Gson; the vehicle
 * list of a city adds the rest. The bitmap is transient so that Gson leaves it alone.
 */
public class CarBean {
    private String c;
    private String i;
    private String name;
    private String countPeople;
    private int site_count;
    private int advance_time;
    private transient Bitmap bitmap;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountPeople(String countPeople) {
        this.countPeople = countPeople;
    }

    /**
     * Seats, the most passengers the type takes.
     */
    public int getSite_count() {
        return site_count;
    }

    public void setSite_count(int site_count) {
        this.site_count = site_count;
    }

    /**
     * Minutes a booking of this type must be made ahead.
     */
    public int getAdvance_time() {
        return advance_time;
    }

    public void setAdvance_time(int advance_time) {
        this.advance_time = advance_time;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
