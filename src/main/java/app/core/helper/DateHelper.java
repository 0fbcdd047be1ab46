/*
 * isSameDay compares calendar year and day of year in the device's default time zone, so two times
 * an hour apart across midnight count as different days. formatTime and formatDate take Android's
 * formats for the user's locale and 12/24-hour setting, then render the date in the given time
 * zone instead of the default.
 */
package app.core.helper;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {
	public static boolean isSameDay(Date a, Date b) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	public static String formatTime(Context context, Date date, TimeZone timeZone) {
		return format(android.text.format.DateFormat.getTimeFormat(context), date, timeZone);
	}

	public static String formatDate(Context context, Date date, TimeZone timeZone) {
		return format(android.text.format.DateFormat.getDateFormat(context), date, timeZone);
	}

	private static String format(DateFormat format, Date date, TimeZone timeZone) {
		// The zone is set before formatting, so the text shows the given zone's wall-clock time.
		format.setTimeZone(timeZone);
		return format.format(date);
	}
}
