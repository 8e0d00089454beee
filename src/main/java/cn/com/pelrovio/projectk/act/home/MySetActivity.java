/*
 * Runs the settings screen, which shows the app version, a push on/off switch, a version-check row
 * and a logout entry, all handled by the activity's own onClick. The push switch image is drawn
 * from the stored preference both at start and after each toggle. Logout opens a dialog with two
 * buttons. One clears the account's local data and returns to Login; the other closes the tracked
 * activities and goes to the home screen.
 */
package cn.com.pelrovio.projectk.act.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.Preference;
import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.main.VersionCheack;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.service.S_VersionUpdate;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.lidroid.xutils.exception.DbException;

/***
 * 主页面-更多页面中的设置页面,包含push开关
 * 
 */
public class MySetActivity extends BaseActivity implements android.view.View.OnClickListener
{

    AQuery mAq;
    /**
     * The background is botton_kai when push is on and botton_guan when it is off. It is set in
     * initWidget and again after each toggle.
     */
    private ImageView             mPushSwitch;
    private UserPreferenceUtil    mUserPreferenceUtil;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_more_set_layout);
        mAq = new AQuery(this);
        initWidget();
    }

    /** 加载控件 */
    private void initWidget()
    {
        // Shows the current version name from VersionCheack, prefixed with "V ".
        mAq.id(R.id.main_set_versionname).text("V "+VersionCheack.getInstance().getCurrentVersionName(getActivity()));
        mPushSwitch = (ImageView)findViewById(R.id.setting_push_switch);
        mUserPreferenceUtil = UserPreferenceUtil.getInstance();
        mPushSwitch.setBackgroundResource(mUserPreferenceUtil.getPushSetting(getActivity()) ? R.drawable.botton_kai : R.drawable.botton_guan);
        // The title bar's left button is hidden, so this screen shows no control there.
        findViewById(R.id.title_left).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.more_title_txt);
        // Only these three rows get this activity as their listener, and onClick has one case for
        // each of their ids.
        findViewById(R.id.main_set_version).setOnClickListener(this);
        findViewById(R.id.login_out).setOnClickListener(this);
        findViewById(R.id.main_set_push_switch).setOnClickListener(this);
    }
    
    
 
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.main_set_push_switch:
                // isPush becomes the opposite of the stored setting: stored true gives false, and
                // stored false gives true.
                boolean isPush = true;
                if(mUserPreferenceUtil.getPushSetting(getActivity()))
                {
                    isPush = false;
                }
                mUserPreferenceUtil.writePushSetting(getActivity(), isPush);
                // The image is redrawn from the value read back after writing, not from isPush, so
                // it matches what was stored.
                mPushSwitch.setBackgroundResource(mUserPreferenceUtil.getPushSetting(getActivity()) ? R.drawable.botton_kai : R.drawable.botton_guan);
                try
                {
                    // The connect action is broadcast after the toggle. An exception from sending
                    // is only logged, and the new setting stays written.
                    Intent intent = new Intent("com.pelrovio.projectk.connect");
                    if(isPush)
                    {
                        getActivity().sendBroadcast(intent);
                    }else
                    {
                        getActivity().sendBroadcast(intent);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case R.id.main_set_version:
                // While S_VersionUpdate reports a download in progress, no new check starts and a
                // toast says a download is running. Otherwise a toast announces the check and
                // VersionCheack runs it.
                if (S_VersionUpdate.isDloading)
                {
                    Toast.makeText(getActivity(), R.string.main_set_downnew, Toast.LENGTH_LONG).show();
                } else
                {
                    Toast.makeText(getActivity(), R.string.main_set_cheackversion, Toast.LENGTH_LONG).show();
                    VersionCheack.getInstance().cheackVersion(getActivity(), 1);
                }
                break;
            case R.id.login_out:
                showExitDialog();
                break;
        }
    }

	/**
	 * Builds the logout dialog: OK switches account and Cancel exits the app. Both buttons dismiss
	 * the dialog before doing anything else.
	 */
	private void showExitDialog() {

		M_Dialog mDialog = new M_Dialog(getActivity());
		mDialog.setTitle(R.string.prompt);
		mDialog.setMessage(R.string.more_exit_prompt);
		mDialog.setOK(getString(R.string.more_switch_account),
				new M_Dialog.M_DialogClick() {
					@Override
					public void click(Dialog dialog, View v) {
						dialog.dismiss();

						try {
							// Deleting the persons table and deleting the schedule events share
							// one try. A DbException from the first skips the second, but the rest
							// of the logout still runs.
							DbUtil.deletePersonsTable(MySetActivity.this.getActivity());
							// 切换账号时，删除原先账号的日程信息
							DbHelper.deleteAllEvent(((BaseApplication)getActivity().getApplication()).mSchedulUtils);
						} catch (DbException e) {
							e.printStackTrace();
						}
						// 清除所有的通知
						NotificationUtil.getInstance(getActivity()).clearAllNotifications();
						// 退出登录
						Login_util.getInstance().loginOut(getActivity());
						// 跳转到登陆界面
						Intent login_out = new Intent(getActivity(),Login.class);
						// Login is started before this activity and the tracked activities are
						// finished, so the user lands on the login screen.
						startActivity(login_out);
						// 清空成员数据
						Cakecontrol.clearMembersData(getActivity());
						// 再登陆时清空记录的邮箱地址
						Preference.clearEmailAddress(getActivity());
						//关闭长连接的服务
						getActivity().sendBroadcast(new Intent("android.intent.action.stopself"));
						// The member data, stored email address and long-connection service are
						// cleared before finishing, so the next login starts without the old
						// account's state.
						getActivity().finish();
						ActivityManager.getInstant().finishAll();
					}
				});
		mDialog.setCancel(R.string.main_exit_title, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View v) {
				dialog.dismiss();

				// Exit closes the tracked activities and then sends a HOME intent;
				// FLAG_ACTIVITY_NEW_TASK lets the launcher open in its own task.
				ActivityManager.getInstant().finishAll();

				// 回到桌面
				Intent finishIntent = new Intent(Intent.ACTION_MAIN);
				finishIntent.addCategory(Intent.CATEGORY_HOME);
				finishIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(finishIntent);

			}
		});
		mDialog.show();
	}
}
