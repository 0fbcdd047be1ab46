/*
 * Unit checks on BackgroundTask cancellation, DateHelper's same-day test and ColorHelper's
 * contrast colour, run under Robolectric without the forum server.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import app.core.helper.ColorHelper;
import app.core.helper.DateHelper;
import app.core.util.BackgroundTask;

/** The rules the lists rest on: a task cancelled before its work, the same-day rule, the contrast colour. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	@Test
	public void taskCancelledInPreExecuteSkipsItsWorkAndFinishes() throws Exception {
		// Array slots, because the anonymous class can only write through an effectively final
		// reference. Slot 0 records the work and slot 1 the result step.
		boolean[] ran = new boolean[2];
		BackgroundTask<Void, Void, Void> task = new BackgroundTask<Void, Void, Void>() {
			@Override
			public void onPreExecute() {
				// Cancelling here, before the work starts, must stop both later steps.
				cancel(false);
			}

			@Override
			public Void doInBackground(Void... params) {
				ran[0] = true;
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				ran[1] = true;
			}
		};
		task.execute();
		// The task must still reach FINISHED status, or anything waiting on it would hang.
		ForumTestBase.finished(task);
		assertFalse(ran[0] || ran[1]);
	}

	@Test
	public void sameDayMeansSameCalendarDay() {
		// The same date counts as one day even across 23 hours 58 minutes.
		assertTrue(DateHelper.isSameDay(new GregorianCalendar(2026, 0, 5, 0, 1).getTime(), new GregorianCalendar(2026, 0, 5, 23, 59).getTime()));
		// Two minutes apart across midnight counts as different days.
		assertFalse(DateHelper.isSameDay(new GregorianCalendar(2026, 0, 5, 23, 59).getTime(), new GregorianCalendar(2026, 0, 6, 0, 1).getTime()));
		// The same day and month in different years does not match.
		assertFalse(DateHelper.isSameDay(new GregorianCalendar(2025, 0, 5).getTime(), new GregorianCalendar(2026, 0, 5).getTime()));
	}

	@Test
	public void contrastIsWhiteOnDarkAndBlackOnLight() {
		// A dark blue background takes white text.
		assertEquals(Color.WHITE, ColorHelper.getContrastColor("#1A3A5C"));
		assertEquals(Color.BLACK, ColorHelper.getContrastColor("#FFFFFF"));
		// A bright yellow counts as light, like white, and takes black text.
		assertEquals(Color.BLACK, ColorHelper.getContrastColor("#FFEB3B"));
	}
}
