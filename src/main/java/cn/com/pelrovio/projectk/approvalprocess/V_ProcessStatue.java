/*
 * Builds a vertical layout in code that lists approval records. Each record gets a black line with
 * the member name, the result word and the date, then a grey line with the comment if there is
 * one. The whole view is built once in the constructor from the given list, so later changes to
 * the list do not appear. Callers take the view with getMainView and add it to their own layout.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import java.util.List;

/**
 * 审批详情里的处理记录: 每条一行 "处理人 结果 时间", 下一行为意见。
 */
public class V_ProcessStatue {

	/** 一条处理记录 (all_content 的一项) */
	public static class CurrentStatueBean {
		private String content;
		private String add_date;
		private String member_name;
		/** 1 通过, 2 拒绝, 3 退回 (同 ApproveProcessDo 的 active) */
		private int type_id;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getAdd_date() {
			return add_date;
		}

		public void setAdd_date(String add_date) {
			this.add_date = add_date;
		}

		public String getMember_name() {
			return member_name;
		}

		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}

		public int getType_id() {
			return type_id;
		}

		public void setType_id(int type_id) {
			this.type_id = type_id;
		}
	}

	private LinearLayout mainView;

	public V_ProcessStatue(List<CurrentStatueBean> listdatas, Context context) {
		mainView = new LinearLayout(context);
		mainView.setOrientation(LinearLayout.VERTICAL);
		// The same padding on all four sides: 10 times the factor from GlobalVar.getPx.
		int padding = (int) (10 * GlobalVar.getPx(context));
		mainView.setPadding(padding, padding, padding, padding);
		for (CurrentStatueBean bean : listdatas) {
			TextView title = new TextView(context);
			title.setTextColor(Color.BLACK);
			// Two spaces separate the parts; an unknown type_id gives an empty word, which leaves
			// four spaces between the name and the date.
			title.setText(bean.getMember_name() + "  " + typeName(context, bean.getType_id()) + "  " + bean.getAdd_date());
			mainView.addView(title);
			// A null or empty comment adds no second line, so a record takes one row or two.
			if (bean.getContent() != null && !bean.getContent().equals("")) {
				TextView content = new TextView(context);
				content.setTextColor(Color.GRAY);
				content.setText(bean.getContent());
				mainView.addView(content);
			}
		}
	}

	private static String typeName(Context context, int typeId) {
		// Types 1, 2 and 3 map to the pass, denial and back strings; anything else, including the
		// default 0, maps to an empty string.
		switch (typeId) {
		case 1:
			return context.getString(R.string.pass);
		case 2:
			return context.getString(R.string.clocking_denial);
		case 3:
			return context.getString(R.string.back);
		default:
			return "";
		}
	}

	public View getMainView() {
		return mainView;
	}
}
