package com.galriro.maitexi.bean;

/**
 * A choosable reason: its code, the label shown and whether it is ticked.
 */
public class KfSjBean {
    private String code;
    private String title;
    private boolean check;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
