/*
 * Formats timestamps in UTC, converts the compact yyMMddHHmmss form to the dd/MM/yy HH:mm:ss
 * display form, and turns days into milliseconds. Each method builds its own SimpleDateFormat, so
 * no formatter is shared between calls.
 */
package doro.assistance.core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateUtil {
	public static final String DSIP_TIME_PATTERN = "yyMMddHHmmss";
	public static final String DISPLAY_TIME_PATTERN = "dd/MM/yy HH:mm:ss";
	public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public static String getCurrentTime(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		formatter.setTimeZone(UTC);
		// The calendar's zone has no effect here, because getTime yields an instant and the UTC
		// formatter decides the fields.
		Date date = GregorianCalendar.getInstance().getTime();
		return formatter.format(date);
	}

	public static String dsipToDisplay(String dsipTime) {
		if (dsipTime == null) {
			return "";
		}
		SimpleDateFormat dsipTimeFormat = new SimpleDateFormat(DSIP_TIME_PATTERN);
		dsipTimeFormat.setTimeZone(UTC);
		try {
			// Parsing is lenient and reads only a leading match, so out-of-range fields roll over
			// and trailing text is ignored; unparseable text comes back unchanged.
			Date d = dsipTimeFormat.parse(dsipTime);
			SimpleDateFormat toDispFormat = new SimpleDateFormat(DISPLAY_TIME_PATTERN);
			toDispFormat.setTimeZone(UTC);
			return toDispFormat.format(d);
		} catch (ParseException e) {
		}
		return dsipTime;
	}
	
	public static DateFormat getDisplayDateFormat() {
		SimpleDateFormat displayDateFormat = new SimpleDateFormat(DISPLAY_TIME_PATTERN);
		displayDateFormat.setTimeZone(UTC);
		return displayDateFormat;
	}
	
	/**
	 * The zone used is the one set on the given format, and getDisplayDateFormat supplies a UTC
	 * one.
	 */
	public static String display(DateFormat display, long date) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(date);
		return display.format(calendar.getTime());
	}

	public static long daysToMilliSeconds(int days) {
		// The cast comes first so the product is a long: 30 days gives 2,592,000,000, which is
		// above the int maximum of 2,147,483,647.
		return (long) days * 24 * 60 * 60 * 1000;
	}
}
