/*
 * Feeds a list of dynamic posts to a ListView, filling one project_dynamic_item row per entry with
 * the comment count, author, date, text and avatar. Android passes back row views for reuse, and
 * avatars load asynchronously through xUtils BitmapUtils with a placeholder config from
 * BaseApplication. Each loaded avatar fades in from transparent. The adapter keeps the list it is
 * given, so changes to that list show after notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.personelmanager.DynamicBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {

	private Context mContext;
	private List<DynamicBean> mDynamicBeans;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	/**
	 * Every row shares this drawable as the first layer of its fade-in transition.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

	public DynamicAdapter(Context context, List<DynamicBean> dynamicBeans) {
		this.mContext = context;
		this.mDynamicBeans = dynamicBeans;
		mBitmapUtils = new BitmapUtils(context);
		// The same default avatar drawable is passed for both arguments of the display config.
		mDisplayConfig = BaseApplication.getInstance().getDisplayConfig(mContext.getResources()
						.getDrawable(R.drawable.user_default_avator), mContext.getResources()
						.getDrawable(R.drawable.user_default_avator));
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
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds the previous entry's values, so every field below is set
		// again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.project_dynamic_item, null);
		}

		ImageView imgAvatar = ViewHolderUtils.get(convertView, R.id.img_avatar);
		TextView txtComment = ViewHolderUtils.get(convertView, R.id.txt_commentnum);
		TextView txtUsername = ViewHolderUtils.get(convertView, R.id.username);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
		TextView txtContent = ViewHolderUtils.get(convertView, R.id.content);

		DynamicBean dynamicBean = getItem(position);
		txtComment.setText(mContext.getString(R.string.project_txt_1) + " " + dynamicBean.getComment_count());
		txtUsername.setText(dynamicBean.getMember_name());
		txtDate.setText(dynamicBean.getCreate_date());
		txtContent.setText(dynamicBean.getContent());
		// An avatar containing "http" is used as a full URL; anything else is treated as a path
		// and prefixed, e.g. "a.png" becomes HttpAddress.GL_ADDRESS + "a.png". A null avatar
		// throws here.
		if (dynamicBean.getAvatar().contains("http")) {
			setImageview(imgAvatar, dynamicBean.getAvatar(), position);
		}else{
			setImageview(imgAvatar, HttpAddress.GL_ADDRESS+dynamicBean.getAvatar(), position);
		}
		return convertView;
	}

	private void setImageview(ImageView img, String url, int position) {
		mBitmapUtils.display(img, url, mDisplayConfig,
				new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadFailed(ImageView imageView, String uri,
							Drawable failedDrawable) {

					}

					@Override
					public void onLoadCompleted(ImageView imageView, String uri,
							Bitmap bitmap, BitmapDisplayConfig displayConfig,
							BitmapLoadFrom loadFrom) {
						// Only a completed load is faded in; a failed load leaves the image view
						// to BitmapUtils and the display config.
						fadeInDisplay(imageView, bitmap);
					}
				});
		img.setVisibility(View.VISIBLE);

	}

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		 final TransitionDrawable transitionDrawable =
	                new TransitionDrawable(new Drawable[]{
	                        TRANSPARENT_DRAWABLE,
	                        new BitmapDrawable(imageView.getResources(), bitmap)
	                });
	        imageView.setImageDrawable(transitionDrawable);
	        // The transparent layer crossfades to the bitmap over 300 ms.
	        transitionDrawable.startTransition(300);
	}
}
