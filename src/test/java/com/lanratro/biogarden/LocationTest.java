package com.lanratro.biogarden;

import static com.lanratro.biogarden.HomeActivityTest.topMargin;
import static com.lanratro.biogarden.Launch.day;
import static com.lanratro.biogarden.Launch.drawable;
import static com.lanratro.biogarden.Launch.shown;
import static com.lanratro.biogarden.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;

import java.time.LocalDate;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Started east or west of UTC with a northern fix, which comes after the strip is built. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	/**
	 * Instance fields: each test here launches its own activity, with its own zone and fix.
	 */
	ActivityController<HomeActivity> controller;
	HomeActivity activity;

	void launch(String zone, double latitude, double longitude) {
		// Set before the launch, because the strip's dates and rhythm times are drawn in the
		// default zone.
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		controller = Launch.launch(Launch.fix(latitude, longitude));
		activity = controller.get();
	}

	@After
	public void restoreZone() {
		// null brings back the zone the JVM started with, so later test classes are not shifted.
		TimeZone.setDefault(null);
	}

	@Test
	public void northernFixFlipsMoonPositionAndZoneMovesRhythmChange() {
		// Vladivostok is UTC+10, so 16:49 UTC becomes 02:49 the next day.
		launch("Asia/Vladivostok", 43.1, 131.9);
		assertEquals(43.1, activity.latitude, 0);
		// the strip is built again for the fix, not added to
		assertEquals(5843 - 1000, ((LinearLayout) activity.findViewById(R.id.layoutScroll)).getChildCount());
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

	@Test
	public void westOfUtcARhythmChangeMovesToTheDayBefore() {
		// New York is UTC−5 in December: 03:46 UTC becomes 22:46 the day before, and 15:31 becomes
		// 10:31.
		launch("America/New_York", 40.7, -74.0);
		// 7 December 2026: Flower to Leaf at 03:46 UTC, 22:46 on the 6th here
		View day = day(activity, LocalDate.of(2026, 12, 6));
		assertEquals("weekly_view_flower", drawable(day, R.id.dailyImageRhythm));
		assertEquals("weekly_view_leaf", drawable(day, R.id.dailyImageRhythmBottom));
		assertEquals("22:46", text(day, R.id.dailyTextTime));
		// The 7th and 8th are all Leaf, because the change has moved onto the 6th.
		for (int date = 7; date <= 8; date++) {
			day = day(activity, LocalDate.of(2026, 12, date));
			assertEquals("weekly_view_leaf", drawable(day, R.id.dailyImageRhythm));
			assertFalse(shown(day, R.id.dailyImageRhythmBottom));
		}
		// 9 December: Leaf to Fruit at 15:31 UTC, 10:31 here
		assertEquals("10:31", text(day(activity, LocalDate.of(2026, 12, 9)), R.id.dailyTextTime));
	}

	@Test
	public void leavingStopsTheLocationUpdates() {
		launch("Asia/Vladivostok", 43.1, 131.9);
		controller.pause().stop().destroy();
		ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// Without a provider argument, listeners on every provider are checked.
		assertFalse(locations.getLocationUpdateListeners().contains(activity));
	}
}
