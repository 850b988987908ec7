/*
 * Callback that RangeDialog uses to report the picked range's label.
 */
package au.com.selvaria.ozweatherradar.dialog;

/**
 * Told the range code, such as "3" or "I", that the user picked in RangeDialog.
 */
public interface RangeSelectListener {

	void onRangeSelected(String code);
}
