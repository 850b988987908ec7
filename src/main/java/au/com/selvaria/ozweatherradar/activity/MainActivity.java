/*
 * Shows radar image frames for one station and range, drawn as several stacked image layers that
 * all share a single transform matrix. Settings are read from the default SharedPreferences: area
 * number, range code and display toggles. reloadRadarFromPrefs calls loadRadar, which builds a new
 * RadarFrames, and its callbacks (onImageReady, onLoadDone, onLoadError) each post a runnable onto
 * the main looper. Touch gestures pan and pinch-zoom imageMatrix, and updateMatrices then pushes
 * that matrix to every layer and moves the GPS marker. A 500 ms Timer and location updates are
 * started in onResume and torn down in onPause, and the last position is saved to preferences.
 */
package au.com.selvaria.ozweatherradar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.FloatMath;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import au.com.selvaria.ozweatherradar.R;
import au.com.selvaria.ozweatherradar.RadarFrames;
import au.com.selvaria.ozweatherradar.RadarStation;
import au.com.selvaria.ozweatherradar.RadarStations;
import au.com.selvaria.ozweatherradar.dialog.RangeSelectListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * The main display activity including buttons and toggles for control.
 *
 */
public class MainActivity extends Activity implements LocationListener, View.OnClickListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, RadarUpdateListener, RangeSelectListener {

	/**
	 * The imageDynamic layer: it takes all touch input and shows the frame chosen by the seek bar.
	 */
	ImageView radarImage = null;
	android.widget.RelativeLayout gpsLayout = null;
	SeekBar seekBar;
	Button playButton;
	Button reloadButton;
	/**
	 * Set to -1 by loadRadar so that no frame counts as shown until one is picked; loadReported
	 * and loadStarted are likewise reset on every load.
	 */
	int frameIndex;
	boolean loadReported;
	java.util.Date loadStarted;
	ProgressDialog progressDialog;
	ImageView legendImage;

	/**
	 * Non-null only between onResume and onPause, which nulls it after removing updates.
	 */
	LocationManager locationManager = null;

	/**
	 * Created in onResume and cancelled and nulled in onPause; the null check in onResume keeps a
	 * second timer from being scheduled.
	 */
	Timer timer = null;

	/**
	 * A value of 0.0 means no position is known: onCreate only restores a saved non-zero value,
	 * and updateGpsMarker hides the marker while longitude is 0.
	 */
	double longitude = 0.0;

	double latitude = 0.0;

	/**
	 * Maps the 512x512 source image to view pixels; updateMatrices applies it to every layer so
	 * the layers stay aligned.
	 */
	final Matrix imageMatrix = new Matrix();

	/**
	 * Snapshot taken when a gesture starts; each MOVE restarts from it, so the drag or pinch is
	 * measured from the gesture start instead of adding up per event.
	 */
	final Matrix savedMatrix = new Matrix();

	RadarFrames radarFrames;
	String areaNo;

	// Touch state used to move and zoom the image.
	int touchMode = 0;
	/**
	 * touchStart is the first finger at ACTION_DOWN, touchMid the pinch centre and startSpacing
	 * the finger distance when the second finger went down.
	 */
	PointF touchStart = new PointF();
	PointF touchMid = new PointF();
	float startSpacing = 1f;

	private AdView adView;

