/*
 * Shows a list dialog of the ranges for the station saved under "areaNo" (default "71"), and
 * RadarRangeAdapter marks the saved "rangeCode" (default "1"). The AlertDialog passes the clicked
 * row index to onClick, which maps it back through the same list and hands that range's label to
 * listener.
 */
package au.com.selvaria.ozweatherradar.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import au.com.selvaria.ozweatherradar.RadarAttribute;
import au.com.selvaria.ozweatherradar.RadarStations;
import au.com.selvaria.ozweatherradar.adapter.RadarRangeAdapter;

import java.util.List;

/**
 * Lists the saved station's ranges, the saved range highlighted; a pick goes to the listener and
 * closes the dialog.
 */
public class RangeDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * listener must be set before a row is clicked, since onClick calls it with no null check.
	 */
	public RangeSelectListener listener;
	/**
	 * The list is kept from onCreateDialog so that onClick's index refers to the same list the
	 * adapter shows.
	 */
	List ranges;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		ranges = RadarStations.findStationById(prefs.getString("areaNo", "71")).attributes;
		RadarRangeAdapter adapter = new RadarRangeAdapter(getActivity(), ranges, prefs.getString("rangeCode", "1"));
		return new AlertDialog.Builder(getActivity()).setAdapter(adapter, this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.onRangeSelected(((RadarAttribute) ranges.get(which)).label);
	}
}
