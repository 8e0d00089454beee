/*
 * Backs a ListView of rooms with the shared member-list row layout: the name is shown, the check
 * box is hidden, and a letter header appears only on the first row of each letter group. Header
 * placement relies on the list already being grouped by letter, because getPositionForSection
 * scans from the top for the first match.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 按拼音首字母分组的会议室列表, 每组第一行显示字母
 */
public class MeetingRoomListAapter extends BaseAdapter {

	private Context mContext;
	private List<MeetingRoom> mRooms;

	public MeetingRoomListAapter(Context context, List<MeetingRoom> rooms) {
		mContext = context;
		mRooms = rooms;
	}

	/** 换成过滤后的列表 */
	public void updateListView(List<MeetingRoom> rooms) {
		// Keeps the caller's list object itself, so later changes to it show after the next
		// notify.
		mRooms = rooms;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRooms.size();
	}

	@Override
	public MeetingRoom getItem(int position) {
		return mRooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.micro_chat_memberlist_item, null);
		}
		MeetingRoom room = getItem(position);
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.micro_chat_memberlist_item_txt_name).text(room.getRoom_name());
		aq.id(R.id.micro_chat_memberlist_item_chk).gone();
		// Example: rooms lettered A, A, B get headers at positions 0 and 2; at position 1 section
		// A is found at 0, so that row's header is hidden.
		if (position == getPositionForSection(room.getSortLetters().charAt(0))) {
			aq.id(R.id.catalog).visible().text(room.getSortLetters());
		} else {
			aq.id(R.id.catalog).gone();
		}
		return convertView;
	}

	/** 以该字母开头的第一行, 没有则 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// The first char is upper-cased before the compare, so a lower-case sort letter still
			// matches its capital; the scan is linear and runs for every row drawn.
			if (mRooms.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