	/**
	 * Measure the distance between two touch points (multi-touch)
	 *
	 * @param event Touch event
	 * @return distances between the first two points
	 */
	private float spacing(MotionEvent event) {
		// Plain Euclidean distance, e.g. pointers at (0,0) and (3,4) give 5; the event must carry
		// at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Draws a 120x120 crosshair with four 36 px ticks running in from each edge. The narrow form
	 * has blue ticks and a faint filled circle of radius 12; the wide form has red ticks and an
	 * outlined circle of radius 24. The result is set on the view as an endless rotation about its
	 * centre.
	 */
	private void setIndicatorAnimation(int id, boolean narrow) {
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);

		final int lgap = 36;
		final int sgap = 48;

		Paint paint = new Paint();
		if (narrow) {
			paint.setARGB(255, 0, 0, 255);
			paint.setStrokeWidth(5);
			canvas.drawLine(0, 60, lgap, 60, paint);
			canvas.drawLine(120 - lgap, 60, 120, 60, paint);
			canvas.drawLine(60, 0, 60, lgap, paint);
			canvas.drawLine(60, 120 - lgap, 60, 120, paint);

			paint.setARGB(60, 0, 0, 255);
			canvas.drawCircle(60, 60, 60 - sgap, paint);
		} else {
			paint.setARGB(255, 255, 0, 0);
			paint.setStrokeWidth(5);
			canvas.drawLine(0, 60, lgap, 60, paint);
			canvas.drawLine(120 - lgap, 60, 120, 60, paint);
			canvas.drawLine(60, 0, 60, lgap, paint);
			canvas.drawLine(60, 120 - lgap, 60, 120, paint);

			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(60, 60, 60 - lgap, paint);
		}
		ImageView iv = (ImageView) findViewById(id);
		iv.setImageBitmap(bitmap);

		// Rotation requested.
		float startAngle = narrow ? 0 : 360;
		// Narrow turns 0 to 360 and wide turns 360 to 0, so the two indicators spin in opposite
		// directions.
		float endAngle = narrow ? 360 : 0;
		RotateAnimation rotate = new RotateAnimation(startAngle, endAngle, 60, 60);
		// Narrow takes 4000 * 0.825 = 3300 ms per turn and wide takes 4000 ms, so the two also
		// turn at different speeds.
		rotate.setDuration(narrow ? (int) (4000L * 0.825) : 4000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setInterpolator(new LinearInterpolator());
		iv.setAnimation(rotate);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 *
	 * @param point Point in the image
	 * @param event Touch event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Averages the two pointers, e.g. (100,200) and (300,400) give (200,300).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Saves the areaNo field and resets the range code to "1", so callers must set areaNo first;
	 * the reload then reads both values back.
	 */
	final void saveAreaAndReload() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		e.putString("areaNo", areaNo);
		e.putString("rangeCode", "1");
		e.apply();
		reloadRadarFromPrefs();
	}

	@Override
	public void onLoadError() {
		// Posting to the main looper means RadarLoadRunnable runs on the UI thread, whichever
		// thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new RadarLoadRunnable(this));
	}

	/**
	 * When location changes, must update radar position.
	 *
	 * @param longitude X position
	 * @param latitude Y position
	 */
	void onPositionChanged(double longitude, double latitude) {
		// Stores the position in fields and in preferences, offers the nearest station at most
		// once, then refreshes station distances.
		this.longitude = longitude;
		this.latitude = latitude;

		// Save current position.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		e.putFloat("PositionX", (float) longitude);
		e.putFloat("PositionY", (float) latitude);

		// Once this flag is set the question is never asked again; it is set even when the nearest
		// station is already loaded and no dialog appears.
		if (!prefs.getBoolean("NearestLocationAsked_11", false)) {
			// Calculate nearest radar station.
			areaNo = RadarStations.findNearestStationId(longitude, latitude);

			// areaNo has already been replaced by the nearest station's id. The dialog appears
			// only when that id differs, case-insensitively, from the loaded one. radarFrames must
			// be non-null here.
			if (!areaNo.equalsIgnoreCase(radarFrames.getAreaNo())) {
				RangeChoiceListener listener = new RangeChoiceListener(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Do you want to switch to the nearest radar.").setPositiveButton("Yes", listener)
						.setNegativeButton("No", listener).show();
			}

			e.putBoolean("NearestLocationAsked_11", true /* ==ever asked */);
		}

		// One apply writes the position and the asked flag together.
		e.apply();

		// Update the dynamic distances.
		RadarStations.updateDistances(longitude, latitude);
	}

	public Handler reloadHandler = new ReloadHandler(this);

	/**
	 * Hands the frame number and bitmap to FrameRunnable on the UI thread.
	 */
	@Override
	public void onImageReady(int frame, Bitmap bitmap) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new FrameRunnable(this, frame, bitmap));
	}

	public Handler frameHandler = new FrameHandler(this);

	/**
	 * Switches the layer to MATRIX scale type only when needed, because an image matrix has effect
	 * only in that mode.
	 */
	void applyMatrix(Matrix matrix, int id) {
		ImageView iv = (ImageView) findViewById(id);
		if (iv.getScaleType() != ImageView.ScaleType.MATRIX)
			iv.setScaleType(ImageView.ScaleType.MATRIX);
		iv.setImageMatrix(matrix);
	}

	/**
	 * Stores the chosen range code; reloadRadarFromPrefs then reads it back together with the
	 * saved area.
	 */
	@Override
	public void onRangeSelected(String code) {
		SharedPreferences prefs;
		SharedPreferences.Editor e;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		e = prefs.edit();
		e.putString("rangeCode", code);
		e.commit();
		reloadRadarFromPrefs();
	}

