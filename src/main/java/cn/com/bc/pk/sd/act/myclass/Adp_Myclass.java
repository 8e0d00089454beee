/*
 * Binds each MyCourse in a shared list to one inflated row: the cover image from the server base
 * address plus the course's cover path, the title, the formatted creation time, and three icons
 * whose visibility follows the course's string flags. The list is held by reference, so the owning
 * screen changes it and then calls notifyDataSetChanged to refresh the rows.
 */
package cn.com.bc.pk.sd.act.myclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.bc.pk.sd.bean.MyCourse;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.CommonUtil;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 我的课程适配器
 */
public class Adp_Myclass extends BaseAdapter {

	List<MyCourse> listdatas;
	Context context;
	/**
	 * Holds the course of the row most recently bound in getView; it is overwritten on every call
	 * and carries nothing between rows.
	 */
	MyCourse course;

	public Adp_Myclass(Context context, List<MyCourse> list) {
		this.context = context;
		this.listdatas = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return listdatas != null ? listdatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; a recycled row keeps its
			// old content until each field below is bound again.
			convertView = LayoutInflater.from(context).inflate(R.layout.myclass_list_item, null);
		}
		AQuery aq = new AQuery(convertView);
		// 设置图片
		course = listdatas.get(position);
		// The image is cached on disk but not in memory, scaled to width 200, and replaced by the
		// default icon when loading fails.
		aq.id(R.id.myclass_ico).image(HttpAddress.GL_ADDRESS + course.getCover(), false, true, 200, R.drawable.public_user_icon_defalt2);
		// 设置标题
		aq.id(R.id.myclass_book_title).text(course.getTitle());
		// 设置上传时间
		aq.id(R.id.myclass_book_time).text(CommonUtil.getDate(course.getCreatetime()));
		// A flag of "0" shows the action icon; any other value hides it. A recycled row is made
		// visible again when its flag is "0". A null flag throws.
		if (course.getIs_exam().trim().equals("0")) {
			aq.id(R.id.myclass_book_exam).visibility(View.VISIBLE).image(R.drawable.elective_toexam);
		} else {
			aq.id(R.id.myclass_book_exam).visibility(View.GONE);
		}
		if (course.getIs_learning().trim().equals("0")) {
			aq.id(R.id.myclass_book_play).visibility(View.VISIBLE).image(R.drawable.elective_tolearn);
		} else {
			aq.id(R.id.myclass_book_play).visibility(View.GONE);
		}
		if (course.getIs_feedback().trim().equals("0")) {
			aq.id(R.id.myclass_book_feedback).visibility(View.VISIBLE).image(R.drawable.elective_tofeedback);
		} else {
			aq.id(R.id.myclass_book_feedback).visibility(View.GONE);
		}
		return convertView;
	}

}
