/*
 * Holds one name, set only in the constructor and read through getCity_name.
 */
package com.seldaro.yxgllib.ui.widget;

/**
 * 一个省或市(选择地区用)
 */
public class Cityinfo {
    private String city_name;

    public Cityinfo(String cityName) {
        city_name = cityName;
    }

    public String getCity_name() {
        return city_name;
    }
}
