package com.app.TMW.dxy.tmw;

/**
 * A freight board equipment type, as Gson reads it from one entry of the "data" array.
 */
public class Equipment {
    String code;
    String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
