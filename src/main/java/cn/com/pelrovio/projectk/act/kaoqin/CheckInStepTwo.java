/*
 * Runs the second step of a check-in. It shows the member name, the chosen place and the current
 * time, can take a photo with the system camera, and on submit gets one location fix and then
 * posts the check-in. onCreate reads the place, the photo flag and a location time from the
 * launching intent. The submit button registers this activity as a location listener.
 * onReceiveLocation then compares the fix time with the intent's time through checkTime and either
 * calls submit or opens ConfirmDialog. A successful server reply opens CheckInStepThree and closes
 * this screen. mImageFile is shared by the camera launch, its result, the state save and the
 * upload.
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

    // 请求码
    private static final int REQUEST_CODE_CAMERA = 2;

    /**
     * Directory on external storage for camera photos. onCreate creates it when storage is
     * mounted, and startActionCamer builds each photo path under it.
     */
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ProjectK/check_in/";
    /**
     * Largest allowed gap, in whole minutes, between the intent's location time and the fix time.
     * checkTime tests against it with a strict less-than.
     */
    private static final int INTERVAL_MIN = 10;//时间间隔
    /**
     * date4j pattern that setView uses to format the current time shown on screen.
     */
    private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";//当日个时间粒度

    //控件
    @ViewInject(R.id.check_in_step_two_userhead)
    private ImageView mImageView;
    @ViewInject(R.id.check_in_step_two_membername)
    private TextView mTxtMembername;
    @ViewInject(R.id.check_in_step_two_address)
    private TextView mTxtAddress;
    @ViewInject(R.id.check_in_step_two_time)
    private TextView mTxtTime;

    @ViewInject(R.id.title_left)
    private ImageButton mImgLeftBtn;

    @ViewInject(R.id.title_right)
    private ImageButton mImgRightBtn;

    private AQuery mAQuery;

    //请求数据
    private Address.Place mPlace;
    /**
     * Read from the "photo" extra and false when absent. When true, the image view stays visible
     * and submitting needs a photo file that is not empty.
     */
    private boolean mIsPhoto;//是否添加照片
    /**
     * Time string from the "location_time" extra. checkTime treats it as the earlier of its two
     * times.
     */
    private String mLocationTime;

    //照片数据
    private String mImagePath;//存放路径
    /**
     * Target file of the latest camera launch. It is set before the camera runs, so it can point
     * to a file that was never written.
     */
    private File mImageFile;

    //百度定位
    private BaseApplication mApplication;
    private String mLastLocationTime;//定位回调返回的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_in_step_two);

        ViewUtils.inject(this);

        initVariable();

        // Restores the path saved by onSaveInstanceState, so a camera result that arrives after
        // the activity is recreated still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString("image_path") != null) {
            mImagePath = savedInstanceState.getString("image_path");
            mImageFile = new File(mImagePath);
        }

        Bundle bundle = getIntent().getExtras();
        // Without a place extra nothing else is set up: the views are not filled and no listeners
        // are attached.
        if (bundle == null || bundle.getSerializable("place") == null) {
            return;
        }

        initData(bundle);
        setView();

        // With storage unmounted the listeners are still attached, but the photo directory is not
        // created.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.toast_sd_unmount), Toast.LENGTH_LONG).show();
            initListener();
            return;
        }

        File saveDir = new File(FILE_SAVEPATH);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        if (!mIsPhoto) {
            mImageView.setVisibility(View.GONE);
        }

        initListener();
    }

    /**
     * 初始化数据
     *
     * @param bundle
     */
    private void initData(Bundle bundle) {
        mPlace = (Address.Place) bundle.getSerializable("place");
        mIsPhoto = bundle.getBoolean("photo", false);
        mLocationTime = bundle.getString("location_time");
    }

    /**
     * 初始化控件 事件
     */
    private void initListener() {
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActionCamer();
            }
        });
        //返回
        mImgLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //提交
        mImgRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // File.length() returns 0 for a file that does not exist, so this also catches a
                // camera launch that never wrote a photo.
                if (mIsPhoto && (mImageFile == null || mImageFile.length() == 0)) {
                    Toast.makeText(CheckInStepTwo.this, R.string.toast_check_prompt_3, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Basic_Util.isNetworkConnected(CheckInStepTwo.this)) {
                    Toast.makeText(CheckInStepTwo.this, R.string.toast_net_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // The upload is not sent here. A location fix is requested first, and
                // onReceiveLocation decides whether submit runs. The progress dialog stays up
                // until that callback or the upload callback stops it.
                ProgressBar_util.startProgressDialog(CheckInStepTwo.this);
                mApplication.mLocationClient.registerLocationListener(CheckInStepTwo.this);
                mApplication.mLocationClient.start();
                // requestLocation is called only when the client reports it has started.
                if (mApplication.mLocationClient.isStarted()) {
                    mApplication.mLocationClient.requestLocation();
                }
            }
        });
    }

    /**
     * 请求上传签到
     */
    private void submit() {
        // The coordinates sent come from the selected place, not from the location fix. The fix is
        // used only for its time, in checkTime.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(CheckInStepTwo.this));
        //地点ID
        params.put("checkin_place_id", mPlace.getCheckin_place_id());
        //经纬度
        params.put("longitude", mPlace.getLongitude());
        params.put("latitude", mPlace.getLatitude());

        params.put("sn", Basic_Util.getSN(CheckInStepTwo.this));
        // The photo is attached only in photo mode and only when the file has content; otherwise
        // the request goes without it.
        if (mImageFile != null && mImageFile.length() != 0 && mIsPhoto) {
            //照片
            params.put("imgFile", mImageFile);
        }
        mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN, params,
                String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String result, AjaxStatus status) {
                        // The dialog is stopped first, so it closes on every outcome, parse
                        // failures included.
                        ProgressBar_util.stopProgressDialog();
                        Log.i("zj", "result = " + result);
                        Log.i("zj", "code = " + status.getCode());
                        try {
                            if (status.getCode() == 200) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(result);
                                } catch (JSONException e) {
                                    // If the body does not parse, a single retry parses it with
                                    // its first character dropped. A second failure throws a
                                    // JSONException, which the outer catch turns into the
                                    // servers-busy toast.
                                    jsonObject = new JSONObject(result.substring(1));
                                    e.printStackTrace();
                                }
                                if (jsonObject != null && jsonObject.getInt("code") == 0) {
                                    //签到成功

                                    String checkin_time = jsonObject.getString("data");

                                    // data is read as a string first. An empty value or "[]"
                                    // leaves the user on this screen with the dialog already
                                    // closed. Otherwise data is read again as an object, and its
                                    // checkin_time field is passed to CheckInStepThree.
                                    if (checkin_time != null && !checkin_time.equals("") && !checkin_time.equals("[]")) {
                                        Intent intent = new Intent(CheckInStepTwo.this, CheckInStepThree.class);
                                        intent.putExtra("checkin_time", jsonObject.getJSONObject("data").getString("checkin_time"));
                                        startActivity(intent);
                                        finish();
                                    }

                                } else {
                                    // Any non-zero code is passed as text to ShowServiceMessage.
                                    ShowServiceMessage.Show(CheckInStepTwo.this, jsonObject.getString("code"));
                                }
                            } else {
                                // Any HTTP status other than 200 shows the servers-busy toast.
                                Toast.makeText(CheckInStepTwo.this, getResources().getString(R.string.toast_servers_busy),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(CheckInStepTwo.this, getResources().getString(R.string.toast_servers_busy),
                                    Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CheckInStepTwo.this, getResources().getString(R.string.toast_servers_busy),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * 初始化界面
     */
    private void setView() {
        mTxtMembername.setText(GlobalVar.UserInfo.member_name + "");
        mTxtAddress.setText(getString(R.string.check_position) + mPlace.getAddress());
        // The time shown is the device clock when the screen opens, not the time the server
        // records for the check-in.
        final DateTime dateTime = DateTime.now(TimeZone.getDefault());
        mTxtTime.setText(getString(R.string.photo_time) + dateTime.format(HOUR_FORMAT, Locale.getDefault()));
        if (!mIsPhoto) {
            mImageView.setVisibility(View.GONE);
        }
    }

    public void initVariable() {
        mAQuery = new AQuery(this);
        mApplication = (BaseApplication) getApplication();
    }

    /**
     * 相机
     */
    private void startActionCamer() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动系统相机
        // The file name is unique to the second, so each tap on the image starts a new file and
        // replaces the previous path.
        String timpStamp = DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss");
        String fileName = "check_int_" + timpStamp + ".jpg";
        mImagePath = FILE_SAVEPATH + fileName;
        mImageFile = new File(mImagePath);
        Uri cameraUri = Uri.fromFile(mImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri); // 指定存储路径，这样就可以保存原图了
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved; onCreate rebuilds the File from it.
        if (mImageFile != null) {
            outState.putString("image_path", mImageFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:// 相机
                    // The photo is read from the EXTRA_OUTPUT file, not from the returned intent.
                    // The rotation degree is read before the thumbnail step, which writes back to
                    // the same path. If that step throws, the file is decoded as it is.
                    if (mImageFile.exists()) {
                        mImagePath = mImageFile.getPath();
                        int degree = ImageUtils.readPictureDegree(mImagePath);
                        try {
                            ImageUtils.createImageThumbnail(this, mImagePath, mImagePath, Basic_Util.getScreenWidth(this), 90);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The decoded bitmap is rotated by the degree read earlier, and only then
                        // shown in the image view.
                        Bitmap cbitmap = BitmapFactory.decodeFile(mImagePath);
                        Bitmap newbitmap = ImageUtils.rotaingImageView(degree, cbitmap);
                        mImageView.setImageBitmap(newbitmap);// 给控件
                    }
                    break;
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            Log.i("zj", "locType = " + location.getLocType());
            // GPS and network-based fixes are acted on; other fix types are ignored and the client
            // keeps running.
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // The client is stopped once a usable fix arrives. The listener itself stays
                // registered until onDestroy.
                mLastLocationTime = location.getTime();
                if (mApplication.mLocationClient.isStarted()) {
                    mApplication.mLocationClient.stop();
                }

                // When the fix time is too far from the intent's time, no request is sent. The
                // dialog is closed and ConfirmDialog gets the prompt text under the "distance"
                // key.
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

    @Override
    public void onReceivePoi(BDLocation poi) {

    }

    /**
     * 校验前后机器时间
     *
     * @param first 前一个时间
     * @param last  后一个时间
     * @return true：时间未超过最小值
     */
    private boolean checkTime(String first, String last) {
        // Both strings are parsed by date4j and turned into whole seconds in the default time
        // zone. Only last minus first is tested, using integer division. A gap of 599 s gives 9
        // minutes and returns true, while 600 s gives 10 and returns false. A last time earlier
        // than the first gives a negative gap, which is always below 10, so it returns true.
        DateTime firstTime = new DateTime(first);
        DateTime lastTime = new DateTime(last);
        long f = firstTime.getMilliseconds(TimeZone.getDefault()) / 1000;
        long l = lastTime.getMilliseconds(TimeZone.getDefault()) / 1000;
        long s = l - f;
        if (s / 60 < INTERVAL_MIN) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared location client, so fixes stop reaching a
        // destroyed screen.
        if (mApplication.mLocationClient != null) {
            mApplication.mLocationClient.unRegisterLocationListener(this);
        }
    }
}
