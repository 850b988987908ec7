/*
 * Orders stations by name with case-sensitive String.compareTo, for sorting the combined station
 * list.
 */
package au.com.selvaria.ozweatherradar;

import java.util.Comparator;

class StationNameComparator implements Comparator {
	final RadarStations owner;

	StationNameComparator(RadarStations owner) {
		this.owner = owner;
	}

	public int compareByName(RadarStation a, RadarStation b) {
		return a.name.compareTo(b.name);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByName(((RadarStation) o1), (RadarStation) o2);
	}
}
