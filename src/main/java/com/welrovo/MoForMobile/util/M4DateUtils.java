/*
 * Formats and parses timestamps as text such as "2020-01-31 14:05:00 +01:00". It works through one
 * shared SimpleDateFormat that the static block sets to the device's default time zone. That
 * formatter's pattern writes the zone offset without a colon, so each formatting method inserts
 * the colon and getDate removes it before parsing. Every use locks the shared formatter, since
 * SimpleDateFormat keeps state while it works.
 */
package com.welrovo.MoForMobile.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class M4DateUtils {

    public static SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
    static
    {
        Calendar calendar = Calendar.getInstance();
        TimeZone zone = calendar.getTimeZone();
        synchronized(m_sdf)
        {
            m_sdf.setTimeZone(zone);
        }
    }

	public static String getDateString(Date date) {
        synchronized (m_sdf) {
            String str = m_sdf.format(date);
            int length = str.length();
            // The pattern's Z gives "+0100", and splitting off the last two characters turns it
            // into "+01:00".
            return str.substring(0, length - 2) + ":" + str.substring(length - 2, length);
        }
    }
	
	public static String getDateString(long time) {
        synchronized (m_sdf) {
            String str = m_sdf.format(time);
            int length = str.length();
            return str.substring(0, length - 2) + ":" + str.substring(length - 2, length);
        }
    }
	
	public static Date getDate(String value) throws ParseException {
        int index = value.lastIndexOf(':');
        // This drops the last colon so that "+01:00" becomes "+0100" for Z. A value with no colon
        // gives index -1, and substring then throws StringIndexOutOfBoundsException.
        value = value.substring(0, index) + value.substring(index + 1, value.length());

        synchronized (m_sdf) {
            Date date = m_sdf.parse(value);
            return date;
        }
    }

}
