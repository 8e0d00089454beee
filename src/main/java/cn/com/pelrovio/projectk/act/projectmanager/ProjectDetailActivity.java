/*
 * Shows one project as four tab fragments (tasks, dynamics, documents, details) that a radio group
 * switches between. If the intent carries a ProjectListBean under "bean", the fragment list is
 * built at once; otherwise the project is fetched by the "project_id" extra and the same list is
 * built from the response. Either path runs initVariable before initView, because initView reads
 * mFragmentManager. Each fragment is tagged with its index as a string, and selectItem uses those
 * tags to hide the other tabs and then show or add the chosen one.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目详情activity
 */
public class ProjectDetailActivity extends FragmentActivity {
	/*设置下面栏目*/
	private int[] tabIcons = { R.drawable.tab_homepage_selector, R.drawable.tab_recommend_selector,
			R.drawable.tab_schedule_selector, R.drawable.tab_more_selector };
	protected String[] mTabTags;//存储标签
	private String[] mTabNames;//存储tab名字
	private FragmentManager mFragmentManager;
	private FragmentTransaction mTransaction;
	private RadioGroup mRadioGroup;
	private AQuery mAq;
	/**
	 * Project on screen, handed to the task and document fragments; it comes from the intent or is
	 * rebuilt from the detail response.
	 */
	public ProjectListBean bean;
	/**
	 * Fixed-size list from Arrays.asList, indexed by tab position 0 to 3; the index doubles as the
	 * fragment's tag.
	 */
	public List<Fragment> mFragments;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.project_layout);
		mAq = new AQuery(this);
		//判断入口
		bean = (ProjectListBean) getIntent().getSerializableExtra("bean");
		if (bean!=null) {
			// The order must match the selectItem index each radio button passes in the
			// checked-change listener.
			mFragments = Arrays.asList(new Fragment[] { new TaskFragment(bean), new DynamicFragment(), new DocumentFragment(bean),  new DetailFragment()});;
			initVariable();	
			initView();	
		}else {
			// With no bean the tabs are built only after the request succeeds; a missing id falls
			// back to 0 and is still sent.
			getData(getIntent().getIntExtra("project_id", 0));
		}
			
		
	}
	/**
	 * 初始化变量
	 */
	private void initVariable() {
		mFragmentManager = getSupportFragmentManager();
	}
	/**
	 * 初始化
	 */
	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// Only the first tab is added here, tagged "0", unless it was already restored; the others
		// are added lazily the first time selectItem reaches them.
		if (mFragmentManager.findFragmentByTag("" + 0) == null) {
			mFragmentManager.beginTransaction().add(R.id.content_frame, mFragments.get(0), "" + 0).commit();
		}
	}
	/**
	 * Builds a fresh transaction on each call; for position 2, tags "1", "2"'s neighbours "0", "1"
	 * and "3" are hidden if already added, then "2" is shown, or added on its first selection, all
	 * in one commit.
	 */
	private void selectItem(int position) {
		// 获取Fragment的事务
		mTransaction = getSupportFragmentManager().beginTransaction();
		// 让除了position之外的所有的Fragment为隐藏状态
		for (int i = 0; i < mFragments.size(); i++) {
			if (i != position) {
				// 如果hideFragment不为null的话就隐藏hideFragment
				Fragment hideFragment = mFragmentManager.findFragmentByTag(String.valueOf(i));
				if (hideFragment != null) {
					mTransaction.hide(hideFragment);
				}
			}
		}
		// 显示选中的fragment，如果为null的话就先添加再显示,
		Fragment fragment = mFragmentManager.findFragmentByTag(String.valueOf(position));
		if (fragment == null) {

			mTransaction.add(R.id.content_frame, mFragments.get(position), "" + position).commit();
		} else {
			mTransaction.show(fragment).commit();
		}
	}
	/**
	 * Maps each radio button id to its tab index; any other id changes nothing.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.rb_task://待办任务
					selectItem(0);
					break;
				case R.id.rb_dynamic://项目动态
					selectItem(1);
					break;
				case R.id.rb_document://项目文档
					selectItem(2);
					break;
				case R.id.rb_detail://项目详情
					selectItem(3);
					break;
				default :
					break;
			}
		}
	};
	/**
	 * 获取项目详情
	 * @param project_id 项目id
	 */
	private void getData(int project_id){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("project_id", project_id);
		ProgressDialogUtils.showProgress(getString(R.string.loading),this);
		mAq.ajax(HttpAddress.PROJECT_DETAIL, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				ProgressDialogUtils.hideProgress();
				// A non-200 status only shows a toast, and the tabs stay unbuilt.
				if (status.getCode() != 200) {
					Toast.makeText(ProjectDetailActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
				}else {
					try {
						JSONObject jsonObject = new JSONObject(object);
						// A nonzero code in the body is passed as text to ShowServiceMessage,
						// which picks the message to show.
						if (jsonObject.getInt("code")!=0) {
							ShowServiceMessage.Show(ProjectDetailActivity.this,
									jsonObject.getString("code"));
						}else {
							ProjectDetailBean mProjectDetail = ProjectDetailBean.json2Obj(jsonObject.getString("data"));
							// Only id, name and folder id are copied into the new bean; the folder
							// id is taken from the detail's documents id.
							bean = new ProjectListBean();
							bean.setProject_id(mProjectDetail.getProject_id());
							bean.setProject_name(mProjectDetail.getProject_name());
							bean.setFolder_id(mProjectDetail.getDocuments_id());
							mFragments = Arrays.asList(new Fragment[] { new TaskFragment(bean), new DynamicFragment(), new DocumentFragment(bean),  new DetailFragment()});;
							initVariable();	
							initView();
						}

					} catch (JSONException e) {
						// A malformed body is only logged, so the screen stays without tabs.
						e.printStackTrace();
					}
				}

			}
		});
	}
}
