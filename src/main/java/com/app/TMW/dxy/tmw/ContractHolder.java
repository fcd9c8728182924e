/*
 * Pairs a numeric contract id with its description text, with no behavior.
 */
package com.app.TMW.dxy.tmw;

public class ContractHolder {

    int contractId;
    String description;

}
