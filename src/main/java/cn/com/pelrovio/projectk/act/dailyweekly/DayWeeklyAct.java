/*
 * Shows one of six DayWeeklyFragment report views in the document_id container and switches
 * between them from a slide menu, each view keyed by a SUB_ID constant. onCreate builds the menu,
 * attaches its click listener, then picks the first view from the launching intent's subId extra.
 * Each fragment is created on first use and kept in a field, so later switches reuse the same
 * instance. The menu order fixes the positions used for highlighting: 0 day, 1 week, 2 month, 3
 * sub-day, 4 sub-week, 5 sub-month, and initData repeats these indexes by hand.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.io.File;
import java.util.List;

/**
 * Uses menuBeans, menuAdapter, mAppId and mNotificationUtil, which are not declared in this class;
 * menuBeans is both the adapter's data and the list whose counts onResume refreshes.
 */
public class DayWeeklyAct extends BaseFragActivity 
{
	private ListView menuListView;
	private AQuery viewQuery;
	//自己
	private Effect_shade_ImageView userimage;
	
	/**
	 * Request code passed when the avatar opens the profile screen.
	 */
	public static final int MY_SAVE = 0;
	/** 日/周/月报类型 */
	public static final int SUB_ID_DAY=0,SUB_ID_SUBDAY=1,SUB_ID_WEEK=2, SUB_ID_SUBWEEK=3, SUB_ID_SUBMONTH=4, SUB_ID_MONTH=5;
	
	public static final int MY_DOCUMENT_ID=0;
	public static final int COM_DOCUMENT_ID=1;
	
