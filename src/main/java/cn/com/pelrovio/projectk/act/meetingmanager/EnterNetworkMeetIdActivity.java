/*
 * Screen where the user types a meeting code and joins the matching meeting. The starting intent
 * must carry a serializable list of MeetingListItemBean2 under "list". Both the title-bar confirm
 * button and the in-page button run the same lookup against that list. On a match, it starts
 * NetworkMeetingActivity with the matched bean under "meeting" and closes itself. With no match,
 * it shows a toast. Back hides the keyboard and closes the screen.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class EnterNetworkMeetIdActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton rightBtn;
	private ImageButton leftBtn;
	AQuery aQuery;

	private EditText numEdit;
	private Button btnToMeeting;
	private int networkAddressID = 0;
	private MeetingListItemBean2 mMeetingListItemBean;
	private List<MeetingListItemBean2> listdatas = new ArrayList<MeetingListItemBean2>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_networkmeet_enter_id_layout);
		aQuery = new AQuery(this);
		initWidget();
	}

	private void initWidget() {
		rightBtn = (ImageButton) findViewById(R.id.right_button);
		leftBtn = (ImageButton) findViewById(R.id.back);
		rightBtn.setImageResource(R.drawable.button_ensure_xml);
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		numEdit = (EditText) findViewById(R.id.j_n_e_m_edittext);
		btnToMeeting = (Button) findViewById(R.id.j_n_e_m_btn);
		btnToMeeting.setOnClickListener(this);
	}

	/**
	 * seachMeetId leaves the matching bean in mMeetingListItemBean, and that field is what gets
	 * passed on, so the lookup must come first.
	 */
	private void joinMeet() {
		if (seachMeetId()) {

			Intent i = new Intent(EnterNetworkMeetIdActivity.this,
					NetworkMeetingActivity.class);
			i.putExtra("meeting", mMeetingListItemBean);
			startActivity(i);
			finish();
		} else {
			Toast.makeText(getActivity(), R.string.no_find_meet,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm;
		switch (v.getId()) {
		case R.id.right_button:
			joinMeet();
			break;
		case R.id.j_n_e_m_btn:
			joinMeet();
			break;
		case R.id.back:
			// The keyboard is hidden before finish() so it does not stay open over the previous
			// screen.
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(leftBtn.getWindowToken(), 0);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Re-reads the "list" extra on each call and compares the typed text with each meeting code
	 * exactly. For example, "123-456" does not match "123456". It returns false for an empty list.
	 */
	private boolean seachMeetId() {
		listdatas = (List<MeetingListItemBean2>) getIntent()
				.getSerializableExtra("list");
		for (int i = 0; i < listdatas.size(); i++) {
			mMeetingListItemBean = listdatas.get(i);
			String meeting_id = mMeetingListItemBean.getMeeting_code();
			if (!(numEdit.getText().equals(""))
					&& numEdit.getText().toString().equals(meeting_id)) {
				return true;
			}

		}
		return false;
	}

}
