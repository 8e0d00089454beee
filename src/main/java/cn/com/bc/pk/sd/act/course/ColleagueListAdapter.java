/*
 * Renders Colleague rows with an avatar, a member name and optional details, reusing row views
 * through a Holder stored in each view's tag. Avatars load through BitmapUtils with a display
 * config that shows the default avatar while loading and on failure. All text and images come from
 * getMember_id_info() on each item.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bc.pk.sd.bean.Colleague;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class ColleagueListAdapter extends BaseAdapter {

	private Context mContext;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig displayConfig;
	/**
	 * The constructor replaces this list with the caller's list, so the caller's later changes
	 * appear after notifyDataSetChanged.
	 */
	private List<Colleague> mColleagues = new ArrayList<Colleague>();

	public ColleagueListAdapter(Context context, List<Colleague> mColleagues) {
		mContext = context;
		this.mColleagues = mColleagues;
		mBitmapUtils = new BitmapUtils(context);

		// One config is shared by all rows, so every avatar uses the same placeholder and failure
		// image.
		displayConfig = new BitmapDisplayConfig();
		displayConfig.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.user_default_avator));
		displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.user_default_avator));
	}

	@Override
	public int getCount() {
		return mColleagues.size();
	}

	@Override
	public Colleague getItem(int position) {
		return mColleagues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated and its child views cached once. A recycled row takes its views
		// from the tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.colleague_list_item, null);

			holder.imgUserHead = (ImageView) convertView
					.findViewById(R.id.colleague_list_item_userhead);
			holder.txtMemberName = (TextView) convertView
					.findViewById(R.id.colleague_list_item_membername);
			holder.txtDetail = (TextView) convertView
					.findViewById(R.id.colleague_list_item_detail);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		Colleague mColleague = getItem(position);

		// A null avatar shows the default avatar. A value that contains "http" is used as a complete
		// URL. Anything else is treated as a path and prefixed with HttpAddress.GL_ADDRESS.
		if(mColleague.getMember_id_info().getAvatar() == null){
			holder.imgUserHead.setImageResource(R.drawable.user_default_avator);
		}else if(mColleague.getMember_id_info().getAvatar().contains("http")){
			mBitmapUtils.display(holder.imgUserHead, mColleague.getMember_id_info()
					.getAvatar(), displayConfig);
		}else{
			mBitmapUtils.display(holder.imgUserHead, HttpAddress.GL_ADDRESS
					+ mColleague.getMember_id_info().getAvatar(), displayConfig);
		}
		
		// String concatenation renders a null name as the text "null".
		holder.txtMemberName.setText(""+mColleague.getMember_id_info()
				.getMember_name());
		holder.txtDetail.setText(""+mColleague.getMember_id_info().getDetails());

		// Visibility is set on every call because recycled rows keep the previous item's state.
		// This also hides the "null" text a null detail would produce.
		if (mColleague.getMember_id_info().getDetails() == null
				|| "".equals(mColleague.getMember_id_info().getDetails())) {
			holder.txtDetail.setVisibility(View.GONE);
		} else {
			holder.txtDetail.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches a row's three child views so that getView can reuse them.
	 */
	class Holder {
		ImageView imgUserHead;
		TextView txtMemberName;
		TextView txtDetail;
	}
}
