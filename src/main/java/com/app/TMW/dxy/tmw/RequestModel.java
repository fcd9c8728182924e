/*
 * Data holder for a report's id, folder, name and description.
 */
package com.app.TMW.dxy.tmw;

public class RequestModel {
    int reportId;
    String folder;
    String name;
    String description;
}
