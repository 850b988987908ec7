/*
 * Builds one list row per RadarAttribute, inflating a new row on each call. Each row shows the
 * attribute's value text, an icon chosen from that text, and a tinted background when the
 * attribute's label matches the selected code, ignoring case.
 */
package au.com.selvaria.ozweatherradar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.selvaria.ozweatherradar.R;
import au.com.selvaria.ozweatherradar.RadarAttribute;

import java.util.List;

/**
 * Lists the radar range options with a rain or wind icon, highlighting the
 * currently selected one.
 * 
 */
public class RadarRangeAdapter extends ArrayAdapter {
	private final Context context;
	final private List ranges;
	private final String selectedCode;

	public RadarRangeAdapter(Context context, List ranges,
			String selectedCode) {
		super(context, R.layout.adaptor_radar_station, ranges);
		this.context = context;
		this.ranges = ranges;
		this.selectedCode = selectedCode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.adaptor_radar_range, parent,
				false);
		RadarAttribute item = (RadarAttribute) ranges.get(position);

		TextView txt = (TextView) rowView.findViewById(R.id.text);
		txt.setText(item.value);

		ImageView img = (ImageView) rowView.findViewById(R.id.image);
		// indexOf > 0 needs the text found after the first character. "km" picks the rain icon and
		// "ind" the wind icon; wind wins if both match, and neither match leaves the image without
		// a background.
		if (item.value.indexOf("km") > 0)
			img.setBackgroundResource(R.drawable.radar_range_rain);
		if (item.value.indexOf("ind") > 0)
			img.setBackgroundResource(R.drawable.radar_range_wind);

		// The selected row gets a faint ARGB tint with alpha 0x22; every other row is fully
		// transparent.
		if (item.label.equalsIgnoreCase(this.selectedCode))
			rowView.setBackgroundColor(0x22000022);
		else
			rowView.setBackgroundColor(0x00000000);

		return rowView;
	}
}
