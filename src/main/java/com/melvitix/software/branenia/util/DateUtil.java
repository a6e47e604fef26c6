/*
 * Converts between Date objects and strings using a single shared SimpleDateFormat with the
 * yyyy/MM/dd pattern for both directions.
 */
package com.melvitix.software.branenia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class has utility methods for parsing and formatting dates.
 */
public class DateUtil {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public static SimpleDateFormat getDateFormatter() {
        return dateFormat;
    }

    public static Date getDateFromString(String date) {
        Date resultDate = null;
        try {
            // An unparseable string is logged and yields null, so callers must handle a null Date.
            resultDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDate;
    }

    public static String getStringFromDate(Date date) {
        if (date != null) {
            return dateFormat.format(date);
        } else {
            // A null date formats as an empty string.
            return "";
        }
    }

}
