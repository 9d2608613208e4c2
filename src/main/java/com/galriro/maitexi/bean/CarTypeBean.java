/*
 * Holds one selectable car type for display: its name, class and service type, whether it is
 * selected and its index, an appointment lead time as a number and as text, three image URLs and
 * an optional decoded Bitmap. Every member is a plain getter or setter with no validation or
 * derived values.
 */
package com.galriro.maitexi.bean;

import android.graphics.Bitmap;

public class CarTypeBean {
    private String name;
    private String carclass;
    /**
     * The selection flag is read through isSelect() and written through setSelect(), the usual
     * boolean accessor naming.
     */
    private boolean isSelect;
    private int index;
    private int appointmentTime;
    private String service_type;
    /**
     * Three URL variants of the same image, named for the 1x, 2x and 3x scales; nothing in this
     * class picks among them.
     */
    private String imgUrl, imgUrl2x, imgUrl3x;
    /**
     * A Bitmap keeps its pixel data in memory, so any list that keeps these beans alive also keeps
     * their images alive.
     */
    private Bitmap bitmap;
    private String appointmentTimeText;

    public String getAppointmentTimeText() {
        return appointmentTimeText;
    }

    public void setAppointmentTimeText(String appointmentTimeText) {
        this.appointmentTimeText = appointmentTimeText;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(int appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getCarclass() {
        return carclass;
    }

    public void setCarclass(String carclass) {
        this.carclass = carclass;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl2x() {
        return imgUrl2x;
    }

    public void setImgUrl2x(String imgUrl2x) {
        this.imgUrl2x = imgUrl2x;
    }

    public String getImgUrl3x() {
        return imgUrl3x;
    }

    public void setImgUrl3x(String imgUrl3x) {
        this.imgUrl3x = imgUrl3x;
    }
}
