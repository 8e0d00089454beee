/*
 * Runs a check-in screen. When the view is created, it asks the server for the configured check-in
 * places, the allowed range and whether a photo is needed. It lists the places, then starts the
 * location client held by the application. On a usable fix it stores the coordinates, stops the
 * client, computes every place's distance and colours the distance line against the range. Tapping
 * a row selects one place, and tapping the head image opens the camera, whose file becomes the
 * photo. The public submit(), which nothing in this class calls, posts the selection, coordinates,
 * serial and photo, then opens the step-three screen on success; mAddress is set only by the place
 * request, so everything after it assumes that request succeeded.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
 * Fragment that also receives Baidu location callbacks and click events for its own views,
 * registering itself with the shared location client.
 */
public class CheckInFragment extends Fragment implements View.OnClickListener, BDLocationListener{
    private static final boolean DEBUG = true;
    private static final String TAG = "zj";
    private static final int INTERVAL_MIN = 10;
    /**
     * Place picked in the list; null until a row is tapped, in which case submit() sends the
     * device coordinates with place id 0 instead.
     */
    protected Address.Place mPlace;
    
    @ViewInject(R.id.check_in_current_distance)
    private TextView mTxtDistance;
    /**
     * Server configuration parsed from the place request: place list, allowed check-in distance
     * and the need_take_photo flag.
     */
    public Address mAddress;
    private String mAddressValue;
    /**
     * Time string reported with the most recent usable location fix.
     */
    public String mLocationTime;
    private String mLastLocationTime;
    private CheckInStepOneListAdapter mAdapter;
    /**
     * Set true when a usable fix arrives and reset to false when refresh is tapped.
     */
    protected boolean IS_LOCATION_SUCCESS=false;
    //百度定位sdk相关
    private BaseApplication mApplication;
    private double mLatitude,mLongitude;
    
