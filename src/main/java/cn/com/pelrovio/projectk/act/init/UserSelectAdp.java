/*
 * Adapts the shared SortModel list to list rows. Each row shows name and mobile, a check box that
 * is visible only for selected models, and a letter header above the first row of each section.
 * Sections are the first char of each model's sort letter, used both for the headers and by the
 * side bar lookup in UserSelectAct.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.List;

public class UserSelectAdp extends BaseAdapter
{
	private Context mContext;
	private List<SortModel> members;

	public UserSelectAdp(Context mContext, List<SortModel> t) {
		super();
		this.mContext = mContext;
		this.members = t;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.micro_chat_memberlist_item, null);
		}

		SortModel model = (SortModel) getItem(position);

		AQuery aq = new AQuery(convertView);

		aq.id(R.id.micro_chat_memberlist_item_txt_name).text(
				model.getMember_name() + "     " + model.getMobile());

		if (!model.getIsSelected()) {
			aq.id(R.id.micro_chat_memberlist_item_chk).visibility(View.GONE);
		} else {
			aq.id(R.id.micro_chat_memberlist_item_chk).visibility(View.VISIBLE);
		}
		
		aq.id(R.id.micro_chat_memberlist_item_chk).getCheckBox().setChecked(model.getIsSelected());
		// Header hidden by default, so a recycled row that once headed a section does not keep its
		// header.
		aq.id(R.id.catalog).visibility(View.GONE);
		if (model.getSortLetters() != null
				&& !model.getSortLetters().equals("")) {
			// The header shows only on the first row with this section char; rows with sort
			// letters A, A, B get headers on positions 0 and 2.
			int section = getSectionForPosition(position);

			if (position == getPositionForSection(section)) {
				aq.id(R.id.catalog).visibility(View.VISIBLE);
				aq.id(R.id.catalog).text(model.getSortLetters());
			} else {
				aq.id(R.id.catalog).visibility(View.GONE);
			}
		}

		return convertView;
	}

	public int getSectionForPosition(int position) {
		// The section id is the char code of the sort letter, so "Z" gives 90; the letter must be
		// non-null and non-empty.
		return members.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Linear scan for the first matching row; returns -1 when there is none.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = members.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

}
