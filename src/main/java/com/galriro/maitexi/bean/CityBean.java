/*
 * Holds one city entry with a label plus name, pinyin and zip strings; the constructor sets all
 * four, and each one is reached through a getter and setter whose name differs from the
 * single-letter field behind it.
 */
package com.galriro.maitexi.bean;

public class CityBean {

    private String label;
    // short field names kept as they are: name, pinyin, zip
    private String n;
    private String p;
    private String c;

    /**
     * Arguments are stored in the order label, name, pinyin, zip; swapping two of the String
     * arguments still compiles but puts the values in the wrong fields.
     */
    public CityBean(String label, String name, String pinyin, String zip) {
        this.label = label;
        this.n = name;
        this.p = pinyin;
        this.c = zip;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return n;
    }

    public void setName(String name) {
        this.n = name;
    }

    public String getPinyin() {
        return p;
    }

    public void setPinyin(String pinyin) {
        this.p = pinyin;
    }

    public String getZip() {
        return c;
    }

    public void setZip(String zip) {
        this.c = zip;
    }
}
