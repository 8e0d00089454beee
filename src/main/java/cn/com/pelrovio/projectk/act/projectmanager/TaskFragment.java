/*
 * Shows a project's tasks in a pull-to-refresh list that is loaded from the server fifty rows at a
 * time. onCreateView restores the bean and calls initWiew, which sets up the header, the refresh
 * listener and the adapter, then puts the list into its refreshing state. A pull-down requests
 * offset 0 and replaces the rows. A pull-up requests offset listDatas.size() and appends to them.
 * LvAdapter draws listDatas, the same list the network callback fills, and setTextViewTxt wraps
 * long titles based on the list's measured width.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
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
 * The one-argument constructor also keeps bean in the arguments, so a fragment the framework
 * recreates with the no-argument constructor reads it back in onCreateView; initWiew and
 * getListData both read bean.
 */
@SuppressLint("ValidFragment")
public class TaskFragment extends Fragment {

	/**
	 * Bound to the inflated root view, so it serves both for view lookups and for the ajax request
	 * in getListData.
	 */
	AQuery mAq;
	PullToRefreshListView mListview;
	LvAdapter adapter;
	/**
	 * Backing rows for LvAdapter. A response for offset 0 clears them, any other response appends,
	 * and their count becomes the next pull-up offset.
	 */
	List<ProjectTaskListBean> listDatas = new ArrayList<ProjectTaskListBean>();
	public ProjectListBean bean;

	public TaskFragment() {
	}
	public TaskFragment(ProjectListBean listbean) {
		bean=listbean;
		Bundle args = new Bundle();
		args.putSerializable("bean", listbean);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bean = (ProjectListBean) getArguments().getSerializable("bean");
		View mainView = inflater.inflate(R.layout.micro_chat_list, null);
		mAq = new AQuery(mainView);
		initWiew();
		return mainView;
	}

