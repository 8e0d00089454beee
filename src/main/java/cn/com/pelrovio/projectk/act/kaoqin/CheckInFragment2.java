/*
 * Runs the check-in screen: it fetches the allowed check-in places and rules from the server, then
 * starts the shared location client, and on the first GPS or network fix measures the distance to
 * every place and preselects the nearest. The user may pick another place from a list screen, and
 * may attach a photo when the rules ask for one; the host activity must be a ClockingAct, which
 * takes the picture. submit() posts the chosen place or the raw coordinates, plus any photo, and
 * on success posts a bus event and opens the confirmation screen.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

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
import cn.com.pelrovio.projectk.act.clocking.Address;
import cn.com.pelrovio.projectk.act.clocking.Address.Place;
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
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInFragment2 extends Fragment implements View.OnClickListener,
		BDLocationListener, ImageChooserListener {

	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ProjectK/check_in/";
	private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	private static final int REQUEST_CODE_CAMERA = 2;

	private BaseApplication mApplication;
	private ClockingAct mClockingAct;
	private View mRootView;
	private AQuery mAQuery;
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";
	/**
	 * Place the check-in is sent against; set by autoSelectPlace on a fix or by onFragmentResult
	 * after a manual pick, and null until one of those runs.
	 */
	protected Place mPlace;
	/**
	 * Server rules and place list from loadData; null until that request succeeds, which both
	 * click handlers check before acting.
	 */
	public Address mAddress;
	/**
	 * Coordinates, address text and time of the last accepted fix; they keep their defaults until
	 * onReceiveLocation accepts one.
	 */
	private double mLatitude;
	private double mLongitude;
	private String mAddressValue;
	public String mLocationTime;
	/**
	 * Set once a GPS or network fix is accepted; nothing here resets it.
	 */
	protected boolean IS_LOCATION_SUCCESS = false;
	private String mImagePath;
	/**
	 * Photo to upload, set in onImageChosen; submit sends it only when the file is non-empty and
	 * the rules ask for a photo.
	 */
	public File mImageFile;
	@ViewInject(R.id.txt_membername)
	private TextView mTxtMemberName;
	@ViewInject(R.id.txt_range)
	private TextView mTxtRange;
	@ViewInject(R.id.txt_distance)
	private TextView mTxtDistance;
	@ViewInject(R.id.txt_location)
	private TextView mTxtLocation;
	@ViewInject(R.id.txt_select_address)
	private TextView mTxtAdress;
	@ViewInject(R.id.img_camera)
	private ImageView mImgCamera;
	@ViewInject(R.id.location_wrapper)
	private View mLocationWrapper;
	@ViewInject(R.id.progress_wrapper)
	private View mProgressWrapper;
	@ViewInject(R.id.imageViewThumb)
	private ImageView mImgPrevious;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.checkin_fragment_2_layout, null);
		// Fills every @ViewInject field from the inflated view; this must happen before
		// initListener or any callback touches those fields.
		ViewUtils.inject(this, mRootView);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initVariable must run first: loadData uses mAQuery, and location uses mApplication.
		initVariable();
		initData();
		initListener();

	}

	@Override
	public void onDestroyView() {
		// Matches the registration in location(); without it the application-wide client would
		// keep calling into this fragment after its views are gone.
		mApplication.mLocationClient.unRegisterLocationListener(this);
		super.onDestroyView();
	}

	private void initListener() {
		// Opens the place list with the server's places, which carry distances once a fix has
		// arrived; the request code is 8888.
		mTxtAdress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAddress == null) {
					Toast.makeText(getActivity(),
							R.string.toast_wait_address_loading,
							Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(getActivity(),
						AddressListActivity.class);
				intent.putExtra("place", mAddress.getPlace_list());
				startActivityForResult(intent, 8888);
			}
		});
		mImgCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAddress == null) {
					Toast.makeText(getActivity(),
							R.string.toast_wait_address_loading,
							Toast.LENGTH_LONG).show();
					return;
				}
				// With need_take_photo at 0 no photo is taken; submit also attaches one only when
				// the value is 1.
				if (mAddress.getNeed_take_photo() == 0) {
					Toast.makeText(getActivity(), R.string.toast_nophoto,
							Toast.LENGTH_LONG).show();
					return;
				}
				// Storage must be mounted before the host activity takes the picture.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getActivity(), R.string.toast_nosd,
							Toast.LENGTH_LONG).show();
					return;
				}
				mClockingAct.takePicture1();
			}
		});
	}

	/**
	 * Reads a Place under "place" from a result Intent and makes it the selected place, replacing
	 * the auto-selected one. The distance is cast to int, so 123.9 meters shows as 123, while
	 * autoSelectPlace shows the float as it is.
	 */
	public void onFragmentResult(Intent data) {
		Place place = (Place) data.getSerializableExtra("place");
		mPlace = place;
		mTxtDistance.setText(getActivity().getString(
				R.string.current_distance)
				+ (int) mPlace.getDistance()
				+ getActivity().getString(R.string.meter));
		mTxtAdress.setText(mPlace.getAddress());
	}

	private void initVariable() {
		mAQuery = new AQuery(getActivity());
		mClockingAct = (ClockingAct) getActivity();
		mApplication = (BaseApplication) getActivity().getApplication();
	}

	private void initData() {
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {

		// Only the login token is sent; on a "0" code the response data becomes mAddress and
		// location tracking starts, so distances are always computed against a loaded place list.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN_PLACE, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						debug("url = " + url);
						debug("object = " + object);
						try {
							if (status.getCode() == HttpStatus.SC_OK) {
								JSONObject jsonObject = null;
								// If the body does not parse, it is parsed again without its first
								// character; a second failure falls to the JSONException catch
								// below and nothing is shown.
								try {
									jsonObject = new JSONObject(object);
								}catch(JSONException e){
									jsonObject = new JSONObject(object.substring(1));
								}
								// Here the code is compared as the string "0"; submit reads it
								// with getInt instead.
								if ("0".equals(jsonObject.getString("code"))) {
									mAddress = Address.json2Obj(jsonObject
											.getString("data"));
									// An empty place list means check-in is allowed anywhere: the
									// range says so, the distance shows nothing, and the address
									// picker is disabled since there is nothing to choose.
									if (mAddress.getPlace_list().size() == 0) {
										mTxtRange
												.setText(R.string.any_position);
										mTxtDistance.setText(R.string.nothing);
										mTxtAdress.setEnabled(false);
										mTxtAdress
												.setText(R.string.toast_check_prompt_1);
									} else {
										mTxtRange
												.setText(getActivity()
														.getString(
																R.string.effective_range)
														+ mAddress
																.getCheckin_distance()
														+ getActivity()
																.getString(
																		R.string.meter));
									}
									mTxtMemberName
											.setText(GlobalVar.UserInfo.member_name
													+ "");
									// Location starts only after mAddress is set, which
									// calculateDistance and autoSelectPlace both need.
									location();

								} else {
									ShowServiceMessage
											.Show(getActivity(), jsonObject
													.getString("code"));
								}
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.toast_servers_busy),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {

							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Sends the check-in behind a progress dialog that the callback closes first on every path.
	 * The address text is always the last fix's, even when a place is selected; the coordinates
	 * are the place's own when one is set.
	 */
	public void submit() {
		ProgressBar_util.startProgressDialog(getActivity());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("address", mAddressValue);
		// When no place was picked, either manually or by autoSelectPlace, the device coordinates
		// from the last fix are sent. Without a fix they are 0.0 and mAddressValue is
		// null.
		if (mPlace == null) {
			params.put("checkin_place_id", "0");
			params.put("longitude", String.valueOf(mLongitude));
			params.put("latitude", String.valueOf(mLatitude));
		} else {
			params.put("checkin_place_id", mPlace.getCheckin_place_id());
			params.put("longitude", mPlace.getLongitude());
			params.put("latitude", mPlace.getLatitude());
		}
		params.put("sn", Basic_Util.getSN(getActivity()));
		// The photo is attached only when it exists with non-zero length and the loaded rules have
		// need_take_photo equal to 1.
		if (mImageFile != null && mImageFile.length() != 0
				&& mAddress.getNeed_take_photo() == 1) {
			params.put("imgFile", mImageFile);
		}
		mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						Log.i(TAG, "result = " + object);
						Log.i(TAG, "code = " + status.getCode());
						try {
							if (status.getCode() == HttpStatus.SC_OK) {

								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(object);
								} catch (JSONException e) {
									jsonObject = new JSONObject(object.substring(1));	
									e.printStackTrace();
								}
								// Success needs code 0 and a data value that is neither empty nor
								// "[]"; code 0 with empty data ends with just the dialog closed.
								if (jsonObject != null
										&& jsonObject.getInt("code") == 0) {
									String result = jsonObject
											.getString("data");
									if (result != null && !result.equals("")
											&& !result.equals("[]")) {
										Intent intent = new Intent(
												getActivity(),
												CheckInStepThree.class);
										// The data is read again as an object; if it holds no
										// checkin_time, the JSONException catch shows the busy
										// toast and the next screen is not opened.
										intent.putExtra("checkin_time", jsonObject.getJSONObject("data").getString("checkin_time"));
										// The bus event is posted before the confirmation screen
										// starts.
										BusProvider.getInstance().post(produceChangeEvent());
										startActivity(intent);
									}
								} else {
									ShowServiceMessage.Show(getActivity(),
											jsonObject.getString("code"));
								}

							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.toast_servers_busy),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
							// Resource and JSON errors end with the same busy toast as an HTTP
							// failure.
							e.printStackTrace();
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.toast_servers_busy),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.toast_servers_busy),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			Log.i(TAG, "locType = " + location.getLocType());
			// GPS and network-based fixes are accepted. Other fix types leave the client running
			// and wait for another callback.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// The first accepted fix stops the client, so later movement is not tracked unless
				// location() runs again.
				IS_LOCATION_SUCCESS = true;
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				mAddressValue = location.getAddrStr();
				mLocationTime = location.getTime();
				mTxtLocation.setText(mAddressValue);
				mProgressWrapper.setVisibility(View.GONE);
				if (mApplication.mLocationClient.isStarted()) {
					mApplication.mLocationClient.stop();
				}
				// calculateDistance must run before autoSelectPlace, which reads the distances it
				// stores on each place.
				calculateDistance();
				autoSelectPlace();
			}

		}
	}

	/**
	 * Stores on each place its distance from the last fix, computed by AMapUtil; needs mAddress
	 * loaded, and an empty list does nothing.
	 */
	private void calculateDistance() {
		// 当前位置与签到点的距离
		float dis = 0;
		for (int i = 0; i < mAddress.getPlace_list().size(); i++) {
			Place item = mAddress.getPlace_list().get(i);
			dis = AMapUtil.computeDistanceAndBearing(mLatitude, mLongitude,
					item.getLatitude(), item.getLongitude());
			item.setmDistance(dis);
			debug("address = " + item.getAddress() + " ,距离 = " + dis);
		}
	}

	/**
	 * 自动选择距离地点
	 */
	private void autoSelectPlace() {
		if (mAddress.getPlace_list().size() == 0) {
			return;
		}
		// Keeps the place with the smallest stored distance; a tempDis of 0 marks that nothing is
		// chosen yet. For distances 120, 80, 300 it takes 120, then 80, and skips 300, so the 80 m
		// place wins; ties keep the earlier place.
		float tempDis = 0;
		List<Place> list = mAddress.getPlace_list();
		for (Place item : list) {
			if (tempDis == 0) {
				tempDis = item.getDistance();
				mPlace = item;
				continue;
			}
			float dis = item.getDistance();
			if (dis < tempDis) {
				mPlace = item;
				tempDis = dis;
			}
		}
		// getString needs an attached host, so the labels update only while added; mPlace is set
		// either way.
		if (isAdded()) {
			String txt = getString(R.string.current_distance)
					+ mPlace.getDistance() + getString(R.string.meter);
			mTxtDistance.setText(txt);
			mTxtAdress.setText(mPlace.getAddress());
		}
	}

	/**
	 * 百度定位
	 */
	private void location() {
		if (mAddress.getNeed_take_photo() == 0) {
		}
		mLocationWrapper.setVisibility(View.VISIBLE);
		// This fragment is registered on the application-wide location client and unregistered
		// in onDestroyView.
		mApplication.mLocationClient.registerLocationListener(this);
		mApplication.mLocationClient.start();
		if (mApplication.mLocationClient.isStarted()) {
			// requestLocation is issued only when start() has left the client running.
			mApplication.mLocationClient.requestLocation();
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

	void debug(String s) {
		// DEBUG is a compile-time constant, so these logs are on whenever it is true.
		if (DEBUG) {
			Log.i(TAG, s);
		}
	}

	@Override
	public void onError(final String reason) {
		// Chooser callbacks may arrive off the main thread, so the toast is posted to it.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// A null image leaves any earlier photo in place; the small thumbnail file, not
				// the full image, is what submit uploads.
				if (image != null) {
					mImagePath = image.getFileThumbnailSmall().toString();
					mImageFile = new File(mImagePath);
					Toast.makeText(getActivity(), R.string.toast_check_prompt_2,
							Toast.LENGTH_LONG).show();
					mImgPrevious.setImageURI(Uri.parse(mImageFile.toString()));
					mImgPrevious.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 *  签到成功的通知
	 */
	 @Produce 
	 public Object produceChangeEvent() {
	  // Returns the string payload posted on the bus after a successful check-in; as an @Produce
	  // method, Otto may also call it to supply that value to subscribers.
	  return new String("clocking_record");
	 }

}
