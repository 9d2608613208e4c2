/*
 * Holds one card's number, CVV, expiry month and expiry year as the strings typed, with no check
 * of length, digits or date.
 */
package com.galriro.maitexi.bean;

/**
 * A JCB card as typed in.
 */
public class CardView {
    private String carNum;
    private String cvv;
    private String month;
    private String year;

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    /**
     * Month and year stay strings, so a typed "05" keeps its leading zero.
     */
    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
