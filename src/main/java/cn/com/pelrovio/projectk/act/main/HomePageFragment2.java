/*
 * Runs the home page: a profile strip with avatar, name and position, a pull-to-refresh message
 * list with a header grid of installed functions, and a weather strip filled from the device
 * location. onActivityCreated sets up the widgets first, then fills the profile, loads the first
 * message page, loads the function list and starts location; the location callback then requests
 * weather. Messages are fetched by offset in pages of 10, and the first page is cached for offline
 * display. The function list is shown from the preferences cache at once, then rebuilt from the
 * server. listdatas and mFuctionlist are the same list objects held by the adapter and the header
 * view, so they are changed in place and followed by a notify call.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Main_Function;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.gl.FunctionList;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment2 extends Fragment implements BDLocationListener{
	private HomePageAdapter adapter;
	private View mainView;
	private AQuery mAq;
	private M_ListView mListview;
	private EntranceViewFactory_2 applicationView;
	private ImgRotateAnimUtil mImgRotateAnimUtil;
	private Matrix matrix = new Matrix();
	private Matrix savedmatrix = new Matrix();

	private int[] screenSize;
	private float onPx;
	/**
	 * The same list instance is handed to EntranceViewFactory_2, so parseFuction clears and
	 * refills it rather than assigning a new list.
	 */
	private List<Main_Function> mFuctionlist = new ArrayList<Main_Function>();
	/**
	 * Avatar value seen by the last initData; onResume compares against it to decide whether to
	 * redraw the profile.
	 */
	private String avartorPaht;
	/**
	 * Backing data for HomePageAdapter; list rows sit one below these indices because the header
	 * view takes row 0.
	 */
	private List<Newsbean> listdatas = new ArrayList<Newsbean>();
	/**
	 * Gates footer loading; cleared by resolveJson when a page comes back short, set again by a
	 * first-page server load.
	 */
	boolean isHasMoreMessage = true;
	boolean isHasFuctionCake = false;
	private NetWorkReceiver mNetWorkReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_home2, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWidget must run first: it creates mAq, the adapter, the header view and the rotate
		// helper that every later call uses.
		initWidget();
		initData();
		getnewsListData(0);
		installFunction();
		Locate();
	}

	public void initData() {
		avartorPaht = GlobalVar.UserInfo.avatar;
		// Values containing "sdcard" are decoded as a local file; anything else goes to AQuery as
		// a URL with file caching and the default avatar as fallback.
		if (GlobalVar.UserInfo.avatar.contains("sdcard")) {
			mAq.id(R.id.main_img_avator).image(BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar));
		} else {
		     mAq.id(R.id.main_img_avator).image(GlobalVar.UserInfo.avatar, false, true, 0, R.drawable.user_default_avator);
		}
		mAq.id(R.id.main_txt_username).text(GlobalVar.UserInfo.member_name);
		mAq.id(R.id.main_txt_position_name).text(
				GlobalVar.UserInfo.position_name);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the profile only when the avatar has changed since it was last drawn, such as
		// after returning from another screen.
		if (avartorPaht != null
				&& !GlobalVar.UserInfo.avatar.equals(avartorPaht)) {
			initData();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration done in Locate so the application-wide client stops calling
		// back into this fragment.
		if (((BaseApplication) getActivity().getApplication()).mLocationClient != null){
	        ((BaseApplication) getActivity().getApplication()).mLocationClient.unRegisterLocationListener(this);
	        
		}
	}
	private void initWidget() {
		screenSize = GlobalVar.getSCREEN(getActivity());
		onPx = GlobalVar.getPx(getActivity());
		mAq = new AQuery(mainView);
		Bitmap ptr_rotateBtm = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.main_dailog)).getBitmap();
		mImgRotateAnimUtil = new ImgRotateAnimUtil(mAq.id(R.id.main_img_dialog)
				.getImageView(), ptr_rotateBtm);
		adapter = new HomePageAdapter(listdatas, getActivity());
		mListview = (M_ListView) mainView.findViewById(R.id.main_lstv_main);
		applicationView = new EntranceViewFactory_2(getActivity(),
				mFuctionlist);
		// The header view is installed before setAdapter; its height is 100 scaled by onPx.
		mListview.setHeadView(applicationView.getApplicationView(), (int) (100 * onPx));
		mListview.setAdapter(adapter);
		initListener();
	}

	private void initListener() {
		mAq.id(R.id.main_img_avator).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PersonInfoAct.class);
				intent.putExtra("isME", true);
				startActivity(intent);
			}
		});

		mListview
				.setOnHeaderPadingChangeListener(new M_ListView.OnHeaderPadingChangeListener() {

					@Override
					public void onchange(int currentPading, int height) {
						// value reduces to currentPading / height; e.g. padding 50 of a height of
						// 200 gives 0.25, a 180° turn at alpha 0.75.
						float scale = 1 + (float) currentPading / (float) height;
						float value = scale - 1;
						mImgRotateAnimUtil.showORfadeAway(value);
					}
				});
		mListview.setOnRefreshingListener(new M_ListView.OnRefreshingListener() {

			@Override
			public void exucte() {
				// The spinner keeps turning until the load callback, or the offline branch, calls
				// stopRun.
				mImgRotateAnimUtil.startRun();
				getnewsListData(0);
			}
		});

		mListview.setOnFooterLoadingListener(new M_ListView.OnFooterLoadingListener() {

			@Override
			public void exucte() {
				if (isHasMoreMessage) {
					mListview.showFooterView();
					// The next page starts at the count already shown; e.g. with 20 items loaded
					// the request uses offset 20.
					mListview.setSelection(listdatas.size());
					getnewsListData(listdatas.size());
				}
			}
		});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one because the header view occupies list position 0.
				Newsbean bean = listdatas.get(position - 1);
				Intent intent = null;
				try {
					intent = AppMessageID2Str.enterToDetial(getActivity(),
							bean.getApp_id(), bean.getType_id(), bean
									.getContent());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// If enterToDetial threw, intent stays null and no activity is started; only
				// ActivityNotFoundException is caught here.
				try {
					if (intent != null)
						startActivity(intent);
				} catch (ActivityNotFoundException e) {

					Toast.makeText(getActivity(),
							R.string.toast_main_prompt_3, Toast.LENGTH_SHORT)
							.show();
				}
				if (bean.getStatus() == 0) // unread: mark as read on the server
					setMessageReaded(bean.getMessage_id(), position - 1);
			}

		});
	}

	private void getnewsListData(final int offset) {
		try {
			// Offline, only a first-page load falls back to the cached notices; an offline footer
			// load does nothing. A missing or unparsable cache ends in the JSONException catch
			// with the list not cleared.
			if (!NetworkUtils.isNetworkConnected(getActivity())) {
				if (offset == 0) {
					mImgRotateAnimUtil.stopRun();
					mListview.stopRefreshing();
					String json = CachePreferencesUtils.getCache(getActivity(), "main_notice");
					JSONArray jArray = new JSONArray(json);
					listdatas.clear();
					resolveJson(jArray);
				}
			} else {
				
				// The refresh indicators are stopped in the server callback, not here.
				getNoticeDataFromServer(offset);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getNoticeDataFromServer(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		// offset and per_page page the list; the per_page of 10 matches the short-page test in
		// resolveJson.
		params.put("token",Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("app_id", "");
		params.put("offset", offset);
		params.put("per_page", 10);
		mAq.ajax(HttpAddress.MESSAGE_MESSAGE_LIST,
				params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// Indicators are stopped before any check, so they stop even on a null or
						// error response.
						mImgRotateAnimUtil.stopRun();
						mListview.stopRefreshing();
						Log.i("zj", "MESSAGE_MESSAGE_LIST="+object_str);
						if (object_str != null) {
							// Strips a byte order mark (U+FEFF) that would otherwise make the JSON
							// parse fail.
							String s = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(s);
								// A non-zero code shows the server's message and leaves the
								// current list untouched.
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											object.getString("code"));
								} else {
									// A first page replaces the list and re-enables paging; later
									// pages append and drop the footer shown by the footer
									// listener.
									if (offset == 0) {
										listdatas.clear();
										isHasMoreMessage = true;
									} else {
										mListview.removeFooterView();
									}
									JSONArray jarry = object
											.getJSONArray("data");
									// Only the first page is cached, so the offline view shows the
									// most recent first page.
									if(offset == 0 && jarry != null){
										CachePreferencesUtils.writeCache(getActivity(), "main_notice", jarry.toString());
									}
									resolveJson(jarry);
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

	public void resolveJson(JSONArray jarry) throws JSONException {
		// A page shorter than per_page (10) is taken as the last one and stops footer loading.
		// A first-page server load sets the flag back to true, so a later refresh re-enables
		// paging.
		if (jarry.length() < 10) {
			isHasMoreMessage = false;
			Toast.makeText(getActivity(), R.string.toast_main_prompt_4,
					Toast.LENGTH_SHORT).show();
		}
		for (int i = 0; i < jarry.length(); i++) {
			Newsbean bean = new Newsbean();
			// getInt/getString throw on a missing key, stopping the loop; rows added before the
			// bad one stay in listdatas but the adapter is not notified.
			JSONObject job = jarry.getJSONObject(i);
			bean.setApp_id(job.getInt("app_id"));
			bean.setCompany_id(job.getString("company_id"));
			bean.setMember_id(job.getString("member_id"));
			bean.setMessage_id(job.getString("message_id"));
			bean.setSend_time(job.getString("send_time"));
			bean.setStatus(job.getInt("status"));
			bean.setType_id(job.getInt("type_id"));
			bean.setContent(job.getString("content"));
			listdatas.add(bean);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Draws the cached function list first, if any, so the header fills before the server answers;
	 * the server response then rebuilds it. The progress indicator is hidden either at once when
	 * offline with a cache, or on a successful server response.
	 */
	private void installFunction() {
		final String jsonCake = UserPreferenceUtil.getInstance()
				.getInstallFuction(getActivity());
		if (jsonCake != null) {
			try {
				JSONArray jsonarrays = new JSONArray(jsonCake);
				parseFuction(jsonarrays);
				if(!NetworkUtils.isNetworkConnected(getActivity())) {
					mAq.id(R.id.pub_progress).visibility(View.GONE);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isHasFuctionCake = true;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		mAq.ajax(HttpAddress.INSTALLED, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						if (object_str != null) {
							String s = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(s);
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											object.getString("code"));
								} else {
									mAq.id(R.id.pub_progress).visibility(
											View.GONE);
									JSONArray jsonarrays = object
											.getJSONArray("data");
									// Cached and fresh data are compared only by the length of
									// their JSON text; equal lengths leave isHasFuctionCake set.
									if (jsonCake != null
											&& jsonCake.length() != jsonarrays
													.toString().length()) {
										isHasFuctionCake = false;
									}
									// parseFuction also writes this array back to preferences, so
									// the next start shows it as the cache.
									parseFuction(jsonarrays);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Saves the raw array, then rebuilds mFuctionlist by matching each item's app_id against
	 * FunctionList.fuctionlist entries by getF_id, keeping the server's order. An entry with
	 * app_id "20" is added only when the current member_id appears in array_admin_member_id, or
	 * failing that in usage_amount.admin_list.
	 */
	private void parseFuction(JSONArray jsonarrays) throws JSONException {
		UserPreferenceUtil.getInstance().saveInstallFuction(getActivity(),
				jsonarrays.toString());
		mFuctionlist.clear();
		for (int i = 0; i < jsonarrays.length(); i++) {
			JSONObject job = jsonarrays.getJSONObject(i);
			for (Main_Function fuc : FunctionList.fuctionlist) {
				if (job.getString("app_id").equals(fuc.getF_id())) {
					if(job.getString("app_id").equals("20")){
						JSONArray adminsArrays = job.optJSONArray("array_admin_member_id");
						boolean isAdded = false;
						if(adminsArrays != null){
							for (int kk = 0; kk < adminsArrays.length(); kk++) {
								if(GlobalVar.UserInfo.member_id.equals(adminsArrays.getString(kk))){
									mFuctionlist.add(fuc);
									isAdded = true;
									break;
								}
							}
						}
						JSONObject checkPermissionOjb = job.optJSONObject("usage_amount");
						if(checkPermissionOjb != null){
							JSONArray checkPermissionArrays = checkPermissionOjb.optJSONArray("admin_list");
							// Skipped when the first admin list already added the entry, so it is
							// not added twice.
							if(!isAdded && checkPermissionArrays != null){
								for (int kk = 0; kk < checkPermissionArrays.length(); kk++) {
									if(GlobalVar.UserInfo.member_id.equals(checkPermissionArrays.getString(kk))){
										mFuctionlist.add(fuc);
										break;
									}
								}
							}
							
						}
						
					}else{
						mFuctionlist.add(fuc);
					}
				}
			}

		}
		// Inserting at 0 in the order 3, 2, 1, 0 leaves FunctionList entries 0 to 3 at the front
		// in their natural order, ahead of the matched ones.
		mFuctionlist.add(0, FunctionList.fuctionlist.get(3));
		mFuctionlist.add(0, FunctionList.fuctionlist.get(2));
		mFuctionlist.add(0, FunctionList.fuctionlist.get(1));
		mFuctionlist.add(0, FunctionList.fuctionlist.get(0));
		applicationView.NotifyDataChange();
	}
	private void Locate() {
		BaseApplication mApplication = (BaseApplication) getActivity().getApplication();
		// The listener is removed again in onDestroy.
		mApplication.mLocationClient.registerLocationListener(this);
		mApplication.mLocationClient.start();
		// requestLocation is only sent once the client reports it has started.
		if (mApplication.mLocationClient.isStarted())
			mApplication.mLocationClient.requestLocation();
	}
	@Override
	public void onReceiveLocation(BDLocation location) {
		BaseApplication mApplication = (BaseApplication) getActivity().getApplication();
		// Only network-based fixes are used; other fix types are ignored and the client keeps
		// running. The point is formatted as "longitude,latitude".
		if (location != null && location.getLocType() == BDLocation.TypeNetWorkLocation) {
			String point = location.getLongitude() + "," + location.getLatitude();
			getWethear(point);
		    // Stopping after the first usable fix means weather is fetched once per Locate call.
		    if (mApplication.mLocationClient.isStarted()){
		        mApplication.mLocationClient.stop();
		    }
		}
	}
	@Override
	public void onReceivePoi(BDLocation arg0) {
		
	}
	private void getWethear(String location) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token",Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("location", location);
		mAq.ajax(HttpAddress.GL_ADDRESS + "api/weather/index", params, String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url,
							String object_str, AjaxStatus status) {
						if (object_str != null) {
							String s = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(s);
								if (object.getInt("code") == 0) {
									JSONObject job = object.getJSONObject("data");
										// The weather layout is made visible only after a
										// successful response.
										mAq.id(R.id.main_lay_weatherlayout).visibility(View.VISIBLE);
										String imgPaht = job.getString("day_pic");
										// A relative picture path is resolved against GL_ADDRESS.
										if(!imgPaht.startsWith("http")){
											imgPaht = HttpAddress.GL_ADDRESS + imgPaht;
										}
										mAq.id(R.id.main_img_weather).image(imgPaht);
		                                mAq.id(R.id.main_txt_temperature).text(job.getString("temperature"));
		                                mAq.id(R.id.main_txt_city).text(job.getString("weather"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}
	/**
	 * Sends message_id to MESSAGE_DELETE; when the reply has code 0 and data.status 1, the row at
	 * position is marked read and redrawn.
	 */
	private void setMessageReaded(String message_id, final int position) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token",Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("message_id", "" + message_id);
		mAq.ajax(HttpAddress.MESSAGE_DELETE,params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						if (object_str != null) {
							String s = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(s);
								if (object.getInt("code") == 0) {
									JSONObject job = object.getJSONObject("data");
									if (job.optInt("status") == 1) {
										listdatas.get(position).setStatus(1);
										adapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered here and unregistered in onDetach, so the receiver lives as long as the
		// fragment is attached.
		mNetWorkReceiver = new NetWorkReceiver();
		getActivity().registerReceiver(mNetWorkReceiver, new IntentFilter("com.pelrovio.projectk.homepage.netchange"));
	}
	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(mNetWorkReceiver);
	}
	class NetWorkReceiver extends BroadcastReceiver{
		private long lastTime;
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction()
					.equals("com.pelrovio.projectk.homepage.netchange")){
				// Throttles repeated broadcasts: lastTime starts at 0, so the first always passes;
				// after one is handled at t, one at t+2000 ms is ignored and one at t+3500 ms is
				// handled.
				if((System.currentTimeMillis() - lastTime) >= 3000){
					lastTime = System.currentTimeMillis();
					applicationView.NotifyDataChange();
				}
			}
		}
		
	}
}
