/*
 * Dialog fragment that lets the user pick a month, day, hour and minute, then hands both pickers
 * to a listener on OK. onCreateDialog builds the pickers from the datetime_picker layout, applies
 * any default set through setmDefaultDate and wraps them in an AlertDialog. The flag given at
 * construction decides whether the start or the end callback runs. The user does not choose the
 * year: OK replaces it with the current year.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import cn.com.pelrovio.projectk.act.R;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/**
 * Title and flag are kept in the arguments, so the framework can rebuild this fragment; the
 * listener cannot be kept, so a rebuilt picker only closes on OK.
 */
@SuppressLint("ValidFragment")
public class DateTimePicker extends DialogFragment {
	
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private String mTitle;
	private Context mContext;
	private OnPositiveButtonClickListener mPositiveListener;
	private int mFlag;
	private DateTime mDefaultDate;
	
	public DateTimePicker() {
	}

	/**
	 * Stores the listener directly and copies title and flag into the arguments bundle, which
	 * onCreateDialog reads them back from.
	 */
	public DateTimePicker(Context context, String title, OnPositiveButtonClickListener positiveListener, int flag) {
		mContext = context;
		mTitle = title;
		mPositiveListener = positiveListener;
		mFlag = flag;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("flag", flag);
		setArguments(args);
	}
	
	/**
	 * Both setters act on pickers created in onCreateDialog, so they only work after the dialog
	 * has been built; monthOfYear is zero-based, as DatePicker expects.
	 */
	public void setDatePicker (int year, int monthOfYear, int dayOfMonth) {
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
	}
	
	public void setTimePicker (int currentHour, int currentMinute) {
		mTimePicker.setCurrentHour(currentHour);
		mTimePicker.setCurrentMinute(currentMinute);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mTitle = getArguments().getString("title");
		mFlag = getArguments().getInt("flag");
		//设置构造View
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.datetime_picker, null);
		mDatePicker = (DatePicker) v.findViewById(R.id.datePicker);
		mTimePicker = (TimePicker) v.findViewById(R.id.timePicker);
		//设置24小时制度
		mTimePicker.setIs24HourView(true);
		//隐藏年
		ViewGroup vgYear = ((ViewGroup)mDatePicker.getChildAt(0));
		((LinearLayout) vgYear.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
		
		if (mDefaultDate != null) {
			// date4j months run 1-12 while DatePicker months run 0-11, so March (3) becomes 2.
			setDatePicker(mDefaultDate.getYear(), mDefaultDate.getMonth()-1, mDefaultDate.getDay());
			setTimePicker(mDefaultDate.getHour(), mDefaultDate.getMinute());
		}
		
		//设置AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTitle)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Keeps the chosen month and day but sets the year to today's year in the
					// default time zone, in place of the hidden year field.
					DateTime dateTime = DateTime.today(TimeZone.getDefault());
					int year = dateTime.getYear();
					mDatePicker.init(year, mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), null);
					
					if (mPositiveListener != null) {
						// Flag 1 selects the start callback; any other value selects the end
						// callback.
						if (mFlag == 1) {
							mPositiveListener.onStartDatePositiveClick(mDatePicker, mTimePicker);
						} else {
							mPositiveListener.onEndDatePositiveClick(mDatePicker, mTimePicker);
						}
					}
					dismiss();
				}
			}).setView(v);
		return builder.create();
	}
	
	public void setOnPositiveButtonClickListener (OnPositiveButtonClickListener positiveListener) {
		mPositiveListener = positiveListener;
	}
	
	/**
	 * Must be set before the dialog is created, because onCreateDialog reads it only once.
	 */
	public void setmDefaultDate(DateTime date) {
		mDefaultDate = date;
	}

	/**
	 * AlertDialog的ok监听器
	 * 
	 */
	public interface OnPositiveButtonClickListener {
		public void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker);
		public void onEndDatePositiveClick(DatePicker datePicker, TimePicker timePicker);
	}
}