    @ViewInject(R.id.check_in_step_one_location_wrapper)
    private View mLocationWrapper;
    @ViewInject(R.id.check_in_step_listview)
    private ListView mListView;
    @ViewInject(R.id.check_in_step_two_userhead)
    private ImageView mImageView;
    @ViewInject(R.id.check_in_step_two_address)
    private TextView mTxtAddress;
    @ViewInject(R.id.check_in_step_two_membername)
    private TextView mTxtMembername;
    @ViewInject(R.id.check_in_step_two_time)
    private TextView mTxtTime;
    @ViewInject(R.id.check_in_step_one_txt_location)
    private TextView mTxtLocation;
    @ViewInject(R.id.checkk_in_step_one_progress_wrapper)
    private View mProgressWrapper;
    @ViewInject(R.id.check_in_img_location_arrow)
    private ImageView mImgLocationArrow;
    @ViewInject(R.id.check_in_range)
    private TextView mTxtRange;
    @ViewInject(R.id.check_in_txt_refresh)
    private TextView mTxtRefreshLoc;
    @ViewInject(R.id.check_in_location_progressbar)
    private View mLocationProgressBar;
    
    
    /**
     * Request code used to recognise the camera result in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 2;
    private String mImagePath;
    private AQuery mAQuery;

    /**
     * date4j pattern, not SimpleDateFormat syntax, used for the photo time label.
     */
    private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
    /**
     * Computed once when the class loads; every captured photo is written under this directory.
     */
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/ProjectK/check_in/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.check_in_step_one,
                container, false);
        // Fills every @ViewInject field from this view; any use of those fields before this call
        // would hit null.
        ViewUtils.inject(this, view);
        debug("CheckInFragment onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debug("CheckInFragment onViewCreated");
        // initVariable must run first because loadData needs mAQuery and location() later needs
        // mApplication.
        initVariable();
        initData();
        initListener();
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long id) {
                //适配器数据置位false
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    mAdapter.getItem(i).setSelected(false);
                }
                mPlace = mAdapter.getItem(position);
                mPlace.setSelected(true);
                mAdapter.notifyDataSetChanged();
                // A distance of zero, as when no fix has been processed yet, leaves the distance
                // line untouched.
                if(mPlace.getDistance()!=0){
                    mTxtDistance.setText(getActivity().getString(R.string.current_distance)+mPlace.getDistance());
                    // For example, an allowed distance of 200 and a place distance of 250.3 turn
                    // the text red; 150 keeps it black.
                    if(mPlace.getDistance()>mAddress.getCheckin_distance()){
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(R.color.red));
                    }else{
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(R.color.clocking_font_color_black));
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

    private void loadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The login token is the only parameter of the place request.
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN_PLACE, params,
                String.class, new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String object,
                            AjaxStatus status) {

                        // Hides the loading area whatever the outcome, including HTTP errors and
                        // parse failures.
                        mProgressWrapper.setVisibility(View.GONE); 
                        debug("url = " + url);
                        debug("status = " + status.getCode());
                        debug("object = " + object);
                        try {
                            
                            if(status.getCode()==200){
                                  //服务器有回应
                                JSONObject jsonObject = null;
                                try {
                                    // If the retry without the first character also fails, its
                                    // JSONException reaches the outer catch and is only printed.
                                    jsonObject = new JSONObject(object);
                                } catch (JSONException e) {//如果报错，可能url编码格式有问题
                                    jsonObject = new JSONObject(object.substring(1));
                                }
                                // The code is compared as the string "0" here, while submit()
                                // reads it with getInt.
                                if (jsonObject!=null && "0".equals(jsonObject.getString("code"))) {
                                   
                                    // The data field is read as a string and handed to
                                    // Address.json2Obj, replacing any earlier configuration.
                                    mAddress = Address.json2Obj(jsonObject.getString("data"));
                                    mAdapter = new CheckInStepOneListAdapter(getActivity(), mAddress.getPlace_list() );
                                    mListView.setAdapter(mAdapter);
                                    // Sizes the ListView to the total height of its rows.
                                    ListViewUtility.setListviewHeightBasedOnChildren(mListView);
                                    
                                    if(mAddress.getPlace_list().size()==0){
                                        //没有配置pos地址，范围信息不显示
                                        mTxtRange.setVisibility(View.GONE);
                                    }
                                    // Location starts only after a successful load, because
                                    // location() and onReceiveLocation read mAddress.
                                    location();
                                }else{
                                    // Any non-zero code is shown through ShowServiceMessage, keyed
                                    // by the code string.
                                    ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));  
                                }
                            }else{
                                Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    public void submit() {
        // The progress dialog stays up until the request callback stops it.
        ProgressBar_util.startProgressDialog(getActivity());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        // With no selection: place id "0" plus the device's last fix. With a selection: that
        // place's id and stored coordinates, not the device's.
        if(mPlace==null){
            params.put("checkin_place_id", "" + 0);
            params.put("longitude", String.valueOf(mLongitude));
            params.put("latitude", String.valueOf(mLatitude));
        }else{
            params.put("checkin_place_id", mPlace.getCheckin_place_id());
            params.put("longitude", mPlace.getLongitude());
            params.put("latitude", mPlace.getLatitude());
        }
        
        // Device serial number from Basic_Util goes with every check-in.
        params.put("sn", Basic_Util.getSN(getActivity()));
        // The photo is attached only when the server asked for one (need_take_photo == 1) and the
        // capture wrote a non-empty file. mImageFile is set only after a capture returns, so a
        // cancelled capture keeps the previous photo.
        if(mImageFile!=null && mImageFile.length()!=0 && mAddress.getNeed_take_photo()==1){
            params.put("imgFile", mImageFile);
        }
        mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN, params,
                String.class, new AjaxCallback<String>() {
               
                    @Override
                    public void callback(String url, String object,
                            AjaxStatus status) {
                        // The dialog is closed before parsing, so every path below, including
                        // errors, leaves it closed.
                        ProgressBar_util.stopProgressDialog();
                        Log.i(TAG, "result = " + object);
                        Log.i(TAG, "code = " + status.getCode());
                        try {
                                if(status.getCode()==200){
                                      //服务器有回应
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(object);
                                    } catch (JSONException e) {//如果报错，可能url编码格式有问题
                                        jsonObject = new JSONObject(object.substring(1));
                                        e.printStackTrace();
                                    }
                                    
                                    // Only code 0 counts as success; any other code goes to
                                    // ShowServiceMessage.
                                    if (jsonObject!=null && jsonObject.getInt("code")==0) {
                                        String checkin_time = jsonObject.getString("data");
                                        // The data field is first read as a string so an empty
                                        // value or "[]" can be skipped; only then is it parsed as
                                        // an object holding checkin_time.
                                        if(checkin_time!=null && !checkin_time.equals("") && !checkin_time.equals("[]")){// 此处返回的json无法和普通的请求返回json匹配
                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    CheckInStepThree.class);
                                            // The step-three screen receives only the server's
                                            // check-in time.
                                            intent.putExtra("checkin_time", jsonObject.getJSONObject("data").getString("checkin_time"));
                                            startActivity(intent);
                                        }

                                    }else{
                                        ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
                                    }
                                }else{
                                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
                                }  
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            // Missing resources and malformed JSON both end with the same
                            // server-busy toast as an HTTP failure.
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
                        }
                    }
      
                });
    }

    private void initVariable() {
        // AQuery is bound to the host activity; mApplication gives access to the shared location
        // client.
        mAQuery = new AQuery(getActivity());
        mApplication= (BaseApplication) getActivity().getApplication();
    }

    
    private void location(){

        mTxtMembername.setText(""+GlobalVar.UserInfo.member_name);//1 头像姓名
        // For example, a check-in distance of 300 gives the effective-range string followed by 300
        // and the meter string.
        mTxtRange.setText(getActivity().getString(R.string.effective_range)+mAddress.getCheckin_distance()+getActivity().getString(R.string.meter));
        // When no photo is needed, the head image and photo time are hidden, so the camera cannot
        // be started.
        if(mAddress.getNeed_take_photo()==0){
            mImageView.setVisibility(View.GONE);//2 头像照片
            mTxtTime.setVisibility(View.GONE);//2 头像照片
        }
        
        
        //百度定位sdk相关 start
        mLocationWrapper.setVisibility(View.VISIBLE);
        mLocationProgressBar.setVisibility(View.VISIBLE);
        // Registered on the application-wide client and unregistered in onDestroy, so a fix can
        // arrive at any time after this point.
        mApplication.mLocationClient.registerLocationListener(this);//注册监听函数
        mApplication.mLocationClient.start();

        // A location is requested only if the client reports that it has started.
        if (mApplication.mLocationClient.isStarted()) {
            mApplication.mLocationClient.requestLocation();// 直接发起定位请求
         }
        //百度定位sdk相关 end
        
    }
    
    /**
     * Logs under the "zj" tag only while DEBUG is true.
     */
    void debug(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);            
        }
    }
    
    @Override
    public void onDestroy() {
        // Unregisters this fragment so the shared client stops calling back into a destroyed view.
        if (mApplication.mLocationClient != null)  
            mApplication.mLocationClient.unRegisterLocationListener(this);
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
    
    // 计算当前位置到各签到地点的距离
    private void calculateDistance(){
        // Recomputes every place's distance from the latest fix, writing it into the same Place
        // objects the adapter displays.
        for (int i = 0; i < mAddress.getPlace_list().size(); i++) {
            Address.Place place = mAddress.getPlace_list().get(i);
            // The distance is kept as a float and later compared with the configured check-in
            // distance, which the range text labels in meters.
            float distance = AMapUtil.computeDistanceAndBearing(mLatitude, mLongitude, place.getLatitude(), place.getLongitude());
            place.setmDistance(distance);
            debug("address = "+place.getAddress()+" ,"+getActivity().getString(R.string.distance)+" = "+distance);
        } 

    }
    
    private int double2Int(double x){
        return Integer.valueOf(String.valueOf(x).replace(".", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.check_in_step_two_userhead:
            // The camera is started only if external storage is mounted; otherwise a toast
            // explains why.
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(FILE_SAVEPATH);
                if (!file.exists()) {
                    // Creates the photo directory on first use.
                    file.mkdirs();
                }
               startActionCamer();
            } else {
                Toast.makeText(getActivity(), R.string.toast_sd_unmount, Toast.LENGTH_LONG).show();
            }
            break;
            case R.id.check_in_txt_refresh:
                // Refresh resets the success flag and shows the progress view again.
                IS_LOCATION_SUCCESS = false;
                mImgLocationArrow.setVisibility(View.GONE);
                mLocationWrapper.setVisibility(View.VISIBLE);
                mLocationProgressBar.setVisibility(View.VISIBLE);
                mTxtLocation.setText(getResources().getString(R.string.micro_new_get_location));
                // The client is restarted here because onReceiveLocation stops it after each
                // usable fix.
                mApplication.mLocationClient.start();
                    if (mApplication.mLocationClient.isStarted()) {
                        mApplication.mLocationClient.requestLocation();// 直接发起定位请求
                     }
                break;
        default:
            break;
        }
    }
    //相机相关 start
    public File mImageFile;
    /**
     * Starts the system camera with a target file, so the full-size picture is written to
     * mImagePath rather than returned in the intent.
     */
    private void startActionCamer() {
        File filePath = new File(FILE_SAVEPATH);
        if (!filePath.exists() || !filePath.isDirectory()) {
            filePath.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timpStamp = DateTools.getFormatDateTime(new Date(),"yyyyMMddHHmmss");
        // The name carries a yyyyMMddHHmmss timestamp, so a new capture does not overwrite an
        // earlier photo unless both happen within one second.
        String fileName = "check_int"+"_"+timpStamp+ ".jpg";
        mImagePath = FILE_SAVEPATH + fileName;
        Uri uri = Uri.fromFile(new File(mImagePath));
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "CheckInFragment onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture leaves mImageFile and the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
            // 相机
            case REQUEST_CODE_CAMERA:
                // The file is checked for existence because the camera may return OK without
                // having written it.
                if (mImagePath != null && new File(mImagePath).exists()) {
                    mImageFile = new File(mImagePath);
                    mImagePath = mImageFile.getPath();
                    // Rotation is read before the thumbnail call, which writes back over the same
                    // path it reads from.
                    int degree = ImageUtils.readPictureDegree(mImagePath);
                    try {
                        // Scales the photo in place to half the screen width.
                        ImageUtils.createImageThumbnail(getActivity(),
                                mImagePath, mImagePath, Basic_Util.getScreenWidth(getActivity())/2, 80);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // The shrunken file is decoded and rotated by the saved degree for the
                    // preview.
                    Bitmap cbitmap = BitmapFactory.decodeFile(mImagePath);
                    Bitmap newbitmap = ImageUtils.rotaingImageView(degree, cbitmap);
                    mImageView.setImageBitmap(newbitmap);
                    
                    // The label shows when the photo was taken in the device's default time zone.
                    DateTime dateTime = DateTime.now(TimeZone.getDefault());
                    mTxtTime.setText(getActivity().getString(R.string.photo_time)+dateTime.format(HOUR_FORMAT, Locale.getDefault()));
                }
                break;

            default:
                break;
            }
        }
    }

//百度部分
    
    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location is ignored and the client keeps running.
        if (location != null) {
            
            debug("locType = "+location.getLocType());
            // A GPS (61) or network (161) fix is used. Any other type leaves the progress bar
            // showing and the client running until refresh is tapped.
            if(location.getLocType()==61 || location.getLocType()==161){

                // Shows the refresh link and arrow and hides the spinner once a fix is accepted.
                IS_LOCATION_SUCCESS = true;
                mTxtRefreshLoc.setVisibility(View.VISIBLE);
                mLocationProgressBar.setVisibility(View.GONE);
                mImgLocationArrow.setVisibility(View.VISIBLE);

                // These coordinates are what submit() sends when no place is selected and what
                // calculateDistance measures from.
                mLatitude = location.getLatitude();  //维度
                mLongitude = location.getLongitude(); //经度
                mAddressValue = location.getAddrStr();
                mLocationTime = location.getTime();
                

                mTxtLocation.setText(getActivity().getString(R.string.current_position)+mAddressValue);
                // A Drawable used in setCompoundDrawables is drawn only with the bounds it has
                // been given.
                Drawable leftDrawable = getResources().getDrawable(R.drawable.location_arrows); 
                mTxtLocation.setCompoundDrawables(leftDrawable, null, null, null);
                debug("地址1 ---------> "+mAddressValue+" 时间");
                // The client is stopped after the first usable fix; refresh starts it again.
                if (mApplication.mLocationClient.isStarted()) {  
                    mApplication.mLocationClient.stop();//关闭定位服务，减少资源消耗
                }
                
                // Distances must be computed before the selected place's distance is read below.
                calculateDistance();
                mTxtAddress.setText(getActivity().getString(R.string.check_position)+mAddressValue);
                // Keeps an earlier selection's distance text and colour in step with the new fix.
                if(mPlace!=null){
                    mTxtDistance.setText(getActivity().getString(R.string.current_distance)+mPlace.getDistance());  
                    if(mPlace.getDistance()>mAddress.getCheckin_distance()){
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(R.color.red));
                    }else{
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(R.color.clocking_font_color_black));
                    }
                }
                    
            }
            
            
        }
    }

    @Override
    public void onReceivePoi(BDLocation poi) {
    }
//百度部分end
}
