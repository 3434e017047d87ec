/*
 * Launches HomeActivity under Robolectric as a phone would and supplies the small view readers the
 * other tests share. launch prepares the data folder, starts the activity through a launcher
 * intent, delivers an optional fix only after the screen is visible, then idles the main looper
 * for a second. day maps a date to its strip view, while drawable, text and shown read a view by
 * id inside a parent. start chains these together, taking a fix from the lat and lon properties,
 * and saves and prints the result.
 */
package com.lanratro.biogarden;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part of launching the app on a phone under Robolectric, draws the
 * screen to target/home.png and prints what it shows. -Dlat= and -Dlon= give it a GPS fix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** As the installer makes the data folder, then as the launcher starts HomeActivity. */
	static ActivityController<HomeActivity> launch(Location fix) {
		// mkdirs returns false when the folder already exists, and that result is ignored, so
		// repeated launches in one run do not fail here.
		new File("/data/data/com.lanratro.biogarden/").mkdirs();
		// An explicit intent carrying ACTION_MAIN and the LAUNCHER category, the same pair a home
		// screen sends.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).create();
		// The lifecycle runs through to visible before any fix, so a fix arrives only after the
		// strip is built.
		controller.start().resume().visible();
		if (fix != null) {
			// as on a phone, the first fix comes after the screen is up
			LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(manager).simulateLocation(fix);
		}
		// Runs main-looper tasks that are queued now or fall due within one second, including work
		// posted by the launch or by the fix.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		return controller;
	}

	/**
	 * Reported by the GPS provider and stamped with the current time.
	 */
	static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** The entry name of the drawable an ImageView shows, or "none". */
	static String drawable(View parent, int id) {
		// The entry name comes from the resource id Robolectric records when the drawable is
		// loaded, so R.drawable.moon_6 reads back as moon_6.
		Drawable image = ((ImageView) parent.findViewById(id)).getDrawable();
		return image == null ? "none" : parent.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId());
	}

	/** The strip's view of a day, whose id is its offset from 2 January 2012. */
	static View day(Activity activity, LocalDate date) {
		// Returns null when no view has that id; 2 January 2012 is id 0 and 12 January 2012 is id
		// 10.
		return activity.findViewById((int) ChronoUnit.DAYS.between(LocalDate.of(2012, 1, 2), date));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static boolean shown(View parent, int id) {
		// INVISIBLE and GONE both count as not shown.
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void start() throws Exception {
		// A fix is used only when both properties are set; a non-numeric value makes parseDouble
		// throw NumberFormatException.
		String lat = System.getProperty("lat"), lon = System.getProperty("lon");
		HomeActivity activity = launch(lat == null || lon == null ? null
				: fix(Double.parseDouble(lat), Double.parseDouble(lon))).get();
		View screen = activity.getWindow().getDecorView();
		// Sized to the laid-out decor view, so the image covers the whole window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target folder must already exist or FileOutputStream throws FileNotFoundException;
		// PNG is lossless, so the quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Today must be inside the strip, or this is null and the printing below fails.
		View today = day(activity, LocalDate.now());
		System.out.println("fix: " + activity.latitude + ", " + activity.longitude);
		// When the single image is shown, the rhythm prints as that one drawable; otherwise it
		// prints as the two halves joined by a slash.
		System.out.println("today: " + text(screen, R.id.todayLabel) + " moon " + drawable(screen, R.id.todayMoonImageView)
				+ " sign " + (shown(screen, R.id.todayMoonSignLabel) ? text(screen, R.id.todayMoonSignLabel) : "-")
				+ " rhythm " + (shown(screen, R.id.imageRhythmState1) ? drawable(screen, R.id.imageRhythmState1)
						: drawable(screen, R.id.imageRhythmStateEx1) + "/" + drawable(screen, R.id.imageRhythmStateEx2))
				+ " time '" + text(screen, R.id.todayRhythmTimeLabel) + "'");
		System.out.println("strip: " + ((LinearLayout) activity.findViewById(R.id.layoutScroll)).getChildCount()
				+ " day views, scrolled to x=" + activity.findViewById(R.id.scrollWeekly).getScrollX());
		System.out.println("today's view #" + today.getId() + " at x=" + today.getLeft() + ": " + text(today, R.id.dailyTextDate)
				+ " moon " + drawable(today, R.id.dailyImageMoon) + " sign '" + text(today, R.id.dailyTextMoonSign)
				+ "' rhythm " + drawable(today, R.id.dailyImageRhythm)
				+ (shown(today, R.id.dailyImageRhythmBottom) ? "/" + drawable(today, R.id.dailyImageRhythmBottom) : "")
				+ " time '" + text(today, R.id.dailyTextTime) + "'");
		System.out.println("screen drawn to target/home.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
