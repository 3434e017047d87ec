package com.lanratro.biogarden;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class SharedUtilityTest {

	@Test
	public void daysBetweenDatesIsOrderFreeAndTruncates() {
		// 10 December 2026 06:00 to 11 December 18:00 is 36 hours: 1 whole day, either way round
		assertEquals(1, SharedUtility.daysBetweenDates(new Date(126, 11, 10, 6, 0), new Date(126, 11, 11, 18, 0)));
		assertEquals(1, SharedUtility.daysBetweenDates(new Date(126, 11, 11, 18, 0), new Date(126, 11, 10, 6, 0)));
		// the earlier date counts from the start of its day: 20:00 to 06:00 two days on is 2
		assertEquals(2, SharedUtility.daysBetweenDates(new Date(126, 11, 10, 20, 0), new Date(126, 11, 12, 6, 0)));
	}
}
