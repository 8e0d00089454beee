/*
 * Shows and flips three audio switches for a network meeting: sending the user's own voice,
 * hearing the meeting audio, and a stored default for meeting audio. The first two switches live
 * on NetworkMeetingActivity: MY_VOICE_SWITCH is an instance field and MEETING_AUDIO_SWITCH is
 * static, so the second is shared by every activity instance. The third is read and written
 * through AppConfig. Each flip changes the button image, updates the flag and calls the activity's
 * RTMP client. One shared click listener, keyed on view id, handles all three rows.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Collection;

public class NetWorkMeetVoiceFragment extends Fragment
{

	protected ImageButton mBtnMyVoice;
	/**
	 * Buttons only show on or off images; clicks are taken by the surrounding wrapper rows found
	 * in initView.
	 */
	private ImageButton mBtnMeetingAudio, mBtnDefaultAudio;
	private NetworkMeetingActivity mActivity;

	private View mMyVoiceWrapper, mMeetingAudioWrapper, mDefaultAudioWrapper;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With a null root the inflated view gets no layout params from the container; the
		// framework attaches the returned view itself.
		mRootView = inflater.inflate(R.layout.voice_network_meeting, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initView calls setView, which reads mActivity, and initListener needs the
		// wrapper views that initView finds.
		initVariable();
		initView();
		initListener();
	}

	View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.rl_my_voice_switch_wrapper:
				// The voice and meeting-audio rows ignore clicks until the activity reports a
				// successful login; the default-audio row below works at any time.
				if (mActivity.mIsLoginSuccess)
				{
					// Currently on, so turn off: update both images, clear the flag, close the
					// outgoing voice, then mark the user's own list entry as not speaking.
					if (mActivity.MY_VOICE_SWITCH)
					{
						mBtnMyVoice.setImageResource(R.drawable.network_btn_off);
						mActivity.mImgRightBtn.setImageResource(R.drawable.notice_off);
						mActivity.MY_VOICE_SWITCH = false;
						mActivity.mRtmpClient.closeMyVoice();

						// Guava's filter gives a live view of mUsers holding entries whose mUserId
						// equals the logged-in member id; only the first match is updated below.
						Collection<MeetingInfo> users = Collections2.filter(mActivity.mUsers, new Predicate<MeetingInfo>()
						{
							@Override
							public boolean apply(MeetingInfo user)
							{
								return user.mUserId.equals(GlobalVar.UserInfo.member_id);
							}
						});

						if (!users.isEmpty())
						{
							Object[] meetingInfos = users.toArray();
							((MeetingInfo) meetingInfos[0]).mUserAudioing = false;
							// Message 1 is posted to the activity's handler only after the user's
							// own entry changed; if the user is not in mUsers nothing is posted.
							mActivity.mHandler.sendEmptyMessage(1);
						}

					}
					else
					{
						mBtnMyVoice.setImageResource(R.drawable.network_btn_on);
						mActivity.mImgRightBtn.setImageResource(R.drawable.network_voice_click);
						mActivity.MY_VOICE_SWITCH = true;

						// Turning on republishes when the client is already publishing, otherwise
						// starts a fresh publish.
						if (mActivity.mRtmpClient.isPublish)
						{
							mActivity.mRtmpClient.rePublish();
						}
						else
						{
							mActivity.mRtmpClient.publish();
						}


						Collection<MeetingInfo> users = Collections2.filter(mActivity.mUsers, new Predicate<MeetingInfo>()
						{
							@Override
							public boolean apply(MeetingInfo user)
							{
								return user.mUserId.equals(GlobalVar.UserInfo.member_id);
							}
						});


						if (!users.isEmpty())
						{
							Object[] meetingInfos = users.toArray();
							((MeetingInfo) meetingInfos[0]).mUserAudioing = true;
							mActivity.mHandler.sendEmptyMessage(1);
						}
					}
				}
				break;
			case R.id.rl_meeting_audio_switch_wrapper:
				if (mActivity.mIsLoginSuccess)
				{
					// Off closes incoming audio; on asks the client to play every user in the
					// activity's current mUsers list.
					if (NetworkMeetingActivity.MEETING_AUDIO_SWITCH)
					{
						mBtnMeetingAudio.setImageResource(R.drawable.network_btn_off);
						NetworkMeetingActivity.MEETING_AUDIO_SWITCH = false;
						mActivity.mRtmpClient.closeAudio();

					}
					else
					{
						mBtnMeetingAudio.setImageResource(R.drawable.network_btn_on);
						NetworkMeetingActivity.MEETING_AUDIO_SWITCH = true;
						mActivity.mRtmpClient.playAllUser(mActivity.mUsers);
					}
				}
				break;
			case R.id.rl_default_meeting_audio_switch_wrapper:

				// Toggles the persisted value: read it, store its negation, then show the new
				// state. For example, stored true gives status false, so false is saved and the
				// off image shown.
				boolean status = !AppConfig.getMeetingVoiceStatus(mActivity);
				AppConfig.setMeetingVoiceStauts(mActivity, status);
				if (status)
				{
					mBtnDefaultAudio.setImageResource(R.drawable.network_btn_on);
				}
				else
				{
					mBtnDefaultAudio.setImageResource(R.drawable.network_btn_off);
				}
				break;
			}
		}
	};

	/***
	 * 设置监听
	 */
	private void initListener()
	{
		mMyVoiceWrapper.setOnClickListener(clickListener);
		mMeetingAudioWrapper.setOnClickListener(clickListener);
		mDefaultAudioWrapper.setOnClickListener(clickListener);
	}

	/***
	 * 初始化基本变量
	 */
	private void initVariable()
	{
		// The host must be a NetworkMeetingActivity, or this cast throws ClassCastException.
		mActivity = (NetworkMeetingActivity) getActivity();
	}

	/***
	 * 初始化控件
	 */
	private void initView()
	{
		mMyVoiceWrapper = mRootView.findViewById(R.id.rl_my_voice_switch_wrapper);
		mMeetingAudioWrapper = mRootView.findViewById(R.id.rl_meeting_audio_switch_wrapper);
		mDefaultAudioWrapper = mRootView.findViewById(R.id.rl_default_meeting_audio_switch_wrapper);
		mBtnMyVoice = (ImageButton) mRootView.findViewById(R.id.btn_my_voice_switch);
		mBtnMeetingAudio = (ImageButton) mRootView.findViewById(R.id.btn_meeting_audio_switch);
		mBtnDefaultAudio = (ImageButton) mRootView.findViewById(R.id.btn_default_meeting_audio_switch);
		// Called only after all three buttons are found, because setView writes their images.
		setView();
	}

	/***
	 * 设置按钮显示
	 */
	private void setView()
	{
		// Brings the images in line with the state already held by the activity and AppConfig, so
		// a re-created fragment shows the current switches rather than layout defaults.
		if (mActivity.MY_VOICE_SWITCH)
			mBtnMyVoice.setImageResource(R.drawable.network_btn_on);
		else
			mBtnMyVoice.setImageResource(R.drawable.network_btn_off);

		if (NetworkMeetingActivity.MEETING_AUDIO_SWITCH)
			mBtnMeetingAudio.setImageResource(R.drawable.network_btn_on);
		else
			mBtnMeetingAudio.setImageResource(R.drawable.network_btn_off);

		if (AppConfig.getMeetingVoiceStatus(mActivity))
			mBtnDefaultAudio.setImageResource(R.drawable.network_btn_on);
		else
			mBtnDefaultAudio.setImageResource(R.drawable.network_btn_off);
	}

}
