/*
 * Lets the user submit a make-up punch request for one attendance record. onCreate reads the
 * record id, the attendance time and an optional checkin point text from the intent extras. If no
 * point text came in, it fetches the points for that day, formats them into lines and shows them.
 * mCheckinPoint is the state shared across these steps: checkForm blocks submission while it is
 * null, and submit sends it with the typed content. On a "0" reply code, submit posts an Otto
 * event and finishes.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.common.collect.Lists;
import com.squareup.otto.Produce;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 考勤补卡提交Activity
 */
public class BuKaSubmitAct extends Activity {
    /**
     * While true, every debug() message is written to logcat at info level under TAG.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "zj";

    private static final String DATETIME_FORMAT = "YYYY-MM-DD hh:mm";

    /**
     * Null until it is set from the extras or built by setKaoQinPoint; the same text that is
     * displayed is also sent to the server unchanged.
     */
    private String mCheckinPoint;//补卡提交参数
    /**
     * Sent as "day" to the point lookup and as "start_time" with the application, so both requests
     * refer to the same attendance time.
     */
    private String mStartTime = "";//补卡对应考勤的时间
    private int mTypeId;//补卡对应考勤的记录的id，表明是哪一条记录
    /**
     * Made visible only by setKaoQinPoint, once at least one point has been formatted into
     * mTxtPoint.
     */
    private View mPointWrapperView;
    private TextView mTxtPoint;
    private EditText mEditContent;
    private ImageButton mSubmit;
    private ImageButton mBtnBack;
    private AQuery mAQuery;
    private DateTime mStartDateTime;//考勤对应时间

