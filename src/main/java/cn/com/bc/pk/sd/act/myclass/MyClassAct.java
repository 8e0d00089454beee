/*
 * Shows the signed-in user's elective courses in a pull-to-refresh list that pages through the
 * server ten items at a time. onCreate builds the views, connects the adapter to the shared
 * mCourseList and starts a refresh. The refresh listener calls getlistData with offset 0 on
 * pull-down, or with the current list size on pull-up. The callback replaces or extends
 * mCourseList, turns off pull-up once a short page arrives, and notifies the adapter. Tapping a
 * row opens the course detail screen with that row's course id.
 */
package cn.com.bc.pk.sd.act.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.com.bc.pk.sd.BaseFragActivity;
import cn.com.bc.pk.sd.act.course.CourseDetail;
import cn.com.bc.pk.sd.bean.MyCourse;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的选修课程
 */
public class MyClassAct extends BaseFragActivity implements View.OnClickListener {
	private static final String Tag = "MyClassAct";

	private AQuery mAQuery = null;

	// 课程列表
	private PullToRefreshListView mClassLV = null;

	// 数据列表
	private List<MyCourse> mCourseList = new ArrayList<MyCourse>();

	private Adp_Myclass mClassAdapter = null;

	/**
	 * Page size, sent as per_page and also used as the threshold for deciding that no further
	 * pages remain.
	 */
	private static final int ITEM_NUMBER = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myclass);

		// InitView must run before initListener, because the listener setup uses mClassLV, which
		// InitView assigns.
		InitView();

		initListener();

	}

	private void InitView() {
		mAQuery = new AQuery(this);
		// 头部导航栏
		mAQuery.id(R.id.title_image_l).clicked(this);
		mAQuery.id(R.id.title_text).text("我的课程");

		mClassLV = (PullToRefreshListView) mAQuery.id(R.id.myclass_listview).getView();

		// The adapter is created once; the null check keeps a second InitView call from replacing
		// it.
		if (null == mClassAdapter) {

			mClassAdapter = new Adp_Myclass(getActivity(), mCourseList);
			mClassLV.setAdapter(mClassAdapter);
			mClassLV.setRefreshing();
		}
	}

	private void initListener() {
		mClassLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getlistData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up passes the number of rows already loaded as the offset, so with 10 rows
				// held the request asks for offset 10 and gets the next page.
				getlistData(mCourseList.size());
			}
		});

		// 列表项点击事件
		mClassLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the list view's own getItemAtPosition rather than by
				// indexing mCourseList directly.
				MyCourse course = (MyCourse)parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("course", course.getCourse_id());
				intent.setClass(MyClassAct.this.getActivity(), CourseDetail.class);
				MyClassAct.this.startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * 获取我的课程列表
	 * 
	 * @param offset 起始位置
	 */
	public void getlistData(final int offset) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("offset", offset);
		params.put("per_page", ITEM_NUMBER);

		mAQuery.ajax(HttpAddress.MYCLASS_ELECTIVE, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				// Both pull directions are turned back on and the spinner is stopped before
				// parsing, so a failed or rejected response still leaves the list usable; the
				// success branch below may narrow the mode again.
				mClassLV.setMode(PullToRefreshBase.Mode.BOTH);
				mClassLV.onRefreshComplete();
				if (null == json) {
					showToastText(R.string.error_connect);
				} else {
					try {
						JSONObject datas = new JSONObject(json);

						int code = datas.getInt("code");
						if (code != 0) {
							// A nonzero code is passed on as a string to ShowServiceMessage, and
							// the list is left as it was.
							ShowServiceMessage.Show(getActivity(), datas.getString("code"));

						} else {
							Gson gson = new Gson();
							List<MyCourse> list = gson.fromJson(datas.getString("data"), new TypeToken<List<MyCourse>>() {
							}.getType());

							// Offset 0 means a pull-down refresh, so the old rows are dropped
							// before the fresh first page is added.
							if (offset == 0) {
								mCourseList.clear();
							}
							if (null != list) {
								if (list.size() != 0) {
									mCourseList.addAll(list);
								}
							}
							// Pull-up is turned off when the total is under one page, or when the
							// latest page is null or short. For example, with 10 rows held, a page
							// of 4 gives 14 rows and 4 < 10, so only pull-down remains; a full
							// page of 10 keeps BOTH.
							if (mCourseList.size() < ITEM_NUMBER || list == null || list.size() < ITEM_NUMBER) {
								mClassLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							mClassAdapter.notifyDataSetChanged();

						}
					} catch (JSONException e) {
						// Malformed JSON is only logged; the spinner was already stopped above.
						e.printStackTrace();
					}

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_l:
			finish();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result from CourseDetail (request code 0) arrives here but does nothing beyond the
		// superclass call.
		super.onActivityResult(requestCode, resultCode, data);

	}

}
