/*
 * Hosts the project lists behind a sliding menu with two entries. onCreate sets the layout, sets
 * up the menu and avatar, fills the menu beans, and then shows a tag-0 Frag_ProjectList in the
 * content area. Choosing a menu entry swaps in either that list or the tag-1 list, which is
 * created on first use and then reused, and then returns to the content. Tapping the avatar opens
 * the user's own profile.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

public class MainAct extends BaseFragActivity {

	FragmentTransaction fragmentTransaction;
	Effect_shade_ImageView imgUserIcon;
	AQuery mAq;
	ListView listview;// 项目menu内容列表
	Menu_Adapter adapter;// 项目menu适配器
	private List<SlideMenuBean> projMenus = new ArrayList<SlideMenuBean>();
	/**
	 * This list is created once in onCreate and reused every time menu entry 0 is chosen.
	 */
	private Fragment myProjectList;// 我的项目列表
	/**
	 * This stays null until menu entry 1 is first chosen.
	 */
	private Fragment shareToMeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		mAq = new AQuery(this);
		initWidget();
		// The adapter made in initWidget already holds the projMenus list, so these beans are
		// added to that same list object.
		addMenu();
		myProjectList = new Frag_ProjectList(0);
		changeFragment(R.id.sliding_content, myProjectList);
	}

	private void initWidget() {
		initSlidMenu();
		showSlidmenuContent(true);
		listview = (ListView) getSlidChildView(R.id.menu_list);
		imgUserIcon = (Effect_shade_ImageView) findViewById(R.id.contact_main_user);
		// The avatar comes only from the image cache; if it is not cached the icon keeps its
		// default. The click handler is set either way.
		Bitmap preset = mAq.getCachedImage(GlobalVar.UserInfo.avatar);
		// The avatar comes only from the AQuery image cache. When it is missing, the icon keeps
		// its default image.
		if (null != preset) {
			imgUserIcon.setImageBitmap(preset);
		}

		imgUserIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent personintent = new Intent(getActivity(), PersonInfoAct.class);
				personintent.putExtra("isME", true);
				// The profile opens with isME set to true and request code 0.
				startActivityForResult(personintent, 0);
			}
		});
		adapter = new Menu_Adapter(MainAct.this, projMenus);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedItem(position);
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

				// Positions other than 0 and 1 swap nothing, but the menu still closes.
				if (position == 0) {
					changeFragment(R.id.sliding_content, myProjectList);
				} else if (position == 1) {
					if (shareToMeList == null) {
						shareToMeList = new Frag_ProjectList(1);
					}
					changeFragment(R.id.sliding_content, shareToMeList);
				}
				menu.showContent();
			}
		});
	}

	public void addMenu() {
		SlideMenuBean menu_myproj = new SlideMenuBean();
		menu_myproj.setContent(getString(R.string.my_project));
		menu_myproj.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
		// Only the first entry is given the background flag.
		menu_myproj.setIsbackgroud(true);
		SlideMenuBean menu_sharetome = new SlideMenuBean();
		menu_sharetome.setContent(getResources().getString(R.string.sharetome_project));
		menu_sharetome.setDrawable(getResources().getDrawable(R.drawable.document_mydoc));
		projMenus.add(menu_myproj);
		projMenus.add(menu_sharetome);
	}

	/**
	 * Lets code inside the listeners use the same getActivity() call that the fragments use.
	 */
	private Activity getActivity() {
		return this;

	}
}
