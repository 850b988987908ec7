/*
 * Wraps Android's Location.distanceBetween for callers that pass longitude before latitude.
 */
package au.com.selvaria.ozweatherradar;

import android.location.Location;

/**
 * Distances between two points given as longitude and latitude in degrees.
 */
public class GeoDistance {

	/**
	 * The distance in metres along the earth's surface, as Android's Location computes it.
	 */
	public static double distance(double lng1, double lat1, double lng2, double lat2) {
		float[] results = new float[1];
		// distanceBetween takes latitude first, so each pair is swapped here, and results[0]
		// receives the distance as a float.
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}
}
