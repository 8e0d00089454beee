/*
 * Lists the apps that can be enabled for a newly registered account and lets the user enable them
 * one at a time or all at once, with a skip button that logs straight in. getSoftWares fills
 * listDatas once from onCreate, and Adapter renders it. Tapping an unselected row starts a
 * progressChangeT animation thread, stores it in ThreadMap under the row position and sends a
 * single-app request; that request's callback speeds the thread up and sets the row's selected
 * flag from the result code. The footer sends one install-all request and logs in on success. The
 * token, userName and password all come from the launching Intent.
 */
package cn.com.pelrovio.projectk.act.init;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通插件
 */
@SuppressLint("ResourceAsColor")
public class Register_OpensoftwareAct extends BaseActivity {
	private AQuery mAq;
	private Adapter adapter;
	private List<SoftBean> listDatas = new ArrayList<SoftBean>();
	private ListView mLv;
	/**
	 * Keyed by list row position; an entry is added when a row's animation starts and removed by
	 * the thread itself when it finishes, so a missing or finished entry means the row may be
	 * tapped again.
	 */
	Map<Integer,progressChangeT> ThreadMap=new HashMap<Integer, Register_OpensoftwareAct.progressChangeT>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_register_setleader);
		super.onCreate(savedInstanceState); 
		 mAq=new AQuery(getActivity());
		 initWidget();
		 setTitle(getString(R.string.title_init_plug));
		 getSoftWares();
	}
	private void initWidget(){
		mAq.id(R.id.title_right1).visibility(View.VISIBLE);
		mLv=(ListView) findViewById(R.id.init_register_setleader);
		final View footer=getLayoutInflater().inflate(R.layout.init_opensoftware_footer, null);
		// Marks every row selected and redraws before the install-all request is sent, so rows
		// already show as enabled while it is in flight.
		footer.findViewById(R.id.init_opensoftware_footer_selecet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (SoftBean softBean : listDatas) {
					softBean.setSelect(true);
				}
				adapter.notifyDataSetChanged();
				openSoftWares(0,1);
			}
		});
		mLv.addFooterView(footer);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position,long id) {
				// The footer takes the position just after the last item, so positions at or past
				// listDatas.size() are ignored.
				if(position<listDatas.size()){
					if(!listDatas.get(position).isSelect()){//默认没有选择时
						// Already selected rows and rows whose thread is still running are
						// ignored, so one row cannot start two requests at once.
						if(ThreadMap.get(position)==null||!ThreadMap.get(position).getIsRun()){
							showProgress(position, view);
						}
					}
				}
			}
		});
		adapter = new Adapter();
		mLv.setAdapter(adapter);
	}
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.title_right1://跳过
			// Skipping logs in with the Intent credentials and an empty company id, without
			// enabling any app.
			Login_util.getInstance().login(getIntent().getStringExtra("userName"), getIntent().getStringExtra("password"),"",getActivity(),false);
			break;

		default:
			break;
		}
	}
	/**
	 * Shows the row's progress area, starts a thread that drives that row's bar and text, records
	 * it in ThreadMap, then sends the single-app request.
	 */
	private void showProgress(final int position, View v){
		listDatas.get(position).setShowProgress(true);
		adapter.notifyDataSetChanged();
		ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.seekbar);
		TextView tv = (TextView) v.findViewById(R.id.init_software_txt_progress);
		progressChangeT thread=new progressChangeT(progressbar, tv,position);
		thread.start();
		ThreadMap.put(position, thread);
		openSoftWares(position,0);
	}
	/**
	 * 开通软件
	 */
	private void openSoftWares(final int position,final int openAll){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getIntent().getStringExtra("token"));
		params.put("source", "3");
		// app_id is sent only for a single app; with install_all set to 1 no app id is sent and
		// position is not used.
		if(openAll==0){
			params.put("app_id", listDatas.get(position).getApp_id());
		}
		params.put("install_all", openAll);//是否添加全部
		if(openAll==1){
			showProgreessDialog(null);
		}
		mAq.ajax(HttpAddress.REGISTER_OPENOFTWARE, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if(openAll==1){
					dismissProgressDialog();
				}else{
					// Cutting the sleep from 100 ms to 5 ms finishes the remaining steps quickly,
					// e.g. a thread at 3000 has 121 steps left, about 0.6 s instead of about 12 s.
					progressChangeT thread = ThreadMap.get(position);
					if(thread!=null){
						thread.setSleepTime(5);
					}
				}
				if (json == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				Log.e("=======REGISTER_OPENOFTWARE=========", json);
				String jsonData=json.replace("\ufeff", "");
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					if(openAll==0){
						// Code 10007 counts as success along with 0, and the row keeps its
						// progress area; only a failure clears the selection and hides it.
						if(jsonObject.getInt("code") == 0 || jsonObject.getInt("code") == 10007){						
							listDatas.get(position).setSelect(true);
							listDatas.get(position).setShowProgress(true);
						}else{
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
							listDatas.get(position).setSelect(false);
							listDatas.get(position).setShowProgress(false);
						}
					}else {
						if(jsonObject.getInt("code") == 0 || jsonObject.getInt("code") == 10007){
							// After install-all succeeds, the user is logged in directly with the
							// Intent credentials.
							Login_util.getInstance().login(getIntent().getStringExtra("userName"), getIntent().getStringExtra("password"),"",getActivity(),false);
						}else{
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after both parsed and unparsable responses, but not after a null body,
				// which returns earlier.
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * 获取所有可以开通的软件
	 */
	private void getSoftWares(){
		mAq.id(R.id.pub_progress).visibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getIntent().getStringExtra("token"));
		params.put("source", "3");
		// Requests up to 100 entries in one page; no further pages are fetched.
		params.put("per_page", 100);//个数
		mAq.ajax(HttpAddress.REGISTER_GETOFTWARE, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				mAq.id(R.id.pub_progress).visibility(View.GONE);
				if (json == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}else{
					Log.e("=======REGISTER_GETOFTWARE=========", json);
					String jsonData=json.replace("\ufeff", "");
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						if(jsonObject.getInt("code") == 0 || jsonObject.getInt("code") == 10007){
							if(jsonObject.getInt("code") == 0){
								// Gson fills SoftBean fields by matching JSON names; isSelect and
								// isShowProgress stay false unless the response carries keys with
								// those names.
								List<SoftBean> listdata = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<SoftBean>>() {}.getType());
								if(listdata!=null){
									// Appends to the list the adapter reads; onCreate makes this
									// call once.
									listDatas.addAll(listdata);
								}
							}
						}else{
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	//////////////////////inner class///////////////////
	class SoftBean{
		int app_id;
		String app_name;
		String app_intro;
		String app_img;
		String status;
		String installed;
		String app_used_id;
		String company_id;
		/**
		 * isSelect marks a row as enabled and shows its check mark; isShowProgress shows its
		 * progress area.
		 */
		boolean isSelect;
		boolean isShowProgress;//是否显示progress
		public int getApp_id() {
			return app_id;
		}
		public void setApp_id(int app_id) {
			this.app_id = app_id;
		}
		public String getApp_name() {
			return app_name;
		}
		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}
		public String getApp_intro() {
			return app_intro;
		}
		public void setApp_intro(String app_intro) {
			this.app_intro = app_intro;
		}
		public String getApp_img() {
			return app_img;
		}
		public void setApp_img(String app_img) {
			this.app_img = app_img;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getInstalled() {
			return installed;
		}
		public void setInstalled(String installed) {
			this.installed = installed;
		}
		public String getApp_used_id() {
			return app_used_id;
		}
		public void setApp_used_id(String app_used_id) {
			this.app_used_id = app_used_id;
		}
		public String getCompany_id() {
			return company_id;
		}
		public void setCompany_id(String company_id) {
			this.company_id = company_id;
		}
		public boolean isSelect() {
			return isSelect;
		}
		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
		public boolean isShowProgress() {
			return isShowProgress;
		}
		public void setShowProgress(boolean isShowProgress) {
			this.isShowProgress = isShowProgress;
		}
	}
	class Adapter extends BaseAdapter{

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
			// Every row reports id 0; clicks and ThreadMap use the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View covertView, ViewGroup arg2) {
			if(covertView==null){
				covertView=getLayoutInflater().inflate(R.layout.init_opensoftware_item, null);
			}
			AQuery aq=new AQuery(covertView);
			SoftBean softBean=listDatas.get(position);
			if(softBean.isSelect()){
				// The hidden check mark uses INVISIBLE rather than GONE, so the row keeps its
				// space.
				aq.id(R.id.init_software_checkbox).visibility(View.VISIBLE);
			}else{
				aq.id(R.id.init_software_checkbox).visibility(View.INVISIBLE);
			}
			//是否显示进度条
			if(softBean.isShowProgress()){
				if(softBean.isSelect()){//默认选择
					// A selected row with no running thread is drawn full, with 15000 matching the
					// thread's allTime; while a thread runs, that thread owns the bar and text.
					if(ThreadMap.get(position)==null|| !ThreadMap.get(position).getIsRun()){
						aq.id(R.id.init_software_txt_progress).text("100%");
						aq.id(R.id.seekbar).getProgressBar().setProgress(15000);
					}
				}
				aq.id(R.id.progress_lay).visibility(View.VISIBLE);
			}else{
				aq.id(R.id.progress_lay).visibility(View.GONE);
			}
			
			//图片
			Bitmap bmp = aq.getCachedImage(R.drawable.icon_pic);
			// The image URL is the server base address plus the relative app_img from the list
			// response, loaded with memory and file caching and the icon_pic bitmap as placeholder
			// and fallback.
			String imgPath=HttpAddress.GL_ADDRESS+softBean.getApp_img();
			aq.id(R.id.init_software_img).image(imgPath,true,true,100,R.drawable.icon_pic,bmp,0, 1);
			//其他信息
			aq.id(R.id.init_software_txt_name).text(softBean.getApp_name());
			aq.id(R.id.init_software_txt_des).text(softBean.getApp_intro());
			return covertView;
		}
		
	}
	/**
	 * Fakes a progress animation for one row: each step sleeps sleepTime ms, adds 100 to
	 * currentProgress out of allTime 15000 and posts the new value to the UI thread, about 15 s in
	 * all at the default 100 ms.
	 */
	class progressChangeT extends Thread{
		ProgressBar progressbar;
		TextView tv;
		float allTime=15000f;
		int currentProgress=0;
		int sleepTime=100;
		int position;
		public progressChangeT(ProgressBar progressbar,TextView tv,int position){
			this.progressbar=progressbar;
			this.tv=tv;	
			this.position=position;
		}
		@Override
		public void run() {
			// Runs while currentProgress is at most 15000, so it ends after 151 steps at 15100;
			// the text then shows (int)(15100*100/15000) = 100%, and at 7500 it shows 50%.
			while (allTime>=currentProgress) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				currentProgress+=100;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv.setText((int)(currentProgress*100/allTime)+"%");
						progressbar.setProgress(currentProgress);
					}
				});
			}
			// Removing the entry lets the row be tapped again and lets the adapter draw it as
			// complete.
			ThreadMap.remove(position);
			super.run();
		}
		public void setSleepTime(int time){
			sleepTime=time;
		}
		/**
		 * Reports running while currentProgress is below allTime; it turns false at 15000, one
		 * step before the loop exits.
		 */
		public boolean getIsRun(){
			boolean isRun=false;
			if(allTime>currentProgress){
				isRun=true;
			}
			return isRun;
		}
	}
}
