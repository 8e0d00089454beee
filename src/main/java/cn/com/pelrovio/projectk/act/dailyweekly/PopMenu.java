/*
 * Drop-down popup, half the screen wide, that lists subordinates by name; the caller sets the
 * click listener, shows the popup under an anchor and dismisses it.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 下属日报/周报/月报标题下拉的下属列表, 点击一项由 OnItemClickListener 处理 (项为 SubMemberBean)。
 */
public class PopMenu {

	private Context mContext;
	/**
	 * Held by reference and read on every getCount and getView, so changes the caller makes to
	 * this list show up the next time rows are drawn.
	 */
	private List<SubMemberBean> mSubList;
	private ListView mListView;
	private PopupWindow mPopupWindow;

	/**
	 * @param tab 所在列表 (1 下属日报, 3 下属周报, 4 下属月报)
	 */
	public PopMenu(Context context, List<SubMemberBean> subList, int tab) {
		mContext = context;
		mSubList = subList;
		mListView = new ListView(context);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mSubList.size();
			}

			@Override
			public Object getItem(int position) {
				return mSubList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows reuse the platform's one-line layout, so only android.R.id.text1 has to
					// be filled.
					convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				}
				TextView text = (TextView) convertView.findViewById(android.R.id.text1);
				text.setTextColor(Color.BLACK);
				text.setText(mSubList.get(position).getMember_name());
				return convertView;
			}
		});
		// Width is half the screen in pixels, for example 540 on a 1080-pixel-wide screen; height
		// wraps the list; the final true makes the window focusable.
		mPopupWindow = new PopupWindow(mListView, context.getResources().getDisplayMetrics().widthPixels / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A PopupWindow is dismissed by an outside touch only when it has a background drawable,
		// so both of these lines are needed.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * Clicking a row does not close the popup by itself; the listener has to call dismiss.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View anchor) {
		mPopupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
