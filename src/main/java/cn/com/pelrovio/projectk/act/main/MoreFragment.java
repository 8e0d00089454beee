/*
 * Builds the settings tab: onCreateView inflates the layout, onActivityCreated then fills in the
 * version text, the push toggle and the click handlers, and onClick dispatches each tap by view
 * id. The push switch state lives in UserPreferenceUtil and is read back after every write, so the
 * icon shows what was stored. The logout row opens a dialog. Its confirm button wipes local data,
 * signs out, opens Login and finishes the host activity, while its other button only finishes the
 * activity.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.Preference;
import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.person.PersonScoreList;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.service.S_VersionUpdate;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.lidroid.xutils.exception.DbException;

public class MoreFragment extends Fragment implements View.OnClickListener{
	private View mainView;
	private ImageView mPushSwitch;
	private UserPreferenceUtil mUserPreferenceUtil;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the XML root's layout params are not applied; the
		// fragment manager attaches the returned view itself.
		mainView = inflater.inflate(R.layout.main_more, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Widgets are looked up here rather than in onCreateView, which the fragment lifecycle
		// always runs first, so mainView is already inflated.
		initWidget();
	}

	private void initWidget() {
		((TextView)mainView.findViewById(R.id.main_set_versionname)).setText("V " + VersionCheack.getInstance().getCurrentVersionName(getActivity()));
		
		mPushSwitch = (ImageView) mainView.findViewById(R.id.setting_push_switch);
		mUserPreferenceUtil = UserPreferenceUtil.getInstance();
		// One drawable is used when the stored push setting is true (botton_kai) and the other
		// when it is false (botton_guan).
		mPushSwitch.setBackgroundResource(mUserPreferenceUtil.getPushSetting(getActivity()) ? R.drawable.botton_kai:R.drawable.botton_guan);
		mainView.findViewById(R.id.title_left).setVisibility(View.INVISIBLE);
		((TextView)mainView.findViewById(R.id.title_text)).setText(R.string.more_title_txt);
		
		// All four rows share this fragment as their listener, and onClick tells them apart by
		// view id.
		mainView.findViewById(R.id.main_set_version).setOnClickListener(this);
		mainView.findViewById(R.id.login_out).setOnClickListener(this);
		mainView.findViewById(R.id.main_set_scorelist).setOnClickListener(this);
		mainView.findViewById(R.id.main_set_push_switch).setOnClickListener(this);
	}
	/**
	 * 显示对话框
	 */
	private void showExitDialog()
	{
		
		M_Dialog mDialog = new M_Dialog(getActivity());
		mDialog.setTitle(R.string.prompt);
		mDialog.setMessage(R.string.more_exit_prompt);
		mDialog.setOK(getString(R.string.more_switch_account), new M_Dialog.M_DialogClick() {
			
			@Override
			public void click(Dialog dialog, View v) {
				dialog.dismiss();
				// Both deletions share one try, so a DbException from the persons table skips the
				// schedule deletion, while the steps after the catch run either way.
				try {
					DbUtil.deletePersonsTable(getActivity());
					DbHelper.deleteAllEvent(((BaseApplication)getActivity().getApplication()).mSchedulUtils);
				} catch (DbException e) {
					e.printStackTrace();
				}
				NotificationUtil.getInstance(getActivity()).clearAllNotifications();
				Login_util.getInstance().loginOut(getActivity());
				/*跳转到登录*/
				Intent login_out = new Intent(getActivity(), Login.class);
				startActivity(login_out);
				Cakecontrol.clearMembersData(getActivity());
				Preference.clearEmailAddress(getActivity());
				/**
				 * 清除数据时需要停止连接服务*/
				getActivity().sendBroadcast(new Intent("android.intent.action.stopself"));
				// finish() is the last step, so the host activity is closed only after every
				// cleanup call above has used getActivity().
				getActivity().finish();
			}
		});
		mDialog.setCancel(R.string.main_exit_title, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v)
			{
				dialog.dismiss();
				// This button only closes the host activity and clears nothing, so the signed-in
				// data stays for the next launch.
				getActivity().finish();
			}
		});

		mDialog.show();
	
		
	
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_set_scorelist:
			Intent scorelist = new Intent(getActivity() , PersonScoreList.class);
			startActivity(scorelist);
			break;
		case R.id.main_set_push_switch:
			// The new value is the negation of the stored one. For example, stored true writes
			// false, and the reread on the next line switches the icon to the off drawable.
			boolean isPush = !mUserPreferenceUtil.getPushSetting(getActivity());
			mUserPreferenceUtil.writePushSetting(getActivity(), isPush);
			mPushSwitch.setBackgroundResource(mUserPreferenceUtil.getPushSetting(getActivity()) ? R.drawable.botton_kai:R.drawable.botton_guan);
			try {
				Intent intent = new Intent("com.pelrovio.projectk.connect");
				if(isPush){
					getActivity().sendBroadcast(intent);
				}else{
					getActivity().sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.main_set_version://检查新版本
			// While S_VersionUpdate.isDloading is set, only a toast is shown and no new check is
			// started.
			if(S_VersionUpdate.isDloading)
			{
				Toast.makeText(getActivity(), R.string.main_set_downnew, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), R.string.main_set_cheackversion, Toast.LENGTH_SHORT).show();
				VersionCheack.getInstance().cheackVersion(getActivity(), 1);
			}
			break;
		case R.id.login_out:
			showExitDialog();
			break;
		default:
			break;
		}
		
	}

}
