/*
 * Checks the lookups of RadarStations against its station table: range descriptions and icons,
 * distance text, and the nearest-station search that the fallback paths use. It runs under
 * Robolectric so that Android classes are available.
 */
package au.com.selvaria.ozweatherradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadarStationsTest {

    @Test
    public void describeAttributeShortensTheValueAndFallsBackForUnknowns() {
        assertEquals("64km, Sydney (Terrey Hills)", RadarStations.describeAttribute("71", "4"));
        assertEquals("Wind, Sydney (Terrey Hills)", RadarStations.describeAttribute("71", "i"));
        assertEquals("24hr, Sydney (Terrey Hills)", RadarStations.describeAttribute("71", "D"));
        // Station "28" has no range "I", so the description falls back to "Unknown?".
        assertEquals("Unknown?", RadarStations.describeAttribute("28", "I"));
        assertEquals("Adelaide (Buckland Park)", RadarStations.findStationById("99").name);
    }

    @Test
    public void rangeIconFollowsTheValueOfTheMatchingLabel() {
        assertEquals(R.drawable.radar_range_rain, RadarStations.rangeIconRes("71", "1"));
        assertEquals(R.drawable.radar_range_wind, RadarStations.rangeIconRes("71", "I"));
        assertEquals(R.drawable.radar_range_total, RadarStations.rangeIconRes("71", "B"));
    }

    @Test
    public void distancesAreMetresAlongTheSurface() {
        RadarStation sydney = RadarStations.findStationById("71");
        RadarStation wollongong = RadarStations.findStationById("03");
        // Sydney to Wollongong is about 69 km, with 2 km allowed either way; updateDistance stores
        // the distance as whole-kilometre text.
        assertEquals(69_000, sydney.distanceTo(wollongong.longitude, wollongong.latitude), 2_000);
        sydney.updateDistance(wollongong.longitude, wollongong.latitude);
        assertEquals("69km", sydney.distanceText);
    }

    @Test
    public void nearestSkippingPassesOverSelectedStationsAndGivesUpAfterFive() {
        // Selected flags are shared static state, so they are cleared here and again at the end to
        // keep other tests unaffected.
        for (Object station : RadarStations.getStations())
            ((RadarStation) station).setSelected(false);
        RadarStation sydney = RadarStations.findStationById("71");
        // With nothing selected, the station nearest Sydney is Sydney itself; once it is selected,
        // the search moves on to "13".
        assertEquals("71", RadarStations.findNearestStationIdSkipping(sydney, 5));
        sydney.setSelected(true);
        assertEquals("13", RadarStations.findNearestStationIdSkipping(sydney, 5));
        for (String id : new String[] { "13", "03", "04", "40", "69" })
            RadarStations.findStationById(id).setSelected(true);
        // With Sydney and five more stations selected, the search gives up and returns null.
        assertNull(RadarStations.findNearestStationIdSkipping(sydney, 5));
        for (Object station : RadarStations.getStations())
            ((RadarStation) station).setSelected(false);
    }
}
