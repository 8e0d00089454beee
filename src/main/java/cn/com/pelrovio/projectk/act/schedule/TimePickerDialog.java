/*
 * Shows a time picker inside an alert dialog. newInstance stores the listener, the start time and
 * the display options in fields. onCreateDialog builds a fresh picker from those fields, and OK
 * reads the picker back into them before calling the listener. Cancel leaves everything as it was.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;

/**
 * Time picker dialog of the calendar screens: a support DialogFragment with a
 * RadialPickerLayout; OK reports the hour (0..23) and minute to its listener.
 */
public class TimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener mCallback;
	private int mHour;
	private int mMinute;
	private boolean mIs24HourMode;
	private boolean mVibrate;

	public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
			boolean is24HourMode, boolean vibrate) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.mCallback = callback;
		dialog.mHour = hourOfDay;
		dialog.mMinute = minute;
		dialog.mIs24HourMode = is24HourMode;
		dialog.mVibrate = vibrate;
		return dialog;
	}

	/**
	 * The time the picker shows when it opens next.
	 */
	public void setStartTime(int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMinute = minute;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A new picker is built on each create. It opens at mHour and mMinute, as set by
		// newInstance, setStartTime or the last OK.
		final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
		picker.setIs24HourView(mIs24HourMode);
		picker.setHour(mHour);
		picker.setMinute(mMinute);
		return new AlertDialog.Builder(getActivity())
				.setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mVibrate) {
							picker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						}
						// The picked time is stored so that a dialog built again from this
						// fragment opens at the last accepted time.
						mHour = picker.getHour();
						mMinute = picker.getMinute();
						// The listener may be null. The fields are still updated in that case.
						if (mCallback != null) {
							mCallback.onTimeSet(picker, mHour, mMinute);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
