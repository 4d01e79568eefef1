package com.lanrelio.nursingclient.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the booking screens compare them: midnight of a yyyy-MM-dd day, in milliseconds.
 */
public class TimeUtils {

	public static long getLongTimeFromDateString(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** midnight today */
	public static long getCurrentDateLong() {
		return today().getTimeInMillis();
	}

	/** midnight tomorrow */
	public static long getTomorrowDateLong() {
		Calendar c = today();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	private static Calendar today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
