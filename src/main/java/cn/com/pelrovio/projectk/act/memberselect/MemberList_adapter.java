/*
 * Adapts a list of SortModel members for a ListView and serves as its SectionIndexer, where a
 * section is the character code of a member's sort letter. Each row shows a name, an avatar, a
 * check box bound to the selection flag, and a letter header on the first row of its section only.
 * updateListView swaps in another list, which is how filtering reaches the view.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.List;

public class MemberList_adapter extends BaseAdapter implements SectionIndexer {

	private final String TAG = "zj";
	private final boolean DEBUG = false;
	/**
	 * Held by reference; changes made by the owner appear after notifyDataSetChanged.
	 */
	private List<SortModel> members;
	private Context mContext;
	private BaseApplication mApplication;
	private boolean isMultiChoice = false;

	public MemberList_adapter(Context context, List<SortModel> members, boolean isMultiChoice) {
		super();
		this.mContext = context;
		this.members = members;
		this.isMultiChoice = isMultiChoice;
		mApplication = (BaseApplication) context.getApplicationContext();
	}


	@Override
	public int getCount() {
		return this.members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (null == view) {
			view = LayoutInflater.from(mContext).inflate(R.layout.micro_chat_memberlist_item, null);
		}
		AQuery aq = new AQuery(view);

		if (!isMultiChoice) {
			aq.id(R.id.micro_chat_memberlist_item_chk).visibility(View.GONE);
		}

		SortModel member = (SortModel) getItem(position);
		aq.id(R.id.micro_chat_memberlist_item_txt_name).text(member.getMember_name());
		// An avatar containing "http" is loaded as given; any other value is treated as a path
		// under GL_ADDRESS.
		if (member.getAvatar().contains("http")) {
			aq.id(R.id.micro_chat_memberlist_item_img).image(member.getAvatar(), false, true, 50, R.drawable.user_default_avator);
		} else {
			aq.id(R.id.micro_chat_memberlist_item_img).image(HttpAddress.GL_ADDRESS + member.getAvatar(), false, true, 50, R.drawable.user_default_avator);
		}
		// From here the check box shows only for selected members, in either mode.
		if (!member.getIsSelected()) {
			aq.id(R.id.micro_chat_memberlist_item_chk).visibility(View.GONE);
		} else {
			aq.id(R.id.micro_chat_memberlist_item_chk).visibility(View.VISIBLE);
		}
		aq.id(R.id.micro_chat_memberlist_item_chk).getCheckBox().setChecked(member.getIsSelected());

		// With sort letters [A, A, B], row 1 has section 65, whose first row is 0, so its header
		// hides; row 2 has section 66, first found at 2, so it shows "B".
		final int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			aq.id(R.id.catalog).visibility(View.VISIBLE);
			aq.id(R.id.catalog).text(member.getSortLetters());
		} else {
			aq.id(R.id.catalog).visibility(View.GONE);
		}

		return view;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public void updateListView(List<SortModel> list) {
		this.members = list;
		notifyDataSetChanged();
	}

	@Override
	public int getSectionForPosition(int position) {
		return members.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans from the top for the first row whose upper-cased sort letter equals the section code,
	 * returning -1 if none matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = members.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the upper-cased first character of the trimmed string if it is A to Z, and "#"
	 * otherwise; the trimmed string must not be empty.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}

	}

	private void debug(String message) {
	}

}
