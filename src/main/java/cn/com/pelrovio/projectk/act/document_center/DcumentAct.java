/*
 * Hosts the document center, where a slide menu lists my, company, saved and shared-with-me
 * documents. Picking an entry swaps the matching Document_list fragment into R.id.document_id.
 * Each fragment is created on first use and then reused from its field. The activity registers
 * with ActivityManager in onCreate and leaves it in onDestroy, while onResume refreshes per-entry
 * notification counts. A confirm dialog can wipe cached files under ShowPDF.file_Location.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.io.File;
import java.util.List;

public class DcumentAct extends BaseFragActivity {

	public static final int MY_DOCUMENT_ID = 0;
	public static final int COM_DOCUMENT_ID = 1;
	public static final int MY_SAVE = 0;
	private Document_list my_document, com_document, sharetome_document,
			collect_document;
	private AQuery aq;
	private ListView menuListView;
	private Effect_shade_ImageView userimage;
	public static final int APP_ID_DOCUEMNT = 4;
	/**
	 * These sub-app ids arrive as the "subId" extra to choose the opening list. They are also
	 * stored, as strings, as the message app ids of the matching menu entries.
	 */
	public static final int SUB_ID_ONE = 16, SUB_ID_TWO = 17, SUB_ID_THREE = 18;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Identifies this activity to the notification counter used in onResume.
		mAppId = APP_ID_DOCUEMNT;
		setContentView(R.layout.document_home);
		ActivityManager.getInstant().saveActivity(this);
		aq = new AQuery(this);
		// Order matters: initMenuList creates menuListView and menuAdapter, which initListener and
		// initData both use.
		initSlidMenu();
		initMenuList();
		initListener();
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// A subId outside the three cases puts no list in the content area. Only a missing
			// extras bundle falls back to company documents.
			int subId = bundle.getInt("subId", 0);
			switch (subId) {
			case SUB_ID_ONE:
				if (null == my_document) {
					my_document = new Document_list(0, null);
				}
				changeFragment(R.id.document_id, my_document);
				// Selected indices follow the order getMenuBeans adds entries: 0 my documents, 1
				// company, 2 saved, 3 shared with me.
				menuAdapter.setSelectedItem(0);
				break;
			case SUB_ID_TWO:
				if (null == com_document) {
					com_document = new Document_list(1, null);
				}
				changeFragment(R.id.document_id, com_document);
				menuAdapter.setSelectedItem(1);
				break;
			case SUB_ID_THREE:
				if (null == sharetome_document) {
					sharetome_document = new Document_list(3, null);
				}
				changeFragment(R.id.document_id, sharetome_document);
				menuAdapter.setSelectedItem(3);
				break;
			default:
				break;
			}
		} else {
			if (null == com_document) {
				com_document = new Document_list(1, null);
			}
			changeFragment(R.id.document_id, com_document);
			menuAdapter.setSelectedItem(1);
		}

	}

	/**
	 * The avatar bitmap is set only when it is already cached; the avatar opens the profile either
	 * way.
	 */
	private void initMenuList() {
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		Bitmap bmp = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		if (bmp != null) {
			userimage.setImageBitmap(bmp);
		}
		
		userimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent personintent=new Intent(DcumentAct.this, PersonInfoAct.class);
				personintent.putExtra("isME", true);
				startActivityForResult(personintent, 0);
			}
		});
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}

	private void initListener() {

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SlideMenuBean menuBean = (SlideMenuBean) parent.getAdapter()
						.getItem(position);

				// Entries are matched by label text, not by position, so these resource strings
				// must stay equal to the labels set in getMenuBeans.
				if (getString(R.string.mydocument).equals(
						menuBean.getContent())) {
					if (null == my_document) {
						my_document = new Document_list(0, null);
					}
					changeFragment(R.id.document_id, my_document);
				} else if (getString(R.string.company_document).equals(
						menuBean.getContent())) {

					if (null == com_document) {
						com_document = new Document_list(1, null);
					}
					changeFragment(R.id.document_id, com_document);
				} else if (getString(R.string.my_save_document).equals(
						menuBean.getContent())) {
					if (null == collect_document) {
						// Saved documents share first argument 0 with my documents but pass "1" as
						// the second argument, in their own fragment instance.
						collect_document = new Document_list(0, "1");
					}
					changeFragment(R.id.document_id, collect_document);
				}
				else if(getString(R.string.clear_cache).equals(menuBean.getContent())){
					// Clear cache only opens the confirm dialog. Returning here keeps the current
					// selection and skips showSlidmenuContent.
					Popup_dialog();
					return;
				}
				else if (getString(R.string.company_document).equals(menuBean.getContent())) {
					if (null == com_document) {
						com_document = new Document_list(1, null);
					}
					changeFragment(R.id.document_id, com_document);
				}else if (getString(R.string.sharetome)
						.equals(menuBean.getContent())) {
					if (null == sharetome_document) {
						sharetome_document = new Document_list(3, null);
					}
					changeFragment(R.id.document_id, sharetome_document);
				}
				// This runs for every tapped entry except clear cache, including one that no
				// branch matched.
				menuAdapter.setSelectedItem(position);
				showSlidmenuContent(true);
			}
		});

	}

	/**
	 * Appends four entries to the inherited menuBeans list and returns that same list, so each
	 * further call adds four more. The saved-documents entry gets no message app id.
	 */
	public List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean slideMenuBean = new SlideMenuBean();
		slideMenuBean.setContent(getString(R.string.mydocument));
		slideMenuBean.setDrawable(getResources().getDrawable(
				R.drawable.document_mydoc));
		slideMenuBean.setMessageAppID(SUB_ID_ONE + "");
		menuBeans.add(slideMenuBean);

		slideMenuBean = new SlideMenuBean();
		slideMenuBean.setContent(getString(R.string.company_document));
		slideMenuBean.setDrawable(getResources().getDrawable(
				R.drawable.document_companydoc));
		slideMenuBean.setMessageAppID(SUB_ID_TWO + "");
		menuBeans.add(slideMenuBean);

		slideMenuBean = new SlideMenuBean();
		slideMenuBean.setContent(getString(R.string.my_save_document));
		slideMenuBean.setDrawable(getResources().getDrawable(
				R.drawable.document_collect));
		menuBeans.add(slideMenuBean);

		slideMenuBean = new SlideMenuBean();
		slideMenuBean.setContent(getString(R.string.sharetome));
		slideMenuBean.setDrawable(getResources().getDrawable(
				R.drawable.document_shared));
		slideMenuBean.setMessageAppID(SUB_ID_THREE + "");
		menuBeans.add(slideMenuBean);

		return menuBeans;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with saveActivity in onCreate so the manager stops holding this activity.
		ActivityManager.getInstant().removeActivity(this);
	}

	private void Popup_dialog() { 
		M_Dialog dialog=new M_Dialog(DcumentAct.this);
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.clear_cache_tishi));
		dialog.setOK(R.string.determine,new M_Dialog.M_DialogClick() {
			
			@Override
			public void click(Dialog dialog, View v) {
				// Confirm deletes the files under the PDF cache folder, then shows a toast and
				// closes the dialog. Cancel only closes it.
				deleteFoder(new File(ShowPDF.file_Location)); 
				Toast.makeText(DcumentAct.this, R.string.clean_complete, Toast.LENGTH_SHORT).show();
				dialog.cancel(); 
			}
		});
		dialog.setCancel(R.string.cancel,new M_Dialog.M_DialogClick() {
			
			@Override
			public void click(Dialog dialog, View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		
	}

	@Override
	protected void onResume() {
		// Counts are written into menuBeans before notifyDataSetChanged, so the redrawn menu shows
		// them each time the screen resumes.
		mNotificationUtil.setNotificationCount(mAppId, menuBeans);
		menuAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Walks the tree depth first and deletes every plain file, but keeps the directories
	 * themselves. A missing path does nothing, and a directory whose listFiles returns null is
	 * skipped. The result is true in every case, even when a delete fails.
	 */
	public boolean deleteFoder(File file) {
		// 如果文件夹存在，则进行缓存清除
		if (file.exists()) {
			// 判断文件是否为文件夹
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// 如果是文件夹，判断有没有文件，有文件先删除文件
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
