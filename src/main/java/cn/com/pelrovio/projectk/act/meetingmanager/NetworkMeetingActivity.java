/*
 * Runs the network meeting screen: it joins a meeting on an RTMP/FMS server through RtmpClient and
 * shows three tab fragments (desktop share, voice, member list) that a radio group switches
 * between. onCreate builds the fragments and views, then connects on a worker thread and registers
 * this activity as the client's observer, so login, member, chat, audio and stream events come
 * back through the INetCallback methods. Those callbacks mostly post message codes to mHandler,
 * which does the dialogs, toasts, badge and list updates. State shared with the fragments includes
 * mUsers, the unread counters kept in mRtmpClient.mUnReadNumber, and a second handler from
 * setHandler that receives desktop-share stream URLs and video surface sizes. The activity also
 * serves LibVLC as its IVideoPlayer and passes every touch event to registered MyTouchListener
 * objects.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.rmtp.INetCallback;
import cn.com.pelrovio.projectk.rmtp.RtmpClient;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ComfirmDialogUtil;
import cn.com.pelrovio.projectk.util.CroutonUtils;

import com.androidquery.AQuery;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.smaxe.uv.client.INetConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;

/**
 * Acts as both the meeting client's observer (INetCallback) and LibVLC's video player target
 * (IVideoPlayer), so server events and video size changes all arrive through methods of this one
 * activity.
 */
