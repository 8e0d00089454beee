/*
 * Adapter that renders a list of Q_AnswerBean answers into discuss_item rows and reuses row views
 * through a holder stored in each row's tag. Each row shows the avatar, name, answer content,
 * time, source, like count and reply count. Avatars load through AQuery with memory and file
 * caching, and a default icon is used as the fallback.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bc.pk.sd.bean.Q_AnswerBean;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

public class Question_And_Answer_adapter extends BaseAdapter{

	List<Q_AnswerBean> listDatas;
	Context context;
	AQuery aQuery;
	/**
	 * Keeps the caller's list reference, not a copy, so the caller adds items to that list and
	 * then calls notifyDataSetChanged.
	 */
	Question_And_Answer_adapter(Context context,List<Q_AnswerBean> listDatas){
		this.context=context;
		this.listDatas=listDatas;
		aQuery=new AQuery(context);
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Q_AnswerBean answer=(Q_AnswerBean) getItem(position);
		viewHolder hodler;
		// Views are looked up only when a row is first inflated; recycled rows get their holder
		// back from the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.discuss_item, null);
			hodler = new viewHolder();
			hodler.member_icon = (ImageView) convertView.findViewById(R.id.member_icon);
			hodler.member_name = (TextView) convertView.findViewById(R.id.memeber_name);
			hodler.title= (TextView) convertView.findViewById(R.id.title);
			hodler.time = (TextView) convertView.findViewById(R.id.time_discuss_item);
			hodler.source = (TextView) convertView.findViewById(R.id.source_tv);
			hodler.priseed = (TextView) convertView.findViewById(R.id.text_priase);
			hodler.comment = (TextView) convertView.findViewById(R.id.text_comment);
			convertView.setTag(hodler);
		}
		else {
			hodler = (viewHolder) convertView.getTag();
		}
		ImageOptions options = new ImageOptions();
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.public_user_icon_defalt2;
		// An avatar containing "http" is used as given; any other value is treated as relative and
		// prefixed, so "/a.png" loads from GL_ADDRESS + "/a.png".
		if (answer.getAvatar().contains("http")) 
			aQuery.id(hodler.member_icon).image(answer.getAvatar(), options);
		else 
			aQuery.id(hodler.member_icon).image(HttpAddress.GL_ADDRESS + answer.getAvatar(), options);
		hodler.member_name.setText(answer.getMember_name());
		// The view held in the title field shows the answer's content, not its title.
		hodler.title.setText(answer.getContent());
		hodler.time.setText(answer.getCreatetime());
		hodler.source.setText("来自："+answer.getSource());
		// Counts are wrapped in parentheses, so 5 likes shows "(5)".
		hodler.priseed.setText("("+answer.getCommendnum()+")");
		hodler.comment.setText("("+answer.getReply_num()+")");
		return convertView;
	}
	class viewHolder {
		/** 用户头像 */
		ImageView member_icon;
		/** 用户名称 */
		TextView member_name;
		/** 时间 */
		TextView time;
		/** 来源 */
		TextView source;
		/** 回答内容 */
		TextView title;
		/** 赞数 */
		TextView priseed;
		/** 回复数 */
		TextView comment;
		
	}
}
