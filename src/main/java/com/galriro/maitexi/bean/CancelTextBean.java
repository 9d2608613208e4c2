package com.galriro.maitexi.bean;

/**
 * A cancel reason: a KfSjBean whose label is called text; code "100" is the free-text "other".
 */
public class CancelTextBean extends KfSjBean {

    public String getText() {
        return getTitle();
    }

    public void setText(String text) {
        setTitle(text);
    }
}
