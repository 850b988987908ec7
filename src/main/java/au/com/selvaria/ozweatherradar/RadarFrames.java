/*
 * Fetches one radar product's overlay layers and animation frames over HTTP on its own thread.
 * Each decoded image goes to a RadarUpdateListener as it arrives. load reads the layers, then
 * scrapes the loop page for frame names with FRAME_NAME and sets unavailable and outdated from
 * what it found. It then fetches the frames into a copy-on-write list that the UI thread can read
 * in the meantime. At most one outcome call follows the images: onLoadError when any request
 * throws, onLoadDone when no frame was kept, and none for a load that kept frames.
 */
package au.com.selvaria.ozweatherradar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import au.com.selvaria.ozweatherradar.activity.RadarUpdateListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads one radar product ("IDR" + area number + range code) from the radar server on a
 * background thread: the overlay layers, then the frames its loop page lists, oldest first. The
 * UI thread may read the frames while they load.
 */
public class RadarFrames {

	/**
	 * LAYERS and LAYER_IDS are parallel arrays: index i gives both the file suffix and the view
	 * its image goes to, so both must keep the same order and length.
	 */
	static final String[] LAYERS = { "background", "topography", "locations", "range", "observations" };
	static final int[] LAYER_IDS = { R.id.imageBackground, R.id.imageTopography, R.id.imageLocations,
			R.id.imageRange, R.id.imageObservations };

	/**
	 * A loop page line such as: theImageNames[0] = "/radar/IDR713.T.202612151200.png"; with the
	 * frame's UTC time in its name.
	 */
	static final Pattern FRAME_NAME = Pattern
			.compile("theImageNames\\[\\d+\\]\\s*=\\s*\"([^\"]*\\.(\\d{12})\\.png)\"");

	/** The newest frame may be this old before the product counts as outdated: 30 minutes. */
	static final long OUTDATED_MILLIS = 30 * 60 * 1000L;

	final RadarUpdateListener listener;
	final String areaNo;
	final String rangeCode;
	final boolean widget;
	final String server;
	/**
	 * A CopyOnWriteArrayList lets getCount and getFrame run on the UI thread while the loader
	 * appends, with no locking; frames are only ever added, in page order.
	 */
	final List<Bitmap> frames = new CopyOnWriteArrayList<Bitmap>();
	/**
	 * These flags are volatile so values written by the loader thread are seen by the UI thread
	 * without synchronisation.
	 */
	volatile boolean loaded = false;
	volatile boolean unavailable = false;
	volatile boolean outdated = false;

