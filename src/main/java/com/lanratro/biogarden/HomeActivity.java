/*
 * Shows a moon and rhythm reading for the current day plus a horizontal strip with one view per
 * day, all filled from BioInfo rows read through DBHandler. onCreate opens the database and asks
 * for location updates. onResume calls loadData, which redraws today's panel, builds the strip
 * once (guarded by loadedinfo), then posts a scroll that centres today's view. The first location
 * fix stores the coordinates and rebuilds the strip, because the sign of latitude decides whether
 * moon positions are flipped. Each day's rhythm comes from its own RhythmTime or, when that is
 * empty, from the previous or next day's row.
 */
package com.lanratro.biogarden;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class HomeActivity extends Activity implements LocationListener {
	/**
	 * Created and opened in onCreate. Every later BioInfo read goes through it, which is why
	 * loadData only runs from onResume and onLocationChanged, never before onCreate.
	 */
	DBHandler handler = null;
	/**
	 * Both stay 0 until the first fix. onLocationChanged reads 0,0 as "no fix yet", and
	 * setDateForView counts latitude 0 as southern, since only latitude > 0 flips moon positions.
	 */
	double latitude;
	double longitude;
	public LocationManager locationmanager;
	/**
	 * True once the strip has been built. loadData skips rebuilding while it is set, and
	 * onLocationChanged clears it to force exactly one rebuild.
	 */
	boolean loadedinfo;
	int[] colors = { Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
			Color.YELLOW };
	int[] columnIDs = { 1, 2, 3, 4, 5 };

	public HomeActivity() {
		super();
		loadedinfo = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		turnOnGPS();
		locationmanager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS with 0 ms and 0 m minimums reports every change, and the network provider adds fixes
		// at most about once per 1000 ms. Both report to onLocationChanged, where whichever
		// arrives first is kept.
		locationmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
				0, this);
		locationmanager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 0, this);
		// Opened here so the database is ready before onResume, which the lifecycle runs after
		// onCreate, first calls loadData.
		handler = new DBHandler(this);
		handler.openDatabase();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so a fresh default ad request is made on
		// every start.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix counts. Once either coordinate is nonzero, later fixes are ignored,
		// so moving while the screen is open never triggers another rebuild.
		if (this.latitude == 0 && this.longitude == 0) {
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
			// the strip was built before the fix, so it is built again for the hemisphere
			((LinearLayout) findViewById(R.id.layoutScroll)).removeAllViews();
			this.loadedinfo = false;
			loadData();

		}

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public void turnOnGPS() {
		String provider = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider.contains("gps")) {

		}
	}

	/**
	 * Runs on every resume and after the first fix. Today's panel is always redrawn, but the strip
	 * is rebuilt only while loadedinfo is false, so a plain resume keeps the existing day views
	 * and only scrolls.
	 */
	private void loadData() {

		this.showTodayMoonAndRhythm();
		if (this.loadedinfo == false) {
			this.initWeeklyDataByToday();
			this.loadedinfo = true;
		}
		// scroll to today's information
		Date today = new Date();
		// Same base day as in initWeeklyDataByToday. The day count from it to now matches the view
		// id given to today's view there, and that is how the runnable finds it.
		Date baseDay = new Date();
		// Date.setYear takes years since 1900 and setMonth counts from 0. The time of day stays at
		// the current clock time.
		baseDay.setYear(112);
		baseDay.setMonth(0);
		baseDay.setDate(2);

		final int index = SharedUtility.daysBetweenDates(baseDay, today);
		final HorizontalScrollView scrollview = (HorizontalScrollView) findViewById(R.id.scrollWeekly);
		// Posted so it runs after the views added by initWeeklyDataByToday have been laid out.
		// Before layout, getLeft would still be 0 for every view.
		scrollview.post(new Runnable() {
			@Override
			public void run() {

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int width = displaymetrics.widthPixels;
				View todayView = scrollview.findViewById(index);
				// today outside the strip leaves the scroll where it is
				if (todayView == null)
					return;
				// Puts today's left edge half a screen width from the start of the visible area.
				// Example: left 3000 px on a 1080 px wide screen gives 3000 - 540 = 2460. A view
				// near the start gives a negative value, which is clamped to 0.
				int scrollDestination = todayView.getLeft() - width / 2;
				if (scrollDestination < 0)
					scrollDestination = 0;
				scrollview.scrollTo(scrollDestination, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.loadData();

	}

	@Override
	protected void onDestroy() {
		// updates asked for in onCreate end with the activity
		locationmanager.removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * Adds one inflated daily view per list position from 1000 up to size minus one. The position
	 * serves as the view id, as the day offset from baseDay and as the index into getAllInfo, so
	 * row i must be the row for baseDay plus i days. A list of 1000 rows or fewer adds no views.
	 */
	private void initWeeklyDataByToday() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.layoutScroll);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		Date baseDay = new Date();
		baseDay.setYear(112);
		baseDay.setMonth(0);
		baseDay.setDate(2);
		ArrayList<BioInfo> bioinfos = handler.getAllInfo();
		int totalDates = bioinfos.size();
		long idBaseNumber = 1000;
		for (long index = idBaseNumber; index < totalDates; index++) {
			View view = LayoutInflater.from(this).inflate(R.layout.view_daily,
					ll, false);
			ll.addView(view);
			view.setId((int) index);

			// 1000 * 60 * 60 * 24 * index is index days in milliseconds. Example: index
			// 1005 is 1005 days after baseDay.
			Date dateReq = new Date(baseDay.getTime() + 1000 * 60 * 60
					* 24 * index);
			// counted on the wall clock, as a daylight saving change since baseDay moves it an hour
			dateReq.setTime(dateReq.getTime() + (dateReq.getTimezoneOffset() - baseDay.getTimezoneOffset()) * 60000L);
			// The offset step above works in minutes, and times 60000 it becomes milliseconds.
			// Example: baseDay at offset -60 and dateReq at -120 give -60 * 60000 = -3,600,000 ms,
			// taking dateReq back to baseDay's clock time.
			BioInfo req = bioinfos.get((int) index);
			this.setDateForView(req, dateReq, view);
		}

	}

	/**
	 * Fills one strip view for dateReq from req: date label, moon image and its vertical offset,
	 * moon sign, and rhythm images with an optional change time. A null req shows only "No Data".
	 * Otherwise the steps follow showTodayMoonAndRhythm, but with wmoon_ and weekly_view_
	 * drawables and an offset set by the moon's position.
	 */
	private void setDateForView(BioInfo req, Date dateReq, View daily) {

		TextView labelDate = (TextView) daily.findViewById(R.id.dailyTextDate);
		SimpleDateFormat sdf = new SimpleDateFormat("EEE dd, MMM");
		String dateFinal = sdf.format(dateReq);
		dateFinal = dateFinal.toUpperCase();
		labelDate.setText(dateFinal);
		ImageView moonImageView = (ImageView) daily
				.findViewById(R.id.dailyImageMoon);
		ImageView imageRhythm = (ImageView) daily
				.findViewById(R.id.dailyImageRhythm);
		ImageView imageRhythmBottom = (ImageView) daily
				.findViewById(R.id.dailyImageRhythmBottom);
		TextView textRhythmTime = (TextView) daily
				.findViewById(R.id.dailyTextTime);
		TextView moonSignLabel = (TextView) daily
				.findViewById(R.id.dailyTextMoonSign);

		// Cleared first so that branches which set nothing leave these empty. The bottom rhythm
		// image only becomes visible when a change time is shown.
		textRhythmTime.setText("");
		moonSignLabel.setText("");
		imageRhythmBottom.setVisibility(View.INVISIBLE);
		// Matching runs against the uppercased short day name, so the colouring only applies where
		// the default locale abbreviates those days as SUN and SAT.
		if (dateFinal.contains("SUN"))
			labelDate.setTextColor(Color.RED);
		else if (dateFinal.contains("SAT"))
			labelDate.setTextColor(Color.BLUE);
		if (req == null) {

			textRhythmTime.setText("No Data");
		}

		else {

			String moonPhase = req.MoonPhase1;

			float nMoonPhase = 0;
			// The order matters because contains matches substrings. 11/16, 13/16 and 15/16 are
			// tested before 1/16, 3/16 and 5/16, and the 2/16 and 4/16 tests exclude 12/16 and
			// 14/16. Text matching none of these is parsed as a number, and Float.valueOf throws
			// if it is not numeric.
			if (moonPhase.contains("new moon"))
				nMoonPhase = 0;
			else if (moonPhase.contains("full moon"))
				nMoonPhase = 1;

			else if (moonPhase.contains("11/16"))
				nMoonPhase = (float) 0.6875;// 11/16
			else if (moonPhase.contains("13/16"))
				nMoonPhase = (float) 0.8125;// 13/16
			else if (moonPhase.contains("15/16"))
				nMoonPhase = (float) 0.9375;// 15/16
			else if (moonPhase.contains("1/16"))
				nMoonPhase = (float) 0.0625;// 1/16
			else if (moonPhase.contains("1/8")
					|| (moonPhase.contains("2/16") && !moonPhase.contains("12/16")))
				nMoonPhase = (float) 0.125;// 1/8
			else if (moonPhase.contains("3/16"))
				nMoonPhase = (float) 0.1875;// 3/16
			else if (moonPhase.contains("1/4")
					|| (moonPhase.contains("4/16") && !moonPhase.contains("14/16")))
				nMoonPhase = (float) 0.25;// 1/4
			else if (moonPhase.contains("5/16"))
				nMoonPhase = (float) 0.3125;// 5/16
			else if (moonPhase.contains("3/8") || moonPhase.contains("6/16"))
				nMoonPhase = (float) 0.375;// 3/8
			else if (moonPhase.contains("7/16"))
				nMoonPhase = (float) 0.4375;// 7/16
			else if (moonPhase.contains("1/2") || moonPhase.contains("8/16"))
				nMoonPhase = (float) 0.5;// 1/2
			else if (moonPhase.contains("9/16"))
				nMoonPhase = (float) 0.5625;// 9/16
			else if (moonPhase.contains("5/8") || moonPhase.contains("10/16"))
				nMoonPhase = (float) 0.625;// 5/8
			else if (moonPhase.contains("3/4") || moonPhase.contains("12/16"))
				nMoonPhase = (float) 0.75;// 3/4
			else if (moonPhase.contains("7/8") || moonPhase.contains("14/16"))
				nMoonPhase = (float) 0.875;// 7/8
			else if (moonPhase.length() > 0)
				nMoonPhase = Float.valueOf(moonPhase);

			if (nMoonPhase < 0) {
				nMoonPhase = -nMoonPhase;
			}
			// Turns the fraction into a sixteenths index, truncating. Example: 11/16 gives 0.6875
			// * 16 = 11 and the drawable wmoon_11; new moon gives 0 and full moon 16.
			int nPhase = (int) (16 * nMoonPhase);

			int resFinal = this.getResources()
					.getIdentifier(
							String.format("wmoon_%d", nPhase),
							"drawable", this.getPackageName());
			moonImageView.setImageResource(resFinal);

			// now do the vertical alignment
			// 16 -> alignBottom 0 -> alignTop
			int nSouthPos = 0;

			// An empty MoonPosition1 keeps position 0. Otherwise the text is read as a whole
			// number, and the flip and sign checks below treat it as a step from 0 to 16.
			if (req.MoonPosition1.length() > 0) {
				nSouthPos = Integer.valueOf(req.MoonPosition1);
			}
			boolean isNorth = this.latitude > 0;
			// in the northern hemisphere the position is flipped
			if (isNorth)
				nSouthPos = 16 - nSouthPos;

			float scale = getApplicationContext().getResources()
					.getDisplayMetrics().density;
			RelativeLayout.LayoutParams moonAlign = (RelativeLayout.LayoutParams) moonImageView
					.getLayoutParams();
			// Four pixels per position step, capped at 30 px on density 1.0 screens. Example:
			// position 3 in the north flips to 16 - 3 = 13, giving 52 px, which a density 1.0
			// screen cuts to 30.
			moonAlign.topMargin = nSouthPos * 4;
			if (scale == 1.0f && moonAlign.topMargin > 30)
				moonAlign.topMargin = 30;
			moonImageView.setLayoutParams(moonAlign);
			
			//do the same to moon sign
			RelativeLayout.LayoutParams moonSignAlign = (RelativeLayout.LayoutParams) moonSignLabel
					.getLayoutParams();
			moonSignAlign.topMargin = nSouthPos * 4;
			if (scale == 1.0f && moonSignAlign.topMargin > 30)
				moonSignAlign.topMargin = 30;
			moonSignLabel.setLayoutParams(moonSignAlign);
			// The sign uses the flipped position. New and full moon take precedence, then ^ marks
			// position 0 and ˇ marks position 16; any other day gets no sign.
			String moonSignStr = "";
			if (moonPhase.contains("new moon"))
				moonSignStr = "N";
			else if (moonPhase.contains("full moon"))
				moonSignStr = "F";
			else if (nSouthPos == 0)
				moonSignStr = "^";
			else if (nSouthPos == 16)
				moonSignStr = "ˇ";

			moonSignLabel.setText(moonSignStr);

			String strRhythm = "";
			String strTime = "";

			// A non-empty RhythmTime means this day has its own rhythm change. The date and time
			// are parsed twice, in the device zone and in UTC, and
			// SharedUtility.signedDaysBetweenDates of the two readings, negative when the UTC
			// reading is the earlier, decides which part of the rhythm applies.
			if (req.RhythmTime.length() > 0) {

				// Keeps the current time if parsing fails. nDays then also stays 0, so the
				// same-day branch below shows the current time of day.
				Date theNewDate = new Date();
				int nDays = 0;
				try {
					SimpleDateFormat sdfRhythmTime = new SimpleDateFormat(
							"MM/dd/yy HH:mm");
					Date theOldDate = sdfRhythmTime
							.parse(req.Date + " " + req.RhythmTime);
					// The formatter is reused, so this setTimeZone call must come between the two
					// parses for them to read the same text in different zones.
					sdfRhythmTime.setTimeZone(TimeZone.getTimeZone("UTC"));
					theNewDate = sdfRhythmTime
							.parse(req.Date + " " + req.RhythmTime);
					nDays = SharedUtility.signedDaysBetweenDates(theOldDate,
							theNewDate);
				} catch (Exception ep) {

				}

				String t_top = "";
				String t_bottom = "";
				// Rhythm holds either one name or "top:bottom". Without a colon, both halves are
				// the whole string.
				String rhythms[] = (req.Rhythm).split(":");
				if (rhythms.length > 1) {
					t_top = rhythms[0];
					t_bottom = rhythms[1];

				} else {

					t_top = req.Rhythm;
					t_bottom = req.Rhythm;
				}

				if (nDays < 0) {
					strRhythm = t_bottom; // the end of period goes to
											// bottom
				} else if (nDays > 0) {
					strRhythm = t_top; // the beginning of period goes to
										// top
				} else {
					// the same day
					strRhythm = req.Rhythm;
					sdf = new SimpleDateFormat("HH:mm");
					// theNewDate is the UTC reading, and a fresh formatter prints it in the device
					// zone. The shown time is therefore RhythmTime converted from UTC to local
					// time.
					strTime = sdf.format(theNewDate);
				}

				// A shown time splits the day. The top image is resized to 74 by 80 px and the
				// bottom image made visible, each using weekly_view_ plus its lowercased half.
				if (strTime.length() > 0) {
					RelativeLayout.LayoutParams rhythmParams = (RelativeLayout.LayoutParams) imageRhythm
							.getLayoutParams();
					rhythmParams.width = 74;
					rhythmParams.height = 80;
					imageRhythm.setLayoutParams(rhythmParams);
					String ex_top = "";
					String ex_bottom = "";
					String rhythm[] = strRhythm.split(":");
					if (rhythm.length > 1) {
						ex_top = rhythm[0];
						ex_bottom = rhythm[1];

					} else {

						ex_top = rhythm[0];
						ex_bottom = rhythm[0];
					}

					int resTop = this
							.getResources()
							.getIdentifier(
									"weekly_view_" + ex_top.toLowerCase(),
									"drawable", this.getPackageName());
					imageRhythm.setImageResource(resTop);

					int resBottom = this
							.getResources()
							.getIdentifier(
									"weekly_view_" + ex_bottom.toLowerCase(),
									"drawable", this.getPackageName());
					imageRhythmBottom.setImageResource(resBottom);
					imageRhythmBottom.setVisibility(View.VISIBLE);
					textRhythmTime.setText(strTime);
				} else {
					int resTop = this
							.getResources()
							.getIdentifier(
									"weekly_view_" + strRhythm.toLowerCase(),
									"drawable", this.getPackageName());
					imageRhythm.setImageResource(resTop);
				}
			}

			else {
				// if this day cannot find the rhythm time, find the last time
				// and next time
				// find the last time
				Date date_last = new Date(dateReq.getTime() - 1000 * 60 * 60
						* 24);
				// A change recorded on the previous day is shown here, with its time, only when
				// its nDays is positive. A zero or negative result, or a failed parse, leaves
				// strRhythm empty for the next-day check.
				BioInfo bio_last = handler.getBioInfoWithDate(date_last);
				if (bio_last.RhythmTime.length() > 0) {
					// then try the difference of last rhythm time
					Date theNewDate = new Date();
					int nDays = 0;
					try {
						SimpleDateFormat sdfRhythmTime = new SimpleDateFormat(
								"MM/dd/yy HH:mm");
						Date theOldDate = sdfRhythmTime.parse(bio_last.Date
								+ " " + bio_last.RhythmTime);
						sdfRhythmTime.setTimeZone(TimeZone.getTimeZone("UTC"));
						theNewDate = sdfRhythmTime.parse(bio_last.Date + " "
								+ bio_last.RhythmTime);
						nDays = SharedUtility.signedDaysBetweenDates(theOldDate,
								theNewDate);

					} catch (Exception ep) {

					}
					if (nDays > 0) {
						// nDays > 0 can pick the last rhythms
						strRhythm = bio_last.Rhythm;
						sdf = new SimpleDateFormat("HH:mm");
						strTime = sdf.format(theNewDate);

					}

				}
				if (strRhythm.length() == 0) {
					// find the next time, one day ahead
					Date date_next = new Date(dateReq.getTime() + 1000 * 60
							* 60 * 24);
					// The next day's change is taken only for a negative nDays. Otherwise
					// strRhythm stays empty, and the day's own Rhythm is used below.
					BioInfo bio_next = handler.getBioInfoWithDate(date_next);
					if (bio_next != null && bio_next.RhythmTime.length() > 0) {
						// then try the difference of next rhythm time
						Date theNewDate = new Date();
						int nDays = 0;
						try {
							SimpleDateFormat sdfRhythmTime = new SimpleDateFormat(
									"MM/dd/yy HH:mm");
							Date theOldDate = sdfRhythmTime.parse(bio_next.Date
									+ " " + bio_next.RhythmTime);
							sdfRhythmTime.setTimeZone(TimeZone
									.getTimeZone("UTC"));
							theNewDate = sdfRhythmTime.parse(bio_next.Date
									+ " " + bio_next.RhythmTime);
							nDays = SharedUtility.signedDaysBetweenDates(theOldDate,
									theNewDate);

						} catch (Exception ep) {

						}
						if (nDays < 0) {
							// nDays < 0 can pick the next rhythms
							strRhythm = bio_next.Rhythm;
							sdf = new SimpleDateFormat("HH:mm");
							strTime = sdf.format(theNewDate);

						}

					}
				}
				if (strRhythm.length() == 0) {

					strRhythm = req.Rhythm;// use the original one
				}
				// Same drawing as in the RhythmTime branch. A time taken from a neighbouring day
				// splits the view into two images; without one, a single image shows strRhythm.
				if (strTime.length() > 0) {

					RelativeLayout.LayoutParams rhythmParams = (RelativeLayout.LayoutParams) imageRhythm
							.getLayoutParams();
					rhythmParams.width = 74;
					rhythmParams.height = 80;
					imageRhythm.setLayoutParams(rhythmParams);
					String ex_top = "";
					String ex_bottom = "";
					String rhythm[] = strRhythm.split(":");
					if (rhythm.length > 1) {
						ex_top = rhythm[0];
						ex_bottom = rhythm[1];

					} else {

						ex_top = rhythm[0];
						ex_bottom = rhythm[0];
					}

					int resTop = this
							.getResources()
							.getIdentifier(
									"weekly_view_" + ex_top.toLowerCase(),
									"drawable", this.getPackageName());
					imageRhythm.setImageResource(resTop);

					int resBottom = this
							.getResources()
							.getIdentifier(
									"weekly_view_" + ex_bottom.toLowerCase(),
									"drawable", this.getPackageName());
					imageRhythmBottom.setImageResource(resBottom);
					imageRhythmBottom.setVisibility(View.VISIBLE);

					textRhythmTime.setText(strTime);
				} else {

					int resTop = this
							.getResources()
							.getIdentifier(
									"weekly_view_" + strRhythm.toLowerCase(),
									"drawable", this.getPackageName());
					imageRhythm.setImageResource(resTop);
				}

			}

		}

	}

	/**
	 * Fills the top panel for the current moment, using the same phase parsing and rhythm choice
	 * as setDateForView. It differs in using moon_ and daily_view_ drawables, having no position
	 * offset, and showing either the single rhythm view or the two half views. Unlike the strip,
	 * it checks the previous and next rows for null.
	 */
	private void showTodayMoonAndRhythm() {

		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE dd, MMM");
		String todayFinal = sdf.format(today);
		todayFinal = todayFinal.toUpperCase();

		TextView todayLabel = (TextView) this.findViewById(R.id.todayLabel);
		todayLabel.setText(todayFinal);

		// Looked up by the current time rather than by strip position, so the panel is filled even
		// when the strip has no views.
		BioInfo todayInfo = handler.getBioInfoWithDate(today);
		// a day outside the table shows only "No Data", as in the strip
		if (todayInfo == null) {
			((TextView) this.findViewById(R.id.todayRhythmTimeLabel)).setText("No Data");
			return;
		}
		String moonPhase = todayInfo.MoonPhase1;

		float nMoonPhase = 0;
		if (moonPhase.contains("new moon"))
			nMoonPhase = 0;
		else if (moonPhase.contains("full moon"))
			nMoonPhase = 1;

		else if (moonPhase.contains("11/16"))
			nMoonPhase = (float) 0.6875;// 11/16
		else if (moonPhase.contains("13/16"))
			nMoonPhase = (float) 0.8125;// 13/16
		else if (moonPhase.contains("15/16"))
			nMoonPhase = (float) 0.9375;// 15/16
		else if (moonPhase.contains("1/16"))
			nMoonPhase = (float) 0.0625;// 1/16
		else if (moonPhase.contains("1/8")
				|| (moonPhase.contains("2/16") && !moonPhase.contains("12/16")))
			nMoonPhase = (float) 0.125;// 1/8
		else if (moonPhase.contains("3/16"))
			nMoonPhase = (float) 0.1875;// 3/16
		else if (moonPhase.contains("1/4")
				|| (moonPhase.contains("4/16") && !moonPhase.contains("14/16")))
			nMoonPhase = (float) 0.25;// 1/4
		else if (moonPhase.contains("5/16"))
			nMoonPhase = (float) 0.3125;// 5/16
		else if (moonPhase.contains("3/8") || moonPhase.contains("6/16"))
			nMoonPhase = (float) 0.375;// 3/8
		else if (moonPhase.contains("7/16"))
			nMoonPhase = (float) 0.4375;// 7/16
		else if (moonPhase.contains("1/2") || moonPhase.contains("8/16"))
			nMoonPhase = (float) 0.5;// 1/2
		else if (moonPhase.contains("9/16"))
			nMoonPhase = (float) 0.5625;// 9/16
		else if (moonPhase.contains("5/8") || moonPhase.contains("10/16"))
			nMoonPhase = (float) 0.625;// 5/8
		else if (moonPhase.contains("3/4") || moonPhase.contains("12/16"))
			nMoonPhase = (float) 0.75;// 3/4
		else if (moonPhase.contains("7/8") || moonPhase.contains("14/16"))
			nMoonPhase = (float) 0.875;// 7/8
		else if (moonPhase.length() > 0)
			nMoonPhase = Float.valueOf(moonPhase);

		if (nMoonPhase < 0) {
			nMoonPhase = -nMoonPhase;
		}
		int nPhase = (int) (16 * nMoonPhase);
		ImageView moonImageView = (ImageView) this
				.findViewById(R.id.todayMoonImageView);

		// Same sixteenths index as in the strip. For example, a phase of 0.25 picks moon_4.
		int resFinal = this.getResources().getIdentifier(
				String.format("moon_%d", nPhase), "drawable",
				this.getPackageName());
		moonImageView.setImageResource(resFinal);

		// now do the moon sign

		TextView moonSignLabel = (TextView) this
				.findViewById(R.id.todayMoonSignLabel);

		// The sign shows only for an exact 0 or 1: new moon, full moon, or a numeric phase of
		// exactly that value. An empty MoonPhase1 also leaves 0 and so shows N.
		if (nMoonPhase == 0) {

			moonSignLabel.setVisibility(View.VISIBLE);
			moonSignLabel.setText("N");
		} else if (nMoonPhase == 1) {

			moonSignLabel.setVisibility(View.VISIBLE);
			moonSignLabel.setText("F");
		} else {

			moonSignLabel.setVisibility(View.INVISIBLE);
		}
		// get the today's rhythm
		String strRhythm = "";
		String strTime = "";
		if (todayInfo.RhythmTime.length() > 0) {

			Date theNewDate = new Date();
			int nDays = 0;
			try {
				SimpleDateFormat sdfRhythmTime = new SimpleDateFormat(
						"MM/dd/yy HH:mm");
				Date theOldDate = sdfRhythmTime.parse(todayInfo.Date + " "
						+ todayInfo.RhythmTime);
				sdfRhythmTime.setTimeZone(TimeZone.getTimeZone("UTC"));
				theNewDate = sdfRhythmTime.parse(todayInfo.Date + " "
						+ todayInfo.RhythmTime);
				nDays = SharedUtility.signedDaysBetweenDates(theOldDate, theNewDate);
			} catch (Exception ep) {

			}

			String t_top = "";
			String t_bottom = "";
			String rhythms[] = (todayInfo.Rhythm).split(":");
			if (rhythms.length > 1) {
				t_top = rhythms[0];
				t_bottom = rhythms[1];

			} else {

				t_top = todayInfo.Rhythm;
				t_bottom = todayInfo.Rhythm;
			}

			if (nDays < 0) {
				strRhythm = t_bottom; // the end of period goes to bottom
			} else if (nDays > 0) {
				strRhythm = t_top; // the beginning of period goes to top
			} else {
				// the same day
				strRhythm = todayInfo.Rhythm;
				sdf = new SimpleDateFormat("HH:mm");
				strTime = sdf.format(theNewDate);
			}

			ImageView todayImageRhythm = (ImageView) this
					.findViewById(R.id.imageRhythmState1);
			ImageView todayImageRhythmEx1 = (ImageView) this
					.findViewById(R.id.imageRhythmStateEx1);
			ImageView todayImageRhythmEx2 = (ImageView) this
					.findViewById(R.id.imageRhythmStateEx2);
			TextView todayRhythmTimeLabel = (TextView) this
					.findViewById(R.id.todayRhythmTimeLabel);
			// A change time hides the single image and shows both halves. Without one, the single
			// image returns and the time label is cleared, because the panel is redrawn on every
			// resume and an earlier time would otherwise remain.
			if (strTime.length() > 0) {

				todayImageRhythm.setVisibility(View.INVISIBLE);
				todayImageRhythmEx1.setVisibility(View.VISIBLE);
				todayImageRhythmEx2.setVisibility(View.VISIBLE);
				String ex_top = "";
				String ex_bottom = "";
				String rhythm[] = strRhythm.split(":");
				if (rhythm.length > 1) {
					ex_top = rhythm[0];
					ex_bottom = rhythm[1];

				} else {

					ex_top = rhythm[0];
					ex_bottom = rhythm[0];
				}

				int resTop = this.getResources().getIdentifier(
						"daily_view_" + ex_top.toLowerCase(), "drawable",
						this.getPackageName());
				todayImageRhythmEx1.setImageResource(resTop);

				int resBottom = this.getResources().getIdentifier(
						"daily_view_" + ex_bottom.toLowerCase(), "drawable",
						this.getPackageName());
				todayImageRhythmEx2.setImageResource(resBottom);
				todayRhythmTimeLabel.setText(strTime);
			} else {
				todayImageRhythm.setVisibility(View.VISIBLE);
				todayImageRhythmEx1.setVisibility(View.INVISIBLE);
				todayImageRhythmEx2.setVisibility(View.INVISIBLE);
				int resTop = this.getResources().getIdentifier(
						"daily_view_" + strRhythm.toLowerCase(), "drawable",
						this.getPackageName());
				todayImageRhythm.setImageResource(resTop);
				todayRhythmTimeLabel.setText("");
			}

		} else {
			// if today cannot find the rhythm time, find the last time and next
			// time
			// find the last time
			Date date_last = new Date(today.getTime() - 1000 * 60 * 60 * 24);
			BioInfo bio_last = handler.getBioInfoWithDate(date_last);
			// Unlike the strip, a missing previous or next row is skipped here, so the panel falls
			// back to the day's own Rhythm.
			if (bio_last != null && bio_last.RhythmTime.length() > 0) {
				// then try the difference of last rhythm time
				Date theNewDate = new Date();
				int nDays = 0;
				try {
					SimpleDateFormat sdfRhythmTime = new SimpleDateFormat(
							"MM/dd/yy HH:mm");
					Date theOldDate = sdfRhythmTime.parse(bio_last.Date + " "
							+ bio_last.RhythmTime);
					sdfRhythmTime.setTimeZone(TimeZone.getTimeZone("UTC"));
					theNewDate = sdfRhythmTime.parse(bio_last.Date + " "
							+ bio_last.RhythmTime);
					nDays = SharedUtility.signedDaysBetweenDates(theOldDate,
							theNewDate);

				} catch (Exception ep) {

				}
				if (nDays > 0) {
					// nDays > 0 can pick the last rhythms
					strRhythm = bio_last.Rhythm;
					sdf = new SimpleDateFormat("HH:mm");
					strTime = sdf.format(theNewDate);

				}

			}
			if (strRhythm.length() == 0) {
				// find the next time, one day ahead
				Date date_next = new Date(today.getTime() + 1000 * 60 * 60 * 24);
				BioInfo bio_next = handler.getBioInfoWithDate(date_next);
				if (bio_next != null && bio_next.RhythmTime.length() > 0) {
					// then try the difference of next rhythm time
					Date theNewDate = new Date();
					int nDays = 0;
					try {
						SimpleDateFormat sdfRhythmTime = new SimpleDateFormat(
								"MM/dd/yy HH:mm");
						Date theOldDate = sdfRhythmTime.parse(bio_next.Date
								+ " " + bio_next.RhythmTime);
						sdfRhythmTime.setTimeZone(TimeZone.getTimeZone("UTC"));
						theNewDate = sdfRhythmTime.parse(bio_next.Date + " "
								+ bio_next.RhythmTime);
						nDays = SharedUtility.signedDaysBetweenDates(theOldDate,
								theNewDate);

					} catch (Exception ep) {

					}
					if (nDays < 0) {
						// nDays < 0 can pick the next rhythms
						strRhythm = bio_next.Rhythm;
						sdf = new SimpleDateFormat("HH:mm");
						strTime = sdf.format(theNewDate);

					}

				}
			}
			if (strRhythm.length() == 0) {

				strRhythm = todayInfo.Rhythm;// use the original one
			}

			ImageView todayImageRhythm = (ImageView) this
					.findViewById(R.id.imageRhythmState1);
			ImageView todayImageRhythmEx1 = (ImageView) this
					.findViewById(R.id.imageRhythmStateEx1);
			ImageView todayImageRhythmEx2 = (ImageView) this
					.findViewById(R.id.imageRhythmStateEx2);
			TextView todayRhythmTimeLabel = (TextView) this
					.findViewById(R.id.todayRhythmTimeLabel);
			// The drawing repeats the RhythmTime branch above, here using a time taken from the
			// previous or next day when one was found.
			if (strTime.length() > 0) {

				todayImageRhythm.setVisibility(View.INVISIBLE);
				todayImageRhythmEx1.setVisibility(View.VISIBLE);
				todayImageRhythmEx2.setVisibility(View.VISIBLE);
				String ex_top = "";
				String ex_bottom = "";
				String rhythm[] = strRhythm.split(":");
				if (rhythm.length > 1) {
					ex_top = rhythm[0];
					ex_bottom = rhythm[1];

				} else {

					ex_top = rhythm[0];
					ex_bottom = rhythm[0];
				}

				int resTop = this.getResources().getIdentifier(
						"daily_view_" + ex_top.toLowerCase(), "drawable",
						this.getPackageName());
				todayImageRhythmEx1.setImageResource(resTop);

				int resBottom = this.getResources().getIdentifier(
						"daily_view_" + ex_bottom.toLowerCase(), "drawable",
						this.getPackageName());
				todayImageRhythmEx2.setImageResource(resBottom);
				todayRhythmTimeLabel.setText(strTime);
			} else {
				todayImageRhythm.setVisibility(View.VISIBLE);
				todayImageRhythmEx1.setVisibility(View.INVISIBLE);
				todayImageRhythmEx2.setVisibility(View.INVISIBLE);
				int resTop = this.getResources().getIdentifier(
						"daily_view_" + strRhythm.toLowerCase(), "drawable",
						this.getPackageName());
				todayImageRhythm.setImageResource(resTop);
				todayRhythmTimeLabel.setText("");
			}

		}
	}
}
