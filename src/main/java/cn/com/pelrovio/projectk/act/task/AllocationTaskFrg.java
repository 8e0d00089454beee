/*
 * Task list fragment whose rows show a status button, subject, start and end times, the recipient
 * name from getTo_member_name, and feedback. The constructor fills the listDatas and adapter
 * fields inherited from TaskFrg, and setAdapter attaches that adapter to the pull-to-refresh list.
 * TaskAct creates this fragment for its allocated-task menu entry.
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
 * The constructor takes an argument, so the lint warning is suppressed; TaskFrg keeps the title in
 * the arguments, so the system recreates this fragment through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class AllocationTaskFrg extends TaskFrg {

	/**
	 * Used when the system recreates the fragment; delegates with a null title.
	 */
	public AllocationTaskFrg() {
		this(null);
	}

	public AllocationTaskFrg(String title) {
		// Passes 1 and TaskAct.type_02, where MyTaskFrg passes 0 and type_01.
		super(1, title, TaskAct.type_02);
		listDatas = new ArrayList<TaskBean>();
		// The adapter reads listDatas on every call, so changes to that list appear once the
		// adapter is notified, without replacing the adapter.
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
					// Inflated without a parent and only when no recycled row is supplied.
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.task_allocationitem, null);
				}
				TaskBean task = getItem(position);
				// A fresh AQuery wraps the row on every bind to look up its child views.
				AQuery aq = new AQuery(convertView);
				Button btn = aq.id(R.id.btn_mytaskitem).getButton();
				TextView feedbackT = aq.id(R.id.feed_back_title).getTextView();
				TextView feedback = aq.id(R.id.feed_back).getTextView();
				// Views are reused, so feedback views are hidden for status 0 and for a status 1
				// row with no feedback.
				if (task.getStatus() == 0) {
					btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_tongyi_xml));
					btn.setText(getActivity().getString(R.string.ing));
					feedbackT.setVisibility(View.GONE);
					feedback.setVisibility(View.GONE);
				} else if (task.getStatus() == 1) {
					btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_blue_corner_xml));
					btn.setText(getActivity().getString(R.string.over));
					// Feedback counts only when it is non-null and non-empty.
					if (task.feedback != null && !task.feedback.equals("")) {
						feedbackT.setVisibility(View.VISIBLE);
						feedback.setVisibility(View.VISIBLE);
						feedback.setText(task.getFeedback());
					} else {
						feedbackT.setVisibility(View.GONE);
						feedback.setVisibility(View.GONE);
					}

				}
				TextView content = aq.id(R.id.content_mytaskitem).getTextView();
				content.setText(task.getSubject());
				TextView starttime = aq.id(R.id.starttime_mytaskitem).getTextView();
				starttime.setText(task.getStart_datetime());
				TextView username = aq.id(R.id.username_mytaskitem).getTextView();
				// This list names the task's recipient, where MyTaskFrg shows getMember_name.
				username.setText(task.getTo_member_name());
				TextView endtime = aq.id(R.id.endtime_mytaskitem).getTextView();
				endtime.setText(task.getEnd_datetime());
				return convertView;
			}
		};

	}

	@Override
	public void setAdapter(PullToRefreshListView mListview) {
		mListview.setAdapter(adapter);
	}

}
