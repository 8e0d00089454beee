/*
 * Makes every month grid of the shared Caldroid calendar use PointGridAdapter. That adapter takes
 * the base cell and adds a small blue dot under each day whose key is in pointDateTime. Keys have
 * no zero padding (month 3, day 7 end in -3-7), so the map given to setPointDateTime must use the
 * same form. Only the presence of a key counts, not its value. setSelectedDateTime clears any
 * earlier selection first, so only one day is highlighted.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.HashMap;
import java.util.Map;

import cn.com.pelrovio.projectk.act.schedule2.calendar.CalendarHelper;
import cn.com.pelrovio.projectk.pubv.clender.CaldroidFragment;
import hirondelle.date4j.DateTime;

/**
 * 日程的月历：有日程的日子（键为 "YYYY-M-D"）在日期下面画一个小点，选中的日子高亮。
 */
public class CustomCalendarFragment extends CaldroidFragment {

	private Map<String, Object> pointDateTime = new HashMap<String, Object>();

	public void setPointDateTime(HashMap<String, Object> pointMap) {
		// Replaces the map by reference; getView reads it for every cell, so it shows on the next
		// redraw of the grid.
		pointDateTime = pointMap;
	}

	/**
	 * 只保留一个选中日期。
	 */
	public void setSelectedDateTime(DateTime dateTime) {
		clearSelectedDates();
		setSelectedDate(CalendarHelper.convertDateTimeToDate(dateTime));
	}

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		return new PointGridAdapter(month, year);
	}

	private class PointGridAdapter extends ClickGridAdapter {

		public PointGridAdapter(int month, int year) {
			super(month, year);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) super.getView(position, convertView, parent);
			ShapeDrawable point = null;
			if (pointDateTime.containsKey(datetimeList.get(position).format("YYYY-M-D"))) {
				// 5 dp in pixels; at density 2 the dot is 10 px wide.
				int size = (int) (5 * cell.getResources().getDisplayMetrics().density);
				point = new ShapeDrawable(new OvalShape());
				point.getPaint().setColor(Color.parseColor("#3399ff"));
				point.setIntrinsicWidth(size);
				point.setIntrinsicHeight(size);
				// setCompoundDrawables uses the drawable's bounds as they are, so without explicit
				// bounds the dot would have zero size.
				point.setBounds(0, 0, size, size);
			}
			// Always called, null included, so a recycled cell that had a dot loses it.
			cell.setCompoundDrawables(null, null, null, point);
			return cell;
		}
	}
}