	/**
	 * Reload the radar after all the preferences change.
	 *
	 * @param areaNo Radar area no
	 * @param rangeCode Range
	 */
	void loadRadar(String areaNo, String rangeCode) {
		// Dismisses any open progress dialog before showing a new one so that only one exists. The
		// frame and observation layers are cleared so a stale image is not shown during the load.
		reloadButton.setVisibility(View.GONE);
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = android.app.ProgressDialog.show(this, null, "Loading");
		loadStarted = new java.util.Date();
		loadReported = false;
		frameIndex = -1;
		radarImage.setImageBitmap(null);
		((ImageView) findViewById(R.id.imageObservations)).setImageBitmap(null);

		radarFrames = new RadarFrames(this, areaNo, rangeCode, getApplicationContext(), false);
		setTitle(RadarStations.describeAttribute(areaNo, rangeCode));
		// The action bar icon is set only on API 14 and above.
		if (Build.VERSION.SDK_INT >= 14)
			getActionBar().setIcon(RadarStations.rangeIconRes(areaNo, rangeCode));
		// Wind takes priority over total rain; anything else gets the rain legend.
		if (radarFrames.isWind())
			legendImage.setBackgroundResource(R.drawable.legend_wind);
		else if (radarFrames.isTotalRain())
			legendImage.setBackgroundResource(R.drawable.legend_total_rain);
		else
			legendImage.setBackgroundResource(R.drawable.legend_rain);

		updateLayout(); // After bitmap change.
	}

	/**
	 * Set the button text when play state changes
	 *
	 * @param animated True = animating
	 */
	void setPlayingState(boolean animated) {
		// The tag stores the play state as a string; onClick reads it to toggle.
		playButton.setTag(animated ? "Animated" : "Stopped");
		playButton.setBackgroundResource(animated ? R.drawable.btn_pause : R.drawable.btn_play);
	}

