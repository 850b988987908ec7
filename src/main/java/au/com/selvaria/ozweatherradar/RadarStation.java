/*
 * Parses one station entry of "|"-separated fields: id, name, longitude, latitude and a comma list
 * of attributes. The range and product getters search attribute values case-insensitively and
 * return their own match text, or an empty string when absent. updateDistance caches the distance
 * and its text for sorting and display, while distanceTo computes afresh on each call.
 */
package au.com.selvaria.ozweatherradar;

import java.util.ArrayList;
import java.util.List;

public class RadarStation {
	final RadarStations owner;
	public String id;
	public String name;
	public double longitude;
	public double latitude;
	public List attributes;
	public double distance;
	public String distanceText;
	private boolean selected;

	public RadarStation(RadarStations owner, String data) {
		this.owner = owner;
		selected = false;
		distanceText = "";
		attributes = new ArrayList();
		String[] fields = data.split("\\|");
		id = fields[0];
		name = fields[1];
		longitude = Double.parseDouble(fields[2]);
		latitude = Double.parseDouble(fields[3]);
		String[] attributeData = fields[4].split(",");
		// Items pair up as label then value: "4,64 km,3,128 km" gives (4, "64 km") and (3, "128
		// km"); an odd last item is dropped.
		for (int a = 1; a < attributeData.length; a += 2) {
			RadarAttribute attr =
					new RadarAttribute(owner, attributeData[a - 1], attributeData[a]);
			attributes.add(attr);
		}
	}

	public double distanceTo(double lng, double lat) {
		return GeoDistance.distance(lng, lat, longitude, latitude);
	}

	public String getRange64km() {
		return getAttributeIfPresent("64 km");
	}

	String getAttributeIfPresent(String match) {
		return getAttributeMatching(match, match);
	}

	/**
	 * Returns match, not the attribute value, so getTotalHourValue yields "Total" when any value
	 * holds "hour".
	 */
	String getAttributeMatching(String match, String lookFor) {
		for (Object o : attributes) {
			RadarAttribute attr = (RadarAttribute) o;
			if (attr.value.toLowerCase().indexOf(lookFor.toLowerCase()) > -1)
				return match;
		}
		return "";
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public String getRange128km() {
		return getAttributeIfPresent("128 km");
	}

	public void updateDistance(double lng, double lat) {
		distance = distanceTo(lng, lat);
		// Divides by 1000 and truncates, with locale grouping: 12345678 becomes "12,345km".
		distanceText = String.format("%,dkm", (int) (distance / 1000d));
	}

	public String getRange256km() {
		return getAttributeIfPresent("256 km");
	}

	public String getRange512km() {
		return getAttributeIfPresent("512 km");
	}

	public String getWindValue() {
		return getAttributeIfPresent("Wind");
	}

	public String getTotalHourValue() {
		return getAttributeMatching("Total", "hour");
	}

	public boolean isSelected() {
		return selected;
	}

}
