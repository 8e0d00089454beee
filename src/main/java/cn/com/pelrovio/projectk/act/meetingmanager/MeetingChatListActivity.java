/*
 * Shows the chat messages exchanged with one meeting participant, or with everyone when no target
 * id is given, and sends new ones through the shared RtmpClient. initVariable registers the
 * activity as an RtmpClient observer and as a receiver for the "meeting_status_change" broadcast;
 * onDestroy removes both. Callbacks from the client and from the receiver only post message codes
 * to mHandler. Its handleMessage reloads the list, or shows a confirm dialog that finishes the
 * screen. initVariable must run before initData, which reads messages from the client, and
 * initView must run before initData, which fills the title view.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.rmtp.INetCallback;
import cn.com.pelrovio.projectk.rmtp.RtmpClient;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ComfirmDialogUtil;

import com.smaxe.uv.client.INetConnection;

import java.util.List;
import java.util.Map;

public class MeetingChatListActivity extends FragmentActivity implements INetCallback {
	@SuppressWarnings("unused")
	private static final boolean DEBUG = true;
	private static final String TAG = "MeetingChatListActivity";
	/**
	 * Id of the chat partner; "0" stands for the whole meeting and is also used when the extra is
	 * absent or empty.
	 */
	protected String mTargetUserId;
	private String mTargetUserpetname;
	private TextView mTxtTitle;
	private ListView mListView;
	private MeetingChatListAdapter mAdapter;
	private ImageButton mBtnBack;
	private Button mBtnSend;
	private EditText mEditContent;
	/**
	 * Set by the first status-change broadcast, so later broadcasts do not post a second dialog or
	 * finish again.
	 */
	private boolean mIsNetworkDisconnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_chat_list_layout);
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initVariable() {
		this.mTargetUserId = getIntent().getStringExtra("target_user_id");
		this.mTargetUserpetname = getIntent().getStringExtra("target_user_name");
		if ((mTargetUserId == null) || (mTargetUserId.equals(""))) {
			mTargetUserId = "0"; // 群发
		}
		ActivityManager.getInstant().saveActivity(this);

		mNetStateChangeReceiver = new NetStateChangeReceiver();
		registerReceiver(mNetStateChangeReceiver, new IntentFilter("meeting_status_change"));
		try {
			mRtmpClient = RtmpClient.getInstance();
			mRtmpClient.addObserver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener() {
		mBtnSend.setOnClickListener(mClickListener);
		mBtnBack.setOnClickListener(mClickListener);
	}

	private void initData() {
		if (mTargetUserpetname == null) {
			mTxtTitle.setText(R.string.all_people);
		} else {
			mTxtTitle.setText(mTargetUserpetname);
		}
		// The adapter takes the list that getMessages returns for this target. Scrolling to the
		// last row shows the newest message when there is at least one.
		this.mAdapter = new MeetingChatListAdapter(mRtmpClient.getMessages(mTargetUserId), this);
		this.mListView.setAdapter(mAdapter);
		if (mAdapter.getCount() != 0) {
			this.mListView.setSelection(mAdapter.getCount() - 1);
		}
	}

	private void initView() {
		mTxtTitle = (TextView) findViewById(R.id.head_title);
		mListView = (ListView) findViewById(R.id.listview);
		mBtnBack = (ImageButton) findViewById(R.id.back);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEditContent = (EditText) findViewById(R.id.edit_content);
	}

	private NetStateChangeReceiver mNetStateChangeReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			mRtmpClient.deleteObserver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityManager.getInstant().removeActivity(this);
		unregisterReceiver(mNetStateChangeReceiver);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_send:
				String content = mEditContent.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					ChatBean sendBean = new ChatBean();
					// Any id other than null, empty or "0" sends a private message. Otherwise the
					// message goes to id "0" with the fixed display name "所有人", the same group
					// case that initVariable sets up.
					if ((mTargetUserId != null) && (!mTargetUserId.equals("")) && (!mTargetUserId.equals("0"))) {
						sendBean.targetUserId = mTargetUserId;
						sendBean.targetUserpetname = mTargetUserpetname;
						sendBean.msg = content;
					} else {
						sendBean.targetUserId = "0";
						sendBean.targetUserpetname = "所有人";
						sendBean.msg = content;
					}
					mRtmpClient.send(sendBean);
					// The input is cleared only after a non-empty send; empty input puts an error
					// on the field instead.
					mEditContent.setText("");
				} else {
					mEditContent.setError(MeetingChatListActivity.this.getString(R.string.clocking_check_content));
				}
				break;
			}
		}
	};

	void debug(String message) {
		Log.i(TAG, message);
	}

	@Override
	public void onConnectSuccess(INetConnection source) {

	}

	@Override
	public void onConnectFailure() {

	}

	@Override
	public void onLoginSuccess(Map<String, ?> dataMap) {

	}

	@Override
	public void onGetUserList(List<MeetingInfo> users) {

	}

	@Override
	public void onReceive(ChatBean chatBean) {
		// The callback only posts code 2, so the list update runs on the thread the handler was
		// created on. The handler reloads the whole message list for this target instead of adding
		// chatBean alone.
		mHandler.sendEmptyMessage(2);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				// Replaces the adapter's list with the client's current messages for this target
				// and redraws it.
				List<ChatBean> chatBeans = mRtmpClient.getMessages(mTargetUserId);
				mAdapter.addData(chatBeans);
				break;
			case 3:
				// 被踢出会议室
				ComfirmDialogUtil.showDialogForConfirm(MeetingChatListActivity.this, R.string.get_out_message,
						R.string.determine, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				break;
			case 6:
				// 会议室关闭
				ComfirmDialogUtil.showDialogForConfirm(MeetingChatListActivity.this, R.string.meeting_is_closed,
						R.string.determine, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				break;
			case 7:
				// 网络断开
				ComfirmDialogUtil.showDialogForConfirm(MeetingChatListActivity.this, R.string.meeting_network_is_disconnected,
						R.string.determine, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				break;
			// Code 8 finishes without a dialog; the receiver posts it when the disconnection
			// happens while this screen is not in front.
			case 8:
				// 网络断开
				finish();
				break;
				
			}
		};
	};

	@Override
	public void someBodyOnline(MeetingInfo user) {

	}

	@Override
	public void someBodyOutline(MeetingInfo user) {

	}

	@Override
	public void onPresenterChange() {

	}

	@Override
	public void onOrganigerChange() {

	}

	@Override
	public void getOut() {
		// When ActivityManager reports this class as in front, code 3 shows a confirm dialog that
		// finishes on click; otherwise the activity finishes at once.
		if (ActivityManager.getInstant().isFront(getClass())) {
			mHandler.sendEmptyMessage(3);
		} else {
			finish();
		}
	}

	@Override
	public void onMeetingWait() {

	}

	@Override
	public void muteSomeBody() {

	}

	@Override
	public void muteVideoSomebody() {

	}

	@Override
	public void closeRoom() {
		// Same pattern as getOut, with code 6 and the meeting-closed message.
		if (ActivityManager.getInstant().isFront(getClass())) {
			mHandler.sendEmptyMessage(6);
		} else {
			finish();
		}

	}

	@Override
	public void onLoginFault() {
		mHandler.sendEmptyMessage(9);

	}

	@Override
	public void onMeetingEnd() {
		mHandler.sendEmptyMessage(10);

	}

	@Override
	public void onOverstepNum(String num, String maxNum) {
		mHandler.sendEmptyMessage(11);
	}

	@Override
	public void getVideoList(String json) {

	}

	@Override
	public void videoIn(String json) {

	}

	@Override
	public void videoOut(String json) {

	}

	@Override
	public void audioIn(MeetingInfo meetingInfo) {

	}

	@Override
	public void audioOut(MeetingInfo meetingInfo) {

	}

	private RtmpClient mRtmpClient;

	class NetStateChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only once per activity instance: the flag is set before code 7 (dialog, when
			// in front) or code 8 (plain finish) is posted.
			if (intent.getAction().equals("meeting_status_change")) {
				// 网络断开
				if (MeetingChatListActivity.this.mIsNetworkDisconnected == false) {
					MeetingChatListActivity.this.mIsNetworkDisconnected = true;
					if (ActivityManager.getInstant().isFront(MeetingChatListActivity.this.getClass())) {
						mHandler.sendEmptyMessage(7);
					} else {
						mHandler.sendEmptyMessage(8);
					}
				}
			}
		}
	}
}
