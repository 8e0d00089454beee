/*
 * Shows each CourseType name in a TextView built in code, with no layout file, and colours the
 * cell at mChecked as selected. setChecked only stores the position and does not redraw, so the
 * caller must call notifyDataSetChanged afterwards.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.bc.pk.sd.bean.CourseType;

import java.util.List;

/**
 * 全部课程页的课程类型格子：每格一个类型名，选中的一格高亮
 */
public class CourseTypeAdapter extends BaseAdapter {

	private static final int COLOR_CHECKED = 0xff36a5e6;

	private Context mContext;
	private List<CourseType> mTypes;
	/** 选中的位置，-1 为未选 */
	private int mChecked = -1;

	public CourseTypeAdapter(Context context, List<CourseType> types) {
		mContext = context;
		mTypes = types;
	}

	@Override
	public int getCount() {
		return mTypes.size();
	}

	@Override
	public CourseType getItem(int position) {
		return mTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setChecked(int position) {
		mChecked = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView can only be a TextView this adapter returned earlier, so the cast holds.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// 8 dp converted to pixels, e.g. 16 px at density 2.0.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					mContext.getResources().getDisplayMetrics());
			tv.setPadding(0, pad, 0, pad);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		tv.setText(getItem(position).getName());
		// Both branches set text and background because a recycled cell may still carry the
		// selected colours.
		if (position == mChecked) {
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(COLOR_CHECKED);
		} else {
			tv.setTextColor(Color.DKGRAY);
			tv.setBackgroundColor(Color.TRANSPARENT);
		}
		return tv;
	}
}
