/*
 * Runs the home screen: the user's avatar, background, name and position, a pull-to-refresh
 * message list paged ten at a time, a grid of installed functions shown as the list header, and a
 * weather panel filled after a location fix. onActivityCreated runs initWidget first because
 * initData, getnewsListData, installFunction and Locate all use the mAq, adapter, list and header
 * factory it creates. Messages flow from the server, or from the cached first page when offline,
 * through resolveJson into listdatas, the list the adapter was built with. Function entries flow
 * through parseFuction into mFuctionlist, the list given to EntranceViewFactory_2. A location fix
 * triggers the weather request, and a broadcast registered in onAttach refreshes the function
 * grid.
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
import android.widget.ImageView;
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
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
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

/**
 * Receives location fixes from the application's shared location client; Locate registers this
 * listener and onDestroy removes it.
 */
public class HomePageFragment extends Fragment implements BDLocationListener {
	private AQuery mAq;
	private float onPx;
	/**
	 * Index 0 is used as the screen width, both as the header pivot x and as the background target
	 * width.
	 */
	private int[] screenSize;
	private ImageView mImgTitleBg;
	/**
	 * Working matrix for the header image; each padding change resets it from savedmatrix before
	 * scaling, so successive scales do not compound.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedmatrix = new Matrix();
	private M_ListView mListview;
	private View mainView;
	private EntranceViewFactory_2 applicationView;
	private HomePageAdapter adapter;
	/**
	 * parseFuction clears and refills this same list instance, then calls NotifyDataChange on the
	 * factory that was constructed with it.
	 */
	private List<Main_Function> mFuctionlist = new ArrayList<Main_Function>();
	private ImgRotateAnimUtil mImgRotateAnimUtil;
	/**
	 * Shared with the adapter, so every change here is followed by notifyDataSetChanged.
	 */
	private List<Newsbean> listdatas = new ArrayList<Newsbean>();
	/**
	 * Paths shown by the last initData; onResume compares them with the current user info to
	 * decide whether to reload.
	 */
	private String avartorPaht, backgroundPaht;
	/**
	 * Cleared by resolveJson when a page holds fewer than 10 items, set again by a successful
	 * first-page load, and checked before footer paging starts.
	 */
	boolean isHasMoreMessage = true;
	/**
	 * Set when a cached function list exists and cleared when the server's list differs in string
	 * length from that cache.
	 */
	boolean isHasFuctionCake = false;
	private NetWorkReceiver mNetWorkReceiver; // 监听网络状态改变

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_home, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWidget must run first; the calls after it use the AQuery, the adapter and the header
		// factory it creates.
		initWidget();
		initData();
		getnewsListData(0);
        installFunction();
        Locate();
	}

	/**
	 * A path containing "sdcard" is treated as a local file and decoded directly; any other path
	 * is loaded by AQuery as a URL, with user_default_avator as the fallback for the avatar.
	 */
	public void initData() {
		avartorPaht = GlobalVar.UserInfo.avatar;
		backgroundPaht = GlobalVar.UserInfo.backgroud;
		if (GlobalVar.UserInfo.avatar.contains("sdcard")) {
			Bitmap bitmap_avatar = BitmapFactory
					.decodeFile(GlobalVar.UserInfo.avatar);
			mAq.id(R.id.main_img_avator).image(bitmap_avatar);
		} else {
			mAq.id(R.id.main_img_avator).image(GlobalVar.UserInfo.avatar,
					false, true, 0, R.drawable.user_default_avator);
		}
		final float screenWidth = GlobalVar.getSCREEN(getActivity())[0];
		if (GlobalVar.UserInfo.backgroud.contains("sdcard")) {
			Bitmap bitmap = BitmapFactory
					.decodeFile(GlobalVar.UserInfo.backgroud);
			// The local background is sized to the screen width by 250 density-scaled pixels.
			bitmap = ImageUtils.reSizeBitmap(bitmap, screenWidth,
					GlobalVar.getPx(getActivity()) * 250f);
			mImgTitleBg.setImageBitmap(bitmap);
		} else {
			mAq.id(mImgTitleBg).image(GlobalVar.UserInfo.backgroud, false,
					true, 0, 0, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							// A downloaded background keeps its aspect ratio at screen width: on a
							// 1080-wide screen a 540x300 image becomes 1080x600.
							if (bm != null) {
								iv.setImageBitmap(ImageUtils.reSizeBitmap(bm,
										screenWidth, screenWidth * 1.0f
												/ bm.getWidth() * bm.getHeight()));
							} else {
								// If the download gives no bitmap, the bundled dabj image is
								// shown, sized like a local background.
								Bitmap bitmap = mAq
										.getCachedImage(R.drawable.dabj);
								bitmap = ImageUtils
										.reSizeBitmap(
												bitmap,
												screenWidth,
												GlobalVar
														.getPx(getActivity()) * 250f);
								iv.setImageBitmap(bitmap);
							}
						}
					});
		}
		mAq.id(R.id.main_txt_username).text(GlobalVar.UserInfo.member_name);
		mAq.id(R.id.main_txt_position_name)
				.text(GlobalVar.UserInfo.position_name);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both paths are null until initData has run, so only later resumes reach the comparison.
		if (null != avartorPaht && null != backgroundPaht) {
			if (!GlobalVar.UserInfo.avatar.equals(avartorPaht)
					|| !GlobalVar.UserInfo.backgroud.equals(backgroundPaht))// 头像或背景改变时刷新
				initData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消定位监听
		if (((BaseApplication) getActivity().getApplication()).mLocationClient != null) {
			((BaseApplication) getActivity().getApplication()).mLocationClient
					.unRegisterLocationListener(this);
		}
	}

	private void initWidget() {
		screenSize = GlobalVar.getSCREEN(getActivity());
		onPx = GlobalVar.getPx(getActivity());
		mAq = new AQuery(mainView);
		mImgTitleBg = mAq.id(R.id.main_img_titlebg).getImageView();
		// A scale of 1 leaves the image unchanged; this only snapshots the starting matrix,
		// pivoting at the horizontal centre and 30 density-scaled pixels down, which savedmatrix
		// then copies.
		matrix.postScale(1.0f, 1.0f, screenSize[0] / 2, 30 * onPx);
		mImgTitleBg.setImageMatrix(matrix);
		savedmatrix.set(mImgTitleBg.getImageMatrix());
		Bitmap ptr_rotateBtm = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.main_dailog)).getBitmap();
		mImgRotateAnimUtil = new ImgRotateAnimUtil(mAq
				.id(R.id.main_img_dialog).getImageView(), ptr_rotateBtm);
		adapter = new HomePageAdapter(listdatas, getActivity());
		mListview = (M_ListView) mainView.findViewById(R.id.main_lstv_main);
		applicationView = new EntranceViewFactory_2(getActivity(),
				mFuctionlist);
		// Header height is 100 density-scaled pixels.
		mListview.setHeadView(applicationView.getApplicationView(),
				(int) (100 * onPx));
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
						// Pulling adds padding relative to the header height: padding 50 on height
						// 100 gives scale 1.5, so the background grows by half and showORfadeAway
						// receives 0.5.
						float scale = 1.0f + currentPading / (float) height;
						matrix.set(savedmatrix);
						matrix.postScale(scale, scale, screenSize[0] / 2,
								30 * onPx);
						mImgTitleBg.setImageMatrix(matrix);
						mImgRotateAnimUtil.showORfadeAway(scale - 1.0f);
					}
				});

		mListview.setOnRefreshingListener(new M_ListView.OnRefreshingListener() {

			@Override
			public void exucte() {
				// The spinner started here is stopped by the offline branch of getnewsListData or
				// by the server callback.
				mImgRotateAnimUtil.startRun();
				getnewsListData(0);
			}
		});

		mListview.setOnFooterLoadingListener(new M_ListView.OnFooterLoadingListener() {

			@Override
			public void exucte() {
				if (isHasMoreMessage) {
					mListview.showFooterView();
					// The next page starts at the current count: with 20 messages loaded, the
					// request asks for offset 20.
					mListview.setSelection(listdatas.size());
					getnewsListData(listdatas.size());
				}
			}
		});

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header, so item positions are one ahead of listdatas
				// indexes.
				Newsbean bean = listdatas.get(position - 1);
				Intent intent = null;
				// If building the detail intent throws, intent stays null and nothing is started,
				// but an unread message is still marked read below.
				try {
					intent  = AppMessageID2Str.enterToDetial(
							getActivity(), bean.getApp_id(),
							bean.getType_id(), bean.getContent());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					if (intent != null)
						startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(),
							R.string.toast_main_prompt_3, Toast.LENGTH_SHORT)
							.show();
				}
				if (bean.getStatus() == 0) {// 如果是未读，则标记消息为已读  
					// ,position-1 是因为要把listView head的position 去掉
					setMessageReaded(bean.getMessage_id(), position - 1);
				}
			}
		});
	}

	/**
	 * Offline, only a first-page load is answered, from the cached "main_notice" array; offline
	 * paging requests do nothing. JSON errors are only logged.
	 */
	private void getnewsListData(int offset) {
		try {
			if (!NetworkUtils.isNetworkConnected(getActivity())) {
				if (offset == 0) {
					mImgRotateAnimUtil.stopRun();
					mListview.stopRefreshing();
					String json = CachePreferencesUtils.getCache(
							getActivity(), "main_notice");
					JSONArray cached = new JSONArray(json);
					listdatas.clear();
					resolveJson(cached);
				}
			} else {
				getNoticeDataFromServer(offset);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getNoticeDataFromServer(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("app_id", "");
		params.put("offset", offset);
		// per_page 10 matches the 10-item threshold resolveJson uses to detect the last page.
		params.put("per_page", 10);
		mAq.ajax(HttpAddress.MESSAGE_MESSAGE_LIST, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// The spinner and refresh state are cleared before parsing, so they stop
						// even when the reply is empty or has an error code.
						mImgRotateAnimUtil.stopRun();
						mListview.stopRefreshing();
						Log.i("zj", "MESSAGE_MESSAGE_LIST=" + object_str);
						if (null != object_str) {
							// Removes the U+FEFF byte order mark, which would otherwise make
							// JSONObject parsing fail.
							object_str = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(object_str);
								// A non-zero code is passed as a string to ShowServiceMessage and
								// the list is left unchanged.
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											object.getString("code"));
								} else {
									// A first-page load replaces the list and re-enables paging; a
									// later page appends and hides the loading footer.
									if (offset == 0) {
										listdatas.clear();
										isHasMoreMessage = true;
									} else {
										mListview.removeFooterView();
									}
									JSONArray jarry = object.getJSONArray("data");
									// Only the first page is cached, which is the page the offline
									// branch of getnewsListData reads back.
									if (offset == 0) {
										if (null != jarry) {
											CachePreferencesUtils.writeCache(
													getActivity(),
													"main_notice",
													jarry.toString());// 缓存第一页消息数据
										}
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

	/**
	 * Appends each item as a Newsbean. A short page marks the end: 23 messages come back as 10, 10
	 * and 3, and the third page clears isHasMoreMessage. With exactly 20, a third, empty request
	 * is what ends paging. A missing field throws JSONException before notifyDataSetChanged runs.
	 */
	public void resolveJson(JSONArray jarry) throws JSONException {
		if (jarry.length() < 10) {// 服务器返回数据没有10条消息的话，则认为是最后一页。
			isHasMoreMessage = false;
			Toast.makeText(getActivity(), R.string.toast_main_prompt_4,
					Toast.LENGTH_SHORT).show();
		}
		for (int i = 0; i < jarry.length(); i++) {
			Newsbean bean = new Newsbean();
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

	private void installFunction() {
		// The previously saved function list is parsed first so the grid appears before the server
		// answers; offline, the progress view is hidden at once.
		final String jsonCake = UserPreferenceUtil.getInstance()
				.getInstallFuction(getActivity());
		if (null != jsonCake) {
			try {
				JSONArray jsonarrays = new JSONArray(jsonCake);
				parseFuction(jsonarrays);
				if (!NetworkUtils.isNetworkConnected(getActivity()))
					mAq.id(R.id.pub_progress).visibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isHasFuctionCake = true;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		// The request is sent whether or not a cache existed; a successful reply is parsed again
		// and replaces the grid contents.
		mAq.ajax(HttpAddress.INSTALLED, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						if (null != object_str) {
							object_str = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(object_str);
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											object.getString("code"));
								} else {
									mAq.id(R.id.pub_progress).visibility(
											View.GONE);
									JSONArray jsonarrays = object
											.getJSONArray("data");
									if (null != jsonCake) {
										// Cache and reply are compared only by string length, so a
										// change that keeps the length the same is not detected.
										if (jsonCake.length() != jsonarrays
												.toString().length()) {// 证明缓存的不一样，可能多了，删除了应用了等其他操作
											isHasFuctionCake = false;
										}
									}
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
	 * The array is saved as the new cache before parsing. Each entry whose app_id equals a known
	 * function's id adds that function. App "20" is added only if the current member is in
	 * array_admin_member_id or in usage_amount.admin_list. The isAdded check keeps it from being
	 * added twice.
	 */
	private void parseFuction(JSONArray jsonarrays) throws JSONException {
		UserPreferenceUtil.getInstance().saveInstallFuction(getActivity(),
				jsonarrays.toString());
		mFuctionlist.clear();
		for (int i = 0; i < jsonarrays.length(); i++) {
			JSONObject job = jsonarrays.getJSONObject(i);
			for (Main_Function fuc : FunctionList.fuctionlist) {
				if (job.getString("app_id").equals(fuc.getF_id())) {
					if (job.getString("app_id").equals("20")) {
						boolean isAdded = false;
						// 在管理员列表中的才添加
						JSONArray adminsArrays = job
								.optJSONArray("array_admin_member_id");
						if (null != adminsArrays)
							for (int k = 0; k < adminsArrays.length(); k++) {
								if (GlobalVar.UserInfo.member_id
										.equals(adminsArrays.getString(k))) {
									mFuctionlist.add(fuc);
									isAdded = true;
									break;
								}
							}
						JSONObject checkPermissionOjb = job
								.optJSONObject("usage_amount");
						if (null != checkPermissionOjb) {
							JSONArray checkPermissionArrays = checkPermissionOjb
									.optJSONArray("admin_list");
							if (!isAdded && null != checkPermissionArrays)
								for (int k = 0; k < checkPermissionArrays
										.length(); k++) {
									if (GlobalVar.UserInfo.member_id
											.equals(checkPermissionArrays
													.getString(k))) {
										mFuctionlist.add(fuc);
										break;
									}
								}
						}
					} else
						mFuctionlist.add(fuc);
				}
			}
		}
		// Inserting entries 3, 2, 1 and 0, each at index 0, leaves the first four known functions
		// at the front in order 0, 1, 2, 3, ahead of the matched entries.
		mFuctionlist.add(0, FunctionList.fuctionlist.get(3));
		mFuctionlist.add(0, FunctionList.fuctionlist.get(2));
		mFuctionlist.add(0, FunctionList.fuctionlist.get(1));
		mFuctionlist.add(0, FunctionList.fuctionlist.get(0));
		applicationView.NotifyDataChange();
	}

	private void Locate() {
		BaseApplication mApplication = (BaseApplication) getActivity()
				.getApplication();
		// requestLocation is only issued when start has left the client running.
		mApplication.mLocationClient.registerLocationListener(this);
		mApplication.mLocationClient.start();
		if (mApplication.mLocationClient.isStarted())
			mApplication.mLocationClient.requestLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		BaseApplication mApplication = (BaseApplication) getActivity()
				.getApplication();
		// Only network-based fixes are used. The weather location is sent as "longitude,latitude",
		// and the client is then stopped, so other fix types leave it running for another attempt.
		if (null != location
				&& location.getLocType() == BDLocation.TypeNetWorkLocation) {
			String weatherString = location.getLongitude() + ","
					+ location.getLatitude();
			getWethear(weatherString);
			if (mApplication.mLocationClient.isStarted()) {
				mApplication.mLocationClient.stop();
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation poi) {
	}

	private void getWethear(String location) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("location", location);
		mAq.ajax(HttpAddress.GL_ADDRESS + "api/weather/index", params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						if (null != object_str) {
							object_str = object_str.replace("\ufeff", "");
							try {
								JSONObject object = new JSONObject(object_str);
								if (object.getInt("code") == 0) {
									JSONObject job = object
											.getJSONObject("data");
									mAq.id(R.id.main_lay_weatherlayout)
											.visibility(View.VISIBLE);
									String imgPaht = job.getString("day_pic");
									// A relative picture path is prefixed with the server base
									// address.
									if (!imgPaht.startsWith("http")) {
										imgPaht = HttpAddress.GL_ADDRESS
												+ imgPaht;
									}
									mAq.id(R.id.main_img_weather).image(imgPaht);
									mAq.id(R.id.main_txt_temperature).text(
											job.getString("temperature"));
									mAq.id(R.id.main_txt_city).text(
											job.getString("weather"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Sends the message id to MESSAGE_DELETE. When the reply's data status is 1, the bean at the
	 * index captured at click time is marked read and the list redrawn.
	 */
	private void setMessageReaded(String message_id, final int position) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("message_id", "" + message_id);
		mAq.ajax(HttpAddress.MESSAGE_DELETE, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						if (null != object_str) {
							object_str = object_str.replace("\ufeff", "");
							JSONObject object;
							try {
								object = new JSONObject(object_str);
								if (object.getInt("code") == 0) {
									JSONObject data_obj = object
											.getJSONObject("data");
									// optInt gives 0 when status is absent, which leaves the bean
									// unread.
									int reslut = data_obj.optInt("status");
									if (reslut == 1) {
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
		// Registered for a custom action only, not a system connectivity action, and unregistered
		// in onDetach.
		mNetWorkReceiver = new NetWorkReceiver();
		getActivity().registerReceiver(mNetWorkReceiver,
				new IntentFilter("com.pelrovio.projectk.homepage.netchange"));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(mNetWorkReceiver);
	}

	class NetWorkReceiver extends BroadcastReceiver {
		private long lastTime;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.pelrovio.projectk.homepage.netchange")) {
				// Broadcasts less than 3000 ms apart are dropped: ones at 0, 1 and 3.5 seconds
				// refresh the grid at 0 and 3.5. lastTime starts at 0, so the first broadcast
				// always passes.
				if (System.currentTimeMillis() - lastTime >= 3000) { // 加个三秒的消息过滤
					lastTime = System.currentTimeMillis();
					applicationView.NotifyDataChange();
				}

			}
		}
	}
}
