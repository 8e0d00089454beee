/*
 * Hosts the contacts screen. It has a sliding menu of eight contact categories beside one content
 * area, R.id.sliding_content, which shows one fragment per category. onCreate commits the
 * all-people fragment first, fills the menu items and wires the menu and the avatar, then offers a
 * contact upload dialog when the stored count is -1 or 0. A click on any of the eight items hides
 * the fragment held in public_fragment and creates and adds the chosen fragment only on its first
 * use. It then shows that fragment and records it, so each fragment created stays attached and
 * keeps its state between switches. Returning from the user's own profile refreshes the avatar.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.pubv.dialog.UploadContactDialog;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAct extends BaseFragActivity {
	/**
	 * The fragment now shown in the content area; each switch hides it before showing the next, so
	 * it must point to a fragment already added.
	 */
	private Fragment public_fragment;
	/**
	 * Menu items in display order, filled once by adddatas and shared with the adapter, so a list
	 * index is the position that onItemClick switches on.
	 */
	private List<SlideMenuBean> contastslist = new ArrayList<SlideMenuBean>();
	ListView listview;
	Menu_Adapter adapter;
	Effect_shade_ImageView userimage;
	AQuery aq;
	/**
	 * Reassigned with a fresh transaction on each click, since a committed FragmentTransaction
	 * cannot be committed again.
	 */
	FragmentTransaction fragmentTransaction;
	/**
	 * Each fragment field below stays null until its menu item is first picked; contact_all alone
	 * is created in onCreate.
	 */
	Contact_Allpeople contact_all;
	Organization org;
	Groups_Pro g_p;
	Groups_Interest g_i;
	Groups_I_Join g_i_j;
	Groups_MyDepartment g_mdt;
	Groups_TopContacts g_tct;
	ContactExternalFragment contactExternal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fragments are rebuilt below rather than restored, so the fragment fields stay in step.
		super.onCreate(null);
		this.setContentView(R.layout.slidingmenu_content);
		aq = new AQuery(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		contact_all = new Contact_Allpeople();
		fragmentTransaction.add(R.id.sliding_content, contact_all);
		fragmentTransaction.commit();
		// Recording the first fragment here lets the first menu click hide it.
		public_fragment = contact_all;
		adddatas();
		initWidget();
		checkUploadContact();
	}
	
	/**
	 * 判断是否上传过通讯录
	 */
	private void checkUploadContact(){
		// Any positive count skips the dialog; -1 and 0 both show it, tagged "contact" in the
		// support fragment manager.
		int has = Cakecontrol.getContactCount(this);
		if(has == -1 || has ==0){ //没有上传过通讯录
			UploadContactDialog alert = new UploadContactDialog();
			alert.show(getSupportFragmentManager(), "contact");
		}
		
	}

	private void initWidget() {
		initSlidMenu();// 调用父类创建侧边栏
		showSlidmenuContent(true);
		// The list is found through getSlidChildView in the sliding menu, while the avatar view
		// comes from the activity's own layout through findViewById.
		listview = (ListView) getSlidChildView(R.id.menu_list);
		userimage = (Effect_shade_ImageView) findViewById(R.id.contact_main_user);

		// The avatar is set only when it is already cached here; the click-through to the user's
		// own profile is attached either way.
		Bitmap bmp = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		if (bmp != null) {
			userimage.setImageBitmap(bmp);
		}
		userimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent personintent = new Intent(ContactsAct.this,PersonInfoAct.class);
				// isME opens the user's own profile, unlike starttoPersonInfo, which passes a
				// UserID; the result only leads to the avatar refresh in onActivityResult.
				personintent.putExtra("isME", true);
				startActivityForResult(personintent, 0);
			}
		});

		adapter = new Menu_Adapter(this, contastslist);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Marks the picked row in the adapter before the content switches.
				adapter.setSelectedItem(position);
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
				// Positions follow the order in which adddatas adds items: 0 contact_allpeople, 1
				// contact_external, 2 contact_contastslist, 3 contact_creategroups, 4
				// contact_addgroups, 5 contact_structure, 6 contact_progectteam, 7 contact_groups;
				// any other position matches no branch and leaves the shown fragment as it is.
				if (position == 5) {
					// Example for position 5 picked first after start: org is null, so it is
					// created and added, the all-people fragment is hidden, and org is shown and
					// becomes public_fragment; a later pick only hides and shows.
					if (org == null) {
						org = new Organization();
						fragmentTransaction.add(R.id.sliding_content, org);
					}
					// Picking the item already shown skips the hide and only shows it again.
					if (public_fragment != org) {
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(org);
					fragmentTransaction.commit();
					public_fragment = org;
				} else if (position == 6) {
					if (g_p == null) {
						g_p = new Groups_Pro();
						fragmentTransaction.add(R.id.sliding_content, g_p);
					}
					if (public_fragment != g_p) {
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(g_p);
					fragmentTransaction.commit();
					public_fragment = g_p;
				} else if (position == 7) {
					if (g_i == null) {
						g_i = new Groups_Interest();
						fragmentTransaction.add(R.id.sliding_content, g_i);
					}
					if (public_fragment != g_i) {
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(g_i);
					fragmentTransaction.commit();
					public_fragment = g_i;
				} else if (position == 4) {
					if (g_i_j == null) {
						g_i_j = new Groups_I_Join();
						fragmentTransaction.add(R.id.sliding_content, g_i_j);
					}
					if (public_fragment != g_i_j) {
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(g_i_j);
					fragmentTransaction.commit();
					public_fragment = g_i_j;
				} else if (position == 3) {
					if (g_mdt == null) {
						g_mdt = new Groups_MyDepartment();
						fragmentTransaction.add(R.id.sliding_content, g_mdt);
					}
					if (public_fragment != g_mdt) {
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(g_mdt);
					fragmentTransaction.commit();
					public_fragment = g_mdt;
				} else if (position == 2) {
					if (g_tct == null) {
						g_tct = new Groups_TopContacts();
						fragmentTransaction.add(R.id.sliding_content, g_tct);
					}
					if (public_fragment != g_tct) {
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(g_tct);
					fragmentTransaction.commit();
					public_fragment = g_tct;
				} else if (position == 0) {
					if (contact_all == null) {
						contact_all = new Contact_Allpeople();
						fragmentTransaction.add(R.id.sliding_content,
								contact_all);
					}
					if (public_fragment != contact_all) {
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(contact_all);
					fragmentTransaction.commit();
					public_fragment = contact_all;
				} else if (position == 1) {
					if (contactExternal == null) {
						contactExternal = new ContactExternalFragment();
						fragmentTransaction.add(R.id.sliding_content,
								contactExternal);
					}
					if (public_fragment != contactExternal) {
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(contactExternal);
					fragmentTransaction.commit();
					public_fragment = contactExternal;
				}
				// The content panel is brought forward after every click, including positions that
				// match no branch.
				showSlidmenuContent(true);
			}
		});
	}

	/**
	 * Builds the eight menu items but adds them in the order 7, 8, 6, 5, 4, 1, 2, 3, so a
	 * variable's number differs from its list position; for example contastslist1 ends up at
	 * position 5.
	 */
	public void adddatas() {
		SlideMenuBean contastslist1 = new SlideMenuBean();
		contastslist1.setContent(getString(R.string.contact_structure));
		contastslist1.setDrawable(getResources().getDrawable(
				R.drawable.linkbook_construct));
		// Only this item, which lands at position 5, sets the background flag.
		contastslist1.setIsbackgroud(true);

		SlideMenuBean contastslist2 = new SlideMenuBean();
		contastslist2.setContent(getResources().getString(
				R.string.contact_progectteam));
		contastslist2.setDrawable(getResources().getDrawable(
				R.drawable.linkbook_project));

		SlideMenuBean contastslist3 = new SlideMenuBean();
		contastslist3.setContent(getResources().getString(
				R.string.contact_groups));
		contastslist3.setDrawable(getResources().getDrawable(
				R.drawable.linkbook_intrest));

		SlideMenuBean contastslist4 = new SlideMenuBean();
		contastslist4.setContent(getResources().getString(
				R.string.contact_addgroups));
		contastslist4.setDrawable(getResources().getDrawable(
				R.drawable.linkbook_group));

		SlideMenuBean contastslist5 = new SlideMenuBean();
		contastslist5.setContent(getResources().getString(
				R.string.contact_creategroups));
		contastslist5.setDrawable(getResources().getDrawable(
				R.drawable.linkbook_department));

		SlideMenuBean contastslist6 = new SlideMenuBean();
		contastslist6.setContent(getResources().getString(
				R.string.contact_contastslist));
		contastslist6.setDrawable(getResources().getDrawable(
				R.drawable.linkbook_people));

		SlideMenuBean contastslist7 = new SlideMenuBean();
		contastslist7.setContent(getResources().getString(
				R.string.contact_allpeople));
		contastslist7.setDrawable(getResources().getDrawable(
				R.drawable.linkbook_group));

		SlideMenuBean contastslist8 = new SlideMenuBean();
		contastslist8.setContent(getResources().getString(
				R.string.contact_external));
		contastslist8.setDrawable(getResources().getDrawable(
				R.drawable.linkbook_group));

		contastslist.add(contastslist7);
		contastslist.add(contastslist8);
		contastslist.add(contastslist6);
		contastslist.add(contastslist5);
		contastslist.add(contastslist4);
		contastslist.add(contastslist1);
		contastslist.add(contastslist2);
		contastslist.add(contastslist3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs for any request and result code, so the avatar is refreshed after every returning
		// activity, not only the profile opened with request code 0.
		super.onActivityResult(requestCode, resultCode, data);
		if (GlobalVar.UserInfo.avatar.contains("sdcard")) {// 说明用户自己更改过
			userimage.setImageBitmap(BitmapFactory
					.decodeFile(GlobalVar.UserInfo.avatar));// 设置储存在本地的图片
		} else {
			// Otherwise the avatar is read from the AQuery cache; on a cache miss the image shown
			// before is kept.
			Bitmap bmp = aq.getCachedImage(GlobalVar.UserInfo.avatar);
			if (bmp != null) {
				userimage.setImageBitmap(bmp);
			}
		}
	}

	/**
	 * Opens another user's profile by id without asking for a result, so no avatar refresh
	 * follows.
	 */
	public void starttoPersonInfo(String UserId) {
		Intent intent = new Intent(this, PersonInfoAct.class);
		intent.putExtra("UserID", UserId);
		startActivity(intent);
	}
}
