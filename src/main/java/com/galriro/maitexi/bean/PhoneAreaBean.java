package com.galriro.maitexi.bean;

public class PhoneAreaBean {
    // short field names kept as they are: index (area code), name
    private String c;
    private String n;

    /**
     * Returns the area code held in c, not a position in any list.
     */
    public String getIndex() {
        return c;
    }

    public void setIndex(String index) {
        this.c = index;
    }

    public String getName() {
        return n;
    }

    public void setName(String name) {
        this.n = name;
    }
}
