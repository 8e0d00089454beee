/*
 * Shows a pull-to-refresh list of courses filtered by course type, plus a grid of types that the
 * title's right image shows and hides. onCreateView injects the annotated views and opens DbUtils.
 * onViewCreated then builds AQuery, binds the adapters, starts the first loads and attaches
 * listeners. Course types come from the local database, or from the network when the database is
 * empty, in which case they are saved. Courses arrive in pages of ten by offset: offset 0 replaces
 * the list and any other offset appends to it. The type field holds the selected type and is sent
 * with every request.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.bean.CourseType;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllCourseFragment extends Fragment {

	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	
	/**
	 * Defaults to 0 and changes only when a grid item is clicked. Both pull directions read it
	 * when they call getCourses.
	 */
	private int type;	//课程类型

	/**
	 * Sent as per_page and also used as the threshold below which pulling up is switched off.
	 */
	private static final int ITEM_NUMBER = 10;

	private BitmapUtils mBitmapUtils;
	private AQuery mAQuery;
	private DbUtils mDbUtils;

	@ViewInject(R.id.title_image_l)
	private ImageView mImgBack;
	@ViewInject(R.id.title_text)
	private TextView mTxtTitle;
	@ViewInject(R.id.title_image_r)
	private ImageView mImgSearch;

	@ViewInject(R.id.course_gridview)
	private GridView mGridView;
	@ViewInject(R.id.course_all_listview)
	private PullToRefreshListView mListView;

	private ArrayList<Course> mCourse = new ArrayList<Course>();
	private HotCourseListAdapter mListAdapter;

	private List<CourseType> mTypes = new ArrayList<CourseType>();
	private CourseTypeAdapter mTypeAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_course_layout, container,
				false);
		// Fills every @ViewInject field from the inflated view, so it must run before
		// onViewCreated uses those fields.
		ViewUtils.inject(this, view);
		mDbUtils = DbUtils.create(getActivity());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("AllCourseFragment onViewCreated");
		// initVariable must come first because it creates mAQuery, which the requests started by
		// initData use.
		initVariable();
		initData();
		initListener();
	}

	private void initListener() {
		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllCourseFragment.this.getActivity().finish();
			}
		});

		mImgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the type grid each time the search image is clicked.
				if (mGridView.getVisibility() == View.GONE) {
					mGridView.setVisibility(View.VISIBLE);
				} else {
					mGridView.setVisibility(View.GONE);
				}
				mTypeAdapter.notifyDataSetChanged();
			}
		});

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Pulling down always reloads from offset 0 with the current type, which
						// clears the list when the reply arrives.
						getCourses(0,type);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Pulling up uses the current list size as the offset. For example, with
						// 20 courses loaded the next request asks for offset 20.
						getCourses(mCourse.size(),type);
					}
				});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CourseType type = mTypeAdapter.getItem(position);
				if (type != null) {
					mTypeAdapter.setChecked(position);
					mTypeAdapter.notifyDataSetChanged();
					
					//设置新课程类型
					AllCourseFragment.this.type = type.getId();
					mListView.setRefreshing();
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), CourseDetail.class);
				// The click position is shifted down by one before indexing the adapter, so
				// position 1 maps to the first course. Only the course id is passed to
				// CourseDetail.
				intent.putExtra("course", mListAdapter.getItem(position-1).getCourse_id());
				startActivity(intent);
			}
		});
	}

	private void initVariable() {
		mAQuery = new AQuery(getActivity());
		mBitmapUtils = new BitmapUtils(getActivity());
	}

	private void initData() {
		mTxtTitle.setText("热门课程");
		// The adapters hold the same mCourse and mTypes lists that the callbacks change. Each
		// change is followed by notifyDataSetChanged.
		mListAdapter = new HotCourseListAdapter(getActivity(), mCourse);
		mListView.setAdapter(mListAdapter);

		mTypeAdapter = new CourseTypeAdapter(getActivity(), mTypes);
		mGridView.setAdapter(mTypeAdapter);

		// Courses are requested before the type list is loaded.
		loadListData();
		loadTypeData();
	}

	private void loadTypeData() {
		try {
			List<CourseType> database = mDbUtils.findAll(Selector
					.from(CourseType.class));
			// A null or empty table triggers a network fetch. Otherwise the stored types are used
			// without a request.
			if (database == null || database.size() == 0) { // 数据库为空时从网络获取
				getCourseTypeFromNet();
			} else {
				for (CourseType type : database) {
					// Ids read from the database are decremented by one (stored 3 becomes 2). Only
					// the loaded objects change, nothing is saved back here, and types fetched
					// from the network are not adjusted.
					type.setId(type.getId() - 1);
				}
				mTypes.addAll(database);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void loadListData() {
		mListView.setRefreshing();
		getCourses(0,type);
	};

	private void getCourseTypeFromNet() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the fixed HttpAddress.TOKEN rather than a per-user login token.
		params.put("token", HttpAddress.TOKEN);

		mAQuery.ajax(HttpAddress.COURSE_TYPE, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (result == null) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT)
									.show();
						} else {

							debug("result = " + result.toString());
							try {
								JSONObject json = new JSONObject(object);

								if (json.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											json.getString("code"));
								} else {
									List<CourseType> mList = CourseType
											.json2List(json.getString("data"));
									// Saving makes the next open read from the database. A null or
									// empty reply saves nothing, so the next open fetches again.
									if (mList != null && mList.size() != 0) { // 网络已获取数据
										mTypes.addAll(mList);
										mDbUtils.saveAll(mTypes);
									}

									mTypeAdapter.notifyDataSetChanged();
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 按课程类型分页获取课程列表
	 * 
	 * @param offset
	 * @param type
	 */
	private void getCourses(int offset,int type) {
		// The request sends type, category 1, offset and per_page along with the fixed token.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("type", type); // 课程类型ID
		params.put("category", 1);
		params.put("offset", offset);
		params.put("per_page", ITEM_NUMBER); // 一页获取数目
		mAQuery.ajax(HttpAddress.COURSES, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						// Runs for every reply, failures included: the spinner ends and both pull
						// directions are re-enabled before the checks below may narrow them.
						mListView.setMode(PullToRefreshBase.Mode.BOTH);
						mListView.onRefreshComplete();
						if (result == null) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT)
									.show();
						} else {
							debug("result = " + result.toString());
							JSONObject json;
							try {
								json = new JSONObject(result);
								if (json.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											json.getString("code"));
								} else {
									List<Course> moredata = Course
											.json2List(json.getString("data"));
									// A first-page load clears the old list before adding, so
									// switching type or pulling down does not mix results.
									if (offset == 0) {
										mCourse.clear();
									}
									if (moredata != null
											&& moredata.size() != 0) {
										mCourse.addAll(moredata);
									}

									// Pulling up is switched off when the total or the last page
									// is short of ten. For example, a page of 7 disables it, while
									// a full page of 10 keeps both directions.
									if (mCourse.size() < ITEM_NUMBER
											|| moredata.size() < ITEM_NUMBER) {
										mListView
												.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
									mListAdapter.notifyDataSetChanged();
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});

	}

	/**
	 * Logs under tag "zj" only while DEBUG is true.
	 */
	void debug(String msg) {
		if (DEBUG)
			Log.i(TAG, msg);
	}
}
