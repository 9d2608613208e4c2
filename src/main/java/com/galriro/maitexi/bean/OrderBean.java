/*
 * Carries one order's details as strings: car, route with coordinates, times, fees, vehicle plate,
 * colour and brand, passenger contact, and order and trip status codes with their display text. It
 * implements Serializable so that a whole bean can be put in an Intent extra, as the order list
 * does when it opens a detail screen. Every field is a String, coordinates, fees and counts
 * included, so any numeric use needs parsing by the caller. The accessors store and return values
 * unchanged, and toString covers only part of the fields.
 */
package com.galriro.maitexi.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {
    private String carType;// 车型
    private String date;// 开始日期
    /**
     * Service type code, kept apart from serverTypeText, which holds its display text; the
     * arranging list fills it from use_type_code.
     */
    private String serverType;
    private String start;// 起始地点
    private String end;// 终点
    private String detail;// 车型详情
    private String plate;// 车牌
    /**
     * Fee in the order's own currency as display text; the arranging list fills it from
     * total_fee_currency, while the RMB amount goes into totalFee.
     */
    private String price;
    private String color;// 颜色
    private String timeType;// 时间类型
    /**
     * The arranging list fills this from the same start_time value as date, so both hold the same
     * text for orders loaded there.
     */
    private String flightStartDate;// 航班日期
    private String flightNo;// 航班号
    private String brand;// 品牌
    private String serverTypeText;// 服务类型
    private String orderStateText;// 状态
    private String orderNum;// 订单号
    private String uCode;
    /**
     * Longitude and latitude stay strings exactly as received, so map or distance code must parse
     * them before any arithmetic.
     */
    private String startLng;//起点经度
    private String startLat;//起点纬度
    private String endLng;//终点经度
    private String endLat;//终点纬度
    private String distance;//距离
    private String passengerName;//乘车人
    private String phoneNumber;//电话号码
    private String allTime;//总共时长（即距离用时间表示）
    private String timeTypeCode;//TimeType编码
    /**
     * Filled by the arranging list from total_fee_rmb, the counterpart of price in the order's own
     * currency.
     */
    private String totalFee;//RMB总支出
    private String carDetail;//车辆详情
    private String latest_pay_time;//支付超时时间
    private String days;//天数
    /**
     * Trip state code that goes with tripStateText; the arranging list cancels at once when it
     * equals "1" and opens a separate cancel screen for any other value.
     */
    private String tripStateCode;
    private String tripStateText; //行程状态


    public String getTripStateCode() {
        return tripStateCode;
    }

    public void setTripStateCode(String tripStateCode) {
        this.tripStateCode = tripStateCode;
    }

    public String getTripStateText() {
        return tripStateText;
    }

    public void setTripStateText(String tripStateText) {
        this.tripStateText = tripStateText;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getLatest_pay_time() {
        return latest_pay_time;
    }

    public void setLatest_pay_time(String latest_pay_time) {
        this.latest_pay_time = latest_pay_time;
    }

    public String getCarDetail() {
        return carDetail;
    }

    public void setCarDetail(String carDetail) {
        this.carDetail = carDetail;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getTimeTypeCode() {
        return timeTypeCode;
    }

    public void setTimeTypeCode(String timeTypeCode) {
        this.timeTypeCode = timeTypeCode;
    }

    public String getAllTime() {
        return allTime;
    }

    public void setAllTime(String allTime) {
        this.allTime = allTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStartLng() {
        return startLng;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getEndLng() {
        return endLng;
    }

    public void setEndLng(String endLng) {
        this.endLng = endLng;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getuCode() {
        return uCode;
    }

    public void setuCode(String uCode) {
        this.uCode = uCode;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOrderStateText() {
        return orderStateText;
    }

    public void setOrderStateText(String orderStateText) {
        this.orderStateText = orderStateText;
    }

    public String getServerTypeText() {
        return serverTypeText;
    }

    public void setServerTypeText(String serverTypeText) {
        this.serverTypeText = serverTypeText;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFlightStartDate() {
        return flightStartDate;
    }

    public void setFlightStartDate(String flightStartDate) {
        this.flightStartDate = flightStartDate;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of the fields from carType through endLat in declaration order;
        // distance, passenger, phone, fee, pay time, days and trip state fields are left out, and
        // a null field prints as the text null.
        return "OrderBean{" +
                "carType='" + carType + '\'' +
                ", date='" + date + '\'' +
                ", serverType='" + serverType + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", detail='" + detail + '\'' +
                ", plate='" + plate + '\'' +
                ", price='" + price + '\'' +
                ", color='" + color + '\'' +
                ", timeType='" + timeType + '\'' +
                ", flightStartDate='" + flightStartDate + '\'' +
                ", flightNo='" + flightNo + '\'' +
                ", brand='" + brand + '\'' +
                ", serverTypeText='" + serverTypeText + '\'' +
                ", orderStateText='" + orderStateText + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", uCode='" + uCode + '\'' +
                ", startLng='" + startLng + '\'' +
                ", startLat='" + startLat + '\'' +
                ", endLng='" + endLng + '\'' +
                ", endLat='" + endLat + '\'' +
                '}';
    }
}
