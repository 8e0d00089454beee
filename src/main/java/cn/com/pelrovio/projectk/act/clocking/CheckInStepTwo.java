/*
 * Runs the second step of clocking in. It shows the member name, the check-in address and the
 * current time, and can take a camera photo that is shrunk in place and shown rotated upright. On
 * submit it checks that a required photo exists and that a network is up, then starts the shared
 * location client with this activity as its listener. A GPS or network fix whose time lies less
 * than ten whole minutes after the "location_time" extra triggers the upload; otherwise a confirm
 * dialog opens. A successful reply opens step three with the server's check-in time.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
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

public class CheckInStepTwo extends Activity implements BDLocationListener {
	@ViewInject(R.id.check_in_step_two_userhead)
	private ImageView        mImageView;
	@ViewInject(R.id.check_in_step_two_membername)
	private TextView         mTxtMembername;
	@ViewInject(R.id.check_in_step_two_address)
	private TextView         mTxtAddress;
	@ViewInject(R.id.check_in_step_two_time)
	private TextView         mTxtTime;
	@ViewInject(R.id.title_left)
	private ImageButton      mImgLeftBtn;
	@ViewInject(R.id.title_right)
	private ImageButton      mImgRightBtn;
	private AQuery           mAQuery;
	private BaseApplication  mApplication;
	/**
	 * Check-in place taken from the "place" extra; it supplies the id, coordinates and address
	 * that are shown and uploaded.
	 */
	private Address.Place    mPlace;
	/**
	 * When true a photo is required before submitting and is uploaded; when false the photo view
	 * is hidden.
	 */
	private boolean          mIsPhoto;
	private static final int REQUEST_CODE_CAMERA = 2;

	/**
	 * Path of the latest photo target, kept across recreation through onSaveInstanceState so the
	 * camera result can still be found.
	 */
	private String           mImagePath;
	private File             mImageFile;

	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory()
	        .getAbsolutePath() + "/ProjectK/check_in/";

	/**
	 * A date4j format pattern (upper-case YYYY, MM, DD), used with DateTime.format rather than
	 * SimpleDateFormat.
	 */
	private static final String HOUR_FORMAT   = "YYYY-MM-DD hh:mm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_step_two);
		ViewUtils.inject(this);
		initVariable();
		// The activity may be rebuilt while the camera app is in front, so the saved path restores
		// mImageFile before any camera result arrives.
		if (savedInstanceState != null && savedInstanceState.getString("image_path") != null) {
			mImagePath = savedInstanceState.getString("image_path");
			mImageFile = new File(mImagePath);
		}
		Bundle bundle = getIntent().getExtras();
		// Without a "place" extra nothing is set up: no texts, no listeners, and mPlace stays
		// null.
		if (bundle != null && bundle.getSerializable("place") != null) {
			initData(bundle);
			setView();
			// The photo is written under external storage; without mounted storage a toast says so,
			// and the buttons still get their listeners.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File dir = new File(FILE_SAVEPATH);
				if (!dir.exists()) {
					// Creates the directory the camera writes into; startActionCamer builds file
					// paths under it.
					dir.mkdirs();
				}
				if (!mIsPhoto) {
					mImageView.setVisibility(View.GONE);
				}
				initListener();
			} else {
				Toast.makeText(this, R.string.toast_sd_unmount, Toast.LENGTH_LONG).show();
				initListener();
			}
		}
	}

	private void initData(Bundle bundle) {
		mPlace = (Address.Place) bundle.getSerializable("place");
		mIsPhoto = bundle.getBoolean("photo", false);
		mLocationTime = bundle.getString("location_time");
	}

	private void initListener() {
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActionCamer();
			}
		});

		mImgLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mImgRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A photo counts as missing when no file was chosen or the camera left it empty,
				// so cancelling the camera still blocks submission.
				if (mIsPhoto && (mImageFile == null || mImageFile.length() == 0)) {
					Toast.makeText(CheckInStepTwo.this, R.string.toast_check_prompt_3,
					        Toast.LENGTH_LONG).show();
				} else {
					if (!Basic_Util.isNetworkConnected(CheckInStepTwo.this)) {
						Toast.makeText(CheckInStepTwo.this, R.string.toast_net_error,
						        Toast.LENGTH_LONG).show();
					} else {
						// The dialog stays up until onReceiveLocation rejects the fix or the
						// upload callback stops it.
						ProgressBar_util.startProgressDialog(CheckInStepTwo.this);
						//定位
						mApplication.mLocationClient.registerLocationListener(CheckInStepTwo.this);
						mApplication.mLocationClient.start();
						if (mApplication.mLocationClient.isStarted()) {
							mApplication.mLocationClient.requestLocation();
						}
					}

				}
			}
		});

	}

	/**
	 * Builds the check-in request from the place, the token and the device serial, and sends it
	 * with AQuery; the photo goes along as "imgFile" only in photo mode and only when the file has
	 * content.
	 */
	private void submit() {
		HashMap<String, Object> params = new HashMap<String, Object>(); // 参数
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("checkin_place_id", mPlace.getCheckin_place_id());
		params.put("longitude", mPlace.getLongitude());
		params.put("latitude", mPlace.getLatitude());
		params.put("sn", Basic_Util.getSN(this));
		if (mImageFile != null && mImageFile.length() != 0 && mIsPhoto) {
			params.put("imgFile", mImageFile);
		}

		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN, params, String.class,
		        new AjaxCallback<String>() {
			        public void callback(String url, String object, AjaxStatus status) {
				        ProgressBar_util.stopProgressDialog();
				        Log.i("zj", "result = " + object);
				        Log.i("zj", "code = " + status.getCode());
				        try {
					        if (status.getCode() == 200) { // 访问成功
						        JSONObject jsonObject = null;
						        try {
							        // If the body is not valid JSON it is parsed once more without
							        // its first character; a second failure throws JSONException
							        // into the outer catch, which shows the busy toast.
							        jsonObject = new JSONObject(object);
						        } catch (JSONException e) {
							        jsonObject = new JSONObject(object.substring(1));
							        e.printStackTrace();
						        }
						        // Code 0 means success. Any other code is passed as text to
						        // ShowServiceMessage.
						        if (jsonObject != null && jsonObject.getInt("code") == 0) {

							        String checkin_time = jsonObject.getString("data");
							        // Step three opens only when "data" is neither empty nor "[]".
							        // Otherwise the screen stays open with no message, and the
							        // dialog is already gone.
							        if (checkin_time != null && !checkin_time.equals("")
							                && !checkin_time.equals("[]")) {
								        Intent intent = new Intent(CheckInStepTwo.this,
								                CheckInStepThree.class);
								        // "data" must be a JSON object holding "checkin_time"; if
								        // it is not, getJSONObject throws and the busy toast
								        // appears.
								        intent.putExtra(
								                "checkin_time",
								                jsonObject.getJSONObject("data").getString(
								                        "checkin_time"));
								        CheckInStepTwo.this.startActivity(intent);
								        CheckInStepTwo.this.finish();
							        }
						        } else {
							        ShowServiceMessage.Show(CheckInStepTwo.this,
							                jsonObject.getString("code"));
						        }

					        } else {
						        Toast.makeText(
						                CheckInStepTwo.this,
						                CheckInStepTwo.this.getResources().getString(
						                        R.string.toast_servers_busy), Toast.LENGTH_LONG)
						                .show();
					        }
				        } catch (Resources.NotFoundException e) {
					        e.printStackTrace();
					        Toast.makeText(
					                CheckInStepTwo.this,
					                CheckInStepTwo.this.getResources().getString(
					                        R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				        } catch (JSONException e) {
					        e.printStackTrace();
					        Toast.makeText(
					                CheckInStepTwo.this,
					                CheckInStepTwo.this.getResources().getString(
					                        R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				        }

			        }

		        });
	}

	private void setView() {
		// The empty-string prefix turns a null member name into the text "null" instead of passing
		// null to setText.
		mTxtMembername.setText("" + GlobalVar.UserInfo.member_name);
		mTxtAddress.setText(getString(R.string.check_position) + mPlace.getAddress());
		// The displayed time is the device's time when the screen opens, not the time of the later
		// location fix.
		DateTime dateTime = DateTime.now(TimeZone.getDefault());
		mTxtTime.setText(getString(R.string.photo_time)
		        + dateTime.format(HOUR_FORMAT, Locale.getDefault()));
		if (!mIsPhoto) {
			mImageView.setVisibility(View.GONE);
		}

	}

	public void initVariable() {
		mAQuery = new AQuery(this);

		mApplication = (BaseApplication) getApplication();
	}

	/**
	 * Each tap makes a new timestamped file name, so a retake goes to a new file and replaces
	 * mImageFile.
	 */
	private void startActionCamer() {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String timpStamp = DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss");
		String fileName = "check_int_" + timpStamp + ".jpg";
		mImagePath = FILE_SAVEPATH + fileName;
		mImageFile = new File(mImagePath);
		// EXTRA_OUTPUT makes the camera write the full image to this file, so onActivityResult
		// reads the file rather than the returned Intent.
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
		startActivityForResult(it, REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_path", mImagePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_CAMERA:
					// Checks that the camera actually wrote the file before processing it.
					if (mImageFile.exists()) {
						mImagePath = mImageFile.getPath();
						// 旋转图像
						int degree = ImageUtils.readPictureDegree(mImagePath);
						try {
							// Source and destination are the same path, so the photo on disk is
							// replaced by the reduced version that is later uploaded.
							ImageUtils.createImageThumbnail(this, mImagePath, mImagePath,
							        Basic_Util.getScreenWidth(this), 90);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Bitmap cbitmap = BitmapFactory.decodeFile(mImagePath);
						Bitmap newbitmap = ImageUtils.rotaingImageView(degree, cbitmap);
						mImageView.setImageBitmap(newbitmap);
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Reference time from the "location_time" extra that a new fix must fall close to.
	 */
	private String mLocationTime;
	private String mLastLocationTime;

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			Log.i("zj", "locType = " + location.getLocType());
			// GPS and network fixes are used; other fix types are ignored and leave the dialog up
			// and the client running.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// The fix time is kept, and the client is stopped so that only this one fix is
				// used per submit tap.
				mLastLocationTime = location.getTime();
				if (mApplication.mLocationClient.isStarted()) {
					mApplication.mLocationClient.stop();
				}
				// Passes only when the fix time is less than ten minutes after mLocationTime.
				if (checkTime(mLocationTime, mLastLocationTime)) {
					submit();
				} else {
					ProgressBar_util.stopProgressDialog();
					Intent intent = new Intent(this, ConfirmDialog.class);
					intent.putExtra("distance", getString(R.string.toast_check_prompt_4));
					startActivity(intent);
				}

			}

		}

	}

	private static final int INTERVAL_MIN = 10;

	/**
	 * Parses both strings as date4j DateTimes, turns each into epoch seconds in the default zone
	 * and compares the truncated whole-minute difference with INTERVAL_MIN. Example: 08:00:00 to
	 * 08:09:59 is 599 s, which gives 9 minutes and returns true; 08:10:00 gives 10 and returns
	 * false. An end time before the start gives a negative count, which also returns true.
	 */
	private boolean checkTime(String firstTime, String lastTime) {
		DateTime start = new DateTime(firstTime);
		DateTime end = new DateTime(lastTime);
		long start_second = start.getMilliseconds(TimeZone.getDefault()) / 1000;
		long end_second = end.getMilliseconds(TimeZone.getDefault()) / 1000;
		return ((end_second - start_second) / 60) < INTERVAL_MIN;
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the application-wide client stops calling back into this finished
		// activity.
		if (mApplication.mLocationClient != null) {
			mApplication.mLocationClient.unRegisterLocationListener(this);
		}
	}

}
