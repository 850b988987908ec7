/*
 * Orders stations by name with case-sensitive String.compareTo, for sorting each region's station
 * list.
 */
package au.com.selvaria.ozweatherradar;

import java.util.Comparator;

class RegionStationComparator implements Comparator {
	final RadarRegion owner;

	RegionStationComparator(RadarRegion owner) {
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