	/**
	 * Starts loading at once and returns. For the widget only the newest frame is loaded.
	 */
	public RadarFrames(RadarUpdateListener listener, String areaNo, String rangeCode, Context context, boolean widget) {
		this.listener = listener;
		this.areaNo = areaNo;
		this.rangeCode = rangeCode;
		this.widget = widget;
		// The server base URL is read once here, so a changed "RadarServer" preference applies
		// only to RadarFrames built afterwards.
		server = PreferenceManager.getDefaultSharedPreferences(context).getString("RadarServer",
				"http://www.bom.gov.au");
		// The thread starts inside the constructor, so listener calls can arrive before the caller
		// has even stored the returned object.
		new Thread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		}, "RadarFrames IDR" + areaNo + rangeCode).start();
	}

	void load() {
		String product = "IDR" + areaNo + rangeCode;
		try {
			for (int i = 0; i < LAYERS.length; i++) {
				// A layer that doesn't come back with 200, or doesn't decode, is skipped silently;
				// only an IOException aborts the whole load.
				Bitmap layer = readImage("/products/radar_transparencies/" + product + "." + LAYERS[i] + ".png");
				if (layer != null)
					listener.onImageReady(LAYER_IDS[i], layer);
			}

			List<String> names = new ArrayList<String>();
			// newest stays 0 when no name is found or no time parses, and 0 is far enough in the
			// past to mark any listed product outdated.
			long newest = 0;
			String page = readText("/products/" + product + ".loop.shtml");
			// A loop page that isn't answered with 200 gives null, which is matched as empty text
			// so the load ends as unavailable rather than as an error.
			Matcher m = FRAME_NAME.matcher(page == null ? "" : page);
			while (m.find()) {
				names.add(m.group(1));
				// Example: names ending .202612151200.png and .202612151206.png leave newest at
				// the 12:06 UTC instant in milliseconds, whatever their order on the page.
				newest = Math.max(newest, frameTime(m.group(2)));
			}
			unavailable = names.isEmpty();
			// Only a product with names can be outdated. Example: with the newest frame at 12:00
			// UTC and the clock at 12:31 UTC, the cut-off is 12:01, so outdated is set and no
			// frame is fetched.
			outdated = !unavailable && newest < System.currentTimeMillis() - OUTDATED_MILLIS;
			if (!unavailable && !outdated) {
				// Only the last listed name is kept. names can't be empty here because unavailable
				// is false.
				if (widget)
					names = names.subList(names.size() - 1, names.size());
				for (String name : names) {
					Bitmap frame = readImage(name);
					// A frame that isn't served or doesn't decode is skipped, so getCount can end
					// lower than the number of names listed.
					if (frame == null)
						continue;
					frames.add(frame);
					listener.onImageReady(R.id.imageDynamic, frame);
				}
			}
			// This is reached for unavailable, outdated, or every frame failing. A load that kept
			// at least one frame calls neither onLoadDone nor onLoadError.
			if (frames.isEmpty())
				listener.onLoadDone();
		} catch (IOException ex) {
			// The server can't be reached at all.
			listener.onLoadError();
		}
		// Set last, so whoever sees the load ended has been told its outcome first.
		loaded = true;
	}

	static long frameTime(String yyyyMMddHHmm) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		// The time is parsed as UTC. A string that doesn't parse gives 0, which makes the product
		// count as outdated.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(yyyyMMddHHmm).getTime();
		} catch (ParseException ex) {
			return 0;
		}
	}

	/**
	 * Opens a path on the server; null when the server answers anything but 200.
	 */
	HttpURLConnection open(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
		// Timeouts must be set before getResponseCode, which makes the request; a timeout throws
		// an IOException, so load ends in onLoadError.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			return connection;
		connection.disconnect();
		return null;
	}

	Bitmap readImage(String path) throws IOException {
		HttpURLConnection connection = open(path);
		if (connection == null)
			return null;
		InputStream in = connection.getInputStream();
		try {
			// The finally block closes the stream and disconnects even if decoding throws.
			// decodeStream gives null for data it can't decode, which load treats like a missing
			// image.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			connection.disconnect();
		}
	}

	String readText(String path) throws IOException {
		HttpURLConnection connection = open(path);
		if (connection == null)
			return null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			StringBuilder text = new StringBuilder();
			// readLine strips line ends, so each line is re-joined with '\n'; FRAME_NAME matches
			// within one line, so the joins don't affect matching.
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				text.append(line).append('\n');
			return text.toString();
		} finally {
			reader.close();
			connection.disconnect();
		}
	}

	public String getAreaNo() {
		return areaNo;
	}

	public String getRangeCode() {
		return rangeCode;
	}

	public boolean isWind() {
		return rangeCode.equalsIgnoreCase("I");
	}

	public boolean isTotalRain() {
		// The length check is needed because contains also accepts substrings such as "BC"; case
		// is folded, so "c" counts too.
		return rangeCode.length() == 1 && "ABCD".contains(rangeCode.toUpperCase());
	}

	/**
	 * The product's radius in km: codes 1 to 4 are 512, 256, 128 and 64 km; wind and rainfall
	 * totals cover 128 km; any other code has no scale (0).
	 */
	public float getScale() {
		// Upper-casing the code makes "i" count as wind here too. Example: "i" matches none of
		// "1", "2" or "4", isWind is true, and so it gives 128.
		String code = rangeCode.toUpperCase();
		if (code.equals("1"))
			return 512;
		if (code.equals("2"))
			return 256;
		if (code.equals("4"))
			return 64;
		if (code.equals("3") || isWind() || isTotalRain())
			return 128;
		return 0;
	}

	public double getCenterLongitude() {
		// The station is looked up on every call rather than stored, for both this and the
		// latitude getter.
		return RadarStations.findStationById(areaNo).longitude;
	}

	public double getCenterLatitude() {
		return RadarStations.findStationById(areaNo).latitude;
	}

	public int getCount() {
		return frames.size();
	}

	public Bitmap getFrame(int index) {
		// index must be below getCount. Because frames only grow, an index that was valid once
		// stays valid.
		return frames.get(index);
	}

	/** The load has ended, whatever its outcome. */
	public boolean isLoaded() {
		return loaded;
	}

	/** The server has no frames for the product: no loop page, or none listed. */
	public boolean isUnavailable() {
		return unavailable;
	}

	/** The newest frame listed is more than 30 minutes old. */
	public boolean isOutdated() {
		return outdated;
	}
}
