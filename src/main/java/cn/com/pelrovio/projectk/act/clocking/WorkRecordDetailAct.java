/*
 * Detail screen for one attendance application, identified by the action_id extra. onCreate sets
 * the layout, injects the annotated views, registers with ActivityManager and reads the action_id
 * and time extras. It then requests the detail for that id. On success the "data" object is kept
 * in mJsonObject and setView renders it. setView fills in the title (time plus type label), the
 * submit date, the remark, a status badge and the approval chain as arrow-joined names, with one
 * name in red.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRecordDetailAct extends Activity {
    private static final String TAG = "zj";
    private static final boolean DEBUG = true;
    /**
     * Keys in the "data" object; of these only CONTENT_LIST, FLOW and ACTION_INFO are read through
     * the constants.
     */
    private static final String CONTENT_LIST = "content_list";
    private static final String FLOW_NUM = "flow_num";
    private static final String AUDIT_INFO = "audit_info";
    private static final String FLOW = "flow";
    private static final String ACTION_INFO = "action_info";
    private int mActionId;// 根据这个字段请求数据
    private AQuery mAQuery;
    @ViewInject(R.id.title_text)
    private TextView mTitle;
    @ViewInject(R.id.workrecord_detail_txt_title)
    private TextView mRecordTitle;
    @ViewInject(R.id.workrecord_detail_time)
    private TextView mAppealTime;
    @ViewInject(R.id.workrecord_detail_btn_state)
    private TextView mBtnStatus;
    @ViewInject(R.id.workrecord_detail_progressbar_wrapper)
    private View mProgressBarWrapper;
    @ViewInject(R.id.workrecord_detail_txt_remark)
    private TextView mTxtRemark;
    @ViewInject(R.id.workrecord_detail_status_txt_content)
    private TextView mTxtStatus;
    @ViewInject(R.id.workrecord_detail_refuse_wrapper)
    private View mRefuseWrapper;
    @ViewInject(R.id.workrecord_detail_txt_refuse)
    private TextView mTxtRefuse;
    /**
     * Set only by the request callback, just before setView reads it.
     */
    private JSONObject mJsonObject;
    private String mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workrecord_detail);
        // Must follow setContentView so the @ViewInject fields resolve against the inflated
        // layout.
        ViewUtils.inject(this);
        ActivityManager.getInstant().saveActivity(this);
        // Must run before initData, because loadData sends mActionId.
        initVariable();
        initData();
        initListener();
    }

    private void initListener() {

    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        finish();
    }

    private void initData() {
        mTitle.setText("补卡详情");
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        String token = Login_util.getInstance().getToken(this);
        params.put("token", token);
        // Sent as a string; it is 0 when the extra was missing.
        params.put("action_id", String.valueOf(mActionId));
        mAQuery.ajax(HttpAddress.CLOCKING_RECORD_DETAIL, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String result,
                                         AjaxStatus status) {
                        debug("result = " + result);
                        debug("status = " + status.getCode());
                        try {
                            if (status.getCode() == 200) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(result);
                                } catch (JSONException e) {
                                    // Same single retry as the list screen: the body is parsed
                                    // again without its first character.
                                    jsonObject = new JSONObject(result.substring(1));
                                }
                                if (jsonObject != null
                                        && jsonObject.getInt("code") == 0) {
                                    mJsonObject = jsonObject
                                            .getJSONObject("data");
                                    setView();
                                } else {
                                    // On a non-zero code setView is not called, so the progress
                                    // view stays on screen.
                                    ShowServiceMessage.Show(
                                            WorkRecordDetailAct.this,
                                            jsonObject.getString("code"));
                                }
                            } else {
                                Toast.makeText(
                                        WorkRecordDetailAct.this,
                                        getResources()
                                                .getString(
                                                        R.string.toast_servers_busy),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            // This also catches JSONException from setView, e.g. a missing key,
                            // and leaves the progress view showing.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Throws JSONException on any missing key or wrong type; it must run only after mJsonObject is
     * set.
     */
    void setView() throws JSONException {
        JSONObject action_info = mJsonObject.getJSONObject(ACTION_INFO);
        StringBuilder recordTitle = new StringBuilder();
        recordTitle.append(mTime);
        // action_type_id 1, 2 and 3 each add a label after the time; any other value leaves the
        // title as the time alone.
        switch (action_info.getInt("action_type_id")) {
            case 1:
                recordTitle.append(getString(R.string.clocking_leave_apply));
                break;
            case 2:
                recordTitle.append(getString(R.string.clocking_extrawork_apply));
                break;
            case 3:
                recordTitle.append(getString(R.string.forget_check));
                break;
        }
        mRecordTitle.setText(recordTitle.toString());
        mAppealTime.setText(action_info.getString("add_date"));

        // remark
        JSONArray content_list = mJsonObject.getJSONArray(CONTENT_LIST);
        // The first content entry is the remark; an empty content_list throws here.
        mTxtRemark.setText(content_list.getJSONObject(0).getString("content"));

        // active: 0 待审核, 1 通过, 2 拒绝
        switch (action_info.getInt("active")) {
            case 0: {
                mBtnStatus.setText(R.string.verifying);
                mBtnStatus.setBackgroundResource(R.drawable.button_blue_corner_xml);
                mRefuseWrapper.setVisibility(View.GONE);
            }
            break;
            case 1: {
                mBtnStatus.setText(R.string.passed);
                mBtnStatus.setBackgroundResource(R.drawable.botton_tongyi);
                mRefuseWrapper.setVisibility(View.GONE);
            }
            break;
            case 2: {
                mBtnStatus.setText(getString(R.string.denialed));
                mBtnStatus.setBackgroundResource(R.drawable.botton_jujue);
                mRefuseWrapper.setVisibility(View.VISIBLE);
                // For a refusal, the last content entry is shown as the reason.
                mTxtRefuse.setText(content_list.getJSONObject(content_list.length() - 1).getString("content"));
            }
            break;
            default:
                mRefuseWrapper.setVisibility(View.GONE);
                break;
        }

        // redColorSpan is one object; setting it again moves it, so at most one name is ever red,
        // and the last match wins.
        ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(Color
                .parseColor("#333333"));
        ForegroundColorSpan redColorSpan = new ForegroundColorSpan(Color
                .parseColor("#ff081d"));
        SpannableStringBuilder builder1 = new SpannableStringBuilder();
        JSONArray flowArray = mJsonObject.getJSONArray(FLOW);
        // Stays 0 when audit_info is "[]", so in the pending case no name turns red unless a flow
        // member_id is 0.
        int current_member_id =0;
        // 审批信息
        if(!"[]".equals(mJsonObject.getString("audit_info"))){
            JSONObject audit_info = mJsonObject.getJSONObject("audit_info");
             current_member_id =audit_info.getInt("audit_member_id");
        }

        // 审批流程中标红: 待审核时为当前审批人, 通过时为最后一人, 拒绝时为拒绝人
        for (int i = 0; i < flowArray.length(); i++) {
            JSONObject flow = flowArray.getJSONObject(i);
            JSONObject member_info = flow.getJSONObject("member_id_info");
            int member_id = flow.getInt("member_id");
            String member_name = member_info.getString("member_name");

            // Indices are taken before appending, e.g. builder "Ann→" (length 4) plus "Bob" gives
            // span 4 to 7.
            int startIndex = builder1.length();
            int endIndex = startIndex + member_name.length();
            builder1.append(member_name);
            if (action_info.getInt("active") == 0) {
                if (current_member_id == member_id) {
                    builder1.setSpan(redColorSpan, startIndex,
                            endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (action_info.getInt("active") == 1) {
                if (i == flowArray.length() - 1) {
                    builder1.setSpan(redColorSpan, startIndex,
                            endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // In the approved case the last name is marked and the loop ends; this is also
                    // the last pass, so no arrow is lost.
                    break;
                }
            } else if (action_info.getInt("active") == 2) {
                // 得到拒绝人
                if (content_list.length() > 1) {
                    int refuseMemberId = content_list.getJSONObject(content_list
                            .length() - 1).getInt("member_id");
                    if (refuseMemberId == member_id) {
                        builder1.setSpan(redColorSpan, startIndex,
                                endIndex,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // Arrows go only between names, never after the last one.
            if (i != flowArray.length() - 1) {
                builder1.append("→");
            }
        }

        mTxtStatus.setText(builder1);
        // The progress view is hidden only after every field was filled without error.
        mProgressBarWrapper.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    private void initVariable() {
        mAQuery = new AQuery(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mActionId = bundle.getInt("action_id", 0);
            if (mActionId != 0) {
                // The time extra is read only when action_id is non-zero; otherwise mTime stays
                // null.
                mTime = bundle.getString("time", null);
                if (mTime != null) {
                    debug("actionId = " + mActionId);
                }
            }
        }
    }

    void debug(String msg) {
        if (msg != null)
            Log.i(TAG, msg);
    }

}
