/*
 * Renders a vertical timeline from a list of two-string rows: element 0 goes in the date column,
 * and element 1 starts a range that runs to the next row's element 1, with a fixed string closing
 * the last row. Both change pages pass in the very list they later fill, so appending to it and
 * calling notifyDataSetChanged redraws the rows.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.List;

public class PersonelPositionChangeAdapter extends BaseAdapter {

	private Context mContext;
	private List<String[]> listDatas;

	public PersonelPositionChangeAdapter(Context context,
			List<String[]> listDatas) {
		mContext = context;
		this.listDatas = listDatas;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public String[] getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.main_schedule_list_item, null);
		}

		ImageView circle = ViewHolderUtils.get(convertView, R.id.circle);
		View topLine = ViewHolderUtils.get(convertView, R.id.top_line);
		View bottomLine = ViewHolderUtils.get(convertView, R.id.bottom_line);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
		TextView txtTitle = ViewHolderUtils.get(convertView, R.id.title);

		circle.setImageResource(R.drawable.circle_hollow);
		// The cast requires the date view to sit inside a LinearLayout; its width is forced to
		// wrap content with a 20-pixel right margin on every bind.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txtDate
				.getLayoutParams();
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.rightMargin = 20;
		txtDate.setTextColor(Color.parseColor("#333333"));
		txtTitle.setTextColor(mContext.getResources().getColor(R.color.gray));
		String[] strs = getItem(position);

		txtDate.setText(strs[0]);
		// Example with element-1 values A, B, C: row 0 reads "A ~ B", row 1 reads "B ~ C", and the
		// last row reads "C ~" followed by the person_position_1 string.
		if (position == getCount() - 1) {
			txtTitle.setText(strs[1] + "  ~  "
					+ mContext.getString(R.string.person_position_1));
		} else {
			txtTitle.setText(strs[1] + "  ~  "
					+ getItem(position + 1)[1]);
		}

		if (getCount() <= 1) {
			topLine.setVisibility(View.INVISIBLE);
			bottomLine.setVisibility(View.INVISIBLE);
		}

		// Recycled rows keep their old visibility, so both lines are set explicitly on every bind;
		// the first row hides the line above its circle and the last row hides the line below.
		if (position == 0)
			topLine.setVisibility(View.INVISIBLE);
		else
			topLine.setVisibility(View.VISIBLE);

		if (position == getCount() - 1)
			bottomLine.setVisibility(View.INVISIBLE);
		else
			bottomLine.setVisibility(View.VISIBLE);

		return convertView;
	}
}