	/**
	 * Posts DataReadyRunnable so the end-of-load work runs on the main looper.
	 */
	@Override
	public void onLoadDone() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new DataReadyRunnable(this));
	}

	/**
	 * Return the radar image frames (slides) currently loaded.
	 *
	 * @return RadarFrames
	 */
	public RadarFrames getRadarFrames() {
		return radarFrames;
	}

	/**
	 * Sometimes happens, as the Android UI changes appearance depending which
	 * controls are visible and which are not.
	 */
	void updateLayout() {
		// Fits the 512 px source to the height left after the visible ad and legend, then centres
		// it. For example, a 1080 wide view with 1536 px left gives scale 3 and an image 1536 px
		// wide. That makes xTrans (1080 - 1536) / 2 = -228 and yTrans 0. Preference visibilities
		// are set first, so the legend check below follows the ShowLegend setting.
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ImageView iv = (ImageView) findViewById(R.id.imageObservations);
		iv.setVisibility(prefs.getBoolean("ShowWeatherReadings", true) ? View.VISIBLE : View.INVISIBLE);
		float height = radarImage.getMeasuredHeight();
		float width = radarImage.getMeasuredWidth();
		android.widget.LinearLayout lay = (android.widget.LinearLayout) findViewById(R.id.playSlider);
		lay.setVisibility(prefs.getBoolean("ShowPlaySlider", false) ? View.VISIBLE : View.GONE);
		legendImage.setVisibility(prefs.getBoolean("ShowLegend", true) ? View.VISIBLE : View.GONE);
		if (adView.getVisibility() == View.VISIBLE)
			height -= adView.getMeasuredHeight();
		if (legendImage.getVisibility() == View.VISIBLE)
			height -= legendImage.getMeasuredHeight();
		final float expectedSourceSize = 512.0f;
		float scale = height / expectedSourceSize;
		float xTrans = (width - expectedSourceSize * scale) / 2;
		float yTrans = (height - expectedSourceSize * scale) / 2;
		// Row-major 3x3 affine matrix: uniform scale plus translation.
		float mat[] = { scale, 0, xTrans, 0, scale, yTrans, 0, 0, 1 };
		imageMatrix.setValues(mat);
		updateMatrices();
	}

	/**
	 * Reload radar in background.
	 *
	 */
	void reloadRadarFromPrefs() {
		// Mark all instances as not selected.
		List stations = RadarStations.getStations();
		// Clears the selected flag on every station, then loads using area "71" and range "1" when
		// nothing is saved.
		Iterator iter = stations.iterator();
		while (iter.hasNext()) {
			RadarStation rs = (RadarStation) iter.next();
			rs.setSelected(false);
		}

		// Use the preferences to load the radar station details.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		loadRadar(prefs.getString("areaNo", "71"), prefs.getString("rangeCode", "1"));
	}

	/**
	 * Update the GPS marker
	 */
	void updateGpsMarker() {
		// The marker shows only if ShowGps is on, the frames report a non-zero scale and a
		// longitude is known. The first time it shows, the layout is looked up and both indicators
		// start spinning.
		boolean show;
		SharedPreferences prefs;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		show = prefs.getBoolean("ShowGps", true) && (radarFrames.getScale() != 0.0f) && (longitude != 0.0f);
		if (show) {
			if (gpsLayout == null) {
				gpsLayout = (android.widget.RelativeLayout) findViewById(R.id.relativeGps);
				gpsLayout.setVisibility(View.VISIBLE);
				setIndicatorAnimation(R.id.imageGps1, true);
				setIndicatorAnimation(R.id.imageGps2, false);
			}
			// Make diamond at GPS location.
			final float expectedSourceSize = 512.0f;
			// Distances use 111.11 km per degree, with longitude shrunk by the cosine of latitude
			// (57.29 degrees per radian). Dividing by scale and multiplying by 256 treats scale as
			// the km from image centre to edge. For example, 1 degree south of centre at scale 128
			// gives y = 111.11 / 128 * 256 = about 222 px below centre, at 478. y is negated
			// because latitude grows north while pixel y grows down.
			double scale = radarFrames.getScale();
			double yDist = 111.11 * (latitude - radarFrames.getCenterLatitude());
			double xDist = (111.11 * Math.cos(latitude / 57.29)) * (longitude - radarFrames.getCenterLongitude())
					/ scale * (expectedSourceSize / 2.f);
			yDist = -yDist / scale * (expectedSourceSize / 2.0f);

			float loc[] = new float[2];
			loc[0] = (float) xDist + (expectedSourceSize / 2);
			loc[1] = (float) yDist + (expectedSourceSize / 2);

			float res[] = new float[2];
			// Maps the source-pixel point to view pixels, then subtracts half the layout size so
			// the marker is centred on it.
			imageMatrix.mapPoints(res, loc);
			res[0] -= (gpsLayout.getWidth() / 2);
			res[1] -= (gpsLayout.getHeight() / 2);

			// Move location in view.
			gpsLayout.setTranslationX(res[0]);
			gpsLayout.setTranslationY(res[1]);
		}
		// After the first show the layout is kept; later calls only toggle its visibility.
		if (gpsLayout != null)
			gpsLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Change of scale or position, so redraw.
	 *
	 */
	void updateMatrices() {
		// Every layer gets the same matrix, and the GPS marker is moved to match.
		applyMatrix(imageMatrix, R.id.imageDynamic);
		applyMatrix(imageMatrix, R.id.imageBackground);
		applyMatrix(imageMatrix, R.id.imageLocations);
		applyMatrix(imageMatrix, R.id.imageRange);
		applyMatrix(imageMatrix, R.id.imageTopography);
		applyMatrix(imageMatrix, R.id.imageObservations);

		updateGpsMarker();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled: 100 is station selection and 110 is settings, both started
		// from onOptionsItemSelected.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100)
				reloadRadarFromPrefs();
			if (requestCode == 110) {
				updateGpsMarker();
				reloadRadarFromPrefs();
				updateLayout(); // Show/Hide weather observations.
			}
		}
	}

	/**
	 * The play button turns animation on when its tag reads "Stopped" and off otherwise.
	 */
	@Override
	public void onClick(View v) {
		if (v == reloadButton)
			reloadRadarFromPrefs();
		if (v == playButton)
			setPlayingState(playButton.getTag() == "Stopped");
	}

	/**
	 * Order matters: the ad and legend placement come first, then the saved position and the view
	 * wiring. The play state is set before the first load, and the layout listener is added last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		adView = (AdView) this.findViewById(R.id.adView);
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) {
			adView.loadAd(new AdRequest.Builder().build());
			// The ad view is INVISIBLE on both branches, so the check below anchors the legend to
			// the bottom of the parent.
			adView.setVisibility(View.INVISIBLE); // Not yet!
		} else {
			adView.setVisibility(View.INVISIBLE);
			System.out.printf("Google Play Status = %d", status);
		}
		legendImage = (ImageView) findViewById(R.id.legendImage);
		if (adView.getVisibility() != View.VISIBLE) {
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			legendImage.setLayoutParams(rp);
		}

		// Just show the full menu.
		try {
			// Clears ViewConfiguration's private sHasPermanentMenuKey flag by reflection; any
			// exception is printed and ignored.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
			ex.printStackTrace();
		}

		// Set location to last location.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A saved PositionX of 0 is taken to mean no saved position.
		if (prefs.getFloat("PositionX", 0.0f) != 0.0f) {
			longitude = prefs.getFloat("PositionX", 0.0f);
			latitude = prefs.getFloat("PositionY", 0.0f);

			// Set the distances of all stations.
			RadarStations.updateDistances(longitude, latitude);
		}

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);

		playButton = (Button) findViewById(R.id.stopPlayButton);
		playButton.setOnClickListener(this);

		reloadButton = (Button) findViewById(R.id.reloadButton);
		reloadButton.setOnClickListener(this);

		radarImage = ((ImageView) findViewById(R.id.imageDynamic));
		radarImage.setOnTouchListener(this);
		radarImage.setScaleType(ImageView.ScaleType.MATRIX);

		setPlayingState(true);

		reloadRadarFromPrefs();

		// Get the view tree observer from the activity layout.
		android.widget.LinearLayout layout = (android.widget.LinearLayout) findViewById(R.id.mainLayout);
		ViewTreeObserver vto = layout.getViewTreeObserver();
		if (vto != null) {
			try {
				// LayoutListener gets this activity; any exception on registration is printed and
				// ignored.
				vto.addOnGlobalLayoutListener(new LayoutListener(this));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Forwards to onPositionChanged; updates are delivered on the main looper requested in
	 * onResume.
	 */
	@Override
	public void onLocationChanged(Location location) {
		onPositionChanged(location.getLongitude(), location.getLatitude());
		locationManager.getAllProviders();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_location:
			Intent myIntent = new Intent();
			myIntent.setClass(getApplicationContext(), StationSelectActivity.class);
			startActivityForResult(myIntent, 100);
			return true;

		case R.id.action_range:
			au.com.selvaria.ozweatherradar.dialog.RangeDialog rangeDialog = new au.com.selvaria.ozweatherradar.dialog.RangeDialog();
			rangeDialog.listener = this;
			rangeDialog.show(getFragmentManager(), "DialogSelectRadarRange");
			return true;
		case R.id.action_settings:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SettingsActivity.class);
			startActivityForResult(intent, 110);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stops the frame timer and location updates and nulls both, so onResume recreates them
	 * together.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		adView.pause();

		if (timer != null)
			timer.cancel();
		timer = null;

		try {
			if (locationManager != null)
				locationManager.removeUpdates(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		locationManager = null;
	}

	/**
	 * Animation slider moves, switch off playback.
	 *
	 * @param seekBar
	 * @param progress
	 * @param fromUser
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// A user drag stops playback, while programmatic progress changes leave the play state
		// alone. A frame is shown only when progress is below the current frame count.
		if (fromUser)
			setPlayingState(false);
		/*
		 * This can come when radar has changed, so the number of slides has
		 * changed.
		 */
		if (progress < radarFrames.getCount()) {
			radarImage.setImageBitmap(radarFrames.getFrame(progress));
			frameIndex = progress;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		locationManager.getAllProviders();
	}

	@Override
	public void onProviderEnabled(String provider) {
		locationManager.getAllProviders();
	}

	/**
	 * The timer fires first after 500 ms and then every 500 ms. Location updates use at least 1000
	 * ms and 600000 m (600 km) between them, delivered on the main looper.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (adView.getVisibility() == View.VISIBLE)
			adView.resume();

		if (timer == null) {
			timer = new Timer();
			timer.schedule(new FrameTimerTask(this), 500, 500);

			if (locationManager == null) {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (locationManager != null) {
					Criteria c = new Criteria();
					c.setAccuracy(Criteria.ACCURACY_MEDIUM);
					c.setPowerRequirement(Criteria.POWER_MEDIUM);
					locationManager.requestLocationUpdates(1000, 600000.0f, c, this, getMainLooper());
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		locationManager.getAllProviders();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Clamps both gestures so the image always covers the view width: minScale is width/512 and
	 * maxScale is 5 times that. A 1080 px view gives 2.11 and 10.55. Because the source is square,
	 * imageWidth also serves as the image height.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int DRAG = 1;
		final int ZOOM = 2;

		float curWidth = radarImage.getMeasuredWidth();
		float curHeight = radarImage.getMeasuredHeight();
		float minScale = curWidth / 512.0f;
		float maxScale = minScale * 5.0f;
		float autoValue[] = new float[9];

		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(imageMatrix);
			touchStart.set(event.getX(), event.getY());
			touchMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startSpacing = spacing(event);
			if (startSpacing > 5f) {
				savedMatrix.set(imageMatrix);
				midPoint(touchMid, event);
				touchMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Drag clamps the move so the left edge stays at or below 0 and the right edge at or
			// beyond the view width. At scale 3 in a 1080 px view, translation stays within
			// -456..0, and a +500 move from -400 is cut to +400. An image shorter than the view is
			// pinned to the top.
			if (touchMode == DRAG) {
				imageMatrix.set(savedMatrix);
				imageMatrix.getValues(autoValue);
				/* Auto correct */
				float moveX = event.getX() - touchStart.x;
				float moveY = event.getY() - touchStart.y;
				float imageWidth = 512.0f * autoValue[Matrix.MSCALE_X];
				if (autoValue[Matrix.MTRANS_X] + moveX >= 0)
					moveX = 0 - autoValue[Matrix.MTRANS_X];
				else if (autoValue[Matrix.MTRANS_X] + imageWidth + moveX < curWidth)
					moveX = curWidth - autoValue[Matrix.MTRANS_X] - imageWidth;
				if (autoValue[Matrix.MTRANS_Y] + moveY >= 0 || imageWidth < curHeight)
					moveY = 0 - autoValue[Matrix.MTRANS_Y];
				else if (autoValue[Matrix.MTRANS_Y] + imageWidth + moveY < curHeight)
					moveY = curHeight - autoValue[Matrix.MTRANS_Y] - imageWidth;
				imageMatrix.postTranslate(moveX, moveY);
			}
			// Pinch starts only when the fingers are over 5 px apart. The ratio to the starting
			// spacing is clamped so the resulting scale stays between minScale and maxScale, and
			// the image scales about the pinch midpoint.
			if (touchMode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 5f) {
					imageMatrix.set(savedMatrix);
					float scale = newDist / startSpacing;
					/* Auto correct */
					imageMatrix.getValues(autoValue);
					if (autoValue[Matrix.MSCALE_X] * scale < minScale)
						scale = minScale / autoValue[Matrix.MSCALE_X];
					if (autoValue[Matrix.MSCALE_X] * scale > maxScale)
						scale = maxScale / autoValue[Matrix.MSCALE_X];
					imageMatrix.postScale(scale, scale, touchMid.x, touchMid.y);
				}
			}
			break;
		}

		// Two parts, first ensure size is not too big or too small.
		imageMatrix.getValues(autoValue);
		// This second clamp runs for every event type and forces a uniform scale by copying X to
		// Y.
		autoValue[Matrix.MSCALE_X] = Math.min(Math.max(autoValue[Matrix.MSCALE_X], minScale), maxScale);
		autoValue[Matrix.MSCALE_Y] = autoValue[Matrix.MSCALE_X];

		// Second ensure position is not too low or too far to the right.
		float imageWidth = 512.0f * autoValue[Matrix.MSCALE_X];
		if (autoValue[Matrix.MTRANS_X] >= 0)
			autoValue[Matrix.MTRANS_X] = 0;
		else if (autoValue[Matrix.MTRANS_X] + imageWidth < curWidth)
			autoValue[Matrix.MTRANS_X] = curWidth - imageWidth;
		if (autoValue[Matrix.MTRANS_Y] >= 0 || imageWidth < curHeight)
			autoValue[Matrix.MTRANS_Y] = 0;
		else if (autoValue[Matrix.MTRANS_Y] + imageWidth < curHeight)
			autoValue[Matrix.MTRANS_Y] = curHeight - imageWidth;

		// Set the new values.
		imageMatrix.setValues(autoValue);
		// Returning true consumes the event, so later MOVE and UP events keep arriving here.
		updateMatrices();
		return true; // indicate event was handled
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Use the same size as seekBar.
		int size = seekBar.getMeasuredHeight();
		// Makes the play button a square with sides equal to the seek bar's measured height.
		ViewGroup.LayoutParams layout = playButton.getLayoutParams();
		layout.width = size;
		layout.height = size;
		playButton.setLayoutParams(layout);

		super.onWindowFocusChanged(hasFocus);
	}

}
