/*
 * Shows a meeting's title and HTML-formatted content from the "title" and "content" extras. The
 * screen title is one of two resource strings, chosen by the "type" extra (0 or absent picks the
 * first).
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.os.Bundle;
import android.text.Html;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

public class MeetStateDetialAct extends BaseActivity {
	AQuery mAq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meetingmanager_statedetial);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		if (getIntent().getIntExtra("type", 0) == 0) {
			String str = getString(R.string.meeting_state);
			// Drops the last character of the resource string before it is used as the title.
			str = str.substring(0, str.length() - 1);
			setTitle(str);
		} else {
			String str = getString(R.string.meeting_record);
			str = str.substring(0, str.length() - 1);
			setTitle(str);
		}
		initdata();
	}

	private void initdata() {
		mAq.id(R.id.meeting_title).text(getIntent().getStringExtra("title"));
		mAq.id(R.id.meeting_state_detail).text(Html.fromHtml(getIntent().getStringExtra("content")));
	}
}
