/*
 * Runs the attendance check-in screen: it loads the allowed check-in places for the logged-in
 * user, gets a location fix, shows the distance to each place, takes an optional photo and uploads
 * the check-in. On view creation, loadData fetches the places with the login token. Only when that
 * succeeds does location() start the shared location client from BaseApplication.
 * onReceiveLocation then stores the coordinates, stops the client and computes each place's
 * distance. mPlace (set by a list tap), the last coordinates and mImageFile (set after a camera
 * result) are fields read later by submit(), which posts them and opens CheckInStepThree when the
 * server returns a check-in time.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.ListViewUtility;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.AMapUtil;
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
 * Registers itself with the application's location client in location() and unregisters in
 * onDestroy. The client keeps a reference to this fragment between those two calls.
 */
public class CheckInFragment extends Fragment implements View.OnClickListener, BDLocationListener {

    /**
     * Gates only debug(); the Log.i calls in submit and onActivityResult log regardless of this
     * flag.
     */
    private static final boolean DEBUG = true;

    /**
     * Built once when the class loads, from the external storage root; camera photos are written
     * here as check_int_ plus a 14-digit timestamp plus .jpg.
     */
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/ProjectK/check_in/"; // 保存路径

    @ViewInject(R.id.check_in_step_two_userhead)
    private ImageView               mImageView;
    /**
     * Matched in onActivityResult to pick out the camera result.
     */
    private static final int        REQUEST_CODE_CAMERA  = 0x02;                           // 照相
    @ViewInject(R.id.check_in_step_one_location_wrapper)
    private View                    mLocationWrapper;
    @ViewInject(R.id.check_in_location_progressbar)
    private View                    mLocationProgressBar;
    @ViewInject(R.id.check_in_img_location_arrow)
    private ImageView               mImgLocationArrow;
    @ViewInject(R.id.check_in_step_one_txt_location)
    private TextView                mTxtLocation;
    @ViewInject(R.id.check_in_txt_refresh)
    private TextView                mTxtRefreshLoc;
    @ViewInject(R.id.checkk_in_step_one_progress_wrapper)
    private View                    mProgressWrapper;
    /**
     * Set in startActionCamer before the camera starts, so it points at the file the camera is
     * asked to write.
     */
    private String                  mImagePath;
    /**
     * Parsed from the place-list response in loadData and null until that succeeds; location(),
     * the list click handler and onReceiveLocation all read it.
     */
    public Address                  mAddress;                                              // 地址解析对象

    /**
     * Updated on each accepted location fix and 0.0 before the first one; submit sends them only
     * when no place is selected.
     */
    private double                  mLatitude;                                             // 纬度
    private double                  mLongitude;                                            // 经度
    private String                  mAddressValue;                                         // 地址
    private static final String     TAG                  = "zj";                           // debug的tag
    public String                   mLocationTime;                                         // 地址获取的时间
    /**
     * Null means the user has not tapped a place; submit then sends place id "0" with the device
     * coordinates.
     */
    protected Address.Place         mPlace;                                                // 当前选中的地址
    /**
     * Set true by onReceiveLocation on a fix and false again by a manual refresh.
     */
    protected boolean               IS_LOCATION_SUCCESS  = false;                          // 是否在百度地图获取到地址，默认失败(false)
    private AQuery                  mAQuery;                                               // aquery请求框架
    @ViewInject(R.id.check_in_step_listview)
    private ListView                mListView;                                             // 签到地址列表
    private BaseApplication         mApplication;
    @ViewInject(R.id.check_in_step_two_address)
    private TextView                mTxtAddress;                                           // 获取到当前的地址
    @ViewInject(R.id.check_in_current_distance)
    private TextView                mTxtDistance;                                          // 距离今日签到实际距离
    @ViewInject(R.id.check_in_step_two_time)
    private TextView                mTxtTime;                                              // 时间
    @ViewInject(R.id.check_in_step_two_membername)
    private TextView                mTxtMembername;                                        // 成员名字
    @ViewInject(R.id.check_in_range)
    private TextView                mTxtRange;                                             // 有效范围
    /**
     * date4j pattern (year, month, day, hour, minute) used in onActivityResult, not a
     * SimpleDateFormat pattern.
     */
    private static final String     HOUR_FORMAT          = "YYYY-MM-DD hh:mm";             // 日期时间格式化
    /**
     * Replaced with a new instance on each successful loadData response.
     */
    private CheckInStepOneListAdapter mAdapter;                                            // 地址解析适配器
    private String                  mLastLocationTime;
    private static final int        INTERVAL_MIN         = 10;
    /**
     * Assigned only after a RESULT_OK camera capture whose file exists.
     */
    public File                     mImageFile;                                            // 照相图片

