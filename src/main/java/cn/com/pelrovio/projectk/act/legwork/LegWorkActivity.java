/*
 * Builds a screen with a sliding menu whose entries map by position onto fragments shown in the
 * content area; here there is one entry, the work-order fragment. onCreate sets mAppId, then runs
 * initView, initData and initListener in that order, since the adapter and list view made in
 * initView are used by the other two. On start the first fragment is shown and selected, and any
 * notification for this app id and the intent's "action" is cleared. Tapping the avatar opens the
 * member's own profile.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤管理（首页的 "legwork" 入口，推送 app_id 18）。侧滑菜单里是工单；
 * 推送打开时 intent 带 "action"：45 外勤消息、46 派给我的工单，都打开工单页。
 */
public class LegWorkActivity extends BaseFragActivity {

	/**
	 * Also used as the app id when clearing notifications in initData.
	 */
	public static final int APP_ID = 18;
	private ListView menuListView;
	private Effect_shade_ImageView userimage;
	/**
	 * Indexed by menu position, so it must hold one fragment per menu entry, in menu order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle bundle) {
		// Assigned before super.onCreate, so the value is in place for anything the inherited
		// onCreate does with mAppId.
		mAppId = APP_ID;
		super.onCreate(bundle);
		setContentView(R.layout.legwork_layout);
		// initView must come first: it creates menuListView and menuAdapter, which initData and
		// initListener dereference.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		initSlidMenu();
		// getSlidChildView is only called after initSlidMenu has set up the sliding menu.
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
		initUserImage();
	}

	private void initUserImage() {
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		// Only an image already in AQuery's cache is used; nothing is downloaded here, so without
		// a cached copy the view keeps its layout default.
		Bitmap preset = new AQuery(this).getCachedImage(GlobalVar.UserInfo.avatar);
		if (preset != null) {
			userimage.setImageBitmap(preset);
		}
		userimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LegWorkActivity.this, PersonInfoAct.class);
				intent.putExtra("isME", true);
				// The "isME" extra set to true asks the profile screen for the signed-in member;
				// request code 0 is not handled in this class.
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initData() {
		mFragments.add(new WorkOrderFragment2());
		// 45、46 以及从首页进入都显示工单
		changeFragment(R.id.content_place, mFragments.get(0));
		menuAdapter.setSelectedItem(0);
		// 推送打开时清掉这一类通知
		mNotificationUtil.clearNotification(APP_ID, getIntent().getIntExtra("action", 0));
	}

	private void initListener() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is updated before swapping the fragment, then showContent slides
				// the menu closed.
				menuAdapter.setSelectedItem(position);
				// position indexes mFragments directly; a menu entry with no fragment at its
				// position would throw IndexOutOfBoundsException.
				changeFragment(R.id.content_place, mFragments.get(position));
				showContent();
			}
		});
	}

	/**
	 * 菜单顺序与 mFragments 一致
	 */
	private List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean workOrder = new SlideMenuBean();
		workOrder.setContent(getString(R.string.work_order));
		workOrder.setDrawable(getResources().getDrawable(R.drawable.icon_waiqing));
		// The menu entry carries the fragment's sub id as a string, tying it to that fragment's
		// messages.
		workOrder.setMessageAppID(String.valueOf(WorkOrderFragment2.SUB_ID));
		// menuBeans is the inherited list; the entry is appended to it, and that same list is
		// returned to the adapter.
		menuBeans.add(workOrder);
		return menuBeans;
	}

	public void showMenu() {
		// Passing true animates the slide to the menu.
		menu.showMenu(true);
	}

	public void showContent() {
		menu.showContent(true);
	}
}
