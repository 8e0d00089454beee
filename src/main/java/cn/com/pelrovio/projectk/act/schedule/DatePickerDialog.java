/*
 * newInstance stores the listener and start date in fields, and onCreateDialog builds the
 * framework dialog from them, limited to the year range. On recreation the plain fields come back
 * from the saved bundle. The listener cannot be saved, so it is found again from the target
 * fragment or the activity. The framework dialog calls onDateSet, which records the date and
 * passes it on.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog of the calendar screens: a support DialogFragment that shows the
 * framework's date picker dialog and reports the picked date (month 0..11) to its listener.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener mCallBack;
	private int mYear;
	private int mMonth;
	private int mDay;
	private boolean mVibrate;
	/**
	 * Defaults to the first day of the week of the default locale.
	 */
	private int mFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
	private int mMinYear = 1900;
	private int mMaxYear = 2100;

	public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean vibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.mCallBack = callBack;
		dialog.mYear = year;
		dialog.mMonth = monthOfYear;
		dialog.mDay = dayOfMonth;
		dialog.mVibrate = vibrate;
		return dialog;
	}

	/**
	 * startOfWeek: Calendar.SUNDAY, Calendar.MONDAY, ...
	 */
	public void setFirstDayOfWeek(int startOfWeek) {
		mFirstDayOfWeek = startOfWeek;
	}

	/**
	 * Only dates from 1 January of minYear to 31 December of maxYear can be picked.
	 */
	public void setYearRange(int minYear, int maxYear) {
		mMinYear = minYear;
		mMaxYear = maxYear;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("year", mYear);
		outState.putInt("month", mMonth);
		outState.putInt("day", mDay);
		// Only plain values go into the bundle; the listener does not survive recreation this way.
		outState.putBoolean("vibrate", mVibrate);
		outState.putInt("week_start", mFirstDayOfWeek);
		outState.putInt("year_start", mMinYear);
		outState.putInt("year_end", mMaxYear);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Each key falls back to the current field, so a bundle without that key keeps the
			// earlier value.
			mYear = savedInstanceState.getInt("year", mYear);
			mMonth = savedInstanceState.getInt("month", mMonth);
			mDay = savedInstanceState.getInt("day", mDay);
			mVibrate = savedInstanceState.getBoolean("vibrate", mVibrate);
			mFirstDayOfWeek = savedInstanceState.getInt("week_start", mFirstDayOfWeek);
			mMinYear = savedInstanceState.getInt("year_start", mMinYear);
			mMaxYear = savedInstanceState.getInt("year_end", mMaxYear);
		}
		// When both implement the listener, the target fragment is used rather than the activity.
		if (mCallBack == null) {
			if (getTargetFragment() instanceof OnDateSetListener) {
				mCallBack = (OnDateSetListener) getTargetFragment();
			} else if (getActivity() instanceof OnDateSetListener) {
				mCallBack = (OnDateSetListener) getActivity();
			}
		}
		android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
		DatePicker picker = dialog.getDatePicker();
		picker.setFirstDayOfWeek(mFirstDayOfWeek);
		Calendar calendar = Calendar.getInstance();
		// clear zeroes the hour, minute, second and millis, so the minimum is midnight of 1
		// January rather than the current time of day on that date.
		calendar.clear();
		calendar.set(mMinYear, Calendar.JANUARY, 1);
		picker.setMinDate(calendar.getTimeInMillis());
		// 23:59:59 keeps the whole last day pickable: the range 1900 to 2100 allows 31 December
		// 2100 while millis stay 0 from the earlier clear.
		calendar.set(mMaxYear, Calendar.DECEMBER, 31, 23, 59, 59);
		picker.setMaxDate(calendar.getTimeInMillis());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (mVibrate) {
			// Gives a short key-press vibration on the picker when the date is set.
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		// With no listener found, only the stored fields change.
		if (mCallBack != null) {
			mCallBack.onDateSet(this, year, monthOfYear, dayOfMonth);
		}
	}
}
