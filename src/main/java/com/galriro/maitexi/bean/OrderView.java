/*
 * Holds one transfer offer: its date, its start and end places as text, the price and the charged
 * total as strings, and the origin and destination as Location objects.
 */
package com.galriro.maitexi.bean;

import com.galriro.maitexi.http.Location;

/**
 * One fixed Hong Kong transfer offer: price in USD per vehicle, totalFee the amount charged.
 */
public class OrderView {
    private String date;
    private String start;
    private String end;
    /**
     * price and totalFee are Strings, so any sum or comparison needs parsing first, and nothing
     * here keeps totalFee in step with price.
     */
    private String price;
    private String totalFee;
    private Location origin;
    private Location destination;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * start and end are separate from origin and destination, so setting one pair never changes
     * the other.
     */
    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public Location getOrigin() {
        return origin;
    }

    public void setOrigin(Location origin) {
        this.origin = origin;
    }

    public Location getDestination() {
        return destination;
    }

    public void setDestination(Location destination) {
        this.destination = destination;
    }
}
