/*
 * Adapter that renders a list of Question objects as mention rows. Each row shows the avatar
 * loaded from HttpAddress.GL_ADDRESS plus the avatar path, the title, content, creation time,
 * answer count in parentheses and member name, plus a label chosen from thetype. It holds the
 * caller's list by reference, so the owning fragment changes that list and then calls
 * notifyDataSetChanged.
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
 * 提到我的
 */
public class Adp_Mention extends BaseAdapter{
	
	Context context;
	List<Question> listDatas;
	
	public Adp_Mention(Context context,
			List<Question> listDatas){
		this.context = context;
		this.listDatas = listDatas;
	}

	public int getCount() {
		// A null list is shown as empty rather than failing.
		return listDatas!=null ? listDatas.size() : 0;
	}

	public Question getItem(int position) {
		return listDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused as is; every field is rewritten below, so no text from the
		// previous row remains.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.atmefrg_list_item, null);
		AQuery aq = new AQuery(convertView);
		// Loads the avatar without the memory cache but with the file cache, scaled to a width of
		// 200, and falls back to the default user icon.
		aq.id(R.id.at_book_ico)
		.image(HttpAddress.GL_ADDRESS+ getItem(position).getAvatar(),
				false, true, 200, R.drawable.public_user_icon_defalt2);
		aq.id(R.id.at_title).text(getItem(position).getTitle());
		aq.id(R.id.at_content).text(getItem(position).getContent());
		aq.id(R.id.at_createtime).text(getItem(position).getCreatetime());
		aq.id(R.id.at_discuss_num).text("("+ getItem(position).getAnswernum() + ")");
		aq.id(R.id.at_book_membername).text(getItem(position).getMember_name());
		// thetype 1 gives the label "回答"; any other value gives "课程".
		if(getItem(position).getThetype() == 1)
			aq.id(R.id.at_title_code).text("回答");
		else
			aq.id(R.id.at_title_code).text("课程");
		return convertView;
	}

}
