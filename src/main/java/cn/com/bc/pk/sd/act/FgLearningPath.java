/*
 * Shows the user's profile header and a paged list of their learning activity loaded from the
 * server. onCreateView inflates and injects the views, wires clicks and the pull-to-refresh
 * listener, asks a hosting ActMain to load user info, and then puts the list into its refreshing
 * state. Pulling down requests offset 0 and replaces mLearnList. Pulling up requests from the
 * current list size and appends to it. The adapter holds that same list instance, so changing
 * mLearnList in place and calling notifyDataSetChanged redraws the rows; setdatas fills the header
 * and stores the member id that the avatar and info clicks need.
 */
package cn.com.bc.pk.sd.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.com.bc.pk.sd.act.myclass.MyClassAct;
import cn.com.bc.pk.sd.act.mycollect.MyCollectAct;
import cn.com.bc.pk.sd.act.mymsg.MyMsg;
import cn.com.bc.pk.sd.bean.MyLearnPath;
import cn.com.bc.pk.sd.bean.UserInfo;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.FileUtil;
import cn.com.bc.pk.sd.util.ScardFold_Util;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 学习档案Fragment
public class FgLearningPath extends Fragment implements View.OnClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null before the first view exists.
	 */
	@ViewInject(R.id.m_freashlistview)
	private PullToRefreshListView mListView;

	/**
	 * Sent as per_page; a reply with fewer items than this is read as the last page.
	 */
	private static final int ITEM_NUMBER = 10;
	private final String Tag = "FgLearningPath";
	/**
	 * Bound to the inflated root in onCreateView; while it is still null, setdatas records the id
	 * but updates no views.
	 */
	private AQuery mAQuery = null;
	/**
	 * Set by setdatas; while it is null or empty, the avatar and info clicks do nothing.
	 */
	private String mUserId;

	/**
	 * Shared by reference with LearnPathADP, so it must be cleared and filled in place rather than
	 * reassigned.
	 */
	private List<MyLearnPath> mLearnList = new ArrayList<MyLearnPath>();
	private LearnPathADP mLearnAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_learnpath, container, false);
		// Must run before initViews, because initViews calls setAdapter on the injected mListView.
		ViewUtils.inject(this, v);

		// Setup, listeners and the first refresh run for every view made, so a recreated view is
		// wired and loaded as the first one was.
		mAQuery = new AQuery(v);
		initViews();
		initListener();
		initUserData();
		mListView.setRefreshing();
		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 初始化用户数据
	 * 
	 * @param person
	 */
	public void setdatas(UserInfo person) {
		// The id is stored before the mAQuery check, so user-center clicks work even when the
		// header views could not be filled.
		mUserId = person.getMember_id();
		if (mAQuery != null) {
			mAQuery.id(R.id.person_nickname).text(person.getNickname());
			mAQuery.id(R.id.person_score).text(person.getScore());
			mAQuery.id(R.id.person_decs).text(person.getDetails());
			// 判断缓存
			String path = ScardFold_Util.getImgPath(person.getAvatar());
			if (path != null) {
				mAQuery.id(R.id.person_avatar).image(
						FileUtil.getBitmapByPath(path));
			} else {
				mAQuery.id(R.id.person_avatar).image(person.getAvatar(), true,
						true);
			}
		}
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		mAQuery.id(R.id.title_text).text(R.string.main_tab1);
		// 点击事件
		mAQuery.id(R.id.title_image_l).clicked(this);
		mAQuery.id(R.id.person_course).clicked(this);
		mAQuery.id(R.id.person_data).clicked(this);
		mAQuery.id(R.id.person_msn).clicked(this);
		mAQuery.id(R.id.person_info).clicked(this);
		mAQuery.id(R.id.person_avatar).clicked(this);
		// 列表
		if (mLearnAdapter == null) {
			mLearnAdapter = new LearnPathADP(getActivity(), mLearnList);
		}
		mListView.setAdapter(mLearnAdapter);
	}

	/**
	 * 初始化事件
	 */
	private void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				initLearnDatas(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The offset is the number of rows already held, so with 10 rows the next request
				// asks for offset 10.
				initLearnDatas(mLearnList.size());
			}
		});
	}

	/*
	 * 个人中心动态
	 */
	private void initLearnDatas(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("offset", offset);
		params.put("per_page", ITEM_NUMBER);

		mAQuery.ajax(HttpAddress.PERSION_MOVING, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String string,
							AjaxStatus status) {
						// Every reply first restores both pull directions; the short-page check
						// below may then narrow it back to pull-down only.
						mListView.setMode(PullToRefreshBase.Mode.BOTH);
						mListView.onRefreshComplete();
						if (string == null) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT)
									.show();
						} else {
							try {
								JSONObject job = null;
								try {
									job = new JSONObject(string);
								} catch (Exception e) {
									// 去掉首字符后重试
									job = new JSONObject(string.substring(1));
								}
								// A nonzero code is shown through ShowServiceMessage and the list
								// is left as it was.
								if (job.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											job.getString("code"));
									return;
								}
								Gson g = new Gson();
								List<MyLearnPath> list = g
										.fromJson(
												job.getString("data"),
												new TypeToken<List<MyLearnPath>>() {
												}.getType());
								// The clear happens only after a successful parse, so a failed
								// pull-down keeps the old rows on screen.
								if (offset == 0) {
									mLearnList.clear();
								}
								if (null != list && list.size() != 0) {
									mLearnList.addAll(list);
								}
								// Example: a first page of 7 gives size 7 < 10, so only pull-down
								// stays enabled; offset 10 returning 10 more gives sizes 20 and
								// 10, so pull-up stays on. If parsing at either step fails, the
								// catch below leaves the list unchanged.
								if (mLearnList.size() < ITEM_NUMBER
										|| list.size() < ITEM_NUMBER) {
									mListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								mLearnAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				});
	}

	// Click
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_l:
			// The back arrow in the title closes the hosting activity.
			getActivity().finish();
			break;
		// The avatar and the info area both lead to the same user-center screen.
		case R.id.person_avatar:
			rediectUserCenter();
			break;
		case R.id.person_info:
			rediectUserCenter();
			break;
		case R.id.person_course:
			switchLearnPathSubAct(MyClassAct.class);
			break;
		case R.id.person_data:
			switchLearnPathSubAct(MyCollectAct.class);
			break;
		case R.id.person_msn:
			switchLearnPathSubAct(MyMsg.class);
			break;
		}
	}

	/*
	 * 跳转到用户中心
	 */
	private void rediectUserCenter() {
		if (mUserId != null && !"".equals(mUserId)) {
			// Started by action string rather than class, passing isME as false and the stored
			// member id.
			Intent intent = new Intent("cn.com.pelrovio.projectk.personInfo");
			intent.putExtra("isME", false);
			intent.putExtra("UserID", mUserId);
			getActivity().startActivity(intent);
		}
	}

	/*
	 * 个人学习档案下级页面跳转
	 */
	private void switchLearnPathSubAct(Class<?> calz) {
		// Sub-pages open only when the host is an ActMain; under any other activity, or when
		// detached, the click is ignored.
		if (getActivity() != null && getActivity() instanceof ActMain) {
			ActMain parentAct = (ActMain) getActivity();
			parentAct.switchSubActivity(calz);
		}
	}

	/*
	 * 初始化用户信息
	 */
	private void initUserData() {
		// User info is loaded by the host activity, not here; nothing happens without an ActMain
		// host.
		if (getActivity() != null && getActivity() instanceof ActMain) {
			ActMain parentAct = (ActMain) getActivity();
			parentAct.initUserInfo();
		}
	}

	// Adapter
	class LearnPathADP extends BaseAdapter {
		/**
		 * listdatas and the outer mLearnList are the same instance, so getCount and getItem read
		 * the same rows.
		 */
		Context context;
		List<MyLearnPath> listdatas;

		public LearnPathADP(Context ctx, List<MyLearnPath> learnList) {
			context = ctx;
			listdatas = learnList;
		}

		@Override
		public int getCount() {
			return listdatas != null ? listdatas.size() : 0;
		}

		@Override
		public MyLearnPath getItem(int position) {
			return mLearnList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// An existing row view is reused when offered; its two text fields are overwritten on
			// every call.
			if (null == convertView) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.main_learnpath_adp, null);
			}
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.learn_content).text(getItem(position).getMessage());
			aq.id(R.id.learn_createtime).text(
					getItem(position).getCreatetime());

			return convertView;
		}
	}
}
