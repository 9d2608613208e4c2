/*
 * Groups a language, a message and a list of order status strings. The setter stores the list
 * reference it is given and the getter returns that same reference, so a change made through
 * either one shows in both.
 */
package com.galriro.maitexi.bean;

import java.util.List;

public class OrderStateModel {
    private String Language;
    private String Message;
    private List<String> OrderStatus;

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public List<String> getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(List<String> orderStatus) {
        OrderStatus = orderStatus;
    }
}
