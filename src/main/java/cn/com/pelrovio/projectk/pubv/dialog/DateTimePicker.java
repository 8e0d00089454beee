/*
 * Dialog holding a DatePicker and a TimePicker from one layout, with OK and cancel buttons. OK
 * hands both pickers to the listener, so the caller reads the chosen values itself. When time
 * selection is on, the inner number wheels of both pickers get a fixed width and the time picker
 * uses 24-hour mode. When it is off, the time picker is hidden but is still passed to the
 * listener. setDatePicker and setTimePicker preset the values after construction.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import cn.com.pelrovio.projectk.act.R;

import java.util.ArrayList;
import java.util.List;

public class DateTimePicker extends Dialog {

    private Context mContext;
    public interface OnPositiveButtonClickListener{
        public void onStartDatePositiveClick(DatePicker datePicker ,TimePicker timePicker);
    }

    private OnPositiveButtonClickListener mPositiveListener;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    public void setDatePicker(int year, int monthOfYear, int day) {
        // monthOfYear is zero-based as DatePicker expects (0 is January); the null listener means
        // no callback on each change.
        mDatePicker.init(year, monthOfYear, day, null);
    }

    public void setTimePicker(int currentHour, int currentMinute) {
        mTimePicker.setCurrentHour(currentHour);
        mTimePicker.setCurrentMinute(currentMinute);
    }

    public DateTimePicker(Context context, OnPositiveButtonClickListener listener ,boolean isSelectTime) {
        super(context, R.style.M_dialog);
        mContext = context;
        mPositiveListener = listener;
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.datetime_picker_1, null);
        mDatePicker = (DatePicker) v.findViewById(R.id.datePicker);
        mTimePicker = (TimePicker) v.findViewById(R.id.timePicker);
        if(isSelectTime){
            resizePicker(mDatePicker);
            resizePicker(mTimePicker);
            mTimePicker.setIs24HourView(true);
        }else {
            mTimePicker.setVisibility(View.GONE);
        }

        // The button row is made visible whatever the layout sets by default.
        v.findViewById(R.id.lay_button).setVisibility(View.VISIBLE);
        v.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The time picker is passed even when hidden, holding whatever value it had.
                mPositiveListener.onStartDatePositiveClick(mDatePicker, mTimePicker);
            }
        });
        v.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(v);
    }

    /**
     * Depth-first search: NumberPicker children at this level are collected, but the first nested
     * LinearLayout that yields any picker returns its list at once. For example, if the second
     * child is a LinearLayout holding three NumberPickers, those three are returned and later
     * children are never visited; a null group gives an empty list.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /**
     * Returns the first direct EditText child of the picker, or null when the picker is null or
     * has none.
     */
    private EditText findEditText(NumberPicker np) {
        if (np != null) {
            for (int i = 0; i < np.getChildCount(); i++) {
                View child = np.getChildAt(i);
                if (child instanceof EditText) {
                    return (EditText) child;
                }
            }
        }
        return null;
    }

    private void resizePicker(ViewGroup tp) {
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.datetimepicker_width);
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            // New LinearLayout params replace the old ones, which fits because the search only
            // descends into LinearLayouts; the 10 margins are raw pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            np.setLayoutParams(params);
        }
    }

}
