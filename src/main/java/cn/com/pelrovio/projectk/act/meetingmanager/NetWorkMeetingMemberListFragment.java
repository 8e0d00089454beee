/*
 * Lists the meeting's participants from the host activity's mUsers. Tapping another member opens a
 * private chat, and the two header texts open the shared chat. A long press opens a control
 * dialog, but only for the meeting's mAdmin or mShowId. ControlDialog maps each position in the
 * net_meeting_control string array to an action: 0 sets the presenter, 1 sets the organizer, 2
 * opens a private chat, 3 removes the user and 4 closes the dialog. Each action re-checks the
 * logged-in member id against the meeting info from the RTMP client. loadUserList reruns the
 * client's login.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

public class NetWorkMeetingMemberListFragment extends Fragment
{

	private TextView mTxtAllUser, mTxtOrganiger;
	private ListView mListView;
	private NetworkMeetingActivity mActivity;
	/**
	 * Built in initData directly over the activity's mUsers list, so rows reflect that list rather
	 * than a copy made here.
	 */
	protected MeetingUserListAdapter mAdapter;
	private View mLoadingView;
	private View mRootView;

	protected TextView mTxtAllPeopleUnReadNumber;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.network_meeting_member_list_layout, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// initView must run before initData and initListener, which use the list view, loading
		// view and header texts it finds.
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initVariable()
	{
		mActivity = (NetworkMeetingActivity) getActivity();
	}

	/***
	 * 初始化数据
	 */
	private void initData()
	{
		mAdapter = new MeetingUserListAdapter(mActivity.mUsers, getActivity());
		mListView.setAdapter(mAdapter);
		// With no users yet, the loading view is added next to the list and set as its empty view,
		// so it shows until rows exist. This check runs only when the view is created.
		if (mActivity.mUsers == null || 0 == mActivity.mUsers.size())
		{
			((ViewGroup) mListView.getParent()).addView(mLoadingView);
			mListView.setEmptyView(mLoadingView);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		mTxtAllUser = (TextView) mRootView.findViewById(R.id.txt_all);
		mTxtAllPeopleUnReadNumber = (TextView) mRootView.findViewById(R.id.txt_all_unread_number);
		mTxtOrganiger = (TextView) mRootView.findViewById(R.id.txt_organiger);
		mListView = (ListView) mRootView.findViewById(R.id.listview);
		// Inflated against the root only to get layout params and not attached; initData adds it
		// to the list's parent when needed.
		mLoadingView = LayoutInflater.from(mActivity).inflate(R.layout.listview_loading_view, (ViewGroup) mRootView, false);
	}

	/**
	 * 设置监听
	 */
	private void initListener()
	{

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				/* 好友ID */
				MeetingInfo meetingInfo = mAdapter.getItem(position);
				String userId = meetingInfo.mUserId;
				String userPetName = meetingInfo.mUserpetname;

				/* 自己 不可以和自己私聊 */
				if (!userId.equals(GlobalVar.UserInfo.member_id))
				{
					// The unread count for this user is reset before the chat screen opens.
					mActivity.resetReadNum(userId);
					// The shown name is the pet name when non-empty, otherwise the username; for
					// example, a pet name of "" falls back to mUsername. This overrides the value
					// read above.
					if (null != meetingInfo.mUserpetname && meetingInfo.mUserpetname.length() != 0)
					{
						userPetName = meetingInfo.mUserpetname;
					}
					else
					{
						userPetName = meetingInfo.mUsername;
					}

					Intent intent = new Intent(getActivity(), MeetingChatListActivity.class);
					// The chat screen gets the target through the extras target_user_id and
					// target_user_name.
					intent.putExtra("target_user_id", userId);
					intent.putExtra("target_user_name", userPetName);
					startActivity(intent);
				}
			}

		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// Returning true consumes the long press so no tap follows; for users without
				// authority it returns false and normal handling continues.
				boolean has_authority = false;

				// Authority means the logged-in member id matches either the meeting's mAdmin or
				// its mShowId.
				if (GlobalVar.UserInfo.member_id.equals(mActivity.mRtmpClient.getMeetingInfo().mAdmin) || GlobalVar.UserInfo.member_id.equals(mActivity.mRtmpClient.getMeetingInfo().mShowId))
				{
					has_authority = true;

					/***
					 * 弹出会议控制
					 */
					MeetingInfo meetingInfo = mActivity.mUsers.get(position);

					Bundle bundle = new Bundle();
					bundle.putSerializable("meetinginfo", meetingInfo);

					ControlDialog controlDialog = new ControlDialog();
					controlDialog.setArguments(bundle);
					controlDialog.show(getFragmentManager(), "dialog");

				}

				return has_authority;
			}
		});

		mTxtAllUser.setOnClickListener(mClickListener);
		mTxtOrganiger.setOnClickListener(mClickListener);
	}

	View.OnClickListener mClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.txt_all:
				// Both header texts reset the read count with id "0" and open the chat screen with
				// no target extras.
				mActivity.resetReadNum("0");
				startActivity(new Intent(getActivity(), MeetingChatListActivity.class));
				break;
			case R.id.txt_organiger:
				mActivity.resetReadNum("0");
				startActivity(new Intent(getActivity(), MeetingChatListActivity.class));
				break;
			}

		}
	};

	/***
	 * 重新加载会议数据
	 */
	void loadUserList()
	{
		// Asks the RTMP client to log in again; the three exceptions that login declares are only
		// printed and not rethrown.
		try
		{
			mActivity.mRtmpClient.login();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();

		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * A static nested class has no hidden outer reference, which lets the fragment manager
	 * re-create it on its own.
	 */
	public static class ControlDialog extends DialogFragment
	{

		private MeetingInfo user;
		private NetworkMeetingActivity mActivity;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// The user comes from the arguments set by the long-press handler; if it is null, any
			// choice just dismisses the dialog.
			user = (MeetingInfo) getArguments().getSerializable("meetinginfo");
			mActivity = (NetworkMeetingActivity) getActivity();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Item order in this string array must match the indexes handled below.
			String[] items = getActivity().getResources().getStringArray(R.array.net_meeting_control);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{

					if (user != null)
					{
						switch (which)
						{
						case 0:
							// Setting the presenter is allowed for the meeting's presenter
							// (mShowId) or admin; anyone else gets a toast.
							if (GlobalVar.UserInfo.member_id.equals(mActivity.mRtmpClient.getMeetingInfo().mShowId) || GlobalVar.UserInfo.member_id.equals(mActivity.mRtmpClient.getMeetingInfo().mAdmin))
							{
								mActivity.mRtmpClient.setPresenter(user);
							}
							else
							{
								Toast.makeText(getActivity(), R.string.no_authority, Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							// Setting the organizer is allowed only for the admin.
							if (GlobalVar.UserInfo.member_id.equals(mActivity.mRtmpClient.getMeetingInfo().mAdmin))
							{
								mActivity.mRtmpClient.setOrganiger(user);
							}
							else
							{
								Toast.makeText(getActivity(), R.string.no_authority, Toast.LENGTH_SHORT).show();
							}
							break;
						case 2:
							// Private chat refuses the user's own entry, otherwise it resets that
							// user's unread count and opens the chat with the same name fallback
							// as a list tap.
							if (GlobalVar.UserInfo.member_id.equals(user.mUserId))
								Toast.makeText(getActivity(),"请选择其他用户", Toast.LENGTH_SHORT).show();
							else
							{
								mActivity.resetReadNum(user.mUserId);
								Intent intent = new Intent(mActivity, MeetingChatListActivity.class);
								intent.putExtra("target_user_id", user.mUserId);
								intent.putExtra("target_user_name", (null != user.mUserpetname && user.mUserpetname.length() != 0) ? user.mUserpetname : user.mUsername);
								startActivity(intent);
							}
							break;
						case 3:
							// Removing a user refuses the user's own entry first, then requires
							// the admin; the self check wins even for the admin.
							if (GlobalVar.UserInfo.member_id.equals(user.mUserId))
								Toast.makeText(getActivity(), "请选择其他用户", Toast.LENGTH_SHORT).show();
							else if (GlobalVar.UserInfo.member_id.equals(mActivity.mRtmpClient.getMeetingInfo().mAdmin))
								mActivity.mRtmpClient.getOut(user);
							else
								Toast.makeText(getActivity(), R.string.no_authority, Toast.LENGTH_SHORT).show();
							break;
						case 4:
							dismiss();
							break;
						}
					}
					else
						dismiss();
				}
			});

			AlertDialog dialog = builder.create();
			// An ARGB value of zero is fully transparent, so the window shows no background behind
			// the item list.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
			return dialog;
		}

	}
}
