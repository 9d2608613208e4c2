package com.galriro.maitexi.util;

/**
 * The places of the trip being booked, shared between the map and address screens. Empty
 * rather than null, because callers compare with equals/contains without a check.
 */
public class Data {
    public static String province = "";
    public static String end_province = "";
    public static String start_location_str = "";
    public static String end_location_str = "";
    public static String citys = "";
    public static String zh_province = "";
    public static String zh_city = "";
    public static String cityCode = "";
    public static String district = "";
}
