/*
 * Builds one list row per RadarStation, inflating a new row on each call. Each row shows the
 * station name, six value columns and the station's distance text. The column width is (parent
 * width - 10) / 6 using integer division, so a 1090 px parent gives 180 px per column. The six
 * columns are the four ranges, wind and hourly totals.
 */
package au.com.selvaria.ozweatherradar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.selvaria.ozweatherradar.R;
import au.com.selvaria.ozweatherradar.RadarStation;

import java.util.List;

public class RadarStationAdapter extends ArrayAdapter {
	private final Context context;
	final private List stations;

	public RadarStationAdapter(Context context, List stations) {
		super(context, R.layout.adaptor_radar_station, stations);
		this.context = context;
		this.stations = stations;
	}

	/**
	 * Sets the column text and forces the view to a fixed pixel width so the columns line up
	 * across rows.
	 */
	void setColumnText(View v, int width, String text, int id) {
		TextView txt = (TextView) v.findViewById(id);
		txt.setText(text);
		ViewGroup.LayoutParams layout = txt.getLayoutParams();
		layout.width = width;
		txt.setLayoutParams(layout);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.adaptor_radar_station, parent,
				false);
		RadarStation item = (RadarStation) stations.get(position);

		TextView label = (TextView) rowView.findViewById(R.id.label);

		label.setText(item.name);

		int columnWidth;
		// Computed from the parent's current width on each call, so rows built at different parent
		// widths can differ.
		columnWidth = (parent.getWidth() - 10) / 6;
		setColumnText(rowView, columnWidth, item.getRange64km(), R.id.r64);
		setColumnText(rowView, columnWidth, item.getRange128km(), R.id.r128);
		setColumnText(rowView, columnWidth, item.getRange256km(), R.id.r256);
		setColumnText(rowView, columnWidth, item.getRange512km(), R.id.r512);
		setColumnText(rowView, columnWidth, item.getWindValue(), R.id.wind);
		setColumnText(rowView, columnWidth, item.getTotalHourValue(),
				R.id.totals);

		// Shows the station's distanceText field as it stands when the row is built.
		TextView tv = (TextView) rowView.findViewById(R.id.distance);
		tv.setText(item.distanceText);

		return rowView;
	}
}
