package com.lanratro.biogarden;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * A plain JVM test with no Robolectric runner.
 */
public class SharedUtilityTest {

	@Test
	public void daysBetweenDatesIsOrderFreeAndTruncates() {
		// 10 December 2026 06:00 to 11 December 18:00 is 36 hours: 1 whole day, either way round
		assertEquals(1, SharedUtility.daysBetweenDates(new Date(126, 11, 10, 6, 0), new Date(126, 11, 11, 18, 0)));
		assertEquals(1, SharedUtility.daysBetweenDates(new Date(126, 11, 11, 18, 0), new Date(126, 11, 10, 6, 0)));
		// the earlier date counts from the start of its day: 20:00 to 06:00 two days on is 2
		assertEquals(2, SharedUtility.daysBetweenDates(new Date(126, 11, 10, 20, 0), new Date(126, 11, 12, 6, 0)));
	}

	@Test
	public void daysBetweenDatesCountsCalendarDaysAndKeepsItsArguments() {
		// Counting elapsed hours from midnight on the 28th would give 47.5 hours, only 1 day,
		// because of the skipped hour.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
		try {
			// 28 March 2026 10:00 to 30 March 00:30 is 2 days, though the clocks skip an hour on the 29th
			assertEquals(2, SharedUtility.daysBetweenDates(new Date(126, 2, 28, 10, 0), new Date(126, 2, 30, 0, 30)));
		} finally {
			// null brings back the JVM's starting zone.
			TimeZone.setDefault(null);
		}
		// the milliseconds of now count for nothing: 10:00:00.500 to the next midnight is 1 day
		Date now = new Date(new Date(126, 11, 10, 10, 0).getTime() + 500);
		// The later date comes first here; the order must not matter.
		assertEquals(1, SharedUtility.daysBetweenDates(new Date(126, 11, 11, 0, 0), now));
		// and the earlier date keeps its time, which the screen shows afterwards
		assertEquals(new Date(126, 11, 10, 10, 0).getTime() + 500, now.getTime());
	}
}
