/*
 * Shows the projects for one category, with CategoryTag sent as the server's "type", in a
 * pull-to-refresh list fetched 10 per page. Pull-down requests offset 0, which clears the list and
 * caches the raw data string under a key built from the tag. Pull-up requests offset equal to the
 * current count and appends the results. When offline, only a first-page request reads that cached
 * string back, and it goes through resolveJson just as server data does. listDatas is the one list
 * the inner LvAdapter reads, so each change to it is followed by notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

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
 * The lint warning is suppressed because a non-default constructor is kept; it also keeps
 * CategoryTag in the arguments, so a fragment re-created through the default one reads it back in
 * onCreateView.
 */
@SuppressLint("ValidFragment")
public class Frag_ProjectList extends Fragment {

	/**
	 * This AQuery is bound to the fragment's root view, so id lookups search only this layout.
	 */
	AQuery mAq;
	PullToRefreshListView mListview;
	LvAdapter adapter;
	private int CategoryTag = 0;// 分类标签 0是我的，1是分享给我的

	/**
	 * This constructor is used when the fragment is re-created. It leaves the tag to be read from
	 * the saved arguments.
	 */
	public Frag_ProjectList() {

	}

	public Frag_ProjectList(int CategoryTag) {
		this.CategoryTag = CategoryTag;
		Bundle args = new Bundle();
		args.putInt("CategoryTag", CategoryTag);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CategoryTag = getArguments().getInt("CategoryTag");
		View mainView = inflater.inflate(R.layout.micro_chat_list, null);
		mAq = new AQuery(mainView);
		initWiew();

		return mainView;
	}

	private void initWiew() {
		mAq.id(R.id.public_add_homepage).visibility(View.INVISIBLE);
		// The back button opens the sliding menu through a cast to MainAct, so this fragment
		// expects MainAct as its host.
		mAq.id(R.id.public_back_homepage).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MainAct) getActivity()).showSlidmenuMenu();
			}
		});
		if (CategoryTag == 0) {
			mAq.id(R.id.main_settext).text(R.string.my_project);
		} else {

			mAq.id(R.id.main_settext).text(R.string.sharetome_project);
		}

		mListview = (PullToRefreshListView) mAq.id(R.id.Micro_Chat_listview).getView();
		// The divider drawable is removed, so rows are separated only by the divider-height gap
		// set next.
		mListview.getRefreshableView().setDivider(null);
		mListview.getRefreshableView().setDividerHeight((int) (10 * GlobalVar.getPx(getActivity())));
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getListData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The next page starts after the projects already held. With 10 loaded, offset 10
				// is requested.
				getListData(listDatas.size());
			}
		});
		adapter = new LvAdapter();
		mListview.setAdapter(adapter);
		mListview.setRefreshing();
		mListview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
				// The list's pull-to-refresh header takes position 0, so project indexes are
				// shifted by one.
				intent.putExtra("bean", listDatas.get(position - 1));
				startActivity(intent);
			}
		});
	}

	/**
	 * This is the list LvAdapter reads. Both server and cache results are added to it through
	 * resolveJson.
	 */
	List<ProjectListBean> listDatas = new ArrayList<ProjectListBean>();

	private void getListData(final int offset) {
		boolean isNetWorkConnected = NetworkUtils.isNetworkConnected(getActivity());
		// Offline, the pull is ended at once and only a first-page request reads the cache;
		// pull-up offline adds nothing.
		if (!isNetWorkConnected) {
			mListview.onRefreshComplete();
			// offline: show the cached first page
			if (offset == 0) {
				// The key is "project_manager_" plus the tag, for example "project_manager_1" for
				// the shared list. loadDataFromServer writes the same key.
				String mTaskList = CachePreferencesUtils.getCache(getActivity(), "project_manager_" + String.valueOf(CategoryTag));
				// The list is cleared first so the cached page replaces what is shown instead of
				// being appended.
				listDatas.clear();
				resolveJson(mTaskList);
			}
		} else {

			loadDataFromServer(offset);
		}

	}

	public void loadDataFromServer(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("type", CategoryTag);
		params.put("offset", offset);
		params.put("per_page", 10);

		mAq.ajax(HttpAddress.PROJECTMANAGER_PROLIST, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				mListview.onRefreshComplete();
				// A null body shows a connection toast and leaves the list as it was.
				if (null == result) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					// The list is cleared before parsing. A first-page response that fails to
					// parse, or that carries a non-zero code, leaves the list empty.
					if (offset == 0) {
						listDatas.clear();
						adapter.notifyDataSetChanged();
					}
					// This removes every U+FEFF byte-order mark so the text begins with the brace
					// that JSONObject requires.
					String s = result.replace("\ufeff", "");
					try {
						JSONObject jobjet = new JSONObject(s);
						if (jobjet.getInt("code") == 0) {
							String jsonData = jobjet.getString("data");
							// Only a non-empty first page is cached, so offline use can only show
							// that first page.
							if (offset == 0 && jsonData != null && jsonData.length() != 0) {
								CachePreferencesUtils.writeCache(getActivity(), "project_manager_" + String.valueOf(CategoryTag), jsonData);
							}
							resolveJson(jsonData);
						} else {
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void resolveJson(String jsonData) {
		// The refresh is ended here too, because the offline path reaches resolveJson without
		// going through a server callback.
		mListview.onRefreshComplete();
		Gson gson = new Gson();
		// Gson turns the data string into the project list. A null or empty result adds nothing,
		// but the adapter is still notified.
		List<ProjectListBean> datas = gson.fromJson(jsonData, new TypeToken<List<ProjectListBean>>() {
		}.getType());
		if (datas != null && datas.size() != 0) {
			listDatas.addAll(datas);
		}
		adapter.notifyDataSetChanged();
	}

	class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public ProjectListBean getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.projectmanager_prolist_iteam, null);
			}
			// A new AQuery is bound to the row view so its ids resolve within that row.
			AQuery mAq = new AQuery(convertView);
			ProjectListBean bean = getItem(position);
			mAq.id(R.id.item_txt_proname).text(bean.getProject_name());
			mAq.id(R.id.item_txt_proleader).text(bean.getProject_manager());
			mAq.id(R.id.item_txt_progress).text(bean.getProject_progress() + "%");
			// The start and end times are multiplied by 1000 to turn seconds into milliseconds.
			// For example, 86400 becomes 86400000.
			mAq.id(R.id.item_txt_date).text(DateTools.getFormatDate(bean.getStart_time() * 1000L) + " ~ " + DateTools.getFormatDate(bean.getEnd_time() * 1000L));
			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.seekbar);
			progressBar.setProgress(bean.getProject_progress());

			// Status 1 shows the complete label on green. Any other value shows the in-progress
			// label on yellow.
			if (bean.getStatus() == 1) {
				mAq.id(R.id.item_txt_statue).text(R.string.title_workorder_complete);
				mAq.id(R.id.item_txt_statue).backgroundColor(getResources().getColor(R.color.report_green));
			} else {
				mAq.id(R.id.item_txt_statue).text(R.string.title_in);
				mAq.id(R.id.item_txt_statue).backgroundColor(getResources().getColor(R.color.report_yellow));
			}
			return convertView;
		}

	}
}
