package com.galriro.maitexi.bean;

/**
 * An entry of the config's nationality list, the same {c, n} shape as PhoneAreaBean: c the
 * code, n the name.
 */
public class NationalityBean extends PhoneAreaBean {

    public String getC() {
        return getIndex();
    }

    public String getN() {
        return getName();
    }
}