    /**
     * Filled only by getCheckinPoint through addAll, so a second successful fetch would append to
     * the earlier points rather than replace them.
     */
    private List<Point> mPoints = Lists.newArrayList();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with saveActivity in onCreate so the ActivityManager registry does not keep this
        // finished screen.
        ActivityManager.getInstant().removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buka_submit_layout);
        ActivityManager.getInstant().saveActivity(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no record to patch, so the screen closes and views, listeners
        // and mAQuery are never set up.
        if (bundle == null) {
            finish();
        } else {
            // Falls back to 1 when the caller passed no "type_id".
            mTypeId = bundle.getInt("type_id", 1); //考勤记录的ID
            // Bundle.getString returns null for a missing key, and that null is then passed on as
            // "day" and "start_time".
            mStartTime = bundle.getString("start_time");//补卡对应的考勤时间
            if (bundle.containsKey("checkin_point")) {
                mCheckinPoint = bundle.getString("checkin_point");
            }
            debug("mTypeId = " + mTypeId);
            debug("start_time = " + mStartTime);
            // Order matters: mAQuery must exist before getCheckinPoint uses it, and the views must
            // be found before initListener attaches click handlers to them.
            initVariable();
            initView();
            initListener();
            // When the caller supplied the point text, it is used as is and no fetch or display
            // update happens here.
            if (mCheckinPoint == null) {//如果没有传递季点 就主动去获取
                // The callback in getCheckinPoint hides this progress dialog first, on every
                // outcome.
                ProgressDialogUtils.showProgress(getString(R.string.progress_get_kaoqing_point), this);
                getCheckinPoint();
            }
        }
    }

    private void initListener() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * @Description:检查表单交提交
     * @return true表示可以提交
     */
    private boolean checkForm() {
        boolean result = false;
        // Checks run in order and only the first failure shows a toast: a missing point is
        // reported before empty content.
        if (mCheckinPoint == null) {
            Toast.makeText(this, R.string.toast_error_kaoqing_buka1, Toast.LENGTH_SHORT).show();
        } else if ("".equals(mEditContent.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.clocking_check_content), Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * @Description: 提交方法
     */
    private void submit() {
        if (checkForm()) {
            // Stopped as the first step of the callback, so it closes whether the request succeeds
            // or fails.
            ProgressBar_util.startProgressDialog(this);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", Login_util.getInstance().getToken(this));
            params.put("start_time", mStartTime);  //补卡对应的考勤时间
            params.put("action_type_id", 3);         //申请的事件type  3 代表 补卡
            params.put("type_id", mTypeId);       //考勤记录的ID
            params.put("content", mEditContent.getText().toString());  //补卡申请的内容信息
            params.put("checkin_point", mCheckinPoint);                //补卡提交的季点信息
            params.put("source", "3");                                 //事件的来源

            debug("start_time =" + mStartTime);
            debug("content = " + mEditContent.getText().toString());

            mAQuery.ajax(HttpAddress.KAOQIN_APPLY, params, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String json,
                                     AjaxStatus status) {
                    ProgressBar_util.stopProgressDialog();
                    debug("status=" + status.getCode());
                    debug("object = " + json);
                    // Any status other than 200 counts as a failure, whatever the body holds.
                    if (status.getCode() != HttpStatus.SC_OK) {
                        Toast.makeText(BuKaSubmitAct.this, R.string.toast_server_error, Toast.LENGTH_LONG).show();
                    } else {
                        if (null == json) {
                            Toast.makeText(BuKaSubmitAct.this, R.string.toast_server_error, Toast.LENGTH_LONG).show();
                        } else {
                            JSONObject jsonObj = null;
                            try {
                                //解析失败时去掉首字符（如BOM）后重试
                                jsonObj = new JSONObject(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                try {
                                    // An empty body stays empty here and fails again; if this
                                    // retry also throws, jsonObj remains null and the
                                    // service-error toast below is shown.
                                    jsonObj = new JSONObject(json.length() > 0 ? json.substring(1) : json);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            if (jsonObj == null) {
                                Toast.makeText(BuKaSubmitAct.this, getResources().getString(R.string.toast_service_error), Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    // A reply with no "code" key throws JSONException, which the
                                    // catch below only prints, so the user sees no message.
                                    if (jsonObj.getString("code") != null && "0".equals(jsonObj.getString("code"))) {
                                        Toast.makeText(BuKaSubmitAct.this, R.string.toast_buka_success, Toast.LENGTH_LONG).show();
                                        // The "clocking_record" event tells the open record to
                                        // reload.
                                        BusProvider.getInstance().post(produceChangeEvent());

                                        // Finishing only after a "0" code keeps the form open,
                                        // content intact, after any error so the user can retry.
                                        finish();
                                    } else {
                                        // Any nonzero code is passed to ShowServiceMessage to show
                                        // the user.
                                        ShowServiceMessage.Show(getBaseContext(), jsonObj.getString("code"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            });

        }
    }

    /**
     * @Description: 从服务器获取季点
     */
    private void getCheckinPoint() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this));
        // The attendance time from the extras serves as the lookup day.
        params.put("day", mStartTime);

        mAQuery.ajax(HttpAddress.KAOQIN_GET_CHECKIN_POINT, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String json,
                                 AjaxStatus status) {
                ProgressDialogUtils.hideProgress();
                debug("status=" + status.getCode());
                debug("object = " + json);
                if (status.getCode() != HttpStatus.SC_OK) {
                    Toast.makeText(BuKaSubmitAct.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                } else {
                    if (null == json) {
                        Toast.makeText(BuKaSubmitAct.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject jsonObj = null;
                        try {
                            //解析失败时去掉首字符（如BOM）后重试
                            jsonObj = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                jsonObj = new JSONObject(json.length() > 0 ? json.substring(1) : json);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                        if (jsonObj == null) {
                            Toast.makeText(BuKaSubmitAct.this, getResources().getString(R.string.toast_service_error), Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                if (jsonObj.getString("code") != null && "0".equals(jsonObj.getString("code"))) {
                                    // The "checkin_point" field inside "data" is read as a string
                                    // and parsed by Point.json2List; a missing "data" or field
                                    // throws and ends in the catch below.
                                    List<Point> points = Point.json2List(jsonObj.getJSONObject("data").getString("checkin_point"));
                                    // With no point there is nothing to submit, so the only button
                                    // on this dialog closes the screen.
                                    if (points == null || points.size() == 0) { //该时间点没有季点
                                        new AlertDialog.Builder(BuKaSubmitAct.this).setTitle(R.string.prompt).setMessage(R.string.message_buka_txt1).setNegativeButton(R.string.determine, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();
                                    } else {
                                        // Formatting right after the points are added also sets
                                        // mCheckinPoint, which unblocks checkForm.
                                        mPoints.addAll(points);
                                        setKaoQinPoint(); //获取季点成功后
                                    }

                                } else {
                                    ShowServiceMessage.Show(getBaseContext(), jsonObj.getString("code"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * @Description:初始化变量
     */
    private void initVariable() {
        mAQuery = new AQuery(this);
    }

    /**
     * @Description:初始化view
     */
    private void initView() {
        mPointWrapperView = findViewById(R.id.point_wrapper);
        mTxtPoint = (TextView) findViewById(R.id.txt_point_list);
        mEditContent = (EditText) findViewById(R.id.clocking_submit_apply_edit);
        mSubmit = (ImageButton) findViewById(R.id.title_right);
        mBtnBack = (ImageButton) findViewById(R.id.title_left);
    }

    /**
     * @Description:设置季点
     */
    private void setKaoQinPoint() {
        // With an empty list, nothing is shown and mCheckinPoint keeps its previous value.
        if (mPoints.size() != 0) {
            StringBuffer pointSB = new StringBuffer();
            // Lines are joined with "\n" and no trailing newline, so two points give "A\nB".
            for (int i = 0; i < mPoints.size(); i++) {
                pointSB.append(getPointTime(mPoints.get(i)));
                if (i != mPoints.size() - 1) {
                    pointSB.append("\n");
                }
            }
            mTxtPoint.setText(pointSB.toString());
            mCheckinPoint = pointSB.toString();
            mPointWrapperView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Description:点转换为文本
     * @param point
     *            季点
     * @return 季点文本
     */
    private String getPointTime(Point point) {
        StringBuffer contentSB = new StringBuffer();
        contentSB.append(point.getTitle());
        contentSB.append("[");
        // Type "1" is labelled as sign-in; any other type gets the sign-out label.
        if (point.getType().equals("1")) {
            contentSB.append(getString(R.string.kaoqing_buka_sign_in));
        } else {
            contentSB.append(getString(R.string.kaoqing_buka_sign_in_exit));
        }
        contentSB.append("]");

        contentSB.append("：");
        // The time is treated as seconds: hours are getTime()/3600, for example 30600 gives 8.
        contentSB.append((point.getTime() / 3600));

        contentSB.append(":");
        // Whole hours print "00", so 32400 gives "9:00"; otherwise minutes are the leftover
        // seconds divided by 60, so 30600 gives 1800/60 = 30 and the result "8:30".
        contentSB.append((point.getTime() % 3600 == 0) ? "00" : (point.getTime() % 3600 / 60));
        return contentSB.toString();
    }

    /**
     * Marked as an Otto producer of String events; submit also calls it directly to build the
     * event it posts on success.
     */
    @Produce
    public Object produceChangeEvent() {
        return "clocking_record";
    }


    /**
     * Every log call in this class goes through here, so DEBUG alone switches them all on or off.
     */
    void debug(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
