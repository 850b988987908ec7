/*
 * Holds one label/value pair parsed from a station's attribute list.
 */
package au.com.selvaria.ozweatherradar;

public class RadarAttribute {

	final RadarStations owner;
	public String label;
	public String value;

	public RadarAttribute(RadarStations owner, String label, String value) {
		this.owner = owner;
		this.label = label;
		this.value = value;
	}

}
