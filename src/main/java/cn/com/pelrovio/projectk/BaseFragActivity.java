/*
 * Base screen for fragment pages behind a sliding menu whose rows carry unread-message badges. On
 * create it registers with ActivityManager and with a broadcast receiver for push messages. Each
 * push updates NotificationUtil, recounts the badges in menuBeans, refreshes menuAdapter and then
 * calls an optional listener. Switching pages through changeFragment hides the current fragment,
 * shows the new one and marks that page's messages read. menuAdapter must be set before any push
 * or page switch reaches the badge refresh.
 */
package cn.com.pelrovio.projectk;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.ExtraWorkFragment;
import cn.com.pelrovio.projectk.act.clocking.LeaveFragment;
import cn.com.pelrovio.projectk.act.clocking.WaitMeApprovalListFragment;
import cn.com.pelrovio.projectk.act.clocking.WorkRecordFragment;
import cn.com.pelrovio.projectk.act.document_center.Document_list;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.service.PushReceiver;
import cn.com.pelrovio.projectk.util.MessageUpdateUtil;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.slidingmenu2.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 含有 slidingMenu 
 */
public class BaseFragActivity extends FragmentActivity {
	public static final String TAG = "BaseFragActivity";
	public static final boolean DEBUG = true;
	public SlidingMenu menu;
	public List<SlideMenuBean> menuBeans = new ArrayList<SlideMenuBean>();
	public Menu_Adapter menuAdapter;
	public int mCurrentIndex;
	public NotificationUtil mNotificationUtil;
	public AQuery mAQuery;
	public int mAppId;
	/**
	 * Holds the fragments already added by changeFragment, compared by identity, while pub_fg is
	 * the one now shown.
	 */
	private List<Fragment> addedFrags;
	private Fragment pub_fg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAQuery = new AQuery(this);
		mNotificationUtil = NotificationUtil.getInstance(this);
		ActivityManager.getInstant().saveActivity(this);
		registerPushReceiver();
	}

	/**
	 * 在制定的res_id 中调整 显示fg
	 * 
	 * @param res_id
	 *            主布局中的framelayout
	 * @param fg
	 *            子Fragment
	 */


	protected void changeFragment(int res_id, Fragment fg) {
		if (addedFrags == null) {
			addedFrags = new ArrayList<Fragment>();
		}
		boolean isAdded = false;
		// A fragment passed again is not re-added, but only the same instance counts, not a new
		// one of the same class.
		for (Fragment fg_added : addedFrags) {
			if (fg_added == fg) {
				isAdded = true;
			}
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (!isAdded) {
			fragmentTransaction.add(res_id, fg);
			addedFrags.add(fg);
		}
		// The first call shows and commits. Later calls commit only when the fragment differs from
		// pub_fg, so passing the shown fragment again leaves the transaction uncommitted and
		// nothing changes on screen.
		if (pub_fg == null) {
			pub_fg = fg;
			fragmentTransaction.show(pub_fg);
			fragmentTransaction.commit();
		} else {
			if (pub_fg != fg) {
				fragmentTransaction.hide(pub_fg);
				fragmentTransaction.show(fg);
				fragmentTransaction.commit();
				pub_fg = fg;
			}

		}
		// Runs even when no switch happened, so reselecting a page still marks its messages read.
		updateMessageNum(fg);
	}
	
	/**
	 * Finds pages by a tag made from the position as a string. Every fragment the manager holds is
	 * hidden, then the one tagged, e.g. "2", is shown if present; otherwise the given fragment is
	 * added under that tag. It touches neither pub_fg nor the badge counts.
	 */
	public void changeFragment3(int resId, Fragment fragment, int position) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment addFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(position));
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (int i = 0; i < fragments.size(); i++) {
				transaction.hide(fragments.get(i));
			}
			if (fragments.contains(addFragment)) {
				transaction.show(addFragment);
			} else {
				transaction.add(resId, fragment, String.valueOf(position));
			}
		} else {
			transaction.add(resId, fragment, String.valueOf(position));
		}
		transaction.commit();
	}
	
	/**
	 * Attaches a new menu built from the layout slidlingmenu_menu and ends with the content shown.
	 */
	protected SlidingMenu initSlidMenu() {
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(1);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setMode(0);
		menu.setFadeDegree(0);
		menu.attachToActivity(this, 1);
		menu.setMenu(R.layout.slidlingmenu_menu);
		menu.showContent();
		return menu;
	}

	/**
	 * 初始化 menu
	 * 
	 * @param res_lay
	 *            menu 的布局
	 */
	protected SlidingMenu initSlidMenu(int res_lay) {
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(1);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0);
		menu.attachToActivity(this, 1);
		menu.setMenu(res_lay);
		menu.showMenu(false);
		return menu;
	}

	protected Fragment getTopShowFrag() {
		return pub_fg;
	}

	/**
	 * 通过此方法切换到内容界面
	 * 
	 * @param is_show
	 */
	public void showSlidmenuContent(boolean is_show) {
		if (menu != null) {
			menu.showContent(is_show);
		}
	}

	public void showSlidmenuMenu() {
		if (menu != null) {
			menu.showMenu();
		}
	}

	public View getSlidChildView(int id) {
		if (menu != null) {
			return menu.findViewById(id);
		} else {
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstant().removeActivity(this);
		// The receiver was registered in onCreate, so it is unregistered here to pair with that.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	public void debug(String msg) {
		Log.i(TAG, msg);
	}

	private PushReceiver mReceiver;

	private void registerPushReceiver() {
		mReceiver = new PushReceiver(mReceiveCallBack);
		// Only broadcasts whose action equals this string reach the receiver.
		IntentFilter filter = new IntentFilter("cn.com.pelrovio.projectk.service.PushReceiver");
		registerReceiver(mReceiver, filter);
	}

	private PushReceiver.ReceiveCallBack mReceiveCallBack = new PushReceiver.ReceiveCallBack() {

		@Override
		public void onReceiverCallBackListener(PushNotification pushNotification) {
			// mAppId starts at 0. setNotificationCount writes the counts for that id into
			// menuBeans, which the adapter then redraws.
			mNotificationUtil.addPushNotification(pushNotification);
			mNotificationUtil.setNotificationCount(mAppId, menuBeans);
			menuAdapter.notifyDataSetChanged();
			if (fragmentActivityCallBack != null) {
				fragmentActivityCallBack.onReceive();
			}

		}
	};

	public interface FragmentActivityCallBack {
		void onReceive();
	}

	public FragmentActivityCallBack fragmentActivityCallBack;

	public void setFragmentActivityCallBack(FragmentActivityCallBack fragmentActivityCallBack) {
		this.fragmentActivityCallBack = fragmentActivityCallBack;
	}

	/**
	 * Maps the shown fragment's exact class (subclasses do not match) to an app id and a sub id
	 * and marks them read. Example: LeaveFragment gives (3, 10), so update(3, 10) runs,
	 * notification (3, 10) is cleared and the badges are recounted.
	 */
	private void updateMessageNum(Fragment fragment) {
		int appId = 0;
		int subId = 0;
	 // The micro chat home page marks sub ids 1 through 9 of app 5 but leaves subId at 0, so it
	 // skips the notification clearing and the badge refresh below.
	 if(fragment.getClass().equals(Micro_chatAct.HomePage.class))
		 {
		  //微圈属于大块，需要全部重置
			  appId = 5;
			  MessageUpdateUtil.getInstance(this).update(appId, 1);
			  MessageUpdateUtil.getInstance(this).update(appId, 2);
			  MessageUpdateUtil.getInstance(this).update(appId, 3);
			  MessageUpdateUtil.getInstance(this).update(appId, 4);
			  MessageUpdateUtil.getInstance(this).update(appId, 5);
			  MessageUpdateUtil.getInstance(this).update(appId, 6);
			  MessageUpdateUtil.getInstance(this).update(appId, 7);
			  MessageUpdateUtil.getInstance(this).update(appId, 8);
			  MessageUpdateUtil.getInstance(this).update(appId, 9);
		 }
	else {
		if (fragment.getClass().equals(Micro_chatAct.ReferToMe.class)) {
			appId = 5;
			subId = 7;
		}else 
		if(fragment.getClass().equals(Micro_chatAct.CommentToMe.class))
		{
		  appId = 5;
		  subId = 5;
		}
		else if (fragment.getClass().equals(ExtraWorkFragment.class)) {
			appId = 3;
			subId = 11;
		} else if (fragment.getClass().equals(LeaveFragment.class)) {
			appId = 3;
			subId = 10;
		} else if (fragment.getClass().equals(WorkRecordFragment.class)) {
			appId = 3;
			subId = 12;
		} else if (fragment.getClass().equals(WaitMeApprovalListFragment.class)) {
			appId = 3;
			subId = 14;
		}else if(fragment.getClass().equals(Document_list.class)){//文件中心 更新
			appId = 4;
			// Document types 0, 1 and 3 map to 16, 17 and 18. Any other type leaves subId at 0,
			// and nothing is updated.
			switch (((Document_list) fragment).getType()) {
			case 0:
				subId = 16;
				break;
			case 1:
				subId = 17;
				break;
			case 3:
				subId = 18;
				break;
			}
		}
		if (appId != 0 && subId != 0) {
			MessageUpdateUtil.getInstance(this).update(appId, subId);
			NotificationUtil.getInstance(this).clearNotification(appId, subId);
			// The pair (5, 7) also clears notification (5, 6).
			if(appId==5&&subId==7){
				NotificationUtil.getInstance(this).clearNotification(5, 6);
			}
			mNotificationUtil.setNotificationCount(mAppId, menuBeans);
			menuAdapter.notifyDataSetChanged();
		}
	}
	}
}
