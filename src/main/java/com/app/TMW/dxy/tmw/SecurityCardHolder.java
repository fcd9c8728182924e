/*
 * Data holder for a security card id, vendor ids and a url.
 */
package com.app.TMW.dxy.tmw;

public class SecurityCardHolder {
    int securityCardId;
    String vendorCustomerId;
    String vendorAccountCodeId;
    String url;
}
