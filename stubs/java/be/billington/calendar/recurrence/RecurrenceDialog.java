// Stand-in for the recurrence picker be.billington.calendar.recurrence (not served by any
// registry): a dialog that picks how an event repeats (every n days; every n weeks on chosen
// weekdays; every n months on the start's day of month or on its nth weekday) and until which
// date, and hands back the choice as an RFC 5545 RRULE and as a RecurrenceModel. A rule given
// under "bundle_event_rrule" in the arguments is shown first. The start is today. The form is
// built in code, so it needs no resources.
package be.billington.calendar.recurrence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class RecurrenceDialog extends DialogFragment {

	public interface OnRecurrenceSetListener {
		/** rrule is null when "no repeat" was chosen */
		void onRecurrenceSet(String rrule, RecurrenceModel model);
	}

	/** the choice; weekdays count from Sunday = 0 */
	public static class RecurrenceModel {
		/** 0 daily, 1 weekly, 2 monthly */
		public int freq = 1;
		public int interval = 1;
		public boolean[] weeklyByDayOfWeek = new boolean[7];
		/** 0 on a day of the month, 1 on the nth weekday of the month */
		public int monthlyRepeat;
		/** 1 to 4, or 5 for the last one of the month */
		public int monthlyByNthDayOfWeek;
		public int monthlyByDayOfWeek;
		public Time endDate = new Time();
	}

	private static final String[] FREQS = { "DAILY", "WEEKLY", "MONTHLY" };
	private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
	private static final String[] DAY_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private OnRecurrenceSetListener mListener;
	private final RecurrenceModel mModel = new RecurrenceModel();
	private final Time mStart = new Time();

	public void setOnRecurrenceSetListener(OnRecurrenceSetListener listener) {
		mListener = listener;
	}

	/** fills mModel from a rule such as "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20261231" */
	private void parse(String rrule) {
		for (String part : rrule.split(";")) {
			String[] kv = part.split("=", 2);
			if (kv.length != 2) {
				continue;
			}
			String key = kv[0].trim().toUpperCase();
			String value = kv[1].trim().toUpperCase();
			if (key.equals("FREQ")) {
				for (int i = 0; i < FREQS.length; i++) {
					if (FREQS[i].equals(value)) {
						mModel.freq = i;
					}
				}
			} else if (key.equals("INTERVAL")) {
				mModel.interval = Integer.parseInt(value);
			} else if (key.equals("UNTIL")) {
				mModel.endDate.set(Integer.parseInt(value.substring(6, 8)),
						Integer.parseInt(value.substring(4, 6)) - 1, Integer.parseInt(value.substring(0, 4)));
			} else if (key.equals("BYMONTHDAY")) {
				mModel.monthlyRepeat = 0;
			} else if (key.equals("BYDAY")) {
				for (String day : value.split(",")) {
					String name = day.substring(day.length() - 2);
					String nth = day.substring(0, day.length() - 2);
					for (int i = 0; i < DAYS.length; i++) {
						if (DAYS[i].equals(name)) {
							if (nth.length() == 0) {
								mModel.weeklyByDayOfWeek[i] = true;
							} else {
								mModel.monthlyRepeat = 1;
								mModel.monthlyByDayOfWeek = i;
								mModel.monthlyByNthDayOfWeek = nth.equals("-1") ? 5 : Integer.parseInt(nth);
							}
						}
					}
				}
			}
		}
	}

	private String toRule() {
		StringBuilder sb = new StringBuilder("FREQ=").append(FREQS[mModel.freq]);
		sb.append(";INTERVAL=").append(mModel.interval);
		if (mModel.freq == 1) {
			StringBuilder days = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if (mModel.weeklyByDayOfWeek[i]) {
					days.append(days.length() > 0 ? "," : "").append(DAYS[i]);
				}
			}
			if (days.length() > 0) {
				sb.append(";BYDAY=").append(days);
			}
		} else if (mModel.freq == 2) {
			if (mModel.monthlyRepeat == 0) {
				sb.append(";BYMONTHDAY=").append(mStart.monthDay);
			} else {
				sb.append(";BYDAY=").append(mModel.monthlyByNthDayOfWeek == 5 ? "-1" : "" + mModel.monthlyByNthDayOfWeek)
						.append(DAYS[mModel.monthlyByDayOfWeek]);
			}
		}
		sb.append(";UNTIL=").append(mModel.endDate.format("%Y%m%d"));
		return sb.toString();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		mStart.setToNow();
		mModel.weeklyByDayOfWeek[mStart.weekDay] = true;
		mModel.monthlyByDayOfWeek = mStart.weekDay;
		mModel.monthlyByNthDayOfWeek = (mStart.monthDay + 6) / 7;
		mModel.endDate.set(mStart.monthDay, mStart.month + 1, mStart.year);
		mModel.endDate.normalize(true);
		String rrule = getArguments() != null ? getArguments().getString("bundle_event_rrule") : null;
		if (rrule != null && rrule.length() > 0) {
			mModel.weeklyByDayOfWeek = new boolean[7];
			parse(rrule);
		}

		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		form.setPadding(pad, pad, pad, pad);

		final RadioGroup freqGroup = new RadioGroup(context);
		freqGroup.setOrientation(RadioGroup.HORIZONTAL);
		String[] freqNames = { "每天", "每周", "每月" };
		for (int i = 0; i < freqNames.length; i++) {
			RadioButton rb = new RadioButton(context);
			rb.setId(i + 1);
			rb.setText(freqNames[i]);
			freqGroup.addView(rb);
		}
		form.addView(freqGroup);

		LinearLayout intervalRow = new LinearLayout(context);
		TextView intervalLabel = new TextView(context);
		intervalLabel.setText("间隔");
		intervalRow.addView(intervalLabel);
		final EditText intervalEdit = new EditText(context);
		intervalEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		intervalEdit.setText(String.valueOf(mModel.interval));
		intervalRow.addView(intervalEdit);
		form.addView(intervalRow);

		final LinearLayout weekRow = new LinearLayout(context);
		final CheckBox[] dayBoxes = new CheckBox[7];
		for (int i = 0; i < 7; i++) {
			dayBoxes[i] = new CheckBox(context);
			dayBoxes[i].setText(DAY_NAMES[i]);
			dayBoxes[i].setChecked(mModel.weeklyByDayOfWeek[i]);
			weekRow.addView(dayBoxes[i]);
		}
		form.addView(weekRow);

		final RadioGroup monthGroup = new RadioGroup(context);
		RadioButton byDate = new RadioButton(context);
		byDate.setId(1);
		byDate.setText("每月" + mStart.monthDay + "日");
		monthGroup.addView(byDate);
		RadioButton byWeekday = new RadioButton(context);
		byWeekday.setId(2);
		byWeekday.setText("每月" + (mModel.monthlyByNthDayOfWeek == 5 ? "最后一个" : "第" + mModel.monthlyByNthDayOfWeek + "个")
				+ "星期" + DAY_NAMES[mModel.monthlyByDayOfWeek]);
		monthGroup.addView(byWeekday);
		monthGroup.check(mModel.monthlyRepeat + 1);
		form.addView(monthGroup);

		TextView untilLabel = new TextView(context);
		untilLabel.setText("结束日期");
		form.addView(untilLabel);
		final DatePicker until = new DatePicker(context);
		until.updateDate(mModel.endDate.year, mModel.endDate.month, mModel.endDate.monthDay);
		form.addView(until);

		freqGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				weekRow.setVisibility(checkedId == 2 ? View.VISIBLE : View.GONE);
				monthGroup.setVisibility(checkedId == 3 ? View.VISIBLE : View.GONE);
			}
		});
		freqGroup.check(mModel.freq + 1);

		ScrollView scroll = new ScrollView(context);
		scroll.addView(form);
		return new AlertDialog.Builder(context).setView(scroll)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mModel.freq = freqGroup.getCheckedRadioButtonId() - 1;
						try {
							mModel.interval = Math.max(1, Integer.parseInt(intervalEdit.getText().toString()));
						} catch (NumberFormatException e) {
							mModel.interval = 1;
						}
						for (int i = 0; i < 7; i++) {
							mModel.weeklyByDayOfWeek[i] = dayBoxes[i].isChecked();
						}
						mModel.monthlyRepeat = monthGroup.getCheckedRadioButtonId() - 1;
						mModel.endDate.set(until.getDayOfMonth(), until.getMonth(), until.getYear());
						mModel.endDate.normalize(true);
						if (mListener != null) {
							mListener.onRecurrenceSet(toRule(), mModel);
						}
					}
				})
				.setNeutralButton("不重复", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onRecurrenceSet(null, mModel);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null).create();
	}
}
