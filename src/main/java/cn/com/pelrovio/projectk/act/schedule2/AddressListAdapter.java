/*
 * Backs a list of places and puts a letter header on the first row of each group. getView reuses
 * the member-list item layout and hides its checkbox. It shows the catalog header only when the
 * row is the first one whose sort letters start with this row's letter. updateListView swaps the
 * whole list and redraws, and the grouping only looks right when the list is already ordered by
 * sort letters.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.Address.Place;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 按地址拼音首字母分组的签到地点列表，每组第一行显示字母。
 */
public class AddressListAdapter extends BaseAdapter {

	private List<Place> mPlaces;
	private Context mContext;

	public AddressListAdapter(List<Place> places, Context context) {
		mPlaces = places;
		mContext = context;
	}

	/** 换成过滤后的列表 */
	public void updateListView(List<Place> places) {
		mPlaces = places;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPlaces.size();
	}

	@Override
	public Place getItem(int position) {
		return mPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the root layout params of the item layout are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.micro_chat_memberlist_item, null);
		}
		Place place = getItem(position);
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.micro_chat_memberlist_item_txt_name).text(place.getAddress());
		aq.id(R.id.micro_chat_memberlist_item_chk).gone();
		// With rows starting A, A, B, the headers appear at positions 0 and 2 only.
		if (position == getPositionForSection(place.getSortLetters().charAt(0))) {
			aq.id(R.id.catalog).visible().text(place.getSortLetters());
		} else {
			aq.id(R.id.catalog).gone();
		}
		return convertView;
	}

	/** 以该字母开头的第一行，没有则 -1 */
	public int getPositionForSection(int section) {
		// Linear scan from the top, so the earliest matching row wins; the row's first char is
		// upper-cased before it is compared with section.
		for (int i = 0; i < getCount(); i++) {
			if (mPlaces.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
