/*
 * Task list fragment for the first menu entry of TaskAct. Each row shows a status button, subject,
 * start and end times, the member name from getMember_name, and an optional feedback block. The
 * constructor builds the inherited listDatas and adapter, and setAdapter attaches that adapter to
 * the pull-to-refresh list.
 */
package cn.com.pelrovio.projectk.act.task;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.TaskBean;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Same constructor note as AllocationTaskFrg.
 */
@SuppressLint("ValidFragment")
public class MyTaskFrg extends TaskFrg {

	public MyTaskFrg() {
		// Used when the system recreates the fragment; delegates with a null title.
		this(null);
	}

	public MyTaskFrg(String title) {
		// Passes 0 and TaskAct.type_01, the counterparts of AllocationTaskFrg's 1 and type_02.
		super(0, title, TaskAct.type_01);
		listDatas = new ArrayList<TaskBean>();
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return listDatas.size();
			}

			@Override
			public TaskBean getItem(int position) {
				return listDatas.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as the id, so ids shift when the list changes.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows use the taskitme layout and are inflated only when no recycled view is
					// supplied.
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.taskitme, null);
				}
				TaskBean task = getItem(position);
				AQuery aq = new AQuery(convertView);
				Button btn = aq.id(R.id.btn_mytaskitem).getButton();
				if (task.getStatus() == 0) {
					btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_tongyi_xml));
					btn.setText(getActivity().getString(R.string.ing));
				} else if (task.getStatus() == 1) {
					btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_blue_corner_xml));
					btn.setText(getActivity().getString(R.string.over));
				}

				TextView content = aq.id(R.id.content_mytaskitem).getTextView();
				content.setText(task.getSubject());
				TextView starttime = aq.id(R.id.starttime_mytaskitem).getTextView();
				starttime.setText(task.getStart_datetime());
				TextView username = aq.id(R.id.username_mytaskitem).getTextView();
				username.setText(task.getMember_name());
				TextView endtime = aq.id(R.id.endtime_mytaskitem).getTextView();
				endtime.setText(task.getEnd_datetime());

				// Unlike AllocationTaskFrg, feedback shows for any status whenever its text is
				// non-empty. The whole wrapper is toggled in both branches, so a recycled row
				// hides feedback it no longer has.
				if (task.feedback != null && task.feedback.length() != 0) {
					aq.id(R.id.feedback_wrapper).getView().setVisibility(View.VISIBLE);
					aq.id(R.id.txt_feedback).getTextView().setText(task.getFeedback());
				} else {
					aq.id(R.id.feedback_wrapper).getView().setVisibility(View.GONE);
				}
				return convertView;
			}
		};
	}

	@Override
	public void setAdapter(PullToRefreshListView mListview) {
		mListview.setAdapter(adapter);

	}
}
