package com.norvefen.xysj.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * Indexed by the month number of format "MM" (1 to 12); index 0 is only a placeholder.
	 */
	public static final String[] EN_MONTHS = { "", "January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November", "December" };

	/**
	 * Formats a time in milliseconds with a SimpleDateFormat pattern, e.g. "dd", "MM", "yyyy-MM-dd".
	 */
	public static String formatTime(long timeMillis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
	}
}
