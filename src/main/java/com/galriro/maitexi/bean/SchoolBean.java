/*
 * Holds one school's id, name and city read-only; with no setters, only reflection-based parsing
 * can fill it.
 */
package com.galriro.maitexi.bean;

/**
 * An entry of the school.json asset.
 */
public class SchoolBean {
    private String id;
    private String name;
    private String city;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }
}
