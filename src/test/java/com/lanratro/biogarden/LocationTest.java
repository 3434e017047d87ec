package com.lanratro.biogarden;

import static com.lanratro.biogarden.HomeActivityTest.topMargin;
import static com.lanratro.biogarden.Launch.day;
import static com.lanratro.biogarden.Launch.drawable;
import static com.lanratro.biogarden.Launch.shown;
import static com.lanratro.biogarden.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.time.LocalDate;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Started in Vladivostok (UTC+10), with its fix before the strip is built. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	HomeActivity activity;

	@Before
	public void launch() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Vladivostok"));
		activity = Launch.launch(Launch.fix(43.1, 131.9)).get();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(null);
	}

	@Test
	public void northernFixFlipsMoonPositionAndZoneMovesRhythmChange() {
		assertEquals(43.1, activity.latitude, 0);
		// 16 January 2026, position 0 in the south, is 16 in the north: lowest, offset 64 capped at 30
		View day = day(activity, LocalDate.of(2026, 1, 16));
		assertEquals("ˇ", text(day, R.id.dailyTextMoonSign));
		assertEquals(30, topMargin(day, R.id.dailyImageMoon));
		// 6 October 2026: Leaf to Fruit at 16:49 UTC, 02:49 on the 7th here, so the 6th is all Leaf
		day = day(activity, LocalDate.of(2026, 10, 6));
		assertEquals("weekly_view_leaf", drawable(day, R.id.dailyImageRhythm));
		assertFalse(shown(day, R.id.dailyImageRhythmBottom));
		assertEquals("", text(day, R.id.dailyTextTime));
		day = day(activity, LocalDate.of(2026, 10, 7));
		assertEquals("weekly_view_leaf", drawable(day, R.id.dailyImageRhythm));
		assertEquals("weekly_view_fruit", drawable(day, R.id.dailyImageRhythmBottom));
		assertTrue(shown(day, R.id.dailyImageRhythmBottom));
		assertEquals("02:49", text(day, R.id.dailyTextTime));
	}
}