	private void initWiew() {
		// The shared header layout is reused here: the add button is hidden but still takes its
		// space, and the back button gets the back drawable.
		mAq.id(R.id.public_add_homepage).visibility(View.INVISIBLE);
		mAq.id(R.id.public_back_homepage).image(R.drawable.pub_back_xml);
		mAq.id(R.id.public_back_homepage).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mAq.id(R.id.main_settext).text(bean.getProject_name());
		mListview = (PullToRefreshListView) mAq.id(R.id.Micro_Chat_listview).getView();
		mListview.setDividerDrawable(null);
		mListview.getRefreshableView().setDivider(null);
		mListview.getRefreshableView().setVerticalScrollBarEnabled(false);
		// The divider height is five times the GlobalVar.getPx factor, truncated to an int.
		mListview.getRefreshableView().setDividerHeight((int) (GlobalVar.getPx(getActivity()) * 5));
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Offset 0 marks a full reload, and the callback clears listDatas before adding
				// the first page.
				getListData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The next page starts after the last loaded row. For example, with 50 rows loaded
				// this requests offset 50.
				getListData(listDatas.size());
			}
		});
		adapter = new LvAdapter();
		mListview.setAdapter(adapter);
		// Only the two listener callbacks above issue requests. This call just switches the list
		// into its refreshing state.
		mListview.setRefreshing();
		mListview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * Posts the session token, the project id and the paging window to the task list endpoint. The
	 * callback then replaces or extends listDatas and sets which pull directions stay enabled.
	 */
	private void getListData(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("project_id", bean.getProject_id());
		params.put("offset", offset);
		// The page size must match the 50 checked in the callback, which uses a short page to
		// detect the end of the list.
		params.put("per_page", 50);
		mAq.ajax(HttpAddress.PROJECTMANAGER_TASKLIST, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object_str, AjaxStatus status) {

				// The refresh indicator is stopped before any branch runs, so it also stops after
				// a failed or rejected request.
				mListview.onRefreshComplete();
				// AQuery passes a null body when the request fails, and then only a connection
				// toast is shown.
				if (object_str == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					// The clear happens only once a response has arrived, so a reload that fails
					// to connect keeps the old rows on screen.
					if (offset == 0) {
						listDatas.clear();
						adapter.notifyDataSetChanged();
					}
					// A leading byte-order mark (U+FEFF) would make JSONObject reject the text, so
					// it is removed before parsing.
					object_str = object_str.replace("\ufeff", "");

					try {
						JSONObject jobjet = new JSONObject(object_str);
						// A code of 0 means success. Any other code is handed to
						// ShowServiceMessage, which shows the matching message.
						if (jobjet.getInt("code") == 0) {

							Gson gson = new Gson();
							// The TypeToken gives Gson the generic element type, so "data" is
							// parsed as a list of ProjectTaskListBean.
							List<ProjectTaskListBean> datas = gson.fromJson(jobjet.getString("data"),
									new TypeToken<List<ProjectTaskListBean>>() {
									}.getType());
							if (datas != null && datas.size() != 0) {
								listDatas.addAll(datas);
							}
							// A page shorter than 50 is treated as the last one, and pull-up is
							// turned off. For example, 50 rows keep BOTH enabled, while 37 rows
							// leave only pull-down. If the final page holds exactly 50 rows, the
							// next pull-up returns fewer rows and turns pull-up off then.
							if (datas == null || datas.size() < 50) {
								mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								mListview.setMode(PullToRefreshBase.Mode.BOTH);
							}
							adapter.notifyDataSetChanged();
						} else {
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
					} catch (JSONException e) {
						// Parse errors are only logged. On a reload the list has already been
						// cleared by this point, so it shows empty.
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Reads listDatas directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public ProjectTaskListBean getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row keeps its layout and background, so only a new row is inflated and
			// given the list-item background.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_recommend_item, null);
				convertView.setBackgroundResource(R.drawable.micro_chat_list_item_bg);
			}
			AQuery aq = new AQuery(convertView);
			ProjectTaskListBean bean = getItem(position);
			LinearLayout linLay = (LinearLayout) aq.id(R.id.home_recomment_lay_study).getView();
			linLay.setPadding(0, 0, 20, 0);
			// INVISIBLE rather than GONE keeps the space of the first and third children, so the
			// row's layout does not shift.
			linLay.getChildAt(0).setVisibility(View.INVISIBLE);
			linLay.getChildAt(2).setVisibility(View.INVISIBLE);
			aq.id(R.id.home_recomment_txt_filesize).visibility(View.GONE);
			aq.id(R.id.home_recomment_img_icon).visibility(View.GONE);
			setTextViewTxt(aq.id(R.id.home_recomment_txt_content).getTextView(), bean.getTitle());
			// The timestamps are multiplied by 1000, treating them as seconds, before
			// getFormatDate formats them as milliseconds.
			aq.id(R.id.home_recomment_txt_publisher)
					.text(DateTools.getFormatDate(bean.getStart_timestamp() * 1000l) + " ~ "
							+ DateTools.getFormatDate(bean.getEnd_timestamp() * 1000l));
			// The assignee name appears only for type 0. Every other type hides it, which also
			// clears it from a recycled row.
			if (bean.getTask_type() == 0) {
				aq.id(R.id.home_recomment_study_peoples).visibility(View.VISIBLE);
				aq.id(R.id.home_recomment_study_peoples).text(bean.getTo_member_name());
			} else {
				aq.id(R.id.home_recomment_study_peoples).visibility(View.GONE);
			}
			// The status label is set before the switch, because case 2 below overwrites it with
			// its own text and gray color.
			if (bean.getStatus() == 0) {
				aq.id(R.id.home_recomment_study_fav).textColor(getResources().getColor(R.color.report_yellow));
				aq.id(R.id.home_recomment_study_fav).text(R.string.title_in);
			} else {
				aq.id(R.id.home_recomment_study_fav).text(R.string.title_workorder_complete);
				aq.id(R.id.home_recomment_study_fav).textColor(getResources().getColor(R.color.report_green));
			}
			// Cases 1 and 2 also replace the title that setTextViewTxt wrote into the content
			// view. Each type gets its own label and background color.
			switch (bean.getTask_type()) {
			case 0:
				aq.id(R.id.home_recomment_txt_type).text(R.string.task);
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(R.color.orange);
				break;
			case 1:
				aq.id(R.id.home_recomment_txt_type).text(R.string.project_txt_5);
				aq.id(R.id.home_recomment_txt_content).text(R.string.project_txt_6);
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(R.color.report_green);
				break;
			case 2:
				aq.id(R.id.home_recomment_txt_type).text(R.string.project_txt_7);
				aq.id(R.id.home_recomment_txt_content).text(R.string.project_txt_7);
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(R.color.deep_gray);

				aq.id(R.id.home_recomment_study_fav).text(R.string.project_txt_7);
				aq.id(R.id.home_recomment_study_fav)
						.textColor(getResources().getColor(R.color.deep_gray));
				break;
			case 3:
				aq.id(R.id.home_recomment_txt_type).text(R.string.project_txt_8);
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(R.color.report_yellow);
				break;
			case 4:
				aq.id(R.id.home_recomment_txt_type).text(R.string.project_txt_9);
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(R.color.red_1);
				break;
			case 5:
				aq.id(R.id.home_recomment_txt_type).text(R.string.project_txt_11);
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(R.color.light_blue);
				break;
			case 6:
				aq.id(R.id.home_recomment_txt_type).text(R.string.project_txt_10);
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(R.color.centry_green);
				break;
			}

			return convertView;
		}

	}

	// Breaks long titles onto a second line once they exceed about 6/7 of the list width
	private void setTextViewTxt(TextView textView, String txt) {
		// Titles of two characters or fewer are set as they are, because the measurement below
		// needs a two-character sample.
		if (txt.length() <= 2) {
			textView.setText(txt);
		} else {
			// Integer division happens first. For example, a 700 px list gives 100 * 6 = 600 px.
			int maxWidth = (mListview.getMeasuredWidth() / 7) * 6;
			TextPaint paint = textView.getPaint();
			// The width of the first two characters serves as the estimate for every pair of
			// characters in the title.
			float txtWidth = paint.measureText(txt.substring(0, 2));
			StringBuilder strB = new StringBuilder(txt);

			// This computes the break index in characters, and only one break is ever inserted.
			// For example, 600 / 40 = 15 pairs gives index 30, so a 45-character title is split
			// after its 30th character.
			if (txt.length() > (int) ((maxWidth / txtWidth) * 2)) {
				strB.insert((int) ((maxWidth / txtWidth) * 2), "\n");
			}
			textView.setText(strB.toString());
		}
	}
}
