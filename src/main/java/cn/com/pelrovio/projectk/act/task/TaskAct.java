/*
 * Hosts the task screens in a sliding-menu activity. The menu has two entries, and tapping one
 * swaps the content to a lazily created MyTaskFrg or AllocationTaskFrg, reusing that instance on
 * later taps. onCreate builds the menu before the listener that reads it, shows MyTaskFrg first,
 * and clears notifications for app id 13. The menu avatar opens the profile screen and is reloaded
 * in onActivityResult when that screen returns.
 */
package cn.com.pelrovio.projectk.act.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.List;

public class TaskAct extends BaseFragActivity {
	private ListView menuListView;
	MyTaskFrg mytask;
	AllocationTaskFrg allocationtask;
	public final static int APP_ID_MICRO_CHAT=13;
	Effect_shade_ImageView userimage;

	/**
	 * Passed to the fragment constructors: type_01 by MyTaskFrg and type_02 by AllocationTaskFrg.
	 */
	public static final int type_01 = 4;
	public static final int type_02 = 5;
	AQuery aq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		// mAppId is inherited from BaseFragActivity; the same id is used below to clear this
		// screen's notifications.
		mAppId=APP_ID_MICRO_CHAT;
		setFragmentActivityCallBack(callBack);
		aq=new AQuery(this);
		// initSlidMenu must run before the getSlidChildView lookups in initMenuList and for the
		// avatar; initMenuList must come before initListener, which sets a listener on
		// menuListView.
		initSlidMenu();
		initMenuList();
		initListener();
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		Bitmap preset = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		// The avatar image is set only when a cached image exists at startup; the click listener
		// is attached either way.
		if (preset != null) {
			userimage.setImageBitmap(preset);
		}
		userimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent personintent = new Intent(TaskAct.this, PersonInfoAct.class);
				personintent.putExtra("isME", true);
				startActivityForResult(personintent, 0);
			}
		});
		// Kept in mytask so that a later menu tap reuses this fragment instead of building a
		// second one.
		mytask = new MyTaskFrg(getString(R.string.mytask));
		changeFragment(R.id.sliding_content, mytask);
		NotificationUtil.getInstance(this).clearNotification(APP_ID_MICRO_CHAT);
	}

	

	private void initListener() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuAdapter.setSelectedItem(position);
				SlideMenuBean menuBean = (SlideMenuBean) parent.getAdapter().getItem(position);
				// Entries are matched by comparing the tapped bean's label with the same string
				// resources that getMenuBeans used, so the two must stay in sync.
				if (getString(R.string.mytask).equals(menuBean.getContent())) {

					if (mytask == null)
						mytask = new MyTaskFrg(getString(R.string.mytask));
					changeFragment(R.id.sliding_content, mytask);

				} else if (getString(R.string.myallocationtask).equals(menuBean.getContent())) {

					if (allocationtask == null)
						allocationtask = new AllocationTaskFrg(getString(R.string.myallocationtask));
					changeFragment(R.id.sliding_content, allocationtask);

				}
				// Runs after either branch, so the content is shown even when the label matches
				// neither entry.
				showSlidmenuContent(true);
			}
		});
	}

	private void initMenuList() {
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}

	/**
	 * Appends both entries to the inherited menuBeans list and returns it; the order here sets the
	 * menu positions.
	 */
	public List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean menubean1 = new SlideMenuBean();
		menubean1.setContent(getString(R.string.mytask));
		menubean1.setDrawable(getResources().getDrawable(R.drawable.document_mydoc));
		menuBeans.add(menubean1);

		SlideMenuBean menubean2 = new SlideMenuBean();
		menubean2.setContent(getResources().getString(R.string.myallocationtask));
		menubean2.setDrawable(getResources().getDrawable(R.drawable.clock_kaoqinjilu));
		menuBeans.add(menubean2);

		return menuBeans;
	}

	BaseFragActivity.FragmentActivityCallBack callBack = new BaseFragActivity.FragmentActivityCallBack() {

		// Empty, so nothing in this activity reacts to the callback.
		@Override
		public void onReceive() {

		}
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any returning result, whatever the request or result code. A path containing
		// sdcard is decoded from the file; otherwise the cached image is used if one exists.
		if (GlobalVar.UserInfo.avatar.contains("sdcard"))
			userimage.setImageBitmap(BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar));
		else {
			Bitmap preset = aq.getCachedImage(GlobalVar.UserInfo.avatar);
			if (preset != null) {
				userimage.setImageBitmap(preset);
			}
		}
	}
}
