/*
 * Shows a pull-to-refresh list of recommended items fetched from the server. initWidget wires the
 * list and triggers a first refresh. Each refresh posts token, source and version to
 * HttpAddress.MAIN_TOPNEWSLIST, and on code 0 replaces listDatas from the JSON "data" array and
 * notifies MAdapter. MAdapter lays out each MessageBean according to its app_id. A tap finds the
 * entries in FunctionList.fuctionlist whose id matches and starts the activity class they name.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Main_Function;
import cn.com.pelrovio.projectk.gl.FunctionList;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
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

public class RecommendFragment extends Fragment{
	private View mainView;
	private MAdapter adapter;
	/**
	 * This one list is read by both MAdapter and the item click handler. It is changed only inside
	 * the ajax callback, cleared and then refilled.
	 */
	private List<MessageBean> listDatas = new ArrayList<MessageBean>();
	private PullToRefreshListView mListView;
	private AQuery mAq;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_recommend, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
	}

	private void initWidget() {
		mAq = new AQuery(mainView);
		mListView = (PullToRefreshListView) mainView.findViewById(R.id.public_listview);
		
		mainView.findViewById(R.id.title_left).setVisibility(View.INVISIBLE);
		((TextView)mainView.findViewById(R.id.title_text)).setText(R.string.recommend_title);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				getLatestMessageListData();
			}
		});
		adapter = new MAdapter();
		mListView.setAdapter(adapter);
		// setRefreshing shows the header and fires the listener set above, so the first load goes
		// through the same path as a manual pull.
		mListView.setRefreshing();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position counts the header row that PullToRefreshListView places above the
				// data, so position 1 maps to listDatas index 0.
				MessageBean bean = listDatas.get(position-1);
				// An app_id of 0 is rewritten to 1000 in the bean itself before the lookup, the
				// same fallback getView applies, so later lookups see 1000.
				if(bean.getApp_id() == 0)
				{
					bean.setApp_id(1000);
				}
				for (Main_Function fuction : FunctionList.fuctionlist) {
					// F_id is parsed from a string. Every matching entry starts its activity, and
					// a class that fails to load or start shows a toast instead.
					if(Integer.valueOf(fuction.getF_id()) == bean.getApp_id())
					{
						try {
							Intent intent = new Intent(getActivity(), Class.forName(fuction.getF_invokeTo()));
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(getActivity(), R.string.toast_main_prompt_2, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	private void getLatestMessageListData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token",  Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		mAq.ajax(HttpAddress.MAIN_TOPNEWSLIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String data, AjaxStatus status) {
				// The refresh header is closed before anything else so it stops spinning on every
				// outcome. A null data means the request returned nothing usable.
				mListView.onRefreshComplete();
				if(data == null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}else{
					Log.e("=====MAIN_TOPNEWSLIST=======",data);
					// Strips any byte order mark character, which would otherwise stop JSONObject
					// from parsing the text.
					data = data.replace("\uFEFF", "");
					JSONObject jobjet;
					try {
						jobjet = new JSONObject(data);
						int code = jobjet.getInt("code");
						if (code == 0) 
						{
							Gson gson = new Gson();
							 
							// The list is replaced, not appended to, so after each refresh it
							// holds only the latest response.
							listDatas.clear();
							List<MessageBean> listData = gson.fromJson(jobjet.getString("data"),new TypeToken<List<MessageBean>>() {}.getType());
							listDatas.addAll(listData);
							adapter.notifyDataSetChanged();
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
	private class MAdapter extends BaseAdapter {

		

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled through convertView, and a fresh AQuery is
			// bound on each call to reach the row's child views.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_recommend_item, null);
			}
			MessageBean bean = listDatas.get(position);
			AQuery aq = new AQuery(convertView);
			// Both optional views are hidden and the time view shown first because rows are recycled;
			// a reused view could otherwise keep another type's layout.
			aq.id(R.id.home_recomment_txt_filesize).visibility(View.GONE);
			aq.id(R.id.home_recomment_lay_study).visibility(View.GONE);
			aq.id(R.id.home_recomment_txt_time).visibility(View.VISIBLE);
			// Rows with app_id 2 show recommend and learner counts in place of time and file size.
			// Rows with app_id 4 add file_size divided by 1024 with a kb suffix.
			if(bean.getApp_id() == 2)
			{
				aq.id(R.id.home_recomment_lay_study).visibility(View.VISIBLE);
				aq.id(R.id.home_recomment_txt_filesize).visibility(View.GONE);
				aq.id(R.id.home_recomment_txt_time).visibility(View.GONE);
				aq.id(R.id.home_recomment_study_fav).text(bean.getCommend_count()+"");
				aq.id(R.id.home_recomment_study_peoples).text(bean.getLearn_count()+"");
			}else if(bean.getApp_id() == 4)
			{
				aq.id(R.id.home_recomment_txt_filesize).visibility(View.VISIBLE);
				aq.id(R.id.home_recomment_txt_filesize).text(getString(R.string.recommend_file_size)+(bean.getFile_size()/1024) + "kb");
			}
			if(bean.getApp_id() == 0)
			{
				bean.setApp_id(1000);
			}
			// The label color and name are looked up by app_id in GlobalVar maps, which is why 0
			// is remapped to 1000 just above.
			aq.id(R.id.home_recomment_txt_type).backgroundColor(GlobalVar.APPCOLORS.get(bean.getApp_id()));
			aq.id(R.id.home_recomment_txt_type).text(GlobalVar.APPNAMES.get(bean.getApp_id()));
			aq.id(R.id.home_recomment_txt_time).text(bean.getData_time());
			String txtTitle = bean.getTitle();
			TextView txtV = aq.id(R.id.home_recomment_txt_content).getTextView();
			setTextViewTxt(txtV, txtTitle);
			// The publisher prefix depends on the type: a teacher label for 2, an answer label for
			// 16, and the generic publisher label otherwise.
			if(bean.getApp_id() == 2)
			{
				aq.id(R.id.home_recomment_txt_publisher).text(getString(R.string.recommend_teacher_txt) + bean.getMember_name());
			}else if(bean.getApp_id() == 16)
			{
				aq.id(R.id.home_recomment_txt_publisher).text(getString(R.string.recommend_answer_txt) + bean.getMember_name());
			}
			else{
				aq.id(R.id.home_recomment_txt_publisher).text(getString(R.string.recommend_publisher_txt) + bean.getMember_name());
			}
			// Paths starting with http are used as they are, and others get HttpAddress.GL_ADDRESS
			// in front. A null or empty value hides the icon, so a recycled row keeps no old
			// image.
			if(bean.getImages() != null && !bean.getImages().equals(""))
			{
				aq.id(R.id.home_recomment_img_icon).visibility(View.VISIBLE);
				aq.id(R.id.home_recomment_img_icon).image(bean.getImages().startsWith("http") ? bean.getImages() : (HttpAddress.GL_ADDRESS + bean.getImages()) ,false,true);
			}else{
				aq.id(R.id.home_recomment_img_icon).gone();
			}
			return convertView;
		}
	}
	/**
	 * Titles of two characters or fewer are set as they are. Otherwise the usable width is two
	 * thirds of the list width, and the first two characters are measured to estimate character
	 * width. For example, a 900 px list gives 900/3*2 = 600, and if the two characters measure 40
	 * px, 600/40*2 = 30, so a longer title gets "\n" inserted at index 30. Only this one break is
	 * added; text after it wraps normally.
	 */
	private void setTextViewTxt(TextView textView,String txtTitle)
	{
		if(txtTitle.length()<=2){
			textView.setText(txtTitle);
		}else{
			int width = mListView.getMeasuredWidth() / 3*2;
			TextPaint paint = textView.getPaint();
			float cWidth = paint.measureText(txtTitle.substring(0, 2));
			StringBuilder strB = new StringBuilder(txtTitle);
			if(txtTitle.length() > (int)(width/cWidth *2)){
				strB.insert((int)(width/cWidth *2), "\n");
			}
			textView.setText(strB.toString());
		}
	}
}
