/*
 * Holds a driver's id, names, division, fleet, phone and city link.
 */
package com.app.TMW.dxy.tmw;

public class CurrentDriverModel {

    String driverID;
    String mPPType1;
    String firstName;
    String lastName;
    String division;
    String fleet;
    String currentPhone;
    String cityURL;

}
