/*
 * Runs an out-of-office check-in: it fetches the check-in place settings from the server, gets a
 * position fix from the application's shared location client, optionally takes a camera photo, and
 * posts everything in submit(). onViewCreated starts the chain: loadData's callback fills mAddress
 * and only then calls location(), whose listener callback fills the coordinates and address text.
 * submit() reads that state and mAddress.getNeed_take_photo(), so it must not run before loadData
 * has succeeded. Server replies are parsed as JSON, and a failed parse is retried once without the
 * first character. Results and errors are shown as toasts or through ShowServiceMessage.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.Address;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外勤打卡
 */
public class OutworkCheckInFragment extends Fragment implements View.OnClickListener, BDLocationListener {
	private final static boolean DEBUG = true;
	private final static String TAG = "zj";
	
	@ViewInject(R.id.check_in_step_one_location_wrapper) private View mLocationWrapper;
	@ViewInject(R.id.check_in_step_one_txt_location) private TextView mTxtLocation;
	@ViewInject(R.id.check_in_img_location_arrow) private ImageView mImgLocationArrow;
	@ViewInject(R.id.check_in_location_progressbar) private View mLocationProgressBar;
	@ViewInject(R.id.check_in_step_two_userhead) private ImageView mImageView;
	@ViewInject(R.id.check_in_step_two_membername) private TextView mTxtMembername;
	@ViewInject(R.id.check_in_step_two_time) private TextView mTxtTime;
	@ViewInject(R.id.check_in_step_two_address) private TextView mTxtAddress;
	@ViewInject(R.id.checkk_in_step_one_progress_wrapper) private View mProgressWrapper;
	@ViewInject(R.id.chk_sync) private CheckBox mChkSync;
	
	/**
	 * Built once, when the class loads, from the external storage root; onClick checks that the
	 * storage is mounted before using it.
	 */
	private final static String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ProjectK/check_in/";//图片存放位置
	private static final int REQUEST_CODE_CAMERA = 2;// 拍照
	private String mImagePath;
	
	private static final int INTERVAL_MIN = 10;
	
	private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	
	private BaseApplication mApplication;
	private double mLatitude;
	private double mLongitude;
	private String mAddressValue;
	public String mLocationTime;
	private String mLastLocationTime;
	
	private AQuery mAQuery;
	public Address mAddress;
	public File mImageFile;
	public File mImageTempFile;
	
