/*
 * List adapter that always reports five rows and labels each row with its own position number.
 * mEvents is read only by getItem.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.google.common.collect.Lists;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Event> mEvents = Lists.newArrayList();
	
	
	public ScheduleAdapter(Context ctx) {
		mContext = ctx;
	}
	
	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Event getItem(int position) {
		return mEvents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when the list has no recycled view to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_item_layout, null);
		}
		TextView text = ViewHolderUtils.get(convertView, R.id.text);
		// Shows the zero-based position, so the rows read "0" to "4".
		text.setText(String.valueOf(position));
		
		return convertView;
	}

}
