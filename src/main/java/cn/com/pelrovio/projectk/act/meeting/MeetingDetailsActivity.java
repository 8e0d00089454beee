/*
 * Converts a long meeting_id extra into the int form that the parent screen reads, and does this
 * before super.onCreate runs.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.os.Bundle;

import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;

/**
 * 会议详情: 即会议管理的详情页 (MeetingDetialAct)。本模块传来的 meeting_id 是 long, 那边读 int。
 */
public class MeetingDetailsActivity extends MeetingDetialAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An extra stored as an int reads as 0 here and is left unchanged.
		long meetingId = getIntent().getLongExtra("meeting_id", 0);
		if (meetingId != 0) {
			getIntent().putExtra("meeting_id", (int) meetingId);
		}
		super.onCreate(savedInstanceState);
	}
}
