/*
 * Turns a list of DynamicBean entries into list rows. Each row shows the member name, date and
 * content, and an avatar that BitmapUtils loads into the row's ImageView. The first row also shows
 * a header with the total entry count. When the list has more than two rows, the last row gets
 * extra bottom padding. Avatar values that do not contain "http" get the HttpAddress.GL_ADDRESS
 * prefix before loading.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.personelmanager.DynamicBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class DynamicDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<DynamicBean> mDynamicBeans;
	private BitmapUtils mBitmapUtils;
	/**
	 * One display config is shared by every avatar load. It uses the same default avatar while an
	 * image loads and when a load fails.
	 */
	private BitmapDisplayConfig mDisplayConfig;

	public DynamicDetailAdapter(Context context, List<DynamicBean> dynamicBeans) {
		mContext = context;
		mDynamicBeans = dynamicBeans;
		mBitmapUtils = new BitmapUtils(context);
		mDisplayConfig = new BitmapDisplayConfig();
		mDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.user_default_avator));
		mDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.user_default_avator));
	}

	@Override
	public int getCount() {
		return mDynamicBeans.size();
	}

	@Override
	public DynamicBean getItem(int position) {
		return mDynamicBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_detail_list_item, null);
		}
		View wrapper = ViewHolderUtils.get(convertView, R.id.comment_num_wrapper);
		View white_divider = ViewHolderUtils.get(convertView, R.id.white_divider);
		ImageView img_avatar = ViewHolderUtils.get(convertView, R.id.img_avatar);
		TextView txt_commentnum = ViewHolderUtils.get(convertView, R.id.txt_commentnum);
		TextView txt_total_comment_num = ViewHolderUtils.get(convertView, R.id.txt_total_comment_num);
		TextView username = ViewHolderUtils.get(convertView, R.id.username);
		TextView date = ViewHolderUtils.get(convertView, R.id.date);
		TextView content = ViewHolderUtils.get(convertView, R.id.content);

		// Position 0 shows the count header and hides the divider; other positions hide the header
		// and show the divider.
		if (position == 0) {
			wrapper.setVisibility(View.VISIBLE);
			// The header text is the entry count followed by a string resource. With 5 entries it
			// reads "5" plus that string.
			txt_total_comment_num.setText(getCount() + mContext.getString(R.string.project_txt_3));
			white_divider.setVisibility(View.GONE);
		} else {
			wrapper.setVisibility(View.GONE);
			white_divider.setVisibility(View.VISIBLE);
		}
		// Only the last row gets the 10dp bottom padding, and only when its position is above 1.
		// With 5 rows, position 4 gets it. With 2 rows, the last position is 1, so no row does.
		if (position > 1) {
			if (position == getCount() - 1) {
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), DisplayUtil.dip2px(mContext, 10));
			}
		}

		DynamicBean dynamicBean = getItem(position);
		// The per-row comment count label is hidden in every row.
		txt_commentnum.setVisibility(View.GONE);
		username.setText(dynamicBean.getMember_name());
		date.setText(dynamicBean.getCreate_date());
		content.setText(dynamicBean.getContent());

		String avatar = dynamicBean.getAvatar();
		// The check looks for "http" anywhere in the value. A full URL is used as is. Any other
		// value is treated as a path on the base address.
		if (!dynamicBean.getAvatar().contains("http")) {
			avatar = HttpAddress.GL_ADDRESS + avatar;
		}
		// The image loads into the recycled ImageView using the shared loading/failure config.
		mBitmapUtils.display(img_avatar, avatar, mDisplayConfig);
		return convertView;

	}
}
