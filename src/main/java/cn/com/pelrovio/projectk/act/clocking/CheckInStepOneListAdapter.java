/*
 * Adapter over the caller's own list of places; each row is a single-choice row whose tick comes
 * from the place's isSelected flag rather than from the ListView's choice state.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * 打卡第一步的可选打卡地点: 每行显示地点名称和地址, 选中的地点打勾。
 */
public class CheckInStepOneListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Address.Place> mPlaces;

	public CheckInStepOneListAdapter(Context context, List<Address.Place> places) {
		mContext = context;
		// The list is kept by reference, so the caller changes it and then calls
		// notifyDataSetChanged to update the rows.
		mPlaces = places;
	}

	@Override
	public int getCount() {
		return mPlaces.size();
	}

	@Override
	public Address.Place getItem(int position) {
		return mPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		Address.Place place = getItem(position);
		CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
		// The color is set on every bind, so recycled rows always have black text whatever the
		// theme gives.
		text.setTextColor(Color.BLACK);
		text.setText(place.getTitle() + "\n" + place.getAddress());
		text.setChecked(place.isSelected());
		return convertView;
	}
}