public class NetworkMeetingActivity extends FragmentActivity implements
        INetCallback, IVideoPlayer {
    /**
     * 发言、全员禁言
     */
    protected boolean MY_VOICE_SWITCH = true;
    // 会议声音开关，true：播放其他人的声音
    public static boolean MEETING_AUDIO_SWITCH = true;
    // 登录是否成功
    protected boolean mIsLoginSuccess = false;
    //推流地址
	String urlRtmp = "";
    // 网络断开连接
    private boolean mIsNetworkDisconnected = false;

    /**
     * 服务建立成功
     */

    private static final int AUDIO_SERVICE_CONNECTION_SUCCESS = 5;
    /**
     * 桌面共享视频流退出
     */
    private static final int VIDEO_OUT_INFO = 2;

    /**
     * debug flag
     */
    private static final boolean DEBUG = true;
    /**
     * tag
     */
    private static final String TAG = "NetworkMeetingActivity";
    /**
     * 成员列表刷新
     */
    protected static final int MEMBER_LISTVIEW_REFRESH = 1;
    /**
     * 有新消息
     */
    protected static final int NEW_MESSAGE = 2;
    /**
     * 被踢出
     */
    protected static final int GET_OUT = 3;
    /**
     * 会议还未开始
     */
    protected static final int MEETING_WAIT = 4;
    /**
     * 会议登陆成功
     */
    protected static final int MEETING_LOGIN_SUCCESS = 5;
    /**
     * 会议已关闭
     */
    protected static final int MEETING_IS_CLOSED = 6;
    /**
     * 网络断开连接
     */
    protected static final int NETWORK_DISCONNECT = 7;

    /**
     * 直接关闭界面
     * */
    protected static final int FINISH_ACTIVITY = 8;
    /**
     * 服务器登陆故障
     */
    protected static final int LOGIN_FAULT = 9;
    /**
     * 会议已经结束
     */
    protected static final int MEETING_END = 10;
    /**
     * 会议人数已达到最大值
     */
    protected static final int OVER_MAX_NUM = 11;
    /**
     * 桌面展示数据改变
     */
    protected static final int DESKTOP_DATA_CHANGE = 12;
    /**
     * 视频画面尺寸改变
     */
    private static final int SURFACE_SIZE = 3;
    private AQuery mAQuery;
    /**
     * 成员列表界面
     */
    protected NetWorkMeetingMemberListFragment mMemberListFragment;
    /**
     * 桌面展示界面
     */
    protected NetWorkMeetDesktopFragment mDesktopFragment;
    /**
     * 语音界面
     */
    protected NetWorkMeetVoiceFragment mVoiceFragment;
    /**
     * Used only to look fragments up by tag in selectItem; transactions are begun on
     * getSupportFragmentManager() directly.
     */
    private FragmentManager mFragmentManager;
    /**
     * A new transaction is started on every selectItem call, since a committed transaction cannot
     * be committed again.
     */
    private FragmentTransaction mTransaction;
    /**
     * 标题 右侧button
     */
    protected ImageButton mImgRightBtn;
    private RadioGroup mRadioGroup;
    private ImageButton mImgBackButton;
    /**
     * 未读消息数 文本框
     */
    protected TextView mTxtUnReadNumber;
    /**
     * rtmp客户端
     */
    protected RtmpClient mRtmpClient;
    /**
     * tab中的fragment
     */
    public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    /**
     * 网络会议人员列表
     */
    protected ArrayList<MeetingInfo> mUsers = Lists.newArrayList();

    /**
     * Supplied through setHandler and must be set before setSurfaceSize or any desktop stream
     * parsing runs, because those post to it. Its codes SURFACE_SIZE,
     * AUDIO_SERVICE_CONNECTION_SUCCESS and VIDEO_OUT_INFO form their own set, so their values may
     * equal mHandler codes such as MEETING_LOGIN_SUCCESS = 5 without clashing.
     */
    private Handler toItemHandler;

    RelativeLayout top_joinnetworkmeet;

    LinearLayout bottom_group_layout;
    /**
     * Fragment切换事件监听器
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        // The desktop tab registers the desktop fragment's touch listener and every other tab
        // unregisters it, so dispatchTouchEvent forwards touches to that fragment only while its
        // tab is selected.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.desktop_rb:
                    //注册自定义touch事件
                    registerMyTouchListener(mDesktopFragment.mTouchListener);
                    // Positions 0, 1 and 2 are indexes into mFragments and are also the fragment
                    // tags, so they must keep the order in which initVariable fills the list.
                    selectItem(0);
                    break;
                case R.id.micro_rb:
                    //反注册自定义touch事件
                    unRegisterMyTouchListener(mDesktopFragment.mTouchListener);
                    selectItem(1);
                    break;
                case R.id.participants_rb:
                    //反注册自定义touch事件
                    unRegisterMyTouchListener(mDesktopFragment.mTouchListener);
                    selectItem(2);
                    break;
            }
        }
    };
    /**
     * 接收会议状态改变的广播
     */
    private NetStateChangeReceiver mNetStateChangeReceiver;

    @Override
    protected void onCreate(Bundle arg0) {
        // The order is required: initVariable fills mFragments before selectItem(0) reads it,
        // initView creates the button that setView updates, and the server connection starts only
        // after the UI exists.
        super.onCreate(arg0);
        setContentView(R.layout.network_meeting_layout);
        initVariable();
        initView();
        selectItem(0);
        try {
            // The catch only logs the error, so the activity stays open even if setup throws.
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The LibVLC instance is obtained last; mLibVLC stays null if it fails, and getVideoList
        // and videoIn then ignore stream data.
        reLibVlc();
    }

    /**
     * 初始化数据
     * @throws JSONException 
     */
    private void initData() throws JSONException {
    	
        // 根据sharepreference的信息存储状态初始化发言状态
    	MY_VOICE_SWITCH = !AppConfig.getMeetingVoiceStatus(this);
        // 连接服务器
        connectServer();
        
    }

    /**连接fms服务端 */
    private void connectServer() {
        // meetingInfo is built from the "meeting" list-item extra when present, otherwise it is
        // taken ready-made from the "meeting_info" extra.
        MeetingInfo meetingInfo = null;
        if (getIntent().getSerializableExtra("meeting") != null) {
        	mMeetingListItemBean = (MeetingListItemBean2) getIntent()
                    .getSerializableExtra("meeting");
        }
        if (mMeetingListItemBean != null) {
            meetingInfo = new MeetingInfo();
            meetingInfo.mId = mMeetingListItemBean.getMeeting_code();
            meetingInfo.mName = mMeetingListItemBean.getTitle();
            meetingInfo.mURL = mMeetingListItemBean.getUrl();
            meetingInfo.mUsername = GlobalVar.UserInfo.account;
            meetingInfo.mUserId = GlobalVar.UserInfo.member_id;
            meetingInfo.mMax = mMeetingListItemBean.getMax();
            // The display name is the nickname, or the member name when the nickname is null or
            // empty.
            if (Strings.isNullOrEmpty(GlobalVar.UserInfo.nickname)) {
                meetingInfo.mUserpetname = GlobalVar.UserInfo.member_name;
            } else {
                meetingInfo.mUserpetname = GlobalVar.UserInfo.nickname;
            }
            meetingInfo.mAdmin = String.valueOf(mMeetingListItemBean.getEmcee_id());
            meetingInfo.mAdminName = String.valueOf(mMeetingListItemBean
                    .getEmcee_info().getMember_name());
            meetingInfo.mStartTime = mMeetingListItemBean.getStart_time();
            meetingInfo.mEndTime = mMeetingListItemBean.getEnd_time();

        } else {
            meetingInfo = (MeetingInfo) getIntent().getSerializableExtra(
                    "meeting_info");
            Log.i(TAG, "meetinginfo");
        }
        /* 根据fms服务器的地址初始化rtmp客户端 */
        mRtmpClient = RtmpClient.getInstance(meetingInfo);
        // The observer is added before connecting, so callbacks raised while connecting reach this
        // activity.
        mRtmpClient.addObserver(this);
        connectFMS();
    }
    /**
     * 连接fms
     */
    private void connectFMS() {
        // connect() runs on a new thread because Android does not allow network I/O on the main
        // thread; the callbacks it triggers post message codes to mHandler to get back to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mRtmpClient.connect();
            }
        }).start();
    }
    /**
     * 初始化变量
     */
    private void initVariable() {

        // Registering with ActivityManager lets isFront and getActivity, used by several callbacks
        // below, find this activity; onDestroy removes it again.
        ActivityManager.getInstant().saveActivity(this);
        // 会议状态监测
        mNetStateChangeReceiver = new NetStateChangeReceiver();
        // Listens for the "meeting_status_change" broadcast for as long as the activity exists;
        // the matching unregisterReceiver is in onDestroy.
        registerReceiver(mNetStateChangeReceiver, new IntentFilter(
                "meeting_status_change"));

        mAQuery = new AQuery(this);
        // fragmentmanager
        mFragmentManager = getSupportFragmentManager();
        // 三个fragment的实例化
        mDesktopFragment = new NetWorkMeetDesktopFragment();
        mVoiceFragment = new NetWorkMeetVoiceFragment();
        mMemberListFragment = new NetWorkMeetingMemberListFragment();
        // 添加到fragment数组
        addBundleItem(mDesktopFragment);
        // The order of these adds gives the indexes used by selectItem and the tab listener: 0
        // desktop, 1 voice, 2 member list.
        mFragments.add(mDesktopFragment);
        mFragments.add(mVoiceFragment);
        mFragments.add(mMemberListFragment);
    }
    /**
     * 给fragment传递bundle参数
     */
    private Bundle addBundleItem(Fragment fra) {
        // Called from initVariable, when the six video fields still hold their default 0, so the
        // desktop fragment starts with zero sizes. A reader must use exactly these key names,
        // which mix styles ("mVideoVisibleHeight" next to "visible_width").
        Bundle bundle = new Bundle();
        bundle.putInt("height", mVideoHeight);
        bundle.putInt("width", mVideoWidth);
        bundle.putInt("mVideoVisibleHeight", mVideoVisibleHeight);
        bundle.putInt("visible_width", mVideoVisibleWidth);
        bundle.putInt("sar_num", mSarNum);
        bundle.putInt("sar_den", mSarDen);
        fra.setArguments(bundle);
        return bundle;
    }
    /**
     * 初始化UI
     */
    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_networkmeet);

        mImgRightBtn = (ImageButton) findViewById(R.id.right_button);
        mImgBackButton = (ImageButton) findViewById(R.id.back);
        mTxtUnReadNumber = (TextView) findViewById(R.id.txt_unread_number);
        
        bottom_group_layout = (LinearLayout) findViewById(R.id.bottom_group_layout);
        // Both the bottom tab bar and the top bar are forced visible when the screen opens.
        bottom_group_layout.setVisibility(View.VISIBLE);
        
        top_joinnetworkmeet = (RelativeLayout)findViewById(R.id.top_joinnetworkmeet);
        top_joinnetworkmeet.setVisibility(View.VISIBLE);
        
        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mImgBackButton.setOnClickListener(mClickListener);
        mImgRightBtn.setOnClickListener(mClickListener);
        // setView sets the right button's icon and MY_VOICE_SWITCH from the saved mute flag, and
        // showTips may then open the guide dialog.
        setView();
        showTips();
    }

    /**
     * 判断是否显示操作提示
     */
    private void showTips() {
        // The flag is true until the user taps btn_hide in TipsFragment, which saves false so the
        // guide is not shown again.
        if (AppConfig.getMeetingTipsStatus(this)) {
            showTipsDialog();
        }
    }
    private void setView() {
        // A saved voice status of true means "muted": the button shows the off icon and
        // MY_VOICE_SWITCH becomes false. initData derives the same value.
        if (AppConfig.getMeetingVoiceStatus(this)) {
            mImgRightBtn.setImageResource(R.drawable.notice_off);
            MY_VOICE_SWITCH = false;// 禁言
        } else {
            mImgRightBtn.setImageResource(R.drawable.network_voice_click);
            MY_VOICE_SWITCH = true;// 可以发言
        }
    }
    /**
     * 跳转到相应的界面
     */
    private void selectItem(int position) {
        // Every fragment except the chosen one is hidden if it is already in the manager. The
        // chosen one is added under its index tag the first time, and only shown after that.
        // Example: the first selectItem(2) hides "0" (and "1" if it was added), then adds the
        // member list as "2". Fragments are added lazily, which is why other code checks isAdded()
        // before touching a fragment's views.
        mTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i != position) {
                Fragment hiddenFragment = mFragmentManager.findFragmentByTag(String.valueOf(i));
                if (hiddenFragment != null) {
                    mTransaction.hide(hiddenFragment);
                }
            }
        }
        Fragment fragment = mFragmentManager.findFragmentByTag(String.valueOf(position));
        if (fragment == null) {
            // commit() schedules the transaction and does not run it at once, so the added
            // fragment's views do not exist yet when this returns.
            mTransaction.add(R.id.network_meet_main_frame, mFragments.get(position), String.valueOf(position)).commit();
        } else {
            mTransaction.show(fragment).commit();
        }
    }
    /**
     * 退出界面
     */
    @Override
    protected void onDestroy() {
        // Teardown disconnects from the server, removes the activity from ActivityManager, tells
        // LibVLC the player activity is gone (pairs with the true in reLibVlc) and unregisters the
        // receiver added in initVariable.
        super.onDestroy();
        // 退出rtmp fms，清空数据
        mRtmpClient.disConnect();
        // 移出这个activity
        ActivityManager.getInstant().removeActivity(this);
        if (mLibVLC != null) {
            mLibVLC.eventVideoPlayerActivityCreated(false);
        }
        unregisterReceiver(mNetStateChangeReceiver);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is only stopped when a LibVLC instance exists. The surface may then let the
        // screen sleep, and the audio service is unbound.
        if (mLibVLC != null) {
            mLibVLC.stop();
            mDesktopFragment.mSurface.setKeepScreenOn(false);

            AudioServiceController.getInstance().unbindAudioService(this);
        }
        // Runs whether or not LibVLC exists, so the desktop fragment goes back to its meeting view
        // on every pause.
        mDesktopFragment.showMeetActivityView();
       
    }
	
    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it goes through the same confirm dialog as the
        // back button in the title bar.
        showExitDialog();
    }

    /**
     * 退出dialog
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sure_out_networkmeet_);
        builder.setPositiveButton(R.string.main_set_exit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    	
                        finish();
                    }
                });
        // A null listener on the negative button just dismisses the dialog and keeps the meeting
        // open.
        builder.setNegativeButton(R.string.person_dialog_item4, null);
        builder.show();
    }

    /**
     * 发言、取消发言、全员禁言、取消全员禁言的点击事件
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        // Shared by the title bar's right and back buttons and by the text view in each chat
        // crouton (R.id.txt_msg), so all three clicks are handled here.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.right_button:
                	
                    // Taps on the voice button do nothing until onLoginSuccess has set
                    // mIsLoginSuccess.
                    if (mIsLoginSuccess) {
                        // Speaking now, so this mutes: the voice tab button is changed only if
                        // that fragment was added (its view exists), the server is told to close
                        // this user's voice, and this user's row in mUsers is marked as not
                        // talking.
                        if (MY_VOICE_SWITCH) {
                            if (mVoiceFragment.isAdded()) {
                                mVoiceFragment.mBtnMyVoice.setImageResource(R.drawable.network_btn_off);
                            }
                            mImgRightBtn.setImageResource(R.drawable.notice_off);
                            MY_VOICE_SWITCH = false;
                            mRtmpClient.closeMyVoice();
                            // The filter finds this user's own entry by member_id; only the first
                            // match is updated, and nothing is refreshed if the user is not yet in
                            // mUsers.
                            Collection<MeetingInfo> collection = Collections2
                                    .filter(mUsers,
                                            new Predicate<MeetingInfo>() {
                                                @Override
                                                public boolean apply(
                                                        MeetingInfo user) {
                                                    return user.mUserId
                                                            .equals(GlobalVar.UserInfo.member_id);
                                                }
                                            });
                            if (!collection.isEmpty()) {
                                Object[] meetingInfos = collection.toArray();
                                ((MeetingInfo) meetingInfos[0]).mUserAudioing = false;
                                mHandler.sendEmptyMessage(MEMBER_LISTVIEW_REFRESH);
                            }
                        } else {
                            if (mVoiceFragment.isAdded()) {
                                mVoiceFragment.mBtnMyVoice.setImageResource(R.drawable.network_btn_on);
                            }
                            mImgRightBtn.setImageResource(R.drawable.network_voice_click);
                            MY_VOICE_SWITCH = true;
                            // 已发布过则重新发布，否则首次发布
                            if (mRtmpClient.isPublish) {
                                mRtmpClient.rePublish();
                            } else {
                                mRtmpClient.publish();
                            }

                            Collection<MeetingInfo> collection = Collections2
                                    .filter(mUsers,
                                            new Predicate<MeetingInfo>() {
                                                @Override
                                                public boolean apply(
                                                        MeetingInfo user) {
                                                    return user.mUserId
                                                            .equals(GlobalVar.UserInfo.member_id);
                                                }
                                            });
                            if (!collection.isEmpty()) {
                                Object[] meetingInfos = collection.toArray();
                                ((MeetingInfo) meetingInfos[0]).mUserAudioing = true;
                                mHandler.sendEmptyMessage(MEMBER_LISTVIEW_REFRESH);
                            }
                        }
                    }
                    break;
                case R.id.txt_msg:
                    // The crouton was for a new message, so the group-chat counter (key "0") is
                    // cleared before the chat list opens.
                    resetReadNum("0");
                    startActivity(new Intent(NetworkMeetingActivity.this, MeetingChatListActivity.class));
                    break;
                case R.id.back:
                    showExitDialog();
                    break;
                default:
                    break;
            }
        }
    };

    void debug(String msg) {
        // Output is controlled by the compile-time DEBUG constant, which is currently true.
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    @Override
    public void onConnectSuccess(INetConnection source) {
        debug("onConnectSuccess");
    }

    @Override
    public void onConnectFailure() {
        // A failed connection shows the disconnect dialog, whose button closes the activity.
        mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
    }

    /**
     * rtmp服务端登陆成功
     */
    @Override
    public void onLoginSuccess(Map<String, ?> dataMap) {
        debug("onLoginSuccess");
        // This flag unlocks the voice button in mClickListener.
        mIsLoginSuccess = true;
        // 显示欢迎信息
        mHandler.sendEmptyMessage(MEETING_LOGIN_SUCCESS);
        // Results return asynchronously through onGetUserList and getVideoList.
        mRtmpClient.getUserList();
        mRtmpClient.getVideoList();
        /* 未禁言时把音频publish到fms服务器 */
        if (!AppConfig.getMeetingVoiceStatus(this)) {
            // Audio is published at login only when the saved status is not muted, matching the
            // MY_VOICE_SWITCH value set in initData.
            mRtmpClient.publish();
        }
        // Posted so the organizer and presenter names are written on the UI thread.
        mHandler.sendEmptyMessage(DESKTOP_DATA_CHANGE);
    }
    private void setDeskTopView() {
        try {
            // Fills the desktop fragment's organizer and presenter labels from the client's
            // meeting info. Any exception, such as the fragment's views not yet existing, is only
            // logged and the labels stay as they were.
            mDesktopFragment.organizerTextViewLoad.setText(mRtmpClient
                    .getMeetingInfo().mAdminName);
            mDesktopFragment.demonstratorTextViewLoad.setText(mRtmpClient
                    .getMeetingInfo().mShowName);

        } catch (Exception e) {
            Log.e("NetworkMeetingActivity.setDeskTopView()", "" + e);
        }
    }

    /**
     * 获得全部成员列表
     */
    @Override
    public void onGetUserList(List<MeetingInfo> users) {
        debug("onGetUserList");
        // The list is refilled in place, so the same ArrayList object stays in mUsers. The refresh
        // is posted only when the member fragment is added and the new list is not empty.
        mUsers.clear();
        mUsers.addAll(users);
        if (mMemberListFragment.isAdded()) {
            if (users != null && users.size() != 0) {
                mHandler.sendEmptyMessage(MEMBER_LISTVIEW_REFRESH);
            }
        }
    }
    /**
     * 设置未读消息数
     */
    private void setUnReadNum() {
        // Adds up all entries of mUnReadNumber for the title-bar badge, then shows the "0" entry
        // (group chat) on the member list's all-people badge. Example: {"0": 2, "5": 3} shows 5 at
        // the top and 2 on the all-people row, and a total of 0 hides the top badge.
        int allUnReadNum = 0;
        Iterator<Map.Entry<String, Integer>> i = mRtmpClient.mUnReadNumber
                .entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Integer> entry = i
                    .next();
            Integer value = entry.getValue();
            allUnReadNum += value.intValue();
        }
        // set 顶部消息未读数
        if (allUnReadNum == 0) {
            mTxtUnReadNumber.setText("0");
            mTxtUnReadNumber.setVisibility(View.GONE);
        } else {
            mTxtUnReadNumber.setText(String.valueOf(allUnReadNum));
            mTxtUnReadNumber.setVisibility(View.VISIBLE);
        }
        // set 列表中的未读数
        if (mMemberListFragment.isAdded()) {
            if (mRtmpClient.mUnReadNumber.get("0") == null
                    || mRtmpClient.mUnReadNumber.get("0").intValue() == 0) {
                mMemberListFragment.mTxtAllPeopleUnReadNumber
                        .setVisibility(View.GONE);
            } else {
                mMemberListFragment.mTxtAllPeopleUnReadNumber
                        .setText(String.valueOf(mRtmpClient.mUnReadNumber
                                .get("0")));
                mMemberListFragment.mTxtAllPeopleUnReadNumber
                        .setVisibility(View.VISIBLE);
            }
            mMemberListFragment.mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 清空某个会话的未读消息数
     * @param userId
     */
    protected void resetReadNum(String userId) {
        // Sets the counter for one conversation to zero; "0" is the group chat and hides the
        // all-people badge, and any other id refreshes the per-user rows. setUnReadNum then
        // recomputes the total.
        mRtmpClient.mUnReadNumber.put(userId, 0);
        if (userId.equals("0")) {
            mMemberListFragment.mTxtAllPeopleUnReadNumber
                    .setVisibility(View.GONE);
        } else {
            mMemberListFragment.mAdapter.notifyDataSetChanged();
        }
        setUnReadNum();

    }
    /**
     * 接收会议聊天信息
     * @param chatBean 
     */
    @Override
    public void onReceive(ChatBean chatBean) {
        // Every chat message goes to the unread-count logic; the message content is used only when
        // the crouton is shown.
        addUnReadNum(chatBean);
    }
    /**
     * 设置未读消息数
     * @param chatBean
     */
    private void addUnReadNum(ChatBean chatBean) {

        // 添加未读消息数，群人群发时
        String targetId = "0";
        // 私聊消息
        if (chatBean.targetUserId != null
                && !chatBean.targetUserId.equals("") && !chatBean.targetUserId.equals("0")) {
            // 自己发给别人的消息不用设置未读消息数
            if (chatBean.mUserId.equals(GlobalVar.UserInfo.member_id)) {
                // A private message that this user sent is not counted, so the method returns
                // here.
                targetId = chatBean.targetUserId;
                return;
            }
            // 发给自己的信息设置未读消息数
            else {
                // A private message sent to this user is counted under the sender's id; group
                // messages (targetUserId null, empty or "0") stay under "0".
                targetId = chatBean.mUserId;
            }
        }
        // A conversation with no counter yet starts at 0, so its first message makes it 1.
        Integer integer = mRtmpClient.mUnReadNumber.get(targetId);
        if (integer == null) {
            integer = 0;
        }
        integer += 1;
        // With this activity in front, every counted message is stored and NEW_MESSAGE updates the
        // badges and shows a crouton.
        if (ActivityManager.getInstant()
                .isFront(this.getClass())) {
            mRtmpClient.mUnReadNumber.put(targetId, integer);
            Message message = mHandler.obtainMessage(NEW_MESSAGE);
            message.obj = chatBean;
            mHandler.sendMessage(message);
        } else {
            // When the chat list activity exists, only messages for conversations it is not
            // showing are counted. Showing group chat counts private messages only, and showing a
            // private chat counts group messages only. If neither activity applies, nothing is
            // stored.
            if (ActivityManager.getInstant().
            		getActivity(MeetingChatListActivity.class) != null) {
                MeetingChatListActivity meetingChatListActivity = (MeetingChatListActivity)ActivityManager.getInstant().
                		getActivity(MeetingChatListActivity.class);
                // Example: the chat list shows the group chat and user "8", whose counter is 1,
                // sends a private message, so "8" becomes 2 and NEW_MESSAGE is posted.
                if (meetingChatListActivity.mTargetUserId.equals("0")) {
                    if (!targetId.equals("0")) {
                        mRtmpClient.mUnReadNumber.put(targetId, integer);
                        Message message = mHandler.obtainMessage(NEW_MESSAGE);
                        message.obj = chatBean;
                        mHandler.sendMessage(message);
                    }
                } else {
                    if (targetId.equals("0")) {
                        mRtmpClient.mUnReadNumber.put("0", integer);
                        Message message = mHandler.obtainMessage(NEW_MESSAGE);
                        message.obj = chatBean;
                        mHandler.sendMessage(message);
                    }
                }
            }
        }
    }
    /**
     * Created with the no-argument constructor when the activity is built, so it runs on the main
     * thread; server callbacks post codes here so that all view changes happen on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEETING_LOGIN_SUCCESS:
                    Toast.makeText(NetworkMeetingActivity.this,
                            R.string.meeting_login_success, Toast.LENGTH_SHORT).show();
                    break;
                case MEMBER_LISTVIEW_REFRESH:
                    // The adapter is null until the member list fragment has built it, so
                    // refreshes before then are dropped.
                    if (mMemberListFragment.mAdapter != null) {
                        mMemberListFragment.mAdapter.notifyDataSetChanged();
                    }
                    break;
                case NEW_MESSAGE:
                    ChatBean chatBean = (ChatBean) msg.obj;
                    // The badges are recomputed before the crouton is shown for the message that
                    // arrived.
                    setUnReadNum();
                    showCrouton(chatBean);
                    break;
                case GET_OUT:
                    // Each of the following dialog cases closes the activity when its only button
                    // is tapped.
                    ComfirmDialogUtil.showDialogForConfirm(
                            NetworkMeetingActivity.this, R.string.
                                    get_out_message,
                            R.string.determine,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    finish();

                                }
                            });
                    break;
                case MEETING_WAIT:
                    Toast.makeText(NetworkMeetingActivity.this,
                            R.string.wait_meeting, Toast.LENGTH_SHORT).show();
                    break;
                case MEETING_IS_CLOSED:

                    ComfirmDialogUtil.showDialogForConfirm(
                            NetworkMeetingActivity.this,
                            R.string.meeting_is_closed,
                            R.string.determine,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    finish();

                                }
                            });

                    break;
                case NETWORK_DISCONNECT:
                    ComfirmDialogUtil.showDialogForConfirm(
                            NetworkMeetingActivity.this, R.string.
                                    meeting_network_is_disconnected,
                            R.string.determine,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    finish();

                                }
                            });

                    break;
                case FINISH_ACTIVITY:
                    // Posted by the receiver when the network drops while this activity is not in
                    // front, so it closes without a dialog.
                    finish();
                    break;
                case LOGIN_FAULT:
                    ComfirmDialogUtil.showDialogForConfirm(
                            NetworkMeetingActivity.this,
                            R.string.meeting_login_fault,
                            R.string.determine,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // 登陆失败就退出
                                    finish();

                                }
                            });

                    break;
                case MEETING_END:
                    ComfirmDialogUtil.showDialogForConfirm(
                            NetworkMeetingActivity.this,
                            R.string.meeting_is_end,
                            R.string.determine,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    finish();
                                }
                            });
                    break;
                case OVER_MAX_NUM:
                    ComfirmDialogUtil.showDialogForConfirm(
                            NetworkMeetingActivity.this,
                            R.string.meeting_over_max_num,
                            R.string.determine,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    finish();
                                }
                            });
                    break;
                case DESKTOP_DATA_CHANGE:
                    setDeskTopView();
                    break;
            }
        }

        private void showCrouton(ChatBean chatBean) {
            // The crouton's text view is wired to mClickListener, so a tap is handled by the
            // txt_msg case, which clears the group counter and opens the chat list. It is shown
            // inside the main fragment frame.
            View customView = LayoutInflater
                    .from(NetworkMeetingActivity.this)
                    .inflate(
                            R.layout.custom_crouton_layout,
                            null);
            TextView txtMessage = (TextView) customView
                    .findViewById(R.id.txt_msg);
            txtMessage.setText(chatBean.mUserpetname
                    + ": " + chatBean.msg);
            txtMessage.setOnClickListener(mClickListener);
            CroutonUtils
                    .showCustomViewCroutonShort(
                            NetworkMeetingActivity.this,
                            customView,
                            R.id.network_meet_main_frame);
        }
    };
    /**
     * 有人上线
     * @param user
     */
    @Override
    public void someBodyOnline(MeetingInfo user) {
        // The user is appended without a duplicate check, so an announcement repeated for the same
        // user adds a second row.
        mUsers.add(user);
        mHandler.sendEmptyMessage(MEMBER_LISTVIEW_REFRESH);
    }

    /**
     * 有人下线
     * @param user
     */
    @Override
    public void someBodyOutline(MeetingInfo user) {
        // The user is removed through the member list adapter's removeItem rather than from mUsers
        // in this class.
        mMemberListFragment.mAdapter.removeItem(user);
        mHandler.sendEmptyMessage(MEMBER_LISTVIEW_REFRESH);
    }
    /**
     * 主持人发生变化
     */
    @Override
    public void onPresenterChange() {
        // A presenter change can alter both the member rows and the desktop name labels, so both
        // are refreshed.
        mHandler.sendEmptyMessage(MEMBER_LISTVIEW_REFRESH);
        mHandler.sendEmptyMessage(DESKTOP_DATA_CHANGE);
    }
    /**
     * 管理员发生变化
     */
    @Override
    public void onOrganigerChange() {
    	
    	mHandler.sendEmptyMessage(MEMBER_LISTVIEW_REFRESH);
    	mHandler.sendEmptyMessage(DESKTOP_DATA_CHANGE);

    }
    /**
     * 被踢出会议
     */
    @Override
    public void getOut() {
        // The kick dialog is only shown while this activity is in front; otherwise the activity
        // finishes at once with no dialog.
        if (ActivityManager.getInstant()
                .isFront(this.getClass())) {
            mHandler.sendEmptyMessage(GET_OUT);
        } else {
            finish();
        }
    }
    /**
     * 会议等待，显示
     */
    @Override
    public void onMeetingWait() {
        mHandler.sendEmptyMessage(MEETING_WAIT);
    }
    /**
     * 自己被禁言
     */
    @Override
    public void muteSomeBody() {
        // Only the first entry matching this user's member_id is marked silent, and the list is
        // refreshed only if such an entry exists.
        for (MeetingInfo user : mUsers) {
            if (user.mUserId.equals(GlobalVar.UserInfo.member_id)) {
                user.mUserAudioing = false;
                mHandler.sendEmptyMessage(MEMBER_LISTVIEW_REFRESH);
                break;
            }
        }
    }
    /**
     * 会议关闭
     */
    @Override
    public void closeRoom() {
        // Same rule as getOut: a dialog when in front, otherwise finish at once.
        if (ActivityManager.getInstant()
                .isFront(this.getClass())) {
            mHandler.sendEmptyMessage(MEETING_IS_CLOSED);
        } else {
            finish();
        }
    }
	//视频的宽
    public int mVideoWidth;
    //视频的高
    public int mVideoHeight;
    public int mVideoVisibleWidth;
    public int mVideoVisibleHeight;
    public int mSarNum;
    public int mSarDen;
    /**
     * Set by reLibVlc and null if LibVLC failed to start; getVideoList and videoIn check it before
     * parsing any stream.
     */
    public LibVLC mLibVLC;
    /**
     * 视频尺寸改变时更新桌面界面的画面大小
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width,
                               int visible_height, int sar_num, int sar_den) {
        // A size with zero area, such as 0 x 720, is ignored. Otherwise the values are copied into
        // the desktop fragment's fields, and the SURFACE_SIZE message tells that fragment to lay
        // out its video again.
        if (width*height == 0)
            return;
        mDesktopFragment.mVideoHeight = height;
        mDesktopFragment.mVideoWidth = width;
        mDesktopFragment.mVideoVisibleHeight = visible_height;
        mDesktopFragment.mVideoVisibleWidth = visible_width;
        mDesktopFragment.mSarNum = sar_num;
        mDesktopFragment.mSarDen = sar_den;
        Message msg = toItemHandler.obtainMessage(SURFACE_SIZE);
        toItemHandler.sendMessage(msg);
    }
    /**
     * 当屏幕翻转的时候会调用这个方法
     * */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The last size stored in the desktop fragment is sent again so the video is laid out for
        // the new screen shape; if no size was ever stored, the zero check in setSurfaceSize drops
        // it. Android calls this only for changes the manifest lets the activity handle itself.
        setSurfaceSize(mDesktopFragment.mVideoWidth, mDesktopFragment.mVideoHeight, 
        		mDesktopFragment.mVideoVisibleWidth, mDesktopFragment.mVideoVisibleHeight, 
        		mDesktopFragment.mSarNum, mDesktopFragment.mSarDen);
        super.onConfigurationChanged(newConfig);
    }
    public LibVLC reLibVlc(){
    	try {
            // The instance comes from VLC's Util. Marking the player activity as created here
            // pairs with the false sent in onDestroy.
            mLibVLC = Util.getLibVlcInstance();
            mLibVLC.eventVideoPlayerActivityCreated(true);
            return mLibVLC;
        } catch (LibVlcException e) {
            Log.d("", "LibVLC initialisation failed");
            return null;
        }
    }
    
    public void setHandler(Handler handler) {
        // The fragment handler stored here receives surface-size, stream-start and stream-end
        // messages from this activity.
        this.toItemHandler = handler;
    }
    @Override
    public void onLoginFault() {
        mHandler.sendEmptyMessage(LOGIN_FAULT);
    }
    @Override
    public void onMeetingEnd() {
        mHandler.sendEmptyMessage(MEETING_END);
    }
    @Override
    public void onOverstepNum(String num, String maxNum) {
        // The current and maximum counts passed in are not used; only the dialog code is posted.
        mHandler.sendEmptyMessage(OVER_MAX_NUM);

    }
    @Override
    public void muteVideoSomebody() {

    }
    /**
     * 服务器发送列表
     */
    @Override
    public void getVideoList(String json) {
        // The list is parsed only when LibVLC exists, nothing is playing yet and json is not null;
        // in any other case the call is dropped.
        if(mLibVLC==null){
        }else if(mLibVLC.isPlaying() ){
        	
        }else if(json == null){
        	
        }
        else{
        	listJson(json);
        }
        	
        	
    }
    /**
     * 视频流进入
     * 1.视频流
     * 2.桌面共享
     */
    @Override
    public void videoIn(String json) {
    	
    	// Same rules as getVideoList, so a stream announced while one is playing does not replace
    	// it.
    	if(mLibVLC==null){
    	       
        }else if(mLibVLC.isPlaying() ){
        	
        }else if(json == null){
        	
        }else{
        	parseJson(json);
        	
        }
        	
        
    }
    /**
     * 视频流退出
     * 1.视频
     * 2.桌面
     */
    @Override
    public void videoOut(String json) {
    	// Unlike videoIn, an end-of-stream message is handled whatever the player state, provided
    	// json is not null.
    	if(json == null){
    		
    	}else{
    		videoOutParseJson(json);
    	}
    }
    /**
     * 获取视频流地址
     * @param json
     */
    private void listJson(String json) {
    	try {
    		// Expects a JSON array of stream objects. Each element's "info" value is itself a JSON
    		// string and is parsed a second time. Only the first element whose streamType is
    		// "desk" is used; the return stops the scan after sending it.
    		JSONArray ja = new JSONArray(json);
    		for (int i = 0; i < ja.length(); i++) {
    			String jsons = ja.get(i).toString();
    			JSONObject jo = new JSONObject(jsons);
    			if(jo.getString("streamType").equals("desk")){
    				String name = jo.getString("streamName");
	    			//对info进行解析
	    			String info = jo.getString("info");
	    			JSONObject inJo = new JSONObject(info);
	    			String mAdminName = inJo.getString("mAdminName");
	    			String mShowName = inJo.getString("mShowName");
	    			String mURL = inJo.getString("mURL");
	    			if(mURL.contains("\\")){
	    				urlRtmp=urlRtmp.replace("\\", "");
	    			}
	    			if(mURL.startsWith("rtmp://")){
	    				urlRtmp = mURL+"/"+name;
		  	        }else{
		  	        	urlRtmp = "rtmp://" + mURL + "/" + name;
		  	        }
	    			Log.e("getVideoList_urlRtmp", ""+urlRtmp);
		    		// The desktop fragment gets the stream URL plus the organizer and presenter
		    		// names under the keys urlRtmp, mAdminName and mShowName.
		    		Message msg = toItemHandler.obtainMessage(AUDIO_SERVICE_CONNECTION_SUCCESS);
		    		Bundle bu = new Bundle();
		    		bu.putString("urlRtmp", urlRtmp);
		    		bu.putString("mAdminName", mAdminName);
		    		bu.putString("mShowName", mShowName);
		    		msg.setData(bu);
	            	toItemHandler.sendMessage(msg);
	            	// urlRtmp is cleared once the message is sent, so it holds a value only
	            	// between building and sending.
	            	urlRtmp="";
	            	return ;
    			}
    		}
    	}catch (JSONException e) {
            // org.json getString throws JSONException when a key is missing, so a malformed or
            // incomplete entry ends the scan with only a stack trace and nothing is sent.
            e.printStackTrace();
        }  
    	catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 视频流的连接参数
     * @param json
     */
    private void parseJson(String json) {
        try {
        	//json带方括号时去掉方括号
        	String jsons;
        	// One outer pair of brackets is removed so the string can be read as a single object:
        	// "[{...}]" becomes "{...}".
        	if(json.startsWith("["))
        	{
        		jsons = json.substring(1,json.length()-1);
        	}else
        	{
        		jsons = json;
        	}
            JSONObject jo = new JSONObject(jsons);
            String type = jo.getString("streamType");
            String name = jo.getString("streamName");
            //对info进行解析
            String info = jo.getString("info");
            JSONObject inJo = new JSONObject(info);
            String mId = inJo.getString("mId");
            String mAdminName = inJo.getString("mAdminName");
            String mShowName = inJo.getString("mShowName");
            String mURL = inJo.getString("mURL");
            
            // The URL is built the same way as in listJson.
            if(mURL.startsWith("rtmp://")){
	            urlRtmp = mURL+"/"+name;
	        }else{
	        	urlRtmp = "rtmp://" + mURL + "/" + name;
	        }
            Log.e("getVideoList_urlRtmp", ""+urlRtmp);
            
            // 判断是否是桌面共享的视频
            if (type.equals("desk")) {
	            	Message msg = toItemHandler.obtainMessage(AUDIO_SERVICE_CONNECTION_SUCCESS);
	            	Bundle bu = new Bundle();
		    		bu.putString("urlRtmp", urlRtmp);
		    		bu.putString("mAdminName", mAdminName);
		    		bu.putString("mShowName", mShowName);
		    		msg.setData(bu);
	            	toItemHandler.sendMessage(msg);
	            	urlRtmp="";
	            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
    
    /**
     * 传过来的Json数据
     * @param json
     */
    private void videoOutParseJson(String json) {
        try {
        	//json带方括号时去掉方括号
        	String jsons;
        	// The same one-bracket-pair stripping as in parseJson is done.
        	if(json.startsWith("["))
        	{
        		jsons = json.substring(1,json.length()-1);
        	}else
        	{
        		jsons = json;
        	}
            JSONObject jo = new JSONObject(jsons);
            String type = jo.getString("streamType");
            // 判断是否是桌面共享的视频
            if (type.equals("desk")) {
	            	Message msg = toItemHandler.obtainMessage(VIDEO_OUT_INFO);
	            	toItemHandler.sendMessage(msg);
	            	urlRtmp = "";
	            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", ""+e);
        } catch (Exception e) {
        	
            e.printStackTrace();
            Log.e("Exception", ""+e);
        } 
    }

    /**
     * touch事件监听
     */
    public interface MyTouchListener {
        /**
         * Gets every touch event the activity receives, before the normal view dispatch.
         */
        public void onTouchEvent(MotionEvent event);
    }

    /**
     * 存放监听器
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    /**
     * 注册自定义触摸事件监听
     *
     * @param listener
     */
    public void registerMyTouchListener(MyTouchListener listener) {
        // An ArrayList allows duplicates, so registering the same listener twice makes it receive
        // each event twice.
        myTouchListeners.add(listener);
    }

    /**
     * 反注册自定义触摸事件监听
     *
     * @param listener
     */
    public void unRegisterMyTouchListener(MyTouchListener listener) {
        // Removes one occurrence of the listener, and does nothing if it was never registered.
        myTouchListeners.remove(listener);
    }

    /**
     * 分发触摸事件给所有注册了MyTouchListener的接口
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners cannot consume events because the result always comes from super. Registering
        // or unregistering inside onTouchEvent would change the list during this loop, which
        // ArrayList's iterator rejects with ConcurrentModificationException.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    class NetStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals("meeting_status_change")) {
                // mIsNetworkDisconnected is never reset, so only the first status-change broadcast
                // acts and later ones are ignored.
                if (!mIsNetworkDisconnected) {
                    mIsNetworkDisconnected = true;
                    // 网络连接断开，结束界面
                    if (ActivityManager.getInstant()
                            .isFront(NetworkMeetingActivity.this.getClass())) {
                        mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
                    } else {
                        mHandler.sendEmptyMessage(FINISH_ACTIVITY);
                    }
                }
            }
        }

    }

    /**
     * 会议信息
     */
    MeetingListItemBean2 mMeetingListItemBean;
	@Override
	public void audioIn(MeetingInfo meetingInfo) {
		// Both the contains check and the filter rely on MeetingInfo.equals; the first matching
		// entry is marked as talking and the member list is refreshed.
		if (mUsers.contains(meetingInfo)) {
            Collection<MeetingInfo> collection = Collections2
                    .filter(mUsers, new Predicate<MeetingInfo>() {
                        @Override
                        public boolean apply(MeetingInfo user) {
                            return meetingInfo
                                    .equals(user);
                        }

                    });
            if (!collection.isEmpty()) {
                ((MeetingInfo) collection
                        .toArray()[0]).mUserAudioing = true;
                mHandler
                        .sendEmptyMessage(MEMBER_LISTVIEW_REFRESH);
            }
        }
	}
	@Override
	public void audioOut(MeetingInfo meetingInfo) {
		// Mirror of audioIn: the first entry equal to meetingInfo is marked as not talking.
		if (mUsers.contains(meetingInfo)) {
            Collection<MeetingInfo> collection = Collections2
                    .filter(mUsers, new Predicate<MeetingInfo>() {
                        @Override
                        public boolean apply(MeetingInfo user) {
                            return meetingInfo
                                    .equals(user);
                        }

                    });
            if (!collection.isEmpty()) {
                Object[] meetingInfos = collection.toArray();
                ((MeetingInfo) meetingInfos[0]).mUserAudioing = false;
                mHandler
                        .sendEmptyMessage(MEMBER_LISTVIEW_REFRESH);
            }
        }
	}
	 /**
     * 显示指引dialog
     */
    private void showTipsDialog() {
        // The dialog is shown under the tag "tips" through the support fragment manager.
        DialogFragment newFragment = new TipsFragment();
        newFragment.show(getSupportFragmentManager(), "tips");
    }

    /**
     * Declared static so the framework can create the dialog fragment again without an outer
     * activity instance.
     */
    public static class TipsFragment extends DialogFragment {
        private View mRootView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The window is set to have no title and the custom background before the layout is
            // inflated into it.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.material_dialog_window);

            mRootView = inflater.inflate(R.layout.meeting_tips_dialog_layout,
                    null);
            return mRootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Both buttons close the dialog; only btn_hide also saves the flag that stops showTips
            // from opening it again.
            mRootView.findViewById(R.id.btn_hide).setOnClickListener(
                    clickListener);
            mRootView.findViewById(R.id.btn_positive).setOnClickListener(
                    clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_hide:
                        dismiss();
                        AppConfig.setMeetingTipsStatus(getActivity(), false);
                        break;
                    case R.id.btn_positive:
                        dismiss();
                        break;
                }
            }
        };
    }
}
