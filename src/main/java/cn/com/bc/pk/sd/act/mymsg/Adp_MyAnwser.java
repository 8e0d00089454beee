/*
 * Adapter that renders Question objects as answer rows. Each row shows the avatar loaded from
 * HttpAddress.GL_ADDRESS plus the avatar path, the title, content, creation time, commend count
 * and answer count, both in parentheses, and a label chosen from thetype. It keeps the caller's
 * list by reference, so updates made by the owner show after notifyDataSetChanged.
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
 * 我的回答
 */
public class Adp_MyAnwser extends BaseAdapter{
	
	Context context;
	List<Question> listDatas;
	
	public Adp_MyAnwser(Context context,
			List<Question> listDatas){
		this.context = context;
		this.listDatas = listDatas;
	}

	public int getCount() {
		// A null list is shown as zero rows.
		return listDatas!=null ? listDatas.size() : 0;
	}

	public Question getItem(int position) {
		return listDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused; every field is set again below, so nothing from the
		// previous row is left over.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.answersfrg_list_item, null);
		AQuery aq = new AQuery(convertView);
		// Avatar loading skips the memory cache, uses the file cache with a target width of 200,
		// and falls back to the default user icon.
		aq.id(R.id.answer_book_ico)
		.image(HttpAddress.GL_ADDRESS+ getItem(position).getAvatar(),
				false, true, 200, R.drawable.public_user_icon_defalt2);
		aq.id(R.id.answer_title).text(getItem(position).getTitle());
		aq.id(R.id.answer_content).text(getItem(position).getContent());
		aq.id(R.id.answer_createtime).text(getItem(position).getCreatetime());
		aq.id(R.id.answer_zan_num).text("("+ getItem(position).getCommendnum() + ")");
		aq.id(R.id.answer_discuss_num).text("("+ getItem(position).getAnswernum() + ")");
		// thetype 0 gives the label "回答"; any other value gives "课程".
		if(getItem(position).getThetype()==0)
			aq.id(R.id.answer_title_code).text("回答");
		else
			aq.id(R.id.answer_title_code).text("课程");
		return convertView;
	}

}
