/*
 * Formats millisecond times as date strings, and divides a decimal string by one million into
 * plain decimal text.
 */
package com.lanbedor.logistics.truck.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：字符串工具类
 */
public class StringUtils {

    /**
     * 毫秒值转为日期 yyyy-MM-dd, null时为空串
     */
    public static String formatDate2(Long time) {
        return formatDate(time, "yyyy-MM-dd");
    }

    public static String formatDate(Long time, String pattern) {
        if (time == null) {
            return "";
        }
        // Builds a new formatter on each call, using the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 立方厘米转为立方米
     */
    public static String divide1000000(String value) {
        // The division is exact, for example 1500000 gives 1.5 and 2000000 gives 2; toPlainString
        // avoids exponent notation, and non-numeric text throws NumberFormatException.
        return new BigDecimal(value).divide(new BigDecimal(1000000)).stripTrailingZeros().toPlainString();
    }
}
