/*
 * Hosts the approval screens inside a sliding menu, where a side list of four entries picks the
 * content fragment for the main area. onCreate builds the menu from getMenuBeans and wires row
 * clicks to changeFragment. It then chooses the first fragment from the "subId" intent extra. Each
 * fragment is created the first time it is shown and kept in a field, so returning to an entry
 * reuses the same instance.
 */
package cn.com.pelrovio.projectk.approvalprocess;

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
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.List;

public class ApproveProcessMainAct extends BaseFragActivity {
	private Effect_shade_ImageView userimage;
	AQuery mAq;
	private ListView menuListView;
	/**
	 * Each of these fields stays null until changeFragment first shows its tab, and is then
	 * reused.
	 */
	private Fragment processesStartNew;// 发起新审批
	private Fragment myApproves;// 我的审批
	private Fragment approveByMe;// 待我审批
	private Fragment approvedByMe;// 我已审批

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		ActivityManager.getInstant().saveActivity(this);
		mAq = new AQuery(this);
		// The order of these calls matters: initMenuList creates menuListView and menuAdapter, and
		// both initListener and changeFragment use them.
		initSlidMenu();
		initMenuList();
		initListener();
		// A missing extra gives 0, which falls to the last branch; for example, subId 24 opens tab
		// 1 and subId 68 opens tab 2.
		int subId = getIntent().getIntExtra("subId", 0);
		if (subId == 23 || subId == 24) {
			changeFragment(1);
		} else if (subId == 25 || subId == 68) {
			changeFragment(2);
		} else {
			// This path shows the start-new fragment directly, so unlike changeFragment(0) it
			// neither marks a menu row selected nor calls showSlidmenuContent.
			processesStartNew = new ProcessesStartNewFg();
			changeFragment(R.id.sliding_content, processesStartNew);
		}
	}

	private void initMenuList() {
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		// Only an avatar already in AQuery's cache is set; otherwise the view keeps whatever image
		// the layout gives it.
		Bitmap preset = mAq.getCachedImage(GlobalVar.UserInfo.avatar);
		if (preset != null) {
			userimage.setImageBitmap(preset);
		}
		userimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent personintent = new Intent(
						ApproveProcessMainAct.this, PersonInfoAct.class);
				personintent.putExtra("isME", true);
				startActivityForResult(personintent, 0);

			}
		});
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		// menuAdapter and menuBeans are inherited fields, and the order of the list fixes which
		// tab index each row maps to.
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);

	}

	private void initListener() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked row position is passed straight through as the tab index.
				changeFragment(arg2);
			}
		});
	}

	// ////////////选择第几个fragment（0、1、2、3）
	public void changeFragment(int tab) {
		// Tabs 0 to 3 match the row order built in getMenuBeans; any other value swaps no fragment
		// but is still passed to setSelectedItem.
		switch (tab) {
		case 0:
			if (processesStartNew == null) {// 发起新审批
				processesStartNew = new ProcessesStartNewFg();
			}
			changeFragment(R.id.sliding_content, processesStartNew);
			break;
		case 1:
			if (myApproves == null) {// 我的审批
				// The three list fragments share one class and differ only in their first argument
				// and title string.
				myApproves = new ApproveListFg(0,
						R.string.approveprocess_start_record);
			}
			changeFragment(R.id.sliding_content, myApproves);
			break;
		case 2:
			if (approveByMe == null) {
				// 待我审批
				approveByMe = new ApproveListFg(1,
						R.string.approveprocess_approve_by_me);
			}
			changeFragment(R.id.sliding_content, approveByMe);
			break;
		case 3:
			if (approvedByMe == null) {
				// 我已审批
				approvedByMe = new ApproveListFg(2,
						R.string.approveprocess_approved_record);
			}
			changeFragment(R.id.sliding_content, approvedByMe);
			break;

		default:
			break;
		}
		menuAdapter.setSelectedItem(tab);
		showSlidmenuContent(true);
	}

	public List<SlideMenuBean> getMenuBeans() {
		// Appends four entries to the inherited menuBeans list and returns that list: row 0 starts
		// a new approval, 1 is the start record, 2 is approve by me, and 3 is the approved record.
		SlideMenuBean slideMenuBean = new SlideMenuBean();
		slideMenuBean
				.setContent(getString(R.string.approveprocess_start_new));
		slideMenuBean.setDrawable(getResources().getDrawable(
				R.drawable.clock_daiwopifu));
		menuBeans.add(slideMenuBean);

		SlideMenuBean slideMenuBean1 = new SlideMenuBean();
		slideMenuBean1.setContent(getString(R.string.approveprocess_start_record));
		slideMenuBean1.setDrawable(getResources().getDrawable(
				R.drawable.clock_recording));
		menuBeans.add(slideMenuBean1);

		SlideMenuBean slideMenuBean2 = new SlideMenuBean();
		slideMenuBean2.setContent(getString(R.string.approveprocess_approve_by_me));
		slideMenuBean2.setDrawable(getResources().getDrawable(
				R.drawable.clock_daiwopifu));
		menuBeans.add(slideMenuBean2);

		SlideMenuBean slideMenuBean3 = new SlideMenuBean();
		slideMenuBean3.setContent(getString(R.string.approveprocess_approved_record));
		slideMenuBean3.setDrawable(getResources().getDrawable(
				R.drawable.clock_woyipifu));
		menuBeans.add(slideMenuBean3);

		return menuBeans;
	}

}
