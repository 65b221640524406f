/*
 * Holds the pay screen's data for three VIP plans, month, year and max, each a price paired with a
 * purchase URL, plus payContent text and an orderUrl. It is filled from the pay/info response and
 * read through plain accessors.
 */
package com.velrimex.effects.bean;

/**
 * VIP plan prices and the links that buy each plan or look up a bought code.
 */
public class AppPayInfo {
    /**
     * Prices are kept as doubles with no rounding or currency here; a price the response leaves
     * out reads 0.0.
     */
    private double monthPrice;
    private double yearPrice;
    private double maxPrice;
    private String payContent;
    private String monthUrl;
    private String yearUrl;
    private String maxUrl;
    private String orderUrl;

    public double getMonthPrice() {
        return monthPrice;
    }

    public void setMonthPrice(double monthPrice) {
        this.monthPrice = monthPrice;
    }

    public double getYearPrice() {
        return yearPrice;
    }

    public void setYearPrice(double yearPrice) {
        this.yearPrice = yearPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getPayContent() {
        return payContent;
    }

    public void setPayContent(String payContent) {
        this.payContent = payContent;
    }

    public String getMonthUrl() {
        return monthUrl;
    }

    public void setMonthUrl(String monthUrl) {
        this.monthUrl = monthUrl;
    }

    public String getYearUrl() {
        return yearUrl;
    }

    public void setYearUrl(String yearUrl) {
        this.yearUrl = yearUrl;
    }

    public String getMaxUrl() {
        return maxUrl;
    }

    public void setMaxUrl(String maxUrl) {
        this.maxUrl = maxUrl;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }
}
