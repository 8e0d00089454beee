/*
 * Binds a list of Meeting objects to list rows, filling each recycled row with the title, invitee,
 * time range and type. It then picks which action buttons to show, based on whether the user
 * organized the meeting and on its two status fields. Each row gets its own click listener tied to
 * that row's meeting. A click passes the meeting, or its id, to MeetingOptUtils together with the
 * hosting activity.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.graphics.Color;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingAdapter extends BaseAdapter {

	/**
	 * The activity is used both to inflate rows and to read strings and colors, and it is the
	 * context handed to MeetingOptUtils.
	 */
	private LegWorkBaseActivity mContext;
	/**
	 * The constructor always replaces this empty list with the caller's list, which getCount and
	 * getView read directly.
	 */
	private List<Meeting> meetings = new ArrayList<Meeting>();
	/**
	 * Android Time format for month-day and 24-hour time; 9:05 on 3 March renders as "03-05
	 * 09:05".
	 */
	private static final String TIME_FORMAT = "%m-%d %H:%M";

	public MeetingAdapter(LegWorkBaseActivity context,
			List<Meeting> meetings) {
		this.mContext = context;
		this.meetings = meetings;
	}

	/**
	 * True only for the final index; with three meetings only position 2 qualifies, which turns on
	 * the footer view.
	 */
	private boolean isLast(int position) {
		return (position == meetings.size() - 1) ? true : false;
	}

	@Override
	public int getCount() {
		return meetings.size();
	}

	@Override
	public Meeting getItem(int position) {
		return meetings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when none is recycled, so every text, color, visibility and
		// enabled state below is set on each call to overwrite what an earlier meeting left.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.meeting_item_layout, null);
		}

		View btnWrapper = ViewHolderUtils.get(convertView,
				R.id.meeting_detail_btn_wrapper);
		View btnCancelWrapper = ViewHolderUtils.get(convertView,
				R.id.btn_cancel_wrapper);
		View lastView = ViewHolderUtils.get(convertView, R.id.last_item);
		Button btnDelayOrAccept = ViewHolderUtils.get(convertView,
				R.id.btn_delay_or_accept);
		Button btnCancelOrRefuse = ViewHolderUtils.get(convertView,
				R.id.btn_cancel_refuse);
		Button btnCancel = ViewHolderUtils
				.get(convertView, R.id.btn_cancel);
		TextView txtTitle = ViewHolderUtils.get(convertView,
				R.id.meeting_item_title);
		TextView txtInviteUser = ViewHolderUtils.get(convertView,
				R.id.txt_invite_member);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.txt_date);
		TextView txtTypeTitle = ViewHolderUtils.get(convertView,
				R.id.txt_type_title);
		TextView txtTypeValue = ViewHolderUtils.get(convertView,
				R.id.txt_type_value);

		Meeting meeting = meetings.get(position);

		// A new listener per bind ties the buttons to this position's meeting and replaces the
		// listener a recycled row held for an earlier one.
		MyOnClickListener onClickListener = new MyOnClickListener(meeting);

		btnDelayOrAccept.setOnClickListener(onClickListener);
		btnCancelOrRefuse.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);

		txtTitle.setText(meeting.getTitle());
		txtInviteUser.setText(meeting.getInvite_member_name());
		txtTypeValue.setText(meeting.getMeeting_type_content());

		Time startTime = new Time();
		// Start and end are treated as seconds; the 1000L keeps the product in long, so 1500000000
		// s becomes 1500000000000 ms.
		startTime.set(meeting.getStart_time() * 1000L);
		Time endTime = new Time();
		endTime.set(meeting.getEnd_time() * 1000L);
		txtDate.setText(startTime.format(TIME_FORMAT)
				+ " "
				+ mContext.getString(R.string.to)
				+ " "
				+ endTime.format(TIME_FORMAT));

		switch (meeting.getMeeting_type()) {
		case 0:
			txtTypeTitle.setText("地　点:");
			break;
		case 1:
			txtTypeTitle.setText("电话号码:");
			break;
		case 2:
			txtTypeTitle.setText("视频号码:");
			break;
		}

		// The same two buttons serve both roles; onClick repeats this organizer test to choose the
		// matching action.
		if (meeting.getInvite_member_id() == 0) {// 我发起的,组织人/发起人=0
			btnDelayOrAccept.setText("会议延期");
			btnCancelOrRefuse.setText("取消会议");
		} else {
			btnDelayOrAccept.setText("接受邀请");
			btnCancelOrRefuse.setText("拒绝邀请");
		}

		// A meeting_status of -1 takes precedence over status: only a disabled red button is
		// shown, worded by organizer versus invitee.
		if (meeting.getMeeting_status() == -1) {
			btnWrapper.setVisibility(View.GONE);
			btnCancelWrapper.setVisibility(View.VISIBLE);
			btnCancel.setTextColor(Color.RED);
			btnCancel.setEnabled(false);
			if (meeting.getInvite_member_id() == 0) {// 我发起的,组织人/发起人=0
				btnCancel.setText("会议已取消");
			} else {
				btnCancel.setText("已取消参会");
			}

		} else {
			// Status 0 shows the button pair; 1 shows the pair to the organizer and an enabled
			// cancel button to an invitee; 2 shows a disabled red button.
			switch (meeting.getStatus()) {
			case 0:// 未知状态
				btnWrapper.setVisibility(View.VISIBLE);
				btnCancelWrapper.setVisibility(View.GONE);
				break;
			case 1:// 参与会议
				if (meeting.getInvite_member_id() == 0) {// 我发起的,组织人/发起人=0
					btnWrapper.setVisibility(View.VISIBLE);
					btnCancelWrapper.setVisibility(View.GONE);
				} else {
					btnWrapper.setVisibility(View.GONE);
					btnCancelWrapper.setVisibility(View.VISIBLE);
					btnCancel.setText("取消参会");
					// Resetting the color and enabled state here undoes the red, disabled look a
					// recycled row may carry from a cancelled or refused meeting.
					btnCancel.setTextColor(mContext.getResources().getColor(
							R.color.clocking_font_color_black_deep));
					btnCancel.setEnabled(true);
				}

				break;
			case 2:// 拒绝
				btnWrapper.setVisibility(View.GONE);
				btnCancelWrapper.setVisibility(View.VISIBLE);
				btnCancel.setText("已拒绝");
				btnCancel.setTextColor(Color.RED);
				btnCancel.setEnabled(false);
				break;
			}
		}

		if (isLast(position)) {
			lastView.setVisibility(View.VISIBLE);
		} else {
			lastView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class MyOnClickListener implements View.OnClickListener {

		private Meeting meeting;

		public MyOnClickListener(Meeting meeting) {
			this.meeting = meeting;
		}

		@Override
		public void onClick(View v) {
			// One listener serves all three buttons, so the clicked view's id selects the
			// operation.
			switch (v.getId()) {
			case R.id.btn_delay_or_accept:
				if (meeting.getInvite_member_id() != 0) {// 不等于0,他人发起的
					MeetingOptUtils.accept(mContext, meeting.getMeeting_id());
				} else {// 会议延期
					MeetingOptUtils.delayMeeting(mContext,
							meeting.getMeeting_id());
				}
				break;
			case R.id.btn_cancel_refuse:
				if (meeting.getInvite_member_id() == 0) {// 等于0,我发起的会议,直接取消会议
					MeetingOptUtils.cancelMeeting(mContext, meeting);
				} else {// 拒绝接受
					MeetingOptUtils.refuseMeeting(mContext,
							meeting.getMeeting_id());
				}
				break;
			// This button is only enabled in the invitee-attending case, and cancelMeeting gets
			// the whole meeting, not just its id.
			case R.id.btn_cancel:
				MeetingOptUtils.cancelMeeting(mContext, meeting);
				break;
			}
		}

	}

}
