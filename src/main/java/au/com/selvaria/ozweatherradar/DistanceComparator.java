/*
 * Orders radar stations by their cached distance field, ascending, using Double.compare, for
 * sorting untyped lists.
 */
package au.com.selvaria.ozweatherradar;

import java.util.Comparator;

class DistanceComparator implements Comparator {
	public int compareByDistance(RadarStation a, RadarStation b) {
		return Double.compare(a.distance, b.distance);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByDistance(((RadarStation) o1), (RadarStation) o2);
	}

}
