/*
 * Runs the check-in screen: it downloads the allowed check-in places, gets a location fix, picks
 * the nearest place and posts the check-in. The order is loadData, then location once the place
 * list has arrived, then onReceiveLocation, then calculateDistance and autoSelectPlace. So
 * mAddress is always set before any distance work. The fields mAddress, mPlace, the coordinates
 * and mImageFile are shared between these callbacks and submit. The host ClockingAct calls submit,
 * takes the photo and passes address-list results to onFragmentResult, and ClockingAct must be the
 * hosting activity. A successful submit posts a bus event and opens CheckInStepThree.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule2.AddressListActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.AMapUtil;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.Produce;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInFragment2 extends Fragment implements View.OnClickListener,BDLocationListener,ImageChooserListener
{

	// 日志TAG
	private static final String TAG = "zj";

	private AQuery mAQuery;

	@ViewInject(R.id.txt_location)
	private TextView mTxtLocation;

	@ViewInject(R.id.txt_range)
	private TextView mTxtRange;

	@ViewInject(R.id.txt_select_address)
	private TextView mTxtAdress;

	@ViewInject(R.id.txt_distance)
	private TextView mTxtDistance;

	@ViewInject(R.id.img_camera)
	private ImageView mImgCamera;

	@ViewInject(R.id.txt_membername)
	private TextView mTxtMemberName;

	@ViewInject(R.id.imageViewThumb)
	private ImageView mImgPrevious;

	@ViewInject(R.id.location_wrapper)
	private View mLocationWrapper;

	@ViewInject(R.id.progress_wrapper)
	private View mProgressWrapper;

	/**
	 * Built once when the class loads, from the external storage root.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ProjectK/check_in/";

	// 是否开启调试模式
	private static final boolean DEBUG = true;

	private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";

	private View mRootView;

	private ClockingAct mClockingAct;

	// 相机
	private static final int REQUEST_CODE_CAMERA = 2;

	/** 相机拍照图片的路径 */
	private String mImagePath;

	/**
	 * A null value means no place is selected, and submit then sends the device's own coordinates
	 * with place id "0".
	 */
	protected Address.Place mPlace;

	/**
	 * Stays null until the place list downloads, and both click handlers refuse to act while it is
	 * null.
	 */
	public Address mAddress;

	private BaseApplication mApplication;

	private double mLatitude;

	private double mLongitude;

	/**
	 * Set to true when onReceiveLocation accepts a fix.
	 */
	protected boolean IS_LOCATION_SUCCESS = false;

	public File mImageFile;

	private String mAddressValue;

	public String mLocationTime;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflated with no parent, so the container's layout params are not applied to the root
		// view.
		mRootView = inflater.inflate(R.layout.checkin_fragment_2_layout, null);
		// Fills every @ViewInject field from the inflated tree, and all view access in this class
		// depends on it.
		ViewUtils.inject(this, mRootView);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Must run before initData, because loadData uses mAQuery and the application's location
		// client.
		initVariable();
		initData();
		initListener();
	}

	private void initListener()
	{
		mTxtAdress.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker needs the downloaded place list, so it is blocked until loadData has
				// set mAddress.
				if (mAddress == null)
				{
					Toast.makeText(getActivity(), R.string.toast_wait_address_loading, Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(getActivity(), AddressListActivity.class);
				intent.putExtra("place", mAddress.getPlace_list());
				// The chosen place arrives later through onFragmentResult, not through this
				// fragment's onActivityResult.
				startActivityForResult(intent, 8888);
			}
		});
		mImgCamera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A photo is allowed only after the place list has loaded, only when the server's
				// need_take_photo flag is not 0, and only when external storage is mounted.
				if (mAddress == null)
				{
					Toast.makeText(getActivity(), R.string.toast_wait_address_loading, Toast.LENGTH_LONG).show();
					return;
				} else if (mAddress.getNeed_take_photo() == 0)
				{
					Toast.makeText(getActivity(), R.string.toast_nophoto, Toast.LENGTH_LONG).show();
					return;
				}
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					Toast.makeText(getActivity(), R.string.toast_nosd, Toast.LENGTH_LONG).show();
					return;
				}
				mClockingAct.takePicture1();
			}
		});
	}

	/**
	 * Expects an Intent carrying a serialized Address.Place under "place". It replaces whatever
	 * autoSelectPlace chose, so submit then sends that place's id and coordinates.
	 */
	public void onFragmentResult(Intent data)
	{
		Address.Place place = (Address.Place) data.getSerializableExtra("place");
		mPlace = place;
		mTxtDistance.setText(getActivity().getString(R.string.current_distance) + mPlace.getDistance() + getActivity().getString(R.string.meter));
		mTxtAdress.setText(mPlace.getAddress());
	}

	private void initVariable()
	{
		mAQuery = new AQuery(getActivity());
		// Throws ClassCastException if the host is not ClockingAct.
		mClockingAct = (ClockingAct) getActivity();
		mApplication = (BaseApplication) getActivity().getApplication();
	}

	private void initData()
	{
		loadData();
	}

	private void loadData()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN_PLACE, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				debug("url = " + url);
				debug("object = " + object);

				try
				{
					if (status.getCode() == 200)
					{
						JSONObject jsonObject = null;

						try
						{
							// If the body fails to parse, the code retries without its first
							// character. A second failure reaches the outer JSONException handler,
							// which only prints the trace.
							jsonObject = new JSONObject(object);
						} catch (JSONException e)
						{
							jsonObject = new JSONObject(object.substring(1));
						}

						if ("0".equals(jsonObject.getString("code")))
						{

							mAddress = Address.json2Obj(jsonObject.getString("data"));

							// An empty list means check-in is allowed at any position, so the
							// address picker is disabled and autoSelectPlace later returns without
							// choosing anything.
							if (mAddress.getPlace_list().size() == 0)
							{
								mTxtRange.setText(R.string.any_position);
								mTxtDistance.setText(R.string.nothing);
								mTxtAdress.setEnabled(false);
								mTxtAdress.setText(R.string.toast_check_prompt_1);
							}else{
								mTxtRange.setText(getActivity().getString(R.string.effective_range) + mAddress.getCheckin_distance()+ getActivity().getString(R.string.meter));
							}

							mTxtMemberName.setText(GlobalVar.UserInfo.member_name + "");
							
							// Starts positioning only after mAddress is set, because the location
							// callback reads its place list.
							location();
						} else {
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}
					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 签到
	 */
	public void submit()
	{
		ProgressBar_util.startProgressDialog(getActivity());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		// This is the address string from the last accepted fix. It stays null if no fix has
		// arrived yet.
		params.put("address", mAddressValue);
		if (mPlace == null)
		{
			params.put("checkin_place_id", "0");
			params.put("longitude", String.valueOf(mLongitude));
			params.put("latitude", String.valueOf(mLatitude));
		} else {
			params.put("checkin_place_id", mPlace.getCheckin_place_id());
			params.put("longitude", mPlace.getLongitude());
			params.put("latitude", mPlace.getLatitude());
		}
		
		params.put("sn", Basic_Util.getSN(getActivity()));
		// The photo is attached only when the file exists with non-zero length and the server
		// asked for a photo (need_take_photo == 1). mAddress is read only after the file checks
		// pass.
		if (mImageFile != null && mImageFile.length() != 0 && mAddress.getNeed_take_photo() == 1){
			params.put("imgFile", mImageFile);
		}

		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				ProgressBar_util.stopProgressDialog();
            	if(DEBUG){
					Log.i(TAG, "result = "+ object);
					Log.i(TAG, "code = "+ status.getCode());
				}
				try
				{
					if (status.getCode() == 200)
					{
						JSONObject jsonObject = null;
						try
						{
							jsonObject = new JSONObject(object);
						} catch (JSONException e)
						{
							// Same fallback as in loadData: retry without the first character.
							jsonObject = new JSONObject(object.substring(1));
							e.printStackTrace();
						}
						if (jsonObject != null && jsonObject.getInt("code") == 0)
						{
							String checkin_time = jsonObject.getString("data");
							// An empty string or "[]" in data counts as success with nothing to
							// show, so no screen opens. Otherwise data is read again as an object
							// to get checkin_time.
							if (checkin_time != null && !checkin_time.equals("") && !checkin_time.equals("[]"))
							{
								Intent intent = new Intent(getActivity(), CheckInStepThree.class);
								intent.putExtra("checkin_time", jsonObject.getJSONObject("data").getString("checkin_time"));
								// Posts the same value produceChangeEvent gives to new bus
								// subscribers, so listeners can reload the clocking record.
								BusProvider.getInstance().post(produceChangeEvent());
								startActivity(intent);
							}
						} else {
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}
					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				} catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Produce
	public Object produceChangeEvent()
	{
		return "clocking_record";
	}

	@Override
	public void onDestroy()
	{
		// The location client belongs to the application and outlives this fragment. Unregistering
		// keeps it from calling back into a destroyed fragment, and it is stopped if still
		// running.
		mApplication.mLocationClient.unRegisterLocationListener(this);
		if (mApplication.mLocationClient.isStarted())
		{
			mApplication.mLocationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
	}

	/**
	 * 百度定位监听
	 */
	@Override
	public void onReceiveLocation(BDLocation location)
	{
		if (location != null)
		{
			Log.i(TAG, "locType = " + location.getLocType());
			// Location types 61 (GPS) and 161 (network) are treated as a fix; any other type leaves
			// the progress view up and the client running, waiting for a later callback.
			if (location.getLocType() == 61 || location.getLocType() == 161)
			{
				IS_LOCATION_SUCCESS = true;
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				mAddressValue = location.getAddrStr();
				mLocationTime = location.getTime();
				// Each accepted fix replaces the stored coordinates, address and time used by
				// submit.
				mTxtLocation.setText(mAddressValue);
				// 定位到当前位置后，隐藏显示正在定位的框
				mProgressWrapper.setVisibility(View.GONE);
				// 定位完成后停止定位
				if (mApplication.mLocationClient.isStarted())
				{
					mApplication.mLocationClient.stop();
				}
				//算出所有地点的距离
				calculateDistance();
				// 取出最近的地点
				autoSelectPlace();
			}
		}
	}

	// 算出所有地点的距离
	private void calculateDistance()
	{
		// Writes each place's distance from the current fix into the place itself, where
		// autoSelectPlace and the address list can read it.
		for (int i = 0; i < mAddress.getPlace_list().size(); i++)
		{
			Address.Place place = mAddress.getPlace_list().get(i);
			float distance = AMapUtil.computeDistanceAndBearing(mLatitude,mLongitude, place.getLatitude(), place.getLongitude());
			place.setmDistance(distance);
			debug("address = " + place.getAddress() + " ,距离 = " + distance);
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0)
	{
	}

	/**
	 * 自动选择距离最近的地点
	 */
	private void autoSelectPlace()
	{
		if (mAddress.getPlace_list().size() == 0)
		{
			return;
		}
		float distance = 0f;
		for (Address.Place place : mAddress.getPlace_list())
		{
			if (distance == 0)
			{
				distance = place.getDistance();
				mPlace = place;
				continue;
			}
			if (!(place.getDistance() >= distance))
			{
				mPlace = place;
				distance = place.getDistance();
			}
		}
		// The location callback can arrive after the fragment is detached, when getActivity()
		// would be null. The selection is still kept in mPlace.
		if(!isAdded()) return;
		mTxtDistance.setText(getActivity().getString(R.string.current_distance)+ mPlace.getDistance() + getString(R.string.meter));
		mTxtAdress.setText(mPlace.getAddress());
	}
	
	private void location()
	{
		if (mAddress.getNeed_take_photo() == 0) {
		}
		// Registering before start ensures the first fix reaches onReceiveLocation.
		// requestLocation is sent only if the client reports it has started.
		mLocationWrapper.setVisibility(View.VISIBLE);
		// 注册百度定位监听
		mApplication.mLocationClient.registerLocationListener(this);
		mApplication.mLocationClient.start();
		if (mApplication.mLocationClient.isStarted())
		{
			mApplication.mLocationClient.requestLocation();
		}
	}

	@Override
	public void onError(final String reason)
	{
		// Toasts are posted to the main thread so this works whichever thread delivers the
		// callback.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
			}
		});
	}


	@Override
	public void onImageChosen(final ChosenImage image)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (image != null)
				{
					// Uses the chooser's small thumbnail as the file that submit uploads, not the
					// full-size image.
					mImagePath = image.getFileThumbnailSmall().toString();
					mImageFile = new File(mImagePath);
					Toast.makeText(getActivity(), R.string.toast_check_prompt_2, Toast.LENGTH_LONG).show();
					mImgPrevious.setImageURI(Uri.parse(mImageFile.toString()));
					mImgPrevious.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	void debug(String msg)
	{
		if (DEBUG)
		{
			Log.i(TAG, msg);
		}
	}

}
