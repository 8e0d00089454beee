/*
 * Builds one row per pending contact request from the list it is given, reusing recycled rows and
 * binding them through AQuery. The agree and refuse buttons only forward the member id to
 * ContactOperationHelper. The adapter never changes its own list, so refreshing the list happens
 * outside it.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.ContactOperationHelper;
import cn.com.pelrovio.projectk.act.contacts.NewContact;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

/**
 * 新朋友（加我为外部联系人的请求）列表：头像、姓名、公司，同意/拒绝按钮。
 * 操作结果由 ContactOperationHelper 通知观察者（NewFriendsActivity 重新加载）。
 */
public class NewFriendsAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewContact> mContacts;
	/**
	 * Shared by all rows: corners are rounded with radius 10, images are cached in memory and on
	 * disk, and the default avatar is used when there is no image.
	 */
	private ImageOptions options = new ImageOptions();

	public NewFriendsAdapter(Context context, List<NewContact> contacts) {
		mContext = context;
		mContacts = contacts;
		options.round = 10;
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.user_default_avator;
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public NewContact getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row still holds the previous contact's data and listeners, so everything
			// below is set again for every position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.new_friends_item, null);
		}
		AQuery aq = new AQuery(convertView);
		final NewContact contact = getItem(position);
		String avatar = contact.getAvatar();
		// 相对地址前面加服务器地址
		if (avatar != null && !avatar.equals("") && !avatar.startsWith("http")) {
			avatar = HttpAddress.GL_ADDRESS + avatar;
		}
		aq.id(R.id.new_friends_item_avatar).image(avatar, options);
		aq.id(R.id.new_friends_item_name).text(contact.getMember_name());
		aq.id(R.id.new_friends_item_company).text(contact.getCompany_name());
		aq.id(R.id.new_friends_item_agree).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// contact is final and captured per bind, so the click acts on the contact
				// currently shown in this row.
				ContactOperationHelper.getInstance().agree(contact.getMember_id(), mContext);
			}
		});
		aq.id(R.id.new_friends_item_refuse).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactOperationHelper.getInstance().refuse(contact.getMember_id(), mContext);
			}
		});
		return convertView;
	}
}
