/*
 * Builds one shared station catalogue when the class loads. It splits the embedded data on "~"
 * into regions, has RadarRegion parse each one, then flattens their stations into one list sorted
 * by name. Every static method reads that list through getStations. Lookups by id fall back to the
 * first station. updateDistances must run before getStationsByDistance, since that sort reads each
 * station's cached distance; findNearestStationIdSkipping depends on selection flags set on the
 * shared stations.
 */
package au.com.selvaria.ozweatherradar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadarStations {
	/**
	 * Created eagerly in the static block, so the data is parsed once, on first use of the class.
	 */
	static final RadarStations instance;

	static {
		instance = new RadarStations();
	}

	/**
	 * Format: regions split by "~", region name before "#", stations split by ":", station fields
	 * by "|", and attributes as comma-separated label/value pairs.
	 */
	final String data = "NSW#71|Sydney (Terrey Hills)|151.21|-33.701|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind,A,6 min,B,1 hour,C,Since 9 am,D,24 hour:03|Wollongong (Appin)|150.874|-34.264|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind,A,6 min,B,1 hour,C,Since 9 am,D,24 hour:40|Canberra (Captains Flat)|149.511|-35.663|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind,A,6 min,B,1 hour,C,Since 9 am,D,24 hour:28|Grafton|152.951|-29.622|3,128 km,2,256 km,1,512 km composite:30|Mildura|142.083|-34.233|3,128 km,2,256 km,1,512 km composite:53|Moree|149.85|-29.5|3,128 km,2,256 km,1,512 km composite:69|Namoi (Blackjack Mountain)|150.1915|-31.02397|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind:04|Newcastle|152.025|-32.732|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind,A,6 min,B,1 hour,C,Since 9 am,D,24 hour:55|Wagga Wagga|147.467|-35.167|3,128 km,2,256 km,1,512 km composite:49|Yarrawonga|146.023|-36.03|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind:62|Norfolk Island|167.94|-29.04|3,128 km,2,256 km,1,512 km composite:13|Sydney Airport|151.175|-33.941|3,128 km,2,256 km,1,512 km composite:~VIC#02|Melbourne|144.752|-37.852|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind,A,6 min,B,1 hour,C,Since 9 am,D,24 hour:68|Bairnsdale|147.575|-37.888|3,128 km,2,256 km,1,512 km composite:14|Mt Gambier|140.78|-37.75|3,128 km,2,256 km,1,512 km composite:~QLD#66|Brisbane (Mt Stapylton)|153.24|-27.718|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind,A,6 min,B,1 hour,C,Since 9 am,D,24 hour:50|Brisbane (Marburg)|152.54|-27.606|3,128 km,2,256 km,1,512 km composite:24|Bowen|148.075|-19.886|3,128 km,2,256 km,1,512 km composite:19|Cairns|145.683|-16.817|3,128 km,2,256 km,1,512 km composite:72|Emerald|148.2392|-23.5498|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind:23|Gladstone|151.262|-23.856|3,128 km,2,256 km,1,512 km composite:08|Gympie (Mt Kanigan)|152.577|-25.957|3,128 km,2,256 km,1,512 km composite:56|Longreach|144.29|-23.43|3,128 km,2,256 km,1,512 km composite:22|Mackay|149.217|-21.117|3,128 km,2,256 km,1,512 km composite:36|Gulf of Carpentaria (Mornington Is)|139.167|-16.666|3,128 km,2,256 km,1,512 km composite:73|Townsville (Hervey Range)|146.5511|-19.4196|3,128 km,2,256 km,1,512 km composite:67|Warrego|147.349|-26.439|3,128 km,2,256 km,1,512 km composite:18|Weipa|141.922|-12.671|3,128 km,2,256 km,1,512 km composite:41|Willis Island|149.983|-16.3|3,128 km,2,256 km,1,512 km composite:75|Mount Isa|139.555|-20.711|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind,A,6 min,B,1 hour,C,Since 9 am,D,24 hour:~WA#70|Perth (Serpentine)|115.8669|-32.3917|4,64 km,3,128 km,2,256 km,1,512 km composite:31|Albany|117.8|-34.95|3,128 km,2,256 km,1,512 km composite:17|Broome|122.225|-17.945|3,128 km,2,256 km,1,512 km composite:05|Carnarvon|113.667|-24.883|3,128 km,2,256 km,1,512 km composite:15|Dampier|116.682|-20.654|3,128 km,2,256 km,1,512 km composite:32|Esperance|121.891|-33.83|3,128 km,2,256 km,1,512 km composite:45|Eucla|128.892|-31.681|3,128 km,2,256 km,1,512 km composite:06|Geraldton|114.7|-28.8|3,128 km,2,256 km,1,512 km composite:44|Giles|128.3|-25.03|3,128 km,2,256 km,1,512 km composite:39|Halls Creek|127.663|-18.231|3,128 km,2,256 km,1,512 km composite:48|Kalgoorlie|121.452|-30.785|3,128 km,2,256 km,1,512 km composite:29|Learmonth|113.998|-22.104|3,128 km,2,256 km,1,512 km composite:16|Pt Hedland|118.632|-20.372|3,128 km,2,256 km,1,512 km composite:07|Wyndham|128.119|-15.453|3,128 km,2,256 km,1,512 km composite:~SA#64|Adelaide (Buckland Park)|138.469|-34.617|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind,A,10 min,B,1 hour,C,Since 9 am,D,24 hour:46|Adelaide (Sellicks Hill)|138.501|-35.331|3,128 km,2,256 km,1,512 km composite:33|Ceduna|133.695|-32.131|3,128 km,2,256 km,1,512 km composite:27|Woomera|136.803|-31.157|3,128 km,2,256 km,1,512 km composite:~TAS#52|N.W. Tasmania (West Takone)|145.578|-41.181|3,128 km,2,256 km,1,512 km composite:37|Hobart Airport|147.51|-42.833|3,128 km,2,256 km,1,512 km composite:~NT#63|Darwin (Berrimah)|130.925|-12.457|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind:25|Alice Springs|133.9|-23.817|3,128 km,2,256 km,1,512 km composite:09|Gove|136.823|-12.275|3,128 km,2,256 km,1,512 km composite:42|Katherine (Tindal)|132.446|-14.513|3,128 km,2,256 km,1,512 km composite:65|Tennant Creek|134.183|-19.642|3,128 km,2,256 km,1,512 km composite:77|Warruwi|133.38|-11.6485|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind:10|Darwin Airport|130.891|-12.425|3,128 km,2,256 km,1,512 km composite:~Extras#26|Perth Airport|115.967|-31.933|3,128 km,2,256 km,1,512 km composite:47|Rockhampton|150.467|-23.383|3,128 km,2,256 km,1,512 km composite:76|Hobart (Mt Koonya)|147.806|-43.112|4,64 km,3,128 km,2,256 km,1,512 km composite,I,Doppler wind,A,6 min,B,1 hour,C,Since 9 am,D,24 hour:";

	List regions;
	List stations;

	private RadarStations() {
		regions = new ArrayList();
		stations = new ArrayList();

		for (String regionData : data.split("~")) {
			RadarRegion region = new RadarRegion(this, regionData);
			regions.add(region);
			for (Object stationObject : region.getStations()) {
				RadarStation station = (RadarStation) stationObject;
				stations.add(station);
			}
		}
		// The flat list is sorted again by name across regions, so stations from different regions
		// interleave.
		Collections.sort(stations, new StationNameComparator(this));
	}

	public static String describeAttribute(final String stationId, String match) {
		// Stays as the result when no attribute label matches.
		String desc = "Unknown?";
		RadarStation station = findStationById(stationId);

		for (Object o : station.attributes) {
			RadarAttribute attribute = (RadarAttribute) o;
			// Labels match ignoring case, and only the first matching attribute is used.
			if (!attribute.label.equalsIgnoreCase(match)) continue;
			String value = attribute.value;
			// now shorten the description
			if (value.startsWith("Dop")) value = "Wind";
			if (value.startsWith("24")) value = "24hr";
			if (value.endsWith(" km")) value = value.replace(" ", "");
			desc = value + ", " + station.name;
			break;
		}
		return desc;
	}

	public static RadarStation findStationById(String stationId) {
		for (Object o : getStations()) {
			RadarStation s = (RadarStation) o;
			if (s.id.equalsIgnoreCase(stationId)) return s;
		}
		// Unknown ids fall back to the first station by name rather than null, so a non-empty list
		// always yields a station.
		return (RadarStation) getStations().get(0);
	}

	public static List getStations() {
		return instance.stations;
	}

	/**
	 * Caches each station's distance and text from this point; getStationsByDistance sorts on
	 * those cached values.
	 */
	public static void updateDistances(double longitude, double latitude) {
		for (Object o : getStations()) {
			RadarStation s = (RadarStation) o;
			s.updateDistance(longitude, latitude);
		}
	}

	/**
	 * Picks a drawable for the attribute with this label: values like "64 km" map to rain,
	 * "Doppler wind" to wind, and anything else, including no matching label, to total.
	 */
	public static int rangeIconRes(String stationId, String label) {
		RadarStation s = findStationById(stationId);
		for (Object o : s.attributes) {
			RadarAttribute attr = (RadarAttribute) o;
			if (!attr.label.equalsIgnoreCase(label)) continue;
			// indexOf greater than zero needs the text found past the first character; "6 min" and
			// "1 hour" match neither test and reach the total fallback.
			if (attr.value.indexOf("km") > 0) return R.drawable.radar_range_rain;
			if (attr.value.indexOf("ind") > 0) return R.drawable.radar_range_wind;
		}
		return R.drawable.radar_range_total;
	}

	/**
	 * The strict comparison keeps the first station, by name, among equal distances. Null comes
	 * back only if no distance is less than Double.MAX_VALUE.
	 */
	public static String findNearestStationId(double longitude, double latitude) {
		String id = null;
		double dist = Double.MAX_VALUE;
		for (Object o : getStations()) {
			RadarStation s = (RadarStation) o;
			// Computed fresh, so this does not depend on updateDistances having run.
			double sDistance = s.distanceTo(longitude, latitude);
			if (dist > sDistance) {
				dist = sDistance;
				id = s.id;
			}
		}
		return id;
	}

	/**
	 * Finds the unselected station nearest to the given station's position, which may be that
	 * station itself if it is unselected. Each selected station met in name order uses up one
	 * skip, and once more than skip have been seen the result is null: with skip 1, the second
	 * selected station returns null.
	 */
	public static String findNearestStationIdSkipping(RadarStation station, int skip) {
		String id = null;
		double longitude = station.longitude;
		double latitude = station.latitude;
		double dist = Double.MAX_VALUE;
		for (Object o : getStations()) {
			RadarStation s = (RadarStation) o;
			double sDistance = s.distanceTo(longitude, latitude);
			if (!s.isSelected()) {
				if (dist > sDistance) {
					dist = sDistance;
					id = s.id;
				}
			} else {
				// too many selected stations: no result
				skip--;
				if (skip < 0) return null;
			}
		}
		return id;
	}

	/**
	 * Copies the list so sorting leaves the shared name order untouched.
	 */
	public static List getStationsByDistance() {
		List list = new ArrayList();
		for (Object o : getStations()) {
			RadarStation s = (RadarStation) o;
			list.add(s);
		}
		// Collections.sort is stable, so equal distances, including all 0.0 before any
		// updateDistances call, keep name order.
		Collections.sort(list, new DistanceComparator());
		return list;
	}
}