	/**
	 * Set to true only when onReceiveLocation accepts a GPS or network fix, and set back to false
	 * when the refresh action starts a new fix.
	 */
	protected boolean IS_LOCATION_SUCCESS = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		debug("OutWorkCheckInFragment onCreateView");
		View view = inflater.inflate(R.layout.check_in_outwork, container, false);
		// Injection has to happen before onViewCreated, which wires listeners and loads data
		// through these fields.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("OutWorkCheckInFragment onViewCreated");
		// The order matters: initVariable creates mAQuery and mApplication, which loadData and
		// location() need.
		initVariable();
		initListener();
		loadData();
	}

	private void initListener() {
		mImageView.setOnClickListener(this);
	}
	
	/**
	 * Sends whatever position and address the last accepted fix stored; if none came yet, the
	 * coordinates are still 0.0 and the address null. It relies on mAddress having been set by
	 * loadData.
	 */
	public void submit(){
		ProgressBar_util.startProgressDialog(getActivity());
		HashMap<String, Object> params = new HashMap();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("longitude", mLongitude);
		params.put("latitude", mLatitude);
		params.put("sn", Basic_Util.getSN(getActivity()));
		params.put("address", mAddressValue);
		params.put("sync", mChkSync.isChecked() ? 1 : 0);
		// The photo is attached only when one was taken, the file is not empty, and the place
		// settings require a photo, so a leftover photo is dropped when need_take_photo is 0.
		if(mImageFile != null && mImageFile.length() != 0 && mAddress.getNeed_take_photo() == 1){
			params.put("imgFile", mImageFile);
		}
		mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN_OUTWORK, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				Log.i(TAG, "result = " + object);
				Log.i(TAG, "code = " + status.getCode());
				try {
					
					if(status.getCode() == 200){
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(object);
						} catch (JSONException e) {
							// The retry parses the body again without its first character; if that
							// also fails, the JSONException reaches the outer catch and shows the
							// busy toast.
							jsonObject = new JSONObject(object.substring(1));
							e.printStackTrace();
						}
						if(jsonObject != null && jsonObject.getInt("code") == 0){
							// data is read as a string first so that an empty value or "[]" skips
							// navigation; otherwise it must be an object holding checkin_time, or
							// getJSONObject throws and the busy toast is shown.
							String checkin_time = jsonObject.getString("data");
							if(checkin_time != null && !checkin_time.equals("") && !checkin_time.equals("[]")){
								Intent intent = new Intent(getActivity(),CheckInStepThree.class);
								intent.putExtra("checkin_time", jsonObject.getJSONObject("data").getString("checkin_time"));
								startActivity(intent);
							}
						}else {
							// Any reply code other than 0 is passed to ShowServiceMessage as a
							// string for display.
							ShowServiceMessage.Show(getActivity(),jsonObject.getString("code"));
						}
					}else{
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	
	private void initVariable() {
		mAQuery = new AQuery(getActivity());
		mApplication = (BaseApplication) getActivity().getApplication();
	}

	/**
	 * Needs only the login token. Until the reply arrives, mProgressWrapper stays visible and no
	 * location request is made.
	 */
	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN_PLACE, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object,
					AjaxStatus status) {
				mProgressWrapper.setVisibility(View.GONE);
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + object);
				try {
					
					if(status.getCode() == 200){
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(object);
						} catch (JSONException e) {
							jsonObject = new JSONObject(object.substring(1));
						}
						 // The code is compared as the string "0" here, while submit() reads it
						 // with getInt, so both a numeric and a string 0 pass.
						 if (jsonObject!= null && "0".equals(jsonObject.getString("code"))) {
							String address = jsonObject.getString("data");
							mAddress = Address.json2Obj(address);
							// Starting location only after mAddress is set means location() can
							// read need_take_photo without it being null.
							location();
						}else {
							ShowServiceMessage.Show(getActivity(),jsonObject.getString("code"));
						}
					}else{
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					// Unlike submit(), parse errors here are only logged, so the screen just stays
					// without a location request.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	private void location(){
		mTxtMembername.setText(""+GlobalVar.UserInfo.member_name);
		// When no photo is required, the photo view and its time label are hidden, so the camera
		// cannot be started from this screen.
		if(mAddress.getNeed_take_photo()==0){
			mImageView.setVisibility(View.GONE);
			mTxtTime.setVisibility(View.GONE);
		}
		mLocationWrapper.setVisibility(View.VISIBLE);
		mLocationProgressBar.setVisibility(View.VISIBLE);
		// The listener is registered on the client shared through the application and is removed
		// in onDetach. requestLocation is only issued once start() reports the client as started.
		mApplication.mLocationClient.registerLocationListener(this);
		mApplication.mLocationClient.start();
		if (mApplication.mLocationClient.isStarted()) {
			mApplication.mLocationClient.requestLocation();
		}
	}

	void debug(String msg) {
		if(DEBUG){
			Log.i(TAG, msg);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		debug("OutWorkCheckInFragment onDetach");
		// Unregistering stops a later fix from reaching a fragment that is no longer attached to
		// its activity.
		if (mApplication.mLocationClient != null)mApplication.mLocationClient.unRegisterLocationListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_in_step_two_userhead:
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				File saveDir = new File(FILE_SAVEPATH);//创建照片的存储目录
				if(!saveDir.exists()){
					saveDir.mkdirs();//创建目录
				}
				startActionCamer();
			}else{
				Toast.makeText(getActivity(), R.string.toast_sd_unmount, Toast.LENGTH_LONG).show();
			}
			break;
		// Resets the success flag and shows the progress spinner again, then restarts the client;
		// the stop() in onReceiveLocation had ended the previous session.
		case R.id.check_in_txt_refresh://重新定位
			IS_LOCATION_SUCCESS = false;
			mImgLocationArrow.setVisibility(View.GONE);
			mLocationWrapper.setVisibility(View.VISIBLE);
			mLocationProgressBar.setVisibility(View.VISIBLE);
			mTxtLocation.setText(getResources().getString(R.string.micro_new_get_location));
			mApplication.mLocationClient.start();
			if (mApplication.mLocationClient.isStarted()) {
				mApplication.mLocationClient.requestLocation();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The photo is written straight to a file named from the current time, down to the second,
	 * under FILE_SAVEPATH. mImageTempFile is only promoted to mImageFile in onActivityResult once
	 * the file exists.
	 */
	private void startActionCamer() {
		File file = new File(FILE_SAVEPATH);
		if(!file.exists() || !file.isDirectory()){
			file.mkdirs();
		}
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		 String timpStamp = DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss");
		 String fileName = "check_int_"+timpStamp+".jpg";
		 mImagePath = FILE_SAVEPATH + fileName;
		 mImageTempFile = new File(mImagePath);
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageTempFile));
		 startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			Log.i(TAG, "locType = " + location.getLocType());
			//61 ： GPS定位结果
			//161： 网络定位结果
			if(location.getLocType() == 61 || location.getLocType() == 161){
				IS_LOCATION_SUCCESS = true;
				mLocationProgressBar.setVisibility(View.GONE);
				mImgLocationArrow.setVisibility(View.VISIBLE);
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				mAddressValue = location.getAddrStr();
				mLocationTime = location.getTime();
				mTxtLocation.setText(getString(R.string.current_position)+mAddressValue);
				mTxtLocation.setCompoundDrawables(getResources().getDrawable(R.drawable.location_arrows), null, null, null);
				// Stopping the client after the first accepted fix keeps later callbacks from
				// overwriting the stored position.
				if (mApplication.mLocationClient.isStarted())mApplication.mLocationClient.stop();
				mTxtAddress.setText("打卡位置:"+mAddressValue);
				// The rest of this branch only builds a debug log line and changes no state.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
				Log.i(TAG, "-->" + sb.toString());
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				// A cancelled or failed capture can leave no file, so the previous photo, if any,
				// is kept.
				if(mImageTempFile != null && mImageTempFile.exists()){
					mImageFile = mImageTempFile;
					mImagePath = mImageTempFile.getPath();
					// The rotation is read before createImageThumbnail overwrites the same path in
					// place. The image is shrunk to half the screen width.
					int degree = ImageUtils.readPictureDegree(mImagePath);//获取图片旋转角度
					try {
						ImageUtils.createImageThumbnail(getActivity(), mImagePath, mImagePath, Basic_Util.getScreenWidth(getActivity())/2, 90);//压缩图片
					} catch (IOException e) {
						e.printStackTrace();
					}
					Bitmap cbitmap = BitmapFactory.decodeFile(mImagePath);
					Bitmap newbitmap = ImageUtils.rotaingImageView(degree, cbitmap);//旋转图片
					mImageView.setImageBitmap(newbitmap);
					// HOUR_FORMAT follows date4j's own format syntax, not SimpleDateFormat, since
					// it goes through DateTime.format.
					DateTime dateTime = DateTime.now(TimeZone.getDefault());
					mTxtTime.setText(getString(R.string.photo_time)+dateTime.format(HOUR_FORMAT, Locale.getDefault()));
				}
				break;
			}
		}
	}
}