    /**
     * Injection must happen here because onViewCreated and the listeners use the injected views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.check_in_step_one, container, false);
        ViewUtils.inject(this, view);
        debug("CheckInFragment onCreateView");
        return view;
    }

    /**
     * initVariable must run first because loadData calls mAQuery and location() later uses
     * mApplication.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debug("CheckInFragment onViewCreated");
        initVariable();
        initData();
        initListener();
    }

    /**
     * Single-choice selection on the place list, plus click handling for the photo view and the
     * refresh text.
     */
    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clears every row first so only the tapped place stays selected.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    mAdapter.getItem(i).setSelected(false);
                }
                mPlace = mAdapter.getItem(position);
                mPlace.setSelected(true);
                mAdapter.notifyDataSetChanged();
                // A distance of exactly 0 leaves the distance text and its color unchanged.
                if (mPlace.getDistance() != 0) {
                    mTxtDistance.setText(getString(R.string.current_distance) + mPlace.getDistance());

                    // Strictly greater turns the text red: with a range of 300 and a distance of
                    // 350 it is red, and at exactly 300 it stays black.
                    if (mPlace.getDistance() > mAddress.getCheckin_distance()) {
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(R.color.red));
                    } else {
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(
                                R.color.clocking_font_color_black));
                    }
                }
            }
        });
        mImageView.setOnClickListener(this);
        mTxtRefreshLoc.setOnClickListener(this);
    }

    private void initData() {
        loadData();
    }

    /**
     * Asynchronous request; everything that depends on mAddress, including starting location,
     * happens inside the callback.
     */
    private void loadData() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        String token = Login_util.getInstance().getToken(getActivity());
        params.put("token", token);

        mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN_PLACE, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // The reply can arrive after the fragment is detached, when getActivity() and
                // resources are unavailable, so it is dropped.
                if (!isAdded()) return;
                // The loading view is hidden whatever the outcome.
                mProgressWrapper.setVisibility(View.GONE);
                debug("url = " + url);
                debug("status = " + status.getCode());
                debug("object = " + object);
                try {
                    if (status.getCode() == 200) {
                        JSONObject jsonObject = null;
                        // If the body fails to parse, it is parsed again with its first character
                        // dropped. A second failure reaches the outer JSONException catch and is
                        // only printed.
                        try {
                            jsonObject = new JSONObject(object);
                        } catch (JSONException e) {
                            jsonObject = new JSONObject(object.substring(1));
                        }
                        // Here the code is compared as the string "0"; submit compares it with
                        // getInt.
                        if (jsonObject != null && "0".equals(jsonObject.getString("code"))) {
                            mAddress = Address.json2Obj(jsonObject.getString("data"));
                            mAdapter = new CheckInStepOneListAdapter(getActivity(), mAddress.getPlace_list());
                            mListView.setAdapter(mAdapter);

                            // Recomputes the list height from its new rows, so it must follow
                            // setAdapter.
                            ListViewUtility.setListviewHeightBasedOnChildren(mListView);
                            // With no places configured, the range text is hidden.
                            if (mAddress.getPlace_list().size() == 0) {
                                mTxtRange.setVisibility(View.GONE);
                            }
                            // Location starts only after a successful place load, so
                            // calculateDistance always has mAddress to work with.
                            location();

                        } else {
                            // A non-zero server code is handed to ShowServiceMessage to display.
                            ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
                        }
                    } else {
                        // Any HTTP status other than 200 shows the busy toast.
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy),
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
     * 签到上传地址
     */
    public void submit() {
        // The progress dialog opened here is closed as the first step of the callback.
        ProgressBar_util.startProgressDialog(getActivity());
        HashMap<String, Object> params = new HashMap<String, Object>();
        String token = Login_util.getInstance().getToken(getActivity());
        params.put("token", token);
        params.put("address", mAddressValue);
        // Without a selection, the device coordinates are sent as strings with place id "0". With
        // a selection, the place's own coordinates and id are sent instead of the device position.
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
        // The photo is attached only if a capture produced a non-empty file and the loaded place
        // list requires a photo (need_take_photo == 1).
        if (mImageFile != null) {
            if (mImageFile.length() != 0 && mAddress.getNeed_take_photo() == 1) {
                params.put("imgFile", mImageFile);
            }
        }
        mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                ProgressBar_util.stopProgressDialog();
                JSONObject jsonObject;
                Log.i(TAG, "result = " + object);
                Log.i(TAG, "code = " + status.getCode());
                try {
                    if (status.getCode() == 200) {
                        // Same retry as loadData: on a parse failure the body is parsed again
                        // without its first character.
                        try {
                            jsonObject = new JSONObject(object);
                        } catch (JSONException e) {
                            jsonObject = new JSONObject(object.substring(1));
                            e.printStackTrace();
                        }
                        if (jsonObject != null && jsonObject.getInt("code") == 0) {
                            String checkin_time = jsonObject.getString("data");
                            // A data value of "" or "[]" means no check-in time, so the screen
                            // stays put. Otherwise data is read again as an object for its
                            // checkin_time field.
                            if (checkin_time != null && !checkin_time.equals("") && !checkin_time.equals("[]")) {
                                Intent intent = new Intent(getActivity(), CheckInStepThree.class);
                                intent.putExtra("checkin_time", jsonObject.getJSONObject("data").getString("checkin_time"));
                                startActivity(intent);
                            }

                        } else {
                            ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy),
                            Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy),
                            Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Both objects depend on getActivity(), so this runs from onViewCreated, when the fragment is
     * attached.
     */
    private void initVariable() {
        mAQuery = new AQuery(getActivity());
        mApplication = (BaseApplication) getActivity().getApplication();
    }

    /**
     * Fills the header from mAddress, then starts location. Photo views are hidden when
     * need_take_photo is 0, and the listener is registered before start so the first result is
     * delivered.
     */
    private void location() {

        // String concatenation turns a null member_name into the text "null".
        mTxtMembername.setText(GlobalVar.UserInfo.member_name + "");
        mTxtRange.setText(getString(R.string.effective_range) + mAddress.getCheckin_distance()
                + getString(R.string.meter));
        if (mAddress.getNeed_take_photo() == 0) {
            mImageView.setVisibility(View.GONE);
            mTxtTime.setVisibility(View.GONE);
        }

        // _______________________百度地图定位显示_______________________//
        mLocationWrapper.setVisibility(View.VISIBLE);
        mLocationProgressBar.setVisibility(View.VISIBLE);
        // 注册定位监听
        mApplication.mLocationClient.registerLocationListener(CheckInFragment.this);
        // 开启定位服务
        mApplication.mLocationClient.start();

        // requestLocation is issued only if start() left the client running.
        if (mApplication.mLocationClient.isStarted()) {
            // 开始定位
            mApplication.mLocationClient.requestLocation();

        }
    }

    void debug(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Unregistering stops the shared client from calling back into a destroyed fragment;
     * mApplication was set in initVariable.
     */
    @Override
    public void onDestroy() {
        if (mApplication.mLocationClient != null) {
            mApplication.mLocationClient.unRegisterLocationListener(this);
        }
        super.onDestroy();
        debug("CheckInFragment onDestroy");

    }

    @Override
    public void onPause() {
        super.onPause();
        debug("CheckInFragment onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        debug("CheckInFragment onResume");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        debug("CheckInFragment onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        debug("CheckInFragment onDetach");
    }

    @Override
    public void onStart() {
        super.onStart();
        debug("CheckInFragment onStart");
    }

    /**
     * 计算地址和实际距离
     */
    private void calculateDistance() {
        // For each place, computes the distance from the last fix to the place's coordinates and
        // stores it on the place, where the list and mPlace read it.
        for (int i = 0; i < mAddress.getPlace_list().size(); i++) {
            Address.Place place = mAddress.getPlace_list().get(i);
            float distance = AMapUtil.computeDistanceAndBearing(mLatitude, mLongitude, place.getLatitude(),
                    place.getLongitude());
            place.setmDistance(distance);
            debug("address = " + place.getAddress() + " ," + getString(R.string.distance) + " = " + distance);
        }
    }

    /**
     * Removes the decimal point from the text form and parses the digits, so 12.5 becomes "125"
     * and then 125, and 3.0 becomes 30.
     */
    private int double2Int(double x) {
        return Integer.valueOf(String.valueOf(x).replace(".", ""));
    }

    /**
     * Dispatches on the view id: the photo view opens the camera, and the refresh text restarts
     * location.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_in_step_two_userhead:
                // The camera opens only when external storage is mounted, after the save folder is
                // created.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File saveDir = new File(FILE_SAVEPATH);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    startActionCamer();
                } else {
                    Toast.makeText(getActivity(), R.string.toast_sd_unmount, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.check_in_txt_refresh:// 手动重定位

                // Cleared so the screen shows the locating state until the next fix (61 or 161)
                // sets it again.
                IS_LOCATION_SUCCESS = false;
                mImgLocationArrow.setVisibility(View.GONE);
                mLocationWrapper.setVisibility(View.VISIBLE);
                mLocationProgressBar.setVisibility(View.VISIBLE);
                mTxtLocation.setText(getResources().getString(R.string.micro_new_get_location));
                // 开启定位服务
                mApplication.mLocationClient.start();

                // The listener is already registered from location(), so a refresh only restarts
                // the client and asks for a fix.
                if (mApplication.mLocationClient.isStarted()) {
                    // 开始定位
                    mApplication.mLocationClient.requestLocation();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a timestamped file name so each capture gets its own file, then asks the camera app
     * to write the full-size image there.
     */
    private void startActionCamer() {
        File file = new File(FILE_SAVEPATH);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timpStamp = DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss");
        String fileName = "check_int_" + timpStamp + ".jpg";
        mImagePath = FILE_SAVEPATH + fileName;
        // The camera writes the full-size photo straight to this file; mImageFile is set to it
        // only when a RESULT_OK comes back, so a cancelled capture keeps the previous photo.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImagePath)));
        // 拍照后返回
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    // 地址结果
    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null result is ignored, and the client keeps running.
        if (location != null) {
            debug("locType = " + location.getLocType());
            // Location types 61 (GPS) and 161 (network) are handled as a fix; every other type
            // leaves the progress bar showing and the client running, so the listener keeps
            // receiving results.
            if (location.getLocType() == 61 || location.getLocType() == 161) {
                IS_LOCATION_SUCCESS = true;
                mTxtRefreshLoc.setVisibility(View.VISIBLE);
                // 定位成功
                mLocationProgressBar.setVisibility(View.GONE);
                mImgLocationArrow.setVisibility(View.VISIBLE);
                // These values feed both the screen and submit().
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                mAddressValue = location.getAddrStr();

                // 时间
                mLocationTime = location.getTime();

                // 地址
                mTxtLocation.setText(getString(R.string.current_position) + mAddressValue);
                mTxtLocation.setCompoundDrawables(getResources().getDrawable(R.drawable.location_arrows), null, null,
                        null);
                debug("地址1 ---------> " + mAddressValue + " 时间");
                // 停止定位
                if (mApplication.mLocationClient.isStarted()) {

                    mApplication.mLocationClient.stop();
                }

                // 计算和签到地址的距离
                calculateDistance();
                mTxtAddress.setText(getString(R.string.check_position) + mAddressValue);
                // If a place is already selected, its distance text and color are redone with the
                // new fix, using the same rule as the list click.
                if (mPlace != null) {
                    mTxtDistance.setText(getString(R.string.current_distance) + mPlace.getDistance());

                    if (mPlace.getDistance() > mAddress.getCheckin_distance()) {
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(R.color.red));
                    } else {
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(
                                R.color.clocking_font_color_black));
                    }
                }
            }
        }
    }

    /**
     * Required by BDLocationListener; POI results are ignored.
     */
    @Override
    public void onReceivePoi(BDLocation location) {

    }

    /**
     * Only RESULT_OK is handled, so a cancelled capture changes nothing on screen or in
     * mImageFile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("zj", "CheckInFragment onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    if (mImagePath != null && new File(mImagePath).exists()) {
                        mImageFile = new File(mImagePath);
                        mImagePath = mImageFile.getPath();
                        // The rotation is read from the camera's original file before
                        // createImageThumbnail overwrites that same path.
                        int degree = ImageUtils.readPictureDegree(mImagePath);

                        try {
                            // Source and target are the same path, so the stored photo is replaced
                            // by a version sized to half the screen width. An IOException leaves
                            // the original file in place.
                            ImageUtils.createImageThumbnail(getActivity(), mImagePath, mImagePath,
                                    Basic_Util.getScreenWidth(getActivity()) / 2, 80);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Decodes the rewritten file, rotates it by the saved degree and shows it.
                        Bitmap cbitmap = BitmapFactory.decodeFile(mImagePath);
                        Bitmap newbitmap = ImageUtils.rotaingImageView(degree, cbitmap);
                        mImageView.setImageBitmap(newbitmap);
                        // The shown photo time is the current device time when the result arrives,
                        // not a time read from the file.
                        DateTime dateTime = DateTime.now(TimeZone.getDefault());
                        mTxtTime.setText(getString(R.string.photo_time) + dateTime.format(HOUR_FORMAT, Locale.getDefault()));
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
