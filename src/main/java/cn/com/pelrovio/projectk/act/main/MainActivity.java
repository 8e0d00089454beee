/*
 * Hosts the main tab screen. onCreate records the activity with ActivityManager, builds four tab
 * fragments, shows the first one, then starts the server requests and registers the
 * private-message receiver. The radio group switches tabs through selectItem, which hides the
 * other fragments and either adds the chosen one under its index as tag or shows it if it was
 * added before. Server replies arrive in AQuery callbacks that strip a byte-order mark, parse the
 * JSON and act on its code and data fields. The back key sends the task to the background, and the
 * menu key offers to close the activity.
 */
package cn.com.pelrovio.projectk.act.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.home.ScheduleFragment;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageList;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.domain.MessageConfig;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.UploadContactDialog;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.service.IRemotePushService;
import cn.com.pelrovio.projectk.service.PmPushReceiver;
import cn.com.pelrovio.projectk.service.PushReceiver;
import cn.com.pelrovio.projectk.service.PushServiceRemote2;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.TrackUtils;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    private FragmentManager mFragmentManager;
    private FragmentTransaction mTransaction;
    private RadioGroup mRadioGroup;

    /**
     * A fragment's index in this list is also its tag in selectItem. Index 0 is cast to
     * HomePageFragment2 in the user-info callback.
     */
    public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private String[] mTabNames;

    private AQuery mAq;

    /**
     * Set true when cached user info is found. The server callback then overwrites it with
     * insertData's result, and that result decides whether the home fragment still needs initData.
     */
    private boolean hasUserInfoCake = false;

    /**
     * 0:首页,1:推荐,2:日程,3:更多
     */
    private int[] tabIcons = new int[]{R.drawable.tab_homepage_selector,
            R.drawable.tab_recommend_selector,
            R.drawable.tab_schedule_selector,
            R.drawable.tab_more_selector
    };
    protected String[] mTabTags;
    private PushReceiver mReceiver;
    private PmPushReceiver mPmReceiver;

    @Override
    protected void onCreate(Bundle arg0) {
        ActivityManager.getInstant().saveActivity(MainActivity.this);
        super.onCreate(arg0);
        setContentView(R.layout.main_layout_2);

        // initVariable must come first, because initView adds mFragments.get(0) and requestServer
        // uses mAq, and both are created there.
        initVariable();
        initView();
        requestServer();

        registerPmReiceiver();

    }

    private void requestServer() {
        // The cached part of this call runs synchronously, so GlobalVar holds the stored user data
        // before the three asynchronous requests below go out.
        setUserInfo2GlobalVal();
        VersionCheack.getInstance().cheackVersion(this, 0);
        loadMessageConfig();
        getCalendarAuthMember();
    }

    private void checkUploadContact() {
        // A contact count of -1 opens the upload-contact dialog; any other value shows nothing.
        if (Cakecontrol.getContactCount(this) == -1) {
            UploadContactDialog dialog = new UploadContactDialog();
            dialog.show(getSupportFragmentManager(), "contact");
        }
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int id) {
            // Each radio button id maps to a position that selectItem uses both as a list index
            // and as a fragment tag.
            switch (id) {
                case R.id.rb_home:
                    selectItem(0);
                    break;
                case R.id.rb_msg:
                    selectItem(1);
                    break;
                case R.id.rb_schedule:
                    selectItem(2);
                    break;
                case R.id.rb_recommend:
                    selectItem(3);
                    break;
                case R.id.rb_more:
                    selectItem(4);
                    break;
                default:
                    break;
            }
        }
    };

    private void setUserInfo2GlobalVal() {
        String jsonStr = UserPreferenceUtil.getInstance().getUserInfo(MainActivity.this);

        // With cached data the user info is loaded at once and the progress view is hidden; a
        // fresh copy is still requested from the server below.
        if (jsonStr != null) {
            hasUserInfoCake = true;
            try {
                JSONObject jsonobj = new JSONObject(jsonStr);
                GlobalVar.UserInfo.insertData(jsonobj);

                if (GlobalVar.UserInfo.IS_OUTWROK == 1)//如果为外勤,检查跟踪设置
                {
                    TrackUtils.checkSettingFromServer(MainActivity.this);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mAq.id(R.id.main_progress).visibility(View.GONE);
        }

        // The request runs whether or not a cache existed. The token comes from Login_util, and
        // source and version are fixed values.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(MainActivity.this));
        params.put("source", "3");
        params.put("version", "21");
        mAq.ajax(HttpAddress.GET_USERINFO, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object_str, AjaxStatus status) {
                if (object_str != null) {
                    // Removes any byte-order mark character so the text handed to JSONObject
                    // starts with the JSON itself.
                    object_str = object_str.replace("\uFEFF", "");
                    try {
                        JSONObject object = new JSONObject(object_str);
                        // A nonzero code is passed to ShowServiceMessage as a string, and nothing
                        // else is updated.
                        if (object.getInt("code") != 0) {

                            ShowServiceMessage.Show(MainActivity.
                                    this, object.getString("code"));
                        } else {
                            JSONObject jsonobj = object.getJSONObject("data");

                            // When insertData returns false, the home fragment is initialised, the
                            // progress view hidden and the field-work tracking check run, the same
                            // steps the cached path takes.
                            hasUserInfoCake = GlobalVar.UserInfo.insertData(jsonobj);
                            // The raw data string is saved so the next launch can read it as the
                            // cache above.
                            UserPreferenceUtil.getInstance().
                                    setUserInfo(MainActivity.this, object.getString("data"));

                            if (!hasUserInfoCake) {
                                ((HomePageFragment2) mFragments.get(0)).initData();
                                mAq.id(R.id.main_progress).visibility(View.GONE);
                                if (GlobalVar.UserInfo.IS_OUTWROK == 1) {
                                    TrackUtils.checkSettingFromServer(MainActivity.this);

                                }
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

        });
    }

    private void initVariable() {
        mAq = new AQuery(this);
        mFragmentManager = getSupportFragmentManager();
        mFragments.add(new HomePageFragment2());
        mFragments.add(new ScheduleFragment());
        mFragments.add(new RecommendFragment());
        mFragments.add(new MoreFragment());
    }

    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mTabNames = getResources().getStringArray(R.array.main_tab_name_modify);
        mTabTags = getResources().getStringArray(R.array.main_tab_tag_modify);

        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Only the home fragment is added at start, tagged "0"; the other tabs are added the first
        // time selectItem picks them.
        mFragmentManager.beginTransaction().add(R.id.content_frame, mFragments.get(0), "0").commit();
    }

    /**
     * 选择
     *
     * @param position
     */
    private void selectItem(int position) {
        // Each switch gets a new transaction. Fragments are hidden rather than removed, so each
        // one keeps its state once added.
        mTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i != position) {
                // Tags are list indexes as strings, so a tab that was never opened returns null
                // and is skipped.
                Fragment hideFragment = mFragmentManager.findFragmentByTag(String.valueOf(i));
                if (hideFragment != null) {
                    mTransaction.hide(hideFragment);
                }
            }
        }
        Fragment selectFragment = mFragmentManager.findFragmentByTag(String.valueOf(position));
        // The first visit adds the fragment with its index as tag; later visits only show it.
        if (selectFragment == null) {
            mTransaction.add(R.id.content_frame, mFragments.get(position), String
                    .valueOf(position)).commit();

        } else {
            mTransaction.show(selectFragment).commit();
        }

    }

    private void getCalendarAuthMember() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", Login_util.getInstance().getToken(MainActivity.this));
        mAq.ajax(HttpAddress.GET_CALENDAR_AUTH_MEMBER, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // Only an HTTP 200 reply is parsed. The member list replaces
                // GlobalVar.calendarAuthMembers only when code is 0.
                if (status.getCode() == 200) {
                    result = result.replace("\uFEFF", "");

                    try {
                        JSONObject jsonObject = new JSONObject(result);


                        if (jsonObject.getInt("code") == 0) {

                            ArrayList<Member_id_info> members = (ArrayList<Member_id_info>) Member_id_info
                                    .json2List(jsonObject.getString("data"));

                            // A null or empty list leaves any earlier value in GlobalVar
                            // untouched.
                            if (members != null && members.size() != 0) {
                                GlobalVar.calendarAuthMembers = members;
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    void loadMessageConfig() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", Login_util.getInstance().getToken(MainActivity.this));
        mAq.ajax(HttpAddress.MESSAGE_CONFIG, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String URL, String object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    if (object != null) {
                        object = object.replace("\uFEFF", "");
                        try {
                            JSONObject jsonObject = new JSONObject(object);

                            // A data field that is not empty and not "[]" is parsed into
                            // MessageConfig. When parsing yields an object, the raw string is
                            // stored through AppConfig and the config is handed to
                            // PushServiceRemote2 as the extra "message_config".
                            if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("")) {
                                String dataString = jsonObject.getString("data");
                                if (dataString != null && !"".equals(dataString) && !"[]".equals(dataString)) {
                                    MessageConfig messageConfig = MessageConfig.json2Obj(dataString);
                                    if (messageConfig != null) {
                                        AppConfig.setPushConfig(MainActivity.this, dataString);
                                        Intent intent = new Intent(MainActivity.this, PushServiceRemote2.class);
                                        intent.putExtra("message_config", messageConfig);
                                        MainActivity.this.startService(intent);
                                    }

                                }


                            } else if (jsonObject != null && jsonObject.getString("code") != null) {
                                // An empty data field sends the reply's code to ShowServiceMessage
                                // instead.
                                ShowServiceMessage.Show(MainActivity.this, jsonObject.getString("code"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }


            }

        });
    }

    ServiceConnection mSerrviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is wrapped as IRemotePushService and stored on BaseApplication. A
            // disconnect leaves the stored reference as it is.
            BaseApplication baseApplication = (BaseApplication) MainActivity.this.getApplication();
            baseApplication.setmPushService(IRemotePushService.Stub.asInterface(service));

        }
    };

    private void registerPushReiceiver() {
        mReceiver = new PushReceiver(mReceiveCallBack);
        new IntentFilter("cn.com.pelrovio.projectk.service.PushReceiver");
    }

    private PushReceiver.ReceiveCallBack mReceiveCallBack = new PushReceiver.ReceiveCallBack() {

        @Override
        public void onReceiverCallBackListener(PushNotification pushNotification) {
            // Each push received is handed to NotificationUtil's stored notifications.
            NotificationUtil.getInstance(MainActivity.this).addPushNotification(pushNotification);
        }
    };

    private void registerPmReiceiver() {
        mPmReceiver = new PmPushReceiver();
        mPmReceiver.setReceiveCallBack(new PmPushReceiver.ReceiveCallBack() {

            @SuppressLint("NewApi")
            @Override
            public void onReceiveCallBack(PmNotification pmNotification) {
                if (pmNotification != null) {
                    // A notification is raised only when ActivityManager holds no PersonMessageAct
                    // instance.
                    if (ActivityManager.getInstant().getActivity(PersonMessageAct.class) == null) {
                        Intent intent = new Intent(MainActivity.this, PersonMessageList.class);
                        // CLEAR_TOP reuses an existing PersonMessageList and closes the activities
                        // above it, and FLAG_UPDATE_CURRENT refreshes the extras of a matching
                        // pending intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Notification notification = new Notification.Builder(MainActivity.this)
                                .setTicker(getString(R.string.main_ticker_new_msg))
                                .setContentTitle(getString(R.string.main_content_new_msg))
                                .setContentText(pmNotification.getFrom_member_name() + getString(R.string.main_contenttext_new_msg))
                                .setSmallIcon(R.drawable.androidicon).setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentIntent(PendingIntent.getActivity(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                                .getNotification();
                        // Lights come from the defaults, while sound and vibration are set
                        // directly; the vibration pattern waits 300 ms, then vibrates for 500 ms.
                        notification.defaults |= Notification.DEFAULT_LIGHTS;

                        notification.sound = Uri.parse("android.resource://" + MainActivity.this.getPackageName() + "/2131034115");
                        notification.vibrate = new long[]{300, 500};
                        NotificationUtil.notify(999, MainActivity.this, notification);
                        // 存储到push列表中
                        PushNotification pmPushNotification = new PushNotification();
                        // The message is also stored as a PushNotification with app and sub id
                        // 999, carrying only the send date and the sender id.
                        pmPushNotification.setApp_id(999);
                        pmPushNotification.setSub_id(999);
                        pmPushNotification.getMessage().setSend_date(pmNotification.getSend_date());
                        pmPushNotification.getMessage().setFrom_member_id(pmNotification.getFrom_member_id());
                        NotificationUtil.getInstance(MainActivity.this).addPushNotification(pmPushNotification);
                        // the home grid redraws with the new count
                        sendBroadcast(new Intent("com.pelrovio.projectk.homepage.netchange"));

                    }


                }
            }
        });
        // The receiver listens for PmPushReceiver's action string and is unregistered in
        // onDestroy.
        IntentFilter mPmFilter = new IntentFilter("cn.com.pelrovio.projectk.service.PmPushReceiver");

        this.registerReceiver(mPmReceiver, mPmFilter);

    }

    @Override
    protected void onDestroy() {
        Log.i("MainActivity", "MainActivity onDestroy");
        try {
            // Each receiver is null-checked. An IllegalArgumentException from unregistering a
            // receiver that is not registered is swallowed, so super.onDestroy still runs.
            if (mReceiver != null) {
                Log.i("MainActivity", "MainActivity onDestroy unregisterReceiver PushReceiver");
                MainActivity.this.unregisterReceiver(mReceiver);
            }
            if (mPmReceiver != null) {
                Log.i("MainActivity", "MainActivity onDestroy unregisterReceiver mPmReceiver");
                MainActivity.this.unregisterReceiver(mPmReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the whole task to the background instead of finishing, so the activity
            // and its tabs stay alive.
            moveTaskToBack(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu opens the exit dialog and then still falls through to the default key handling.
            showExitDialog();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        M_Dialog mDialog = new M_Dialog(this);
        mDialog.setTitle(getString(R.string.main_exit_title));
        mDialog.setMessage(R.string.main_dialog_exit_msg);
        // Confirming finishes this activity; cancelling only dismisses the dialog.
        mDialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {

            @Override
            public void click(Dialog dialog, View v) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });
        mDialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {

            @Override
            public void click(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("MainActivity", "MainActivity onNewIntent");
    }
}