	/** 该模块的Id ，用来判断推送消息 */
	public static final int APP_ID_DOCUEMNT = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Set first so that onResume's notification count uses this module's id, 10.
		mAppId = APP_ID_DOCUEMNT;
		setContentView(R.layout.document_home);
		ActivityManager.getInstant().saveActivity(this);
		viewQuery = new AQuery(this);
		// Order matters: initMenuList creates menuListView and menuAdapter, which initListener and
		// initData then use; swapping them would hit null fields.
		initSlidMenu();
		initMenuList();
		initListener();
		initData();
		// Clears pending notifications for this module's id each time the screen is created.
		NotificationUtil.getInstance(this).clearNotification(APP_ID_DOCUEMNT);
	}
	
	private void initData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			// A bundle without a subId key falls back to the day view.
			int subId = bundle.getInt("subId", SUB_ID_DAY);
			//21-订阅员工日报
			if(subId == 21){
				subId = SUB_ID_SUBDAY;
			}
			if(subId == 22){
				subId = SUB_ID_SUBWEEK;
			}
			switch(subId){
				case SUB_ID_DAY:
					if (mDayFragment == null) {
						mDayFragment = new DayWeeklyFragment(SUB_ID_DAY);
					}
					changeFragment(R.id.document_id, mDayFragment);
					// The argument is the menu position, not the subId; e.g. SUB_ID_MONTH (5)
					// highlights position 2.
					menuAdapter.setSelectedItem(0);
					break;
				case SUB_ID_SUBDAY:
					if (mSubDayFragment == null) {
						mSubDayFragment = new DayWeeklyFragment(SUB_ID_SUBDAY);
					}
					changeFragment(R.id.document_id, mSubDayFragment);
					menuAdapter.setSelectedItem(3);
					break;
				case SUB_ID_WEEK:
					if (mWeekFragment == null) {
						mWeekFragment = new DayWeeklyFragment(SUB_ID_WEEK);
					}
					changeFragment(R.id.document_id, mWeekFragment);
					menuAdapter.setSelectedItem(1);
					break;
				case SUB_ID_SUBWEEK:
					if (mSubWeekFragment == null) {
						mSubWeekFragment = new DayWeeklyFragment(SUB_ID_SUBWEEK);
					}
					changeFragment(R.id.document_id, mSubWeekFragment);
					menuAdapter.setSelectedItem(4);
					break;
				case SUB_ID_SUBMONTH:
					if (mSubMonthFragment == null) {
						mSubMonthFragment = new DayWeeklyFragment(SUB_ID_SUBMONTH);
					}
					changeFragment(R.id.document_id, mSubMonthFragment);
					menuAdapter.setSelectedItem(5);
					break;
				case SUB_ID_MONTH:
					if (mMonthFragment == null) {
						mMonthFragment = new DayWeeklyFragment(SUB_ID_MONTH);
					}
					changeFragment(R.id.document_id, mMonthFragment);
					menuAdapter.setSelectedItem(2);
					break;
			}
		}else{
			// With no extras the day view is shown, but no menu item is explicitly selected.
			if (mDayFragment == null) {
				mDayFragment = new DayWeeklyFragment(SUB_ID_DAY);
			}
			changeFragment(R.id.document_id, mDayFragment);
		}
	}
	
	private void initMenuList() 
	{
		userimage = (Effect_shade_ImageView)getSlidChildView(R.id.contact_main_user);
		// The avatar is taken only from the image cache; if it is not cached yet, the image is not
		// set, but tapping it still opens the profile.
		Bitmap preset = viewQuery.getCachedImage(GlobalVar.UserInfo.avatar);
		if (preset != null) {
			userimage.setImageBitmap(preset);
		}
		//点击头像
		userimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent personintent = new Intent(DayWeeklyAct.this,PersonInfoAct.class);
				personintent.putExtra("isME", true);
				startActivityForResult(personintent, MY_SAVE);
			}
		});
		menuListView = (ListView)getSlidChildView(R.id.menu_list);
		// getMenuBeans fills the list the adapter renders.
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}

	private void initListener()
	{
		
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// Items are matched by their displayed text against string resources, so these
				// labels must stay equal to those set in getMenuBeans; text that matches none
				// keeps the current fragment but still moves the highlight.
				SlideMenuBean menuBean = (SlideMenuBean)parent.getItemAtPosition(position);
				if(getString(R.string.report_myday).equals(menuBean.getContent()))
				{
					if (mDayFragment == null) {
						mDayFragment = new DayWeeklyFragment(SUB_ID_DAY);
					}
					changeFragment(R.id.document_id, mDayFragment);
				}
				else if(getString(R.string.report_myweek).equals(menuBean.getContent()))
				{
					if (mWeekFragment == null) {
						mWeekFragment = new DayWeeklyFragment(SUB_ID_WEEK);
					}
					changeFragment(R.id.document_id, mWeekFragment);
					
				}
				else if(getString(R.string.accept_subday).equals(menuBean.getContent()))
				{
					if (mSubDayFragment == null) {
						mSubDayFragment = new DayWeeklyFragment(SUB_ID_SUBDAY);
					}
					changeFragment(R.id.document_id, mSubDayFragment);
					
				}
				else if(getString(R.string.accept_subweek).equals(menuBean.getContent()))
				{
					if (mSubWeekFragment == null) {
						mSubWeekFragment = new DayWeeklyFragment(SUB_ID_SUBWEEK);
					}
					changeFragment(R.id.document_id, mSubWeekFragment);
					
				}
				else if(getString(R.string.report_mymonth).equals(menuBean.getContent()))
				{
					if (mMonthFragment == null) {
						mMonthFragment = new DayWeeklyFragment(SUB_ID_MONTH);
					}
					changeFragment(R.id.document_id, mMonthFragment);
				}
				else if(getString(R.string.accept_submonth).equals(menuBean.getContent()))
				{
					if (mSubMonthFragment == null) {
						mSubMonthFragment = new DayWeeklyFragment(SUB_ID_SUBMONTH);
					}
					changeFragment(R.id.document_id, mSubMonthFragment);
				}
				// The highlight follows the tapped position, which matches the chosen fragment
				// because the list order is fixed.
				menuAdapter.setSelectedItem(position);
				showSlidmenuContent(true);
			}
		});
		
	}
	
	/**
	 * Null until their view is first chosen; afterwards reused so switching back shows the same
	 * instance.
	 */
	private DayWeeklyFragment mDayFragment;
	private DayWeeklyFragment mWeekFragment;
	private DayWeeklyFragment mMonthFragment;
	private DayWeeklyFragment mSubDayFragment;
	private DayWeeklyFragment mSubWeekFragment;
	private DayWeeklyFragment mSubMonthFragment;
	
	/**
	 * Appends six entries to menuBeans and returns that same list, without clearing it first, so a
	 * second call would add six more. Each entry's message app id equals its SUB_ID constant, e.g.
	 * the month entry gets "5".
	 */
	public List<SlideMenuBean> getMenuBeans() 
	{
		SlideMenuBean menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.report_myday));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.icon_woderibao));
		menuBean.setMessageAppID("0");
		menuBeans.add(menuBean);
		
		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.report_myweek));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.icon_wodezhoubao));
		menuBean.setMessageAppID("2");
		menuBeans.add(menuBean);
		
		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.report_mymonth));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.icon_woderibao));
		menuBean.setMessageAppID("5");
		menuBeans.add(menuBean);
		
		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.accept_subday));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.icon_xiashuribao));
		menuBean.setMessageAppID("1");
		menuBeans.add(menuBean);
		
		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.accept_subweek));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.icon_xiashuzhoubao));
		menuBean.setMessageAppID("3");
		menuBeans.add(menuBean);
		
		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.accept_submonth));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.icon_xiashuribao));
		menuBean.setMessageAppID("4");
		menuBeans.add(menuBean);
		
		return menuBeans;
	}
 
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Pairs with saveActivity in onCreate so the manager drops this instance.
		ActivityManager.getInstant().removeActivity(this);
	}
	
	
	/**
	 * Builds a prompt with OK and Cancel buttons; Cancel closes the dialog through the instance
	 * passed to its callback.
	 */
	private void Popup_dialog() {
		M_Dialog dialog = new M_Dialog(this);
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.clear_cache_tishi));
		dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View v) {
			}
		});
		dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onResume()
	{
		// Runs on every return to the screen, e.g. after the profile closes; counts are written
		// into menuBeans first, then the adapter is told to redraw them.
		mNotificationUtil.setNotificationCount(mAppId, menuBeans);
		menuAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	/**
	 * Walks the tree depth-first, deleting each regular file it meets; a null listFiles result, as
	 * on an I/O error, skips that directory. The result is true whatever happened.
	 */
	public boolean deleteFoder(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						deleteFoder(files[i]);
					}
				}
			}
		}
		return true;
	}
	
	
	
}
