/*
 * Adapter that draws each member row: avatar, name, group name, call and message buttons, and a
 * letter header on the first row of each letter group. It implements SectionIndexer with the
 * character code of each member's sort letter as the section number. getView uses that mapping to
 * place headers, and the fragment's side bar uses it to jump. updateListView swaps the backing
 * list when the search filter changes.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.List;

public class Contact_Allpeople_adapter extends BaseAdapter implements SectionIndexer {

	private final String TAG = "zj";
	private final boolean DEBUG = false;
	private Context mContext;
	private List<SortModel> members;
	/**
	 * Shared by all rows: corners rounded by 10, memory and file caching, and the default avatar
	 * drawable as AQuery's fallback image.
	 */
	private ImageOptions options = new ImageOptions();

	public Contact_Allpeople_adapter(Context mContext, List<SortModel> members) {
		super();
		this.mContext = mContext;
		this.members = members;
		options.round = 10;
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.user_default_avator;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when none is recycled, so everything below is reset on each
			// call to clear a recycled row's old member.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_allpeople_addapter, null);
		}
		AQuery aq = new AQuery(convertView);
		final SortModel member = (SortModel) getItem(position);

		String avator = member.getAvatar();
		// Relative avatar paths are prefixed with GL_ADDRESS; values starting with "http" are used
		// as they are, and null or empty values pass through unchanged.
		if (avator != null && !avator.equals("")) {
			if (!avator.startsWith("http")) {
				avator = HttpAddress.GL_ADDRESS + avator;
			}
		}
		aq.id(R.id.contact_org_addapter_image).image(avator, options);
		aq.id(R.id.contact_org_addapter_name).text(member.getMember_name());
		aq.id(R.id.contact_org_addapter_position).text(member.getGroup_name());
		// Compares the context's runtime class name, so the action buttons are hidden only when
		// the adapter is used from PersonelListAct.
		if (mContext.getClass().getName().equals("cn.com.pelrovio.projectk.act.person.personelmanager.PersonelListAct")) {
			aq.id(R.id.contact_org_addapter_linearLayout).visibility(View.GONE);
		} else {
			aq.id(R.id.contact_org_addapter_linearLayout).visibility(View.VISIBLE);
		}
		final String phoneNum = member.getMobile();
		ImageButton phone_b = (ImageButton) convertView.findViewById(R.id.contact_org_addapter_phone);
		ImageButton email_b = (ImageButton) convertView.findViewById(R.id.contact_org_addapter_message);

		// Listeners are set again on every bind so a recycled row does not keep dialing the
		// previous member's number.
		phone_b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				intent.setAction(android.content.Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneNum));
				mContext.startActivity(intent);
			}
		});

		email_b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network connection the message button opens an SMS to the member's
				// phone; with one, it opens the in-app PersonMessageAct.
				if (!Basic_Util.isNetworkConnected(mContext)) {
					Uri uri = Uri.parse("smsto:" + phoneNum);
					Intent intent2 = new Intent(Intent.ACTION_SENDTO, uri);
					intent2.putExtra("sms_body", "");
					mContext.startActivity(intent2);
				} else {
					String UserId = members.get(position).getMember_id() + "";
					// A member whose id equals GlobalVar.UserInfo.member_id (compared as strings)
					// gets a toast instead of the message screen.
					if (UserId.equals(GlobalVar.UserInfo.member_id)) {
						Toast.makeText(mContext, R.string.error_40002, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(mContext, PersonMessageAct.class);
						intent.putExtra("Member_id", UserId);
						intent.putExtra("phone", members.get(position).getMobile());
						intent.putExtra("menber_name", members.get(position).getMember_name());
						mContext.startActivity(intent);
					}

				}

			}
		});

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: sort letters A, A, B give headers on rows 0 and 2 only, since the header
			// shows just where the position equals the first position with that letter.
			aq.id(R.id.catalog).visibility(View.VISIBLE);
			aq.id(R.id.catalog).text(member.getSortLetters());
		} else {
			aq.id(R.id.catalog).visibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; the position-to-section mapping below is used directly.
		return null;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 *
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		// Keeps the given list by reference, so the adapter reflects that list's later contents on
		// the next refresh.
		this.members = list;
		notifyDataSetChanged();
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section number is the character code of the sort letter's first character, for
		// example 'B' gives 66 and '#' gives 35.
		return members.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first member whose uppercased sort letter equals the section,
		// returning -1 if none; a header sits on each group only while equal letters are
		// contiguous, which the pinyin sort provides.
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
