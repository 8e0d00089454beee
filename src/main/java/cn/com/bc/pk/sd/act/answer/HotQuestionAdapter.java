/*
 * Turns a list of Question objects into hotquestion_item rows for both the newest-questions screen
 * and the search screen. It keeps the caller's list by reference, so rows reflect changes the
 * owner makes before calling notifyDataSetChanged. getView recycles rows through a ViewHolder.
 * Status 0 rows are filled from the question itself and status 1 rows from its parent_data map.
 * Avatars load through AQuery with caching and a default icon.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

//最新问答adapter
public class HotQuestionAdapter extends BaseAdapter {
	int type = 1;
	Context context;
	/**
	 * The owner's list, not a copy; getCount and getItem read it live.
	 */
	List<Question> listDatas;
	private BitmapUtils mBitmapUtils;
	AQuery aQuery;

	HotQuestionAdapter(Context context, List<Question> listDatas) {
		this.context = context;
		this.listDatas = listDatas;
		mBitmapUtils = new BitmapUtils(context);
		aQuery = new AQuery(context);
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when rows are cleared or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hotquestion_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.source = (TextView) convertView.findViewById(R.id.source);
			holder.icon = (ImageView) convertView.findViewById(R.id.usericon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Question question = (Question) this.getItem(position);
		if(question.getTitle()!=null){
			holder.title.setText(""+question.getTitle());//标题
		}
		// Avatars are kept in the memory and file caches, and the default icon is shown if loading
		// fails.
		ImageOptions options = new ImageOptions();
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.public_user_icon_defalt2;
		// Status 0 rows show who asked: the content line is hidden, and the asker's name, time,
		// source and avatar are used.
		if (question.getStatus() == 0) {
			holder.content.setVisibility(View.GONE);
			holder.prompt.setText("提出了该问题");
			holder.username.setText(question.getMember_name());
			holder.time.setText(question.getCreatetime());
			holder.source.setText("来自"+question.getSource());
			if (question.getAvatar() != null) {
				// A value containing http is loaded as given; anything else is taken as a path on
				// GL_ADDRESS, so "/img/a.png" becomes GL_ADDRESS followed by "/img/a.png".
				if (question.getAvatar().contains("http")) {
					aQuery.id(holder.icon).image(question.getAvatar(),options);
				} 
				else {
					aQuery.id(holder.icon).image(HttpAddress.GL_ADDRESS + question.getAvatar(),options);
				}
			}
			
		} else if (question.getStatus() == 1) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText((String)question.getParent_data().get("content"));
			holder.prompt.setText("回答了该问题");
			holder.username.setText((String)question.getParent_data().get("member_name"));
			holder.time.setText((String)question.getParent_data().get("createtime"));
			holder.source.setText("来自"+(String)question.getParent_data().get("source"));
			String parentAvatar = (String)question.getParent_data().get("avatar");
			if (parentAvatar != null && parentAvatar.contains("http")) {
				aQuery.id(holder.icon).image(parentAvatar,options);
			} 
			else {
				aQuery.id(holder.icon).image(HttpAddress.GL_ADDRESS + parentAvatar,options);
			}
			
		}
		return convertView;
	}
	/**
	 * Caches one row's views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView title;
		TextView username;
		TextView prompt;
		TextView content;
		TextView time;
		TextView source;
		ImageView icon;
	}
}
