/*
 * Dialog showing an optional title and a list of plain strings, each row a centered TextView;
 * clicks go to the listener passed in with the items.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.DisplayUtil;

import com.androidquery.AQuery;

public class ListItemDialog extends Dialog {
	/**
	 * Gets an adapter only in setItems, so getItem must not be called before that.
	 */
	ListView listivew;
	View contentView;
	AQuery aq;

	public ListItemDialog(Context context) {
		super(context, R.style.M_dialog);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.pub_listitemdialog, null);
		listivew = (ListView) contentView
				.findViewById(R.id.pub_dialog_listitem);
		aq = new AQuery(contentView);
		setContentView(contentView);
	}

	@Override
	public void setTitle(int resId) {
		// Writes into the layout's own title view rather than the Dialog's window title.
		aq.id(R.id.pub_dialog_title).text(resId);
	}

	@Override
	public void setTitle(CharSequence title) {
		aq.id(R.id.pub_dialog_title).text(title);
	}
	public void setNoTitle() {
		// Hides the whole title row, not just its text.
		aq.id(R.id.pub_dialog_title_lay).visibility(View.GONE);
	}

	public void setItems(final String[] strItems,
			AdapterView.OnItemClickListener listener) {
		listivew.setOnItemClickListener(listener);
		listivew.setAdapter(new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Styling is applied only when a row is created; recycled rows keep it and only
				// get new text.
				if (convertView == null) {
					convertView = new TextView(getContext());
					// The pixel size of one unit is multiplied out, giving 5 units of horizontal
					// and 13 of vertical padding; setTextSize(16) is read as sp.
					final int px = DisplayUtil.dip2px(getContext(), 1.0F);
					((TextView) convertView).setPadding(5 * px, 13 * px,
							5 * px, 13 * px);
					((TextView) convertView).setTextColor(Color.BLACK);
					((TextView) convertView).setTextSize(16);
					((TextView) convertView).setGravity(Gravity.CENTER);
					((TextView) convertView)
							.setBackgroundResource(R.drawable.list_bg_selector);
				}
				((TextView) convertView).setText(strItems[position]);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// Returns the string itself, which is what the dialog's getItem below hands back.
				return strItems[position];
			}

			@Override
			public int getCount() {
				return strItems.length;
			}
		});
	}

	public Object getItem(int position) {
		return listivew.getAdapter().getItem(position);
	}
}
