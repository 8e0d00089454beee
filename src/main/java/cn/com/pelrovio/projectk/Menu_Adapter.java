/*
 * List adapter for the sliding menu rows. Each SlideMenuBean gives a row its text, icon and unread
 * badge, and the one row chosen by setSelectedItem gets the highlighted background. Rows are
 * recycled through a Holder kept as the view tag.
 */
package cn.com.pelrovio.projectk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;

import java.util.List;

public class Menu_Adapter extends BaseAdapter {
	Context context;
	List<SlideMenuBean> dataslist;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedItem is called.
	 */
	private int selectedItem;

	public Menu_Adapter(Context context, List<SlideMenuBean> dataslist) {
		super();
		this.context = context;
		this.dataslist = dataslist;
	}

	@Override
	public int getCount() {

		return dataslist.size();
	}

	@Override
	public Object getItem(int position) {

		return dataslist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	Holder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast means the Context given to the constructor must be an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.contact_menu_addapter, null);
			holder = new Holder();
			holder.textView = (TextView) convertView.findViewById(R.id.contast_left_text);
			holder.imageView = (ImageView) convertView.findViewById(R.id.contast_left_image);
			holder.message = (TextView) convertView.findViewById(R.id.main_menu_addapter_message_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SlideMenuBean contactslistbean = dataslist.get(position);
	
		if (contactslistbean.isbackgroud) {
			convertView.setBackgroundResource(R.drawable.contact_main_item_p);
		} else {
			convertView.setBackgroundResource(R.drawable.contact_main_item_xml);
		}
		// This check runs after the isbackgroud one and sets the background in both branches, so
		// the selection alone decides the final background.
		if(position == this.selectedItem) {
			convertView.setBackgroundResource(R.drawable.contact_main_item_p);
		} else {
			convertView.setBackgroundResource(R.drawable.contact_main_item_xml);
		}
		holder.textView.setText(contactslistbean.getContent());
		holder.imageView.setImageDrawable(contactslistbean.getDrawable());
		String messageNum  = dataslist.get(position).getMessage();
		// The badge is hidden for null or "0" and shows the text otherwise, e.g. "12".
		if(null == messageNum || contactslistbean.getMessage().equals("0")) {
			holder.message.setVisibility(View.GONE);
		}else {
			holder.message.setVisibility(View.VISIBLE);
			holder.message.setText(contactslistbean.getMessage());
		}
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView textView;
		TextView message;
	}
	/**
	 * Redraws all rows so the old selection loses its highlight.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}
}
