/*
 * Feeds an expandable contact list in which each top-level row shows one group's icon, name,
 * leader and creation time, and each child row shows one member with a dial button and a message
 * button. The group list is held by reference, and each group's child list is read directly by the
 * count and child methods, so it must be set before the list asks for them. The header methods let
 * GroupListView fill and place its header view from the same title layout the group rows use.
 * Child rows reuse views through a tagged holder, and their message button sends an SMS when
 * offline and opens an in-app message screen when connected.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.grouplist.GroupListView;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

public class Group_Adapter extends BaseExpandableListAdapter implements
		 GroupListView.HeaderInterface {
	private Context context;
	private GroupListView listView;
	private List<Contacts_Group> groups;// 2层list应该包含child的list
	AQuery aq;
	/**
	 * Shared image settings for child avatars: corners rounded by 10, memory and file caching on,
	 * and the default avatar as fallback. Group images build their own options with only a radius
	 * of 4.
	 */
	ImageOptions options;
	/**
	 * Holds the holder of the row most recently bound in getChildView and is overwritten on every
	 * call, so it is only meaningful inside that call.
	 */
	Holder holder;

	/**
	 * The options are built once here and reused for every child row. The group list is stored,
	 * not copied, so later changes to it show up in the adapter.
	 */
	public Group_Adapter(Context mcontext, GroupListView listView2, List<Contacts_Group> groups2) {

		options = new ImageOptions();
		options.round = 10;
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.user_default_avator;
		this.context = mcontext;
		aq = new AQuery(mcontext);
		this.listView = listView2;
		this.groups = groups2;
	}

	@Override
	public int getQQHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Fills the header with the same three texts as getGroupView. The creation-time label reads
	 * getNickname because the loader stores create_time in the nickname field.
	 */
	@Override
	public void configureQQHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.contact_org_addapter_name))
				.setText(groups.get(groupPosition).getName());
		((TextView) header.findViewById(R.id.contact_org_addapter_position))
				.setText(context.getResources()
						.getString(R.string.contacts_leader)
						+ ":"
						+ groups.get(groupPosition).getPosition());
		((TextView) header.findViewById(R.id.contact_org_addapter_t_time))
				.setText(context.getResources().getString(
						R.string.contacts_group_creattime)
						+ ":"
						+ groups.get(groupPosition).getNickname());
		ImageView iv = (ImageView) header
				.findViewById(R.id.contact_org_addapter_image);
		// This local options object replaces the shared field here, so group icons get a radius of
		// 4 but not its caching or fallback settings.
		ImageOptions options = new ImageOptions();
		options.round = 4;
		// The server address is always prefixed to group icons, unlike child avatars, which are
		// prefixed only when they are relative.
		aq.id(iv).image(
				HttpAddress.GL_ADDRESS + groups.get(groupPosition).getIcon(),
				options);
		ImageView title = (ImageView) header
				.findViewById(R.id.contact_org_addapter_t_image);
		// 在这里修改当前的箭头最后为同一个
		title.setImageResource(R.drawable.icon_daojiao);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given. Every field is then rewritten below, so a
		// reused row keeps nothing from its last group.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_group_title_addapter, null);
		}
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.contact_org_addapter_t_image);
		ImageView department = (ImageView) convertView
				.findViewById(R.id.contact_org_addapter_image);
		ImageOptions options = new ImageOptions();
		options.round = 4;
		aq.id(department).image(
				HttpAddress.GL_ADDRESS + groups.get(groupPosition).getIcon(),
				options);
		// The arrow shows whether the group is open; the header always shows the open arrow.
		if (isExpanded) {
			iv.setImageResource(R.drawable.icon_daojiao);
		} else {
			iv.setImageResource(R.drawable.icon_jiao);
		}
		((TextView) convertView.findViewById(R.id.contact_org_addapter_name))
				.setText(groups.get(groupPosition).getName());
		((TextView) convertView
				.findViewById(R.id.contact_org_addapter_position))
				.setText(context.getResources().getString(
						R.string.contacts_leader)
						+ ":"
						+ groups.get(groupPosition).getPosition());
		((TextView) convertView
				.findViewById(R.id.contact_org_addapter_t_time))
				.setText(context.getResources().getString(
						R.string.contacts_group_creattime)
						+ ":"
						+ groups.get(groupPosition).getNickname());
		return convertView;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the group's child list directly, so it must already be set. Groups_I_Join builds
		// the adapter only after every group has received one.
		return groups.get(groupPosition).getChild().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the position boxed as an object, not the Contacts_Group.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only the child position, so the same id repeats across groups while
		// hasStableIds reports true.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Casts the context to Activity, so the adapter must be built with an Activity
			// context.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.contact_organization_addapter, null);
			holder = new Holder();
			holder.title = (RelativeLayout) convertView.findViewById(R.id.contact_org_addapter_t_layout);
			holder.content = (LinearLayout) convertView.findViewById(R.id.contact_org_addapter_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Child rows share their layout with a title section, which is hidden here while the
		// member section is shown.
		holder.title.setVisibility(View.GONE);
		holder.content.setVisibility(View.VISIBLE);
		final Contacts_Group bean = groups.get(groupPosition).getChild().get(childPosition);
		TextView name = (TextView) convertView
				.findViewById(R.id.contact_org_addapter_name);
		name.setText(bean.getName());
		TextView person_position = (TextView) convertView
				.findViewById(R.id.contact_org_addapter_position);
		person_position.setText(bean.getPosition());
		// 判断照片是否为空 进行不同的处理
		String hh = bean.getIcon();
		// Adds the server address only to a non-empty path that does not already start with http.
		// A null or empty icon is passed through unchanged.
		if (hh != null && !hh.equals("") && !hh.startsWith("http")) {
			hh = HttpAddress.GL_ADDRESS + bean.getIcon();
		}
		aq.id(convertView.findViewById(R.id.contact_org_addapter_image)).image(hh, options);
		final String phoneNum = bean.getMobile();
		ImageButton phone_b = (ImageButton) convertView
				.findViewById(R.id.contact_org_addapter_phone);
		// 系统信息按钮
		final ImageButton email_b = (ImageButton) convertView
				.findViewById(R.id.contact_org_addapter_message);
		// Listeners are set again on every bind so that a reused row dials and messages its
		// current member, not the one it last showed.
		phone_b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				intent.setData(Uri.parse("tel:" + phoneNum));
				context.startActivity(intent);
			}
		});
		email_b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// When offline, opens an SMS composer to the member's mobile with an empty body.
				// When connected, it sends an in-app message instead.
				if (!Basic_Util.isNetworkConnected(context)) {
					Uri uri = Uri.parse("smsto:" + phoneNum);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					context.startActivity(it);
				} else {
					// 联网--发站内信
					String UserId = groups.get(groupPosition).getChild().get(childPosition).getId()
							+ "";
					// Messaging oneself is refused with an error toast, by comparing the member id
					// as text with the logged-in member's id.
					if (UserId.equals(GlobalVar.UserInfo.member_id)) {
						Toast.makeText(context, R.string.error_40002, Toast.LENGTH_SHORT).show();
					} else {
						Intent i = new Intent(context, PersonMessageAct.class);
						// These extra keys are the ones the message screen is started with, and
						// they are spelled as the code has them.
						i.putExtra("Member_id", UserId);
						i.putExtra("phone", groups.get(groupPosition).getChild().get(childPosition).getMobile());
						i.putExtra("menber_name", groups.get(groupPosition).getChild().get(childPosition).getName());
						context.startActivity(i);
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Keeps the row's title and member sections so that a reused view skips the lookups.
	 */
	class Holder {
		RelativeLayout title;
		LinearLayout content;
	}
}
