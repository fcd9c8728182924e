/*
 * Converts timestamps of the form yyyy-MM-d'T'H:m:s into display strings and epoch milliseconds,
 * building a fresh SimpleDateFormat per call, in the default time zone and locale.
 */
package com.app.TMW.dxy.tmw;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class dateHelpers {

    public static String getDate(String json_date) throws ParseException {

        // Parsing stops once the pattern is matched, so trailing text such as fractional seconds
        // is ignored; input that does not begin with this shape throws ParseException.
        SimpleDateFormat jsonSDF = new SimpleDateFormat("yyyy-MM-d'T'H:m:s");
        Date date = jsonSDF.parse(json_date);

        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
        return sdf.format(date);
    }

    public static String getISODate (String json_date) throws ParseException {

        SimpleDateFormat jsonSDF = new SimpleDateFormat("yyyy-MM-d'T'H:m:s");
        Date date = jsonSDF.parse(json_date);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(date);
    }

    public static String getTime (String json_time) throws ParseException{
        SimpleDateFormat jsonSDF = new SimpleDateFormat("yyyy-MM-d'T'H:m:s");
        Date date = jsonSDF.parse(json_time);

        // Turns a 24-hour time into 12-hour form: 14:07:09 becomes 2:07 PM.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
        return simpleDateFormat.format(date);
    }

    public static String getISOTime (String json_time) throws ParseException{
        SimpleDateFormat jsonSDF = new SimpleDateFormat("yyyy-MM-d'T'H:m:s");
        Date date = jsonSDF.parse(json_time);

        // Zero-pads each field: 9:5:3 becomes 09:05:03.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    public static long getMills (String iso_date) throws ParseException{
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-d'T'H:m:s");
        // Read in the default time zone, so the result is on the same scale as getToday.
        Date date = simpleDateFormat.parse(iso_date);
        return date.getTime();
    }

    public static long getToday () throws ParseException{
        Date date = new Date();
        return date.getTime();
    }
}
