/*
 * Fills each row of the comment list under an answer from the caller's Question_Comment list,
 * reusing rows through the Holder kept as the view tag. Child views are looked up once per
 * inflated row. Every getView call then rebinds avatar, name, time, source and text from the item
 * at that position. Avatars load through one shared AQuery with memory and file caching on.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bc.pk.sd.bean.Question_Comment;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

/**
 * 答案详情下的评论列表。持有调用方的列表本身，调用方改动后 notifyDataSetChanged 即可。
 * 行布局与课程讨论详情的回复行相同（discuss_detail_title）。
 */
public class Question_Detail_Adapter extends BaseAdapter {

	List<Question_Comment> listDatas;
	Context context;
	AQuery aQuery;

	Question_Detail_Adapter(Context context, List<Question_Comment> listDatas) {
		this.context = context;
		this.listDatas = listDatas;
		aQuery = new AQuery(context);
	}

	@Override
	public int getCount() {
		// Reads the size live from the caller's list, so after changing that list the caller must
		// call notifyDataSetChanged before the list view asks again.
		return listDatas.size();
	}

	@Override
	public Question_Comment getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not follow its item when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.discuss_detail_title, null);
			holder = new Holder();
			holder.image_icon = (ImageView) convertView.findViewById(R.id.usericon);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.source = (TextView) convertView.findViewById(R.id.source);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			// 评论不能再被回复
			convertView.findViewById(R.id.comment_image).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Question_Comment comment = getItem(position);

		ImageOptions options = new ImageOptions();
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.public_user_icon_defalt2;
		// 头像含 "http" 时是完整地址，否则是服务器上的路径；没有头像时显示默认图
		String avatar = comment.getAvatar();
		// Every branch sets the image because a recycled row would otherwise keep showing the
		// previous user's avatar.
		if (avatar == null || "".equals(avatar)) {
			holder.image_icon.setImageResource(R.drawable.public_user_icon_defalt2);
		} else if (avatar.contains("http")) {
			aQuery.id(holder.image_icon).image(avatar, options);
		} else {
			aQuery.id(holder.image_icon).image(HttpAddress.GL_ADDRESS + avatar, options);
		}
		holder.username.setText(comment.getMember_name());
		holder.time.setText(comment.getCreatetime());
		holder.source.setText("来自" + comment.getSource());
		holder.content.setText(comment.getContent());
		return convertView;
	}

	class Holder {
		ImageView image_icon;//头像
		TextView username;
		TextView time;
		TextView source;
		TextView content;
	}
}
