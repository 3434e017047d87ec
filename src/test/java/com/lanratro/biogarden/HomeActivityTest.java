/*
 * Checks HomeActivity end to end under Robolectric: launching opens the day table and registers
 * for location, the header reads today's row, and the horizontal strip of day views shows each
 * day's moon, sign, weekday colour and rhythm. Most tests share one activity launched in UTC
 * without a fix and read its views through Launch's helpers. Of the two that change things, one
 * puts back the row it edits and the other builds its own activity. Days are addressed by their
 * offset from 2 January 2012, which serves both as the table index and as the strip view id.
 */
package com.lanratro.biogarden;

import static com.lanratro.biogarden.Launch.day;
import static com.lanratro.biogarden.Launch.drawable;
import static com.lanratro.biogarden.Launch.shown;
import static com.lanratro.biogarden.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** One launch in UTC with no fix, shared by the tests that read its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * Static, so the launch made before the first test is reused by every later test in this class
	 * rather than repeated per test.
	 */
	static ActivityController<HomeActivity> controller;
	static HomeActivity activity;

	/**
	 * Runs before each test but launches only while activity is still null, so a test that alters
	 * the shared screen must restore it.
	 */
	@Before
	public void launchOnce() {
		if (activity == null) {
			// The zone is set before launching so that dates, weekdays and rhythm change times are
			// computed in UTC, the times the assertions expect.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			// Passing null means no location fix is delivered.
			controller = Launch.launch(null);
			activity = controller.get();
		}
	}

	/**
	 * Casts to RelativeLayout.LayoutParams, so the view must sit in a RelativeLayout or this
	 * throws ClassCastException; the result is the vertical offset in pixels.
	 */
	static int topMargin(View day, int id) {
		return ((RelativeLayout.LayoutParams) day.findViewById(id).getLayoutParams()).topMargin;
	}

	@Test
	public void startOpensTheDatabaseAndAsksForLocation() {
		// 1 January 2012 to 31 December 2027, the first row skipped
		assertEquals(5843, activity.handler.getAllInfo().size());
		// The activity itself must be the registered listener, on both the GPS and the network
		// provider.
		ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));
		assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(activity));
	}

	/**
	 * Uses the deprecated Date constructor, where the year counts from 1900 and the month from 0:
	 * new Date(112, 0, 2) is 2 January 2012 and 128 is 2028, so the days just outside both ends of
	 * the table give null.
	 */
	@Test
	public void databaseIndexesDaysFromTheSecondOfJanuary2012() {
		// at a time of day, as the screen asks
		assertEquals("01/02/12", activity.handler.getBioInfoWithDate(new Date(112, 0, 2, 12, 0)).Date);
		assertEquals("12/31/27", activity.handler.getBioInfoWithDate(new Date(127, 11, 31, 12, 0)).Date);
		assertNull(activity.handler.getBioInfoWithDate(new Date(128, 0, 1, 12, 0)));
		assertNull(activity.handler.getBioInfoWithDate(new Date(111, 11, 31, 12, 0)));
	}

	@Test
	public void headerShowsTodaysRow() {
		View screen = activity.getWindow().getDecorView();
		BioInfo row = null;
		// Searches the whole table for today's MM/dd/yy string instead of asking the handler, so
		// the header is checked against a separate lookup; today must lie inside the table or row
		// stays null.
		String date = new SimpleDateFormat("MM/dd/yy").format(new Date());
		for (BioInfo info : activity.handler.getAllInfo())
			if (info.Date.equals(date))
				row = info;
		// The header label is weekday, day and month uppercased, for example THU 10, DEC.
		assertEquals(new SimpleDateFormat("EEE dd, MMM").format(new Date()).toUpperCase(), text(screen, R.id.todayLabel));
		// Phase text becomes sixteenths: "new moon" is 0, "full moon" 16, and a fraction a/b is
		// 16*a/b in integer arithmetic, so "3/4" gives 12 and "11/16" gives 11.
		String phase = row.MoonPhase1;
		int sixteenths = phase.equals("new moon") ? 0 : phase.equals("full moon") ? 16
				: 16 * Integer.parseInt(phase.split("/")[0]) / Integer.parseInt(phase.split("/")[1]);
		assertEquals("moon_" + sixteenths, drawable(screen, R.id.todayMoonImageView));
		// The sign letter is visible only at new or full moon, where sixteenths mod 16 is 0.
		assertEquals(sixteenths % 16 == 0, shown(screen, R.id.todayMoonSignLabel));
		if (sixteenths % 16 == 0)
			assertEquals(sixteenths == 0 ? "N" : "F", text(screen, R.id.todayMoonSignLabel));
		// in UTC a day's own change is shown there with its time, and no other day's is
		assertEquals(row.RhythmTime, text(screen, R.id.todayRhythmTimeLabel));
		// An empty time means one rhythm all day and a single image; otherwise Rhythm holds two
		// names split at the colon, such as Leaf:Fruit, drawn as two images while the single one
		// is hidden.
		if (row.RhythmTime.isEmpty()) {
			assertEquals("daily_view_" + row.Rhythm.toLowerCase(), drawable(screen, R.id.imageRhythmState1));
			assertFalse(shown(screen, R.id.imageRhythmStateEx1));
		} else {
			assertFalse(shown(screen, R.id.imageRhythmState1));
			assertEquals("daily_view_" + row.Rhythm.split(":")[0].toLowerCase(), drawable(screen, R.id.imageRhythmStateEx1));
			assertEquals("daily_view_" + row.Rhythm.split(":")[1].toLowerCase(), drawable(screen, R.id.imageRhythmStateEx2));
		}
	}

	@Test
	public void headerReadsEvenSixteenthsAsTheStripDoes() {
		// Edits today's row in place; pausing and resuming makes the activity redraw the header,
		// and the edit shows only if it reads this same object again.
		BioInfo row = activity.handler.getBioInfoWithDate(new Date());
		String phase = row.MoonPhase1;
		row.MoonPhase1 = "6/16";
		controller.pause().resume();
		assertEquals("moon_6", drawable(activity.getWindow().getDecorView(), R.id.todayMoonImageView));
		// Puts the phase back and redraws, since the activity is shared with later tests.
		row.MoonPhase1 = phase;
		controller.pause().resume();
	}

	@Test
	public void pastTheTableTheHeaderShowsNoDataAndTheStripStaysPut() {
		// the table ends yesterday, as for a phone still used after the last row
		ActivityController<HomeActivity> late = Robolectric.buildActivity(HomeActivity.class).create();
		List<BioInfo> rows = late.get().handler.getAllInfo();
		// Index 0 is 2 January 2012, so clearing from today's offset to the end leaves yesterday
		// as the last row; this assumes today still falls inside the table.
		rows.subList((int) ChronoUnit.DAYS.between(LocalDate.of(2012, 1, 2), LocalDate.now()), rows.size()).clear();
		late.start().resume().visible();
		// Runs work posted to the main looper before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No Data", text(late.get().getWindow().getDecorView(), R.id.todayRhythmTimeLabel));
		assertNull(day(late.get(), LocalDate.now()));
		// With no view for today, the strip stays at its starting scroll of 0.
		assertEquals(0, late.get().findViewById(R.id.scrollWeekly).getScrollX());
	}

	@Test
	public void stripHoldsDayThousandToTheEndAndScrollsToToday() {
		LinearLayout strip = (LinearLayout) activity.findViewById(R.id.layoutScroll);
		// Views start at offset 1000, so 5843 rows give 4843 views, one per day from the
		// thousandth to the last.
		assertEquals(5843 - 1000, strip.getChildCount());
		assertEquals(1000, strip.getChildAt(0).getId());
		View today = day(activity, LocalDate.now());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Today's view has its left edge scrolled to the middle of the screen: at a left of 5000
		// on a 480-pixel-wide screen, the scroll is 4760.
		assertEquals(today.getLeft() - width / 2, activity.findViewById(R.id.scrollWeekly).getScrollX());
		// 10 December 2026: 1/16, position 1, Fruit all day
		View day = day(activity, LocalDate.of(2026, 12, 10));
		assertEquals("THU 10, DEC", text(day, R.id.dailyTextDate));
		assertEquals("wmoon_1", drawable(day, R.id.dailyImageMoon));
		// The moon offset is 4 pixels per position at density one, so position 1 gives 4.
		assertEquals(4, topMargin(day, R.id.dailyImageMoon));
		assertEquals("weekly_view_fruit", drawable(day, R.id.dailyImageRhythm));
		assertFalse(shown(day, R.id.dailyImageRhythmBottom));
		assertEquals("", text(day, R.id.dailyTextTime));
	}

	@Test
	public void comingBackStartsAndResumesWithoutRebuildingTheStrip() {
		String label = text(activity.getWindow().getDecorView(), R.id.todayLabel);
		// A full stop and restart cycle; the unchanged label and view count show that start and
		// resume did not append a second strip.
		controller.pause().stop().restart().start().resume();
		assertEquals(label, text(activity.getWindow().getDecorView(), R.id.todayLabel));
		assertEquals(5843 - 1000, ((LinearLayout) activity.findViewById(R.id.layoutScroll)).getChildCount());
	}

	@Test
	public void moonPhaseTextGivesSixteenths() {
		assertEquals("wmoon_0", drawable(day(activity, LocalDate.of(2026, 12, 9)), R.id.dailyImageMoon)); // new moon
		assertEquals("wmoon_16", drawable(day(activity, LocalDate.of(2026, 12, 24)), R.id.dailyImageMoon)); // full moon
		assertEquals("wmoon_11", drawable(day(activity, LocalDate.of(2026, 10, 20)), R.id.dailyImageMoon)); // 11/16, not 1/16
		assertEquals("wmoon_12", drawable(day(activity, LocalDate.of(2026, 10, 30)), R.id.dailyImageMoon)); // 3/4
	}

	@Test
	public void moonSignsMarkNewFullHighestAndLowest() {
		assertEquals("N", text(day(activity, LocalDate.of(2026, 12, 9)), R.id.dailyTextMoonSign)); // new moon at position 0
		assertEquals("F", text(day(activity, LocalDate.of(2026, 12, 24)), R.id.dailyTextMoonSign));
		// without a fix the southern position stands: 0 is highest, 16 lowest
		assertEquals("^", text(day(activity, LocalDate.of(2026, 1, 16)), R.id.dailyTextMoonSign));
		assertEquals("ˇ", text(day(activity, LocalDate.of(2026, 12, 23)), R.id.dailyTextMoonSign));
		assertEquals("", text(day(activity, LocalDate.of(2026, 12, 10)), R.id.dailyTextMoonSign));
	}

	@Test
	public void sundayIsRedAndSaturdayBlue() {
		// 20 December 2026 is a Sunday and 12 December a Saturday; Thursday the 10th checks that a
		// weekday gets neither colour.
		assertEquals(Color.RED, ((TextView) day(activity, LocalDate.of(2026, 12, 20)).findViewById(R.id.dailyTextDate)).getCurrentTextColor());
		assertEquals(Color.BLUE, ((TextView) day(activity, LocalDate.of(2026, 12, 12)).findViewById(R.id.dailyTextDate)).getCurrentTextColor());
		int weekday = ((TextView) day(activity, LocalDate.of(2026, 12, 10)).findViewById(R.id.dailyTextDate)).getCurrentTextColor();
		assertTrue(weekday != Color.RED && weekday != Color.BLUE);
	}

	@Test
	public void changeDayShowsBothRhythmsAndItsTime() {
		// 9 December 2026: Leaf, then Fruit from 15:31 UTC
		View day = day(activity, LocalDate.of(2026, 12, 9));
		assertEquals("weekly_view_leaf", drawable(day, R.id.dailyImageRhythm));
		assertEquals("weekly_view_fruit", drawable(day, R.id.dailyImageRhythmBottom));
		assertTrue(shown(day, R.id.dailyImageRhythmBottom));
		assertEquals("15:31", text(day, R.id.dailyTextTime));
		assertEquals(74, day.findViewById(R.id.dailyImageRhythm).getLayoutParams().width);
		assertEquals(80, day.findViewById(R.id.dailyImageRhythm).getLayoutParams().height);
	}

	@Test
	public void moonOffsetIsCappedAt30OnDensityOne() {
		// 3 positions at 4 pixels each give 12, below the cap.
		assertEquals(12, topMargin(day(activity, LocalDate.of(2026, 10, 20)), R.id.dailyImageMoon)); // position 3
		View day = day(activity, LocalDate.of(2026, 12, 20)); // position 14 would be 56
		assertEquals(30, topMargin(day, R.id.dailyImageMoon));
		// The sign label is moved by the same capped offset as the moon image.
		assertEquals(30, topMargin(day, R.id.dailyTextMoonSign));
	}
}
