/*
 * Binds each collected QAInfo to a row showing its title, its creation time, and the nested
 * answer's content, author name and avatar. The collect icon and its surrounding layout both
 * report clicks by sending the row position as Message.what to the Handler given by the owner, so
 * any follow-up action happens outside the adapter.
 */
package cn.com.bc.pk.sd.act.mycollect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.bc.pk.sd.bean.QAInfo;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 问答
 */
public class Adp_QuestionFrg extends BaseAdapter {

	Context context;
	List<QAInfo> listDatas;
	Handler handler;

	public Adp_QuestionFrg(Context context, List<QAInfo> list, Handler handler) {
		this.context = context;
		listDatas = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return listDatas != null ? listDatas.size() : 0;
	}

	@Override
	public QAInfo getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mycollectquestionfrg_list_item, null);
		}
		AQuery aq = new AQuery(convertView);

		// 设置标题
		aq.id(R.id.mycollect_title).text(getItem(position).getTitle());
		// 设置内容
		aq.id(R.id.mycollect_content).text(getItem(position).getQanswer().getContent());
		// 设置创建时间
		aq.id(R.id.mycollect_createtime).text(getItem(position).getCreatetime());
		// 设置用户名
		aq.id(R.id.mycollect_book_membername).text(getItem(position).getQanswer().getMember_name());

		// Listeners are built again on each bind, so a recycled row always carries the position it
		// currently shows.
		aq.id(R.id.mycollect_collectico).clicked(new lvButtonListener(position));

		aq.id(R.id.mycollect_ico_layout).clicked(new lvButtonListener(position));
		// 用户图标
		aq.id(R.id.mycollect_book_ico).image(HttpAddress.GL_ADDRESS + getItem(position).getQanswer().getAvatar(), // 得到图片url
				false, // 内存缓存
				true, // 磁盘缓存
				200, // 指定宽度
				R.drawable.public_user_icon_defalt2);// 图片不存在或异常时显示的图片

		return convertView;
	}

	class lvButtonListener implements android.view.View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// obtainMessage puts the position in what, and that position is the only data the
			// owner receives.
			Message msg = handler.obtainMessage(position);
			handler.sendMessage(msg);
		}

	}

}
