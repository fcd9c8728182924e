/*
 * Holds two package-private strings, abbr and name, with no methods.
 */
package com.app.TMW.dxy.tmw;

public class PurposeCodeHolder {
    String abbr;
    String name;
}
