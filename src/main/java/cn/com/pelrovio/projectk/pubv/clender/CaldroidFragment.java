/*
 * Adds two kinds of day backgrounds to the library month view. Resource backgrounds given before
 * attach wait in pendingBackgrounds and are turned into drawables in onAttach, because
 * getResources needs an activity; once attached, they go straight to the library. The one clicked
 * day is kept as a DateTime with a resource id. ClickGridAdapter, which getNewDatesGridAdapter
 * supplies for each month, paints it over the cell after the library draws it, and
 * notifyDataChange redraws the view.
 */
package cn.com.pelrovio.projectk.pubv.clender;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import hirondelle.date4j.DateTime;

/**
 * 月历：Caldroid 库的 CaldroidFragment，加上按资源 id 设日期背景和“单击日期”的背景。
 */
public class CaldroidFragment extends com.roomorama.caldroid.CaldroidFragment {

	/** 还没 attach 时设的背景，attach 后再换成 Drawable */
	private HashMap<Date, Integer> pendingBackgrounds = new HashMap<Date, Integer>();
	private DateTime clickDateTime;
	private int clickBackgroundResource;

	/**
	 * 给若干日期设背景资源（如打卡日历上的小点）。
	 */
	public void setBackgroundResourceForDates(HashMap<Date, Integer> dateMap) {
		// Without an activity the entries are merged into the pending map, and a later value for
		// the same date replaces the earlier one.
		if (getActivity() == null) {
			pendingBackgrounds.putAll(dateMap);
			return;
		}
		for (Map.Entry<Date, Integer> entry : dateMap.entrySet()) {
			setBackgroundDrawableForDate(getResources().getDrawable(entry.getValue()), entry.getKey());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!pendingBackgrounds.isEmpty()) {
			HashMap<Date, Integer> pending = pendingBackgrounds;
			// The field is swapped for a new map before replaying, so the replay, now attached,
			// takes the direct path and never changes the map it is reading.
			pendingBackgrounds = new HashMap<Date, Integer>();
			setBackgroundResourceForDates(pending);
		}
	}

	/**
	 * 单击的日期用 resId 作背景，盖过其它背景；同一时间只有一个。
	 */
	public void setClickBackgroundResourceForDate(int resId, Date date) {
		clickBackgroundResource = resId;
		clickDateTime = CalendarHelper.convertDateToDateTime(date);
	}

	public void clearclickBackground() {
		clickDateTime = null;
	}

	public void notifyDataChange() {
		refreshView();
	}

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		return new ClickGridAdapter(month, year);
	}

	/**
	 * 画完一格后，若是单击的日期就换上单击背景。
	 */
	protected class ClickGridAdapter extends CaldroidGridAdapter {

		public ClickGridAdapter(int month, int year) {
			super(getActivity(), month, year, CaldroidFragment.this.getCaldroidData(),
					CaldroidFragment.this.extraData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = super.getView(position, convertView, parent);
			// Compared by day only, so any time on the clicked date matches; after
			// clearclickBackground the library background comes back on the next redraw.
			if (clickDateTime != null && clickDateTime.isSameDayAs(datetimeList.get(position))) {
				cell.setBackgroundResource(clickBackgroundResource);
			}
			return cell;
		}
	}
}
