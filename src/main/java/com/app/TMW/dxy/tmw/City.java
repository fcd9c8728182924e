/*
 * Plain record for one city search result, filled from JSON by Gson.
 */
package com.app.TMW.dxy.tmw;

public class City {

    int code;
    String name;
    String state;
    double latitude;
    double longitude;

    public String getCityName() {
        return name;
    }


}
