/*
 * A dialog fragment that lets the user pick a date and a 24-hour time, then hands both pickers to
 * a listener on OK. The flag chooses which listener method runs. A default DateTime set before the
 * dialog is built fills in both pickers. The pickers exist only after onCreateDialog has run, so
 * the setters that move them work only after that point.
 */
package cn.com.pelrovio.projectk.act.clocking;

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
 * Title and flag are kept in the arguments, so the system can recreate the fragment; the listener
 * cannot be kept, so a recreated picker only closes on OK.
 */
@SuppressLint("ValidFragment")
public class DateTimePicker extends DialogFragment {
	/**
	 * A value of 1 sends OK to onStartDatePositiveClick; any other value sends it to
	 * onEndDatePositiveClick.
	 */
	private int mFlag;
	private String     mTitle;
	private Context    mContext;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private OnPositiveButtonClickListener mPositiveListener;
	private DateTime mDefaultDate;
	
	public DateTimePicker() {
	}

	public DateTimePicker(Context context , String title , DateTimePicker.OnPositiveButtonClickListener listener  , int flag /*1 为开始时间，2 为结束时间*/) {

		this.mContext = context;
		this.mTitle = title;
		this.mPositiveListener = listener;
		this.mFlag = flag;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("flag", flag);
		setArguments(args);
	}
	
	
	public void setDatePicker(int year, int monthOfYear, int day){
		
		mDatePicker.init(year, monthOfYear, day, null);
	}
	
	public void setTimePicker(int currentHour, int currentMinute){
		
		mTimePicker.setCurrentHour(currentHour);
		mTimePicker.setCurrentMinute(currentMinute);
	}
	
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mTitle = getArguments().getString("title");
		mFlag = getArguments().getInt("flag");

		LayoutInflater factory = LayoutInflater.from(getActivity());
		View v = factory.inflate(R.layout.datetime_picker, null);
		mDatePicker = (DatePicker) v.findViewById(R.id.datePicker);
		mTimePicker = (TimePicker) v.findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(true);
		
		// Hides the first child of the date picker's first nested layout, which depends on the
		// platform DatePicker having a LinearLayout at that position in its internal view tree.
		LinearLayout mLinearLayoutTop = (LinearLayout) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0);
		mLinearLayoutTop.getChildAt(0).setVisibility(View.GONE);
		
		if(mDefaultDate != null){
			
			// date4j months run from 1 to 12, while DatePicker months run from 0 to 11, so a
			// default month of 3 becomes index 2.
			setDatePicker(mDefaultDate.getYear(), mDefaultDate.getMonth()-1, mDefaultDate.getDay());
			setTimePicker(mDefaultDate.getHour(), mDefaultDate.getMinute());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTitle)
			   .setNegativeButton(R.string.cancel, null)
			   .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Before the listener reads the picker, the year is reset to the current year
					// in the device's default time zone, keeping the chosen month and day.
					int year = DateTime.today(TimeZone.getDefault()).getYear();
					mDatePicker.init(year, mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), null);
					if(mPositiveListener !=null){
						if(mFlag == 1)
							mPositiveListener.onStartDatePositiveClick(mDatePicker, mTimePicker);
						else
							mPositiveListener.onEndDatePositiveClick(mDatePicker, mTimePicker);
					}
						
					DateTimePicker.this.dismiss();
				}
		}).setView(v);
		return builder.create();
	}
	
	public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener listener) {
		this.mPositiveListener = listener;
	}
	public interface OnPositiveButtonClickListener {
		public void onStartDatePositiveClick(DatePicker view, TimePicker tpView);
		public void onEndDatePositiveClick(DatePicker view, TimePicker tpView);
		}
	
	/**
	 * This takes effect only if it is called before onCreateDialog, because the default is applied
	 * only while the dialog is being built.
	 */
	public void setmDefaultDate(DateTime mDefaultDate) {
		
		this.mDefaultDate = mDefaultDate;
	}
}
