/*
 * Hosts a sliding menu whose five entries switch the content area among question fragments,
 * starting on the question list. At creation it also requests the question categories and stores
 * the raw data array in shared preferences. The static getCategorys parses that stored array into
 * beans for the list fragment's category bar. When a screen started with request code 110 returns
 * OK, the activity refreshes the list fragment and, if it exists, the asked fragment.
 */
package cn.com.pelrovio.projectk.act.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionMainAct extends BaseFragActivity {

	/**
	 * FG_questionList is created in onCreate. The other four fragments are created the first time
	 * their menu entry is chosen and are then reused.
	 */
	private Fragment FG_questionList, FGi_asked, FG_collected, FG_i_answered, FG_Altme;
	private ListView menuListView;

	AQuery mAq;
	private Effect_shade_ImageView userimage;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		ActivityManager.getInstant().saveActivity(this);
		 // mAq must exist before initMenuList, which reads the image cache through it.
		 mAq=new AQuery(this);
		initSlidMenu();
		initMenuList();
		initListener();
		FG_questionList = new QuestionListFg();
		changeFragment(R.id.sliding_content, FG_questionList);
		// Runs after the list fragment is attached. The fragment reads stored categories when its
		// view is built, so this response updates the stored copy for later reads.
		getQuestionCategory();
	}

	private void initMenuList() {
		userimage = (Effect_shade_ImageView)getSlidChildView(
				R.id.contact_main_user);
		Bitmap preset=mAq.getCachedImage(GlobalVar.UserInfo.avatar);
		// The avatar is set only when the image is already in the AQuery cache, otherwise it stays
		// blank; its click-through to the profile is set up either way.
		if(preset!=null){
			userimage.setImageBitmap(preset);
		}
		userimage.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent personintent = new Intent(QuestionMainAct.this, PersonInfoAct.class);
				personintent.putExtra("isME", true);
				startActivity(personintent);
			}
		});

		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}

	private void initListener() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {

				case 0:
					changeFragment(R.id.sliding_content, FG_questionList);
					break;

				case 1:
					if (FGi_asked == null) {
						// The asked screen and the collected screen share QuestionMyAndFavFg and
						// are told apart by the number passed in.
						FGi_asked = new QuestionMyAndFavFg(
								6);
					}
					changeFragment(R.id.sliding_content, FGi_asked);
					break;
				case 2:
					if (FG_collected == null) {
						FG_collected = new QuestionMyAndFavFg(
								9);
					}
					changeFragment(R.id.sliding_content, FG_collected);
					break;
				case 3:
					if (FG_i_answered == null) {
						FG_i_answered = new QuestionMyAnsweredFg();
					}
					changeFragment(R.id.sliding_content, FG_i_answered);
					break;
				case 4:
					if (FG_Altme == null) {
						FG_Altme = new QuestionAltmeFg();
					}
					changeFragment(R.id.sliding_content, FG_Altme);
					break;
				default:
					break;
				}
				// The chosen entry is highlighted and the content pane is shown for any position,
				// including one the switch does not match.
				menuAdapter.setSelectedItem(arg2);
				showSlidmenuContent(true);

			}

		});

	}

	/**
	 * Appends five entries to menuBeans and returns that same list. Their order sets the positions
	 * that the switch in initListener relies on.
	 */
	public List<SlideMenuBean> getMenuBeans() {

		SlideMenuBean slideMenuBean = new SlideMenuBean();
		slideMenuBean.setContent(getString(R.string.question_txt_12));
		slideMenuBean.setDrawable(getResources().getDrawable(R.drawable.micro_menu_home));
		menuBeans.add(slideMenuBean);

		slideMenuBean = new SlideMenuBean();
		slideMenuBean.setContent(getString(R.string.question_txt_13));
		slideMenuBean.setDrawable(getResources().getDrawable( R.drawable.micro_menu_ipublish));
		menuBeans.add(slideMenuBean);

		slideMenuBean = new SlideMenuBean();
		slideMenuBean.setContent(getString(R.string.question_txt_14));
		slideMenuBean.setDrawable(getResources().getDrawable(
				R.drawable.document_collect));
		menuBeans.add(slideMenuBean);

		slideMenuBean = new SlideMenuBean();
		slideMenuBean.setContent(getString(R.string.question_txt_15));
		slideMenuBean.setDrawable(getResources().getDrawable(R.drawable.micro_menu_zhuanfa));
		menuBeans.add(slideMenuBean);

		slideMenuBean = new SlideMenuBean();
		slideMenuBean.setContent(getString(R.string.question_txt_16));
		slideMenuBean.setDrawable(getResources().getDrawable(R.drawable.micro_menu_alt));
		menuBeans.add(slideMenuBean);
		return menuBeans;
	}

	/**
	 * Preference name under which QuestionListFg caches its first pages.
	 */
	public static final String preferenceName = "question";
	/**
	 * SH_CAKE names the preferences file, and SH_CAKE_FIELD is the key that holds the category
	 * array.
	 */
	private static String SH_CAKE = "cake";
	private static String SH_CAKE_FIELD = "question_category";

	private void getQuestionCategory() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("version", "21");

		mAq.ajax(HttpAddress.QUESTION_CATEGORYS, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// A null response leaves any previously stored categories in place.
						if (object_str != null) {

							// A leading byte-order mark would make JSONObject fail, so it is
							// removed before parsing.
							object_str = object_str.replace("\uFEFF", "");
							Log.v("========QUESTION_CATEGORYS========",
									object_str + "");
							try {
								JSONObject json_obj = new JSONObject(object_str);
								int code = json_obj.getInt("code");

								if (code == 0) {
									SharedPreferences sh = QuestionMainAct.this
											.getSharedPreferences(SH_CAKE, 0);
									SharedPreferences.Editor edt = sh.edit();
									// getString stores the data value as JSON text, which
									// getCategorys parses back as an array. A non-zero code stores
									// nothing.
									edt.putString(SH_CAKE_FIELD,
											json_obj.getString("data"));
									edt.commit();
								}

							} catch (Exception ex) {
								ex.printStackTrace();

							}
						}
					}
				});

	}

	public static List<CategoryBean> getCategorys(Context context) {
		List<CategoryBean> listDatas = new ArrayList<CategoryBean>();

		SharedPreferences sh = context
				.getSharedPreferences(SH_CAKE, 0);
		try {
			// With nothing stored, the default [] gives an empty list. optInt and optString turn
			// missing fields into 0 and an empty name.
			JSONArray jarray = new JSONArray(sh.getString(SH_CAKE_FIELD, "[]"));
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject job = jarray.getJSONObject(i);
				CategoryBean bean = new CategoryBean();
				bean.setCategory_id(job.optInt("category_id"));
				bean.setCategory_name(job.optString("category_name"));
				listDatas.add(bean);
			}

		} catch (JSONException e) {
			// If parsing fails part way, the beans read before the failure are still returned.
			e.printStackTrace();
		}
		return listDatas;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			// 110 is the code QuestionListFg uses for the new-question screen. FGi_asked is
			// refreshed only if it has already been created.
			if (110 == requestCode) {
				((QuestionListFg) FG_questionList).setRefreshing();
				if (FGi_asked != null) {
					((QuestionMyAndFavFg) FGi_asked).setRefreshing();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
