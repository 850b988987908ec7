/*
 * Parses one region entry, a name before "#" and stations separated by ":", into RadarStation
 * objects kept in name order.
 */
package au.com.selvaria.ozweatherradar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadarRegion {

	final RadarStations owner;
	String name;
	List stations;

	public RadarRegion(RadarStations owner, String data) {
		this.owner = owner;
		stations = new ArrayList();
		String[] nameAndData = data.split("#");
		name = nameAndData[0];
		String[] stationData = nameAndData[1].split(":");
		for (String s : stationData) {
			if (s == null || data.length() <= 0) continue;
			RadarStation station = new RadarStation(owner, s);
			stations.add(station);
		}
		// Sorting here puts each region's list in name order before the owner copies it.
		Collections.sort(stations, new RegionStationComparator(this));
	}

	public List getStations() {
		return stations;
	}
}
