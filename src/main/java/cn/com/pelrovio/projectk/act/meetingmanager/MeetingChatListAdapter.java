/*
 * Lists chat messages for the chat screen, using one of two row layouts depending on who sent each
 * message. getItemViewType compares the sender id with the logged-in member id. getView inflates
 * the matching layout only when no recycled row is given, then fills in the message text and the
 * sender name.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.google.common.collect.Lists;

import java.util.List;

public class MeetingChatListAdapter extends BaseAdapter {

	private List<ChatBean> mChatBeans = Lists.newArrayList();
	private LayoutInflater mInflater;
	private Context mContext;

	public MeetingChatListAdapter(List<ChatBean> chatBeans, Context context) {
		this.mChatBeans = chatBeans;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mChatBeans == null ? 0 : mChatBeans.size();
	}

	@Override
	public ChatBean getItem(int position) {
		return mChatBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addData(List<ChatBean> chatBeans) {
		// Replaces the held list reference instead of appending, so callers pass the full message
		// list.
		this.mChatBeans = chatBeans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatBean chatModel = getItem(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = mInflater.inflate(R.layout.meeting_chat_from_item, null);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.meeting_chat_to_item, null);
				break;
			}
		}

		TextView txtContent = ViewHolderUtils.get(convertView, R.id.txt_content);
		TextView txtUsername = ViewHolderUtils.get(convertView, R.id.txt_username);
		txtContent.setText(chatModel.msg);
		txtUsername.setText(chatModel.mUserpetname);

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		ChatBean item = getItem(position);
		String userId = item.mUserId.toString();
		// Returns 1 (meeting_chat_to_item) for messages whose sender id equals the current
		// member's id and 0 (meeting_chat_from_item) for all others, comparing the ids as strings.
		return GlobalVar.UserInfo.member_id.equals(userId) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// 别人发的消息和自己发的消息两种布局
		return 2;
	}
}
