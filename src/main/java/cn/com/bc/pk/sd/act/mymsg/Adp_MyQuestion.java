/*
 * Adapter that renders Question objects as question rows. Each row shows the avatar loaded from
 * HttpAddress.GL_ADDRESS plus the avatar path, the title, content, creation time and answer count
 * in parentheses, plus a label chosen from thetype. The list is held by reference, so its owner
 * updates it and calls notifyDataSetChanged.
 */
package cn.com.bc.pk.sd.act.mymsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 我的提问
 */
public class Adp_MyQuestion extends BaseAdapter{
	
	Context context;
	List<Question> listDatas;
	
	public Adp_MyQuestion(Context context,
			List<Question> listDatas){
		this.context = context;
		this.listDatas = listDatas;
	}

	public int getCount() {
		// A null list counts as zero rows.
		return listDatas!=null ? listDatas.size() : 0;
	}

	public Question getItem(int position) {
		return listDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused, and each field is overwritten below for the current
		// position.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.questionfrg_list_item, null);
		AQuery aq = new AQuery(convertView);
		// The avatar bypasses the memory cache, uses the file cache at width 200, and falls back
		// to the default user icon.
		aq.id(R.id.que_book_ico)
		.image(HttpAddress.GL_ADDRESS+ getItem(position).getAvatar(),
				false, true, 200, R.drawable.public_user_icon_defalt2);
		aq.id(R.id.que_title).text(getItem(position).getTitle());
		aq.id(R.id.que_content).text(getItem(position).getContent());
		aq.id(R.id.que_createtime).text(getItem(position).getCreatetime());
		aq.id(R.id.que_discuss_num).text("("+ getItem(position).getAnswernum() + ")");
		// thetype 0 gives the label "回答"; any other value gives "课程".
		if(getItem(position).getThetype()==0)
			aq.id(R.id.que_title_code).text("回答");
		else
			aq.id(R.id.que_title_code).text("课程");
		return convertView;
	}

}
