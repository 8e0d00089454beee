/*
 * Screen for writing the feedback that completes a work order, opened from the adapter's complete
 * action with the ticket id in the ticket_id extra. Tapping the right action-bar button runs the
 * form checks, then posts the trimmed text with active 2 to the work-order endpoint. On a zero
 * result code it shows a success toast, posts a WorkOrderActiveChangeEvent for the ticket on the
 * bus and closes. A failed request, a non-200 status, a nonzero code or unparsable JSON leaves the
 * screen and its text in place for another try.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderFeedbackActivity extends LegWorkBaseActivity {
    /**
     * Active code for a completed order, matching the green complete case in the adapter's list.
     */
    protected static final int ACTIVE_COMPLETE = 2;
    private int mTicketId;
    private EditText mEditText;
    private HttpUtils mHttpUtils;

    @Override
    protected void initView() {
        mEditText = getView(R.id.work_order_feedback_edit_content);
    }

    @Override
    protected void initVariable() {
        mHttpUtils = BaseApplication.getInstance().getHttpUtils();
    }

    @Override
    protected void initData() {
        // A missing extra yields 0, which checkForm treats as no ticket.
        mTicketId = getIntent().getIntExtra("ticket_id", 0);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onActionBarLeftClick() {
        this.finish();
    }

    @Override
    protected void onActionBarRightClick() {
        // Submits only when every check passes; each failed check has already shown its own toast.
        if (checkForm()) {
            submit();
        }
    }

    @Override
    protected void setActionBarTitle(TextView headView) {
        headView.setText(R.string.title_workorder_feedback);
    }

    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return R.drawable.icon_btn_confrim_btn_selector;
    }

    @Override
    protected int getContentView() {
        return R.layout.work_order_feedback;
    }

    /**
     * Otto producer: while this activity is registered with a bus, the bus calls this method to
     * give the current event to any subscriber that registers for this type. submit posts the same
     * method's result, so produced and posted events carry the same ticket and code.
     */
    @Produce
    public WorkOrderActiveChangeEvent activeChangeEvent() {
        return new WorkOrderActiveChangeEvent(mTicketId, ACTIVE_COMPLETE);
    }

    /**
     * 验证表单信息
     */
    private boolean checkForm() {
        // Checks run in order and stop at the first failure: network, then non-blank content, then
        // a nonzero ticket id.
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_unconnected, Toast.LENGTH_LONG).show();
            return false;
        }
        // The text is trimmed here as in submit, so whitespace-only feedback is rejected rather
        // than sent as empty content.
        if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            Toast.makeText(this, R.string.toast_write_feedback_content, Toast.LENGTH_LONG).show();
            return false;
        }
        if (mTicketId == 0) {
            Toast.makeText(this, R.string.toast_error_workorder_id, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 提交信息
     */
    private void submit() {
        showProgress(getString(R.string.submiting));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("token", Login_util.getInstance().getToken(this));
        requestParams.addBodyParameter("ticket_id", String.valueOf(mTicketId));
        requestParams.addBodyParameter("active", String.valueOf(ACTIVE_COMPLETE));
        requestParams.addBodyParameter("content", mEditText.getText().toString().trim());
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.WORK_ORDER_OPERATE, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String info) {
                // A network failure keeps the screen and its text so the user can try again.
                Toast.makeText(WorkOrderFeedbackActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                hideProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // The dialog is dismissed first, so it closes on every response path, including
                // unparsable JSON, which is only printed.
                hideProgress();
                if (info != null && info.statusCode == 200) {
                    Log.i("zj", "WORK_ORDER_OPERATE result=" + info.result);
                    try {
                        JSONObject jsonObject = new JSONObject(info.result);
                        int code = jsonObject.getInt("code");
                        // On code 0 the event is posted before the screen closes. Other codes go
                        // to ShowServiceMessage as a string, and the screen stays open with its
                        // text.
                        if (code == 0) {
                            Toast.makeText(WorkOrderFeedbackActivity.this, R.string.operate_success, Toast.LENGTH_LONG).show();
                            BusProvider.getInstance().post(activeChangeEvent());
                            WorkOrderFeedbackActivity.this.finish();
                        } else {
                            ShowServiceMessage.Show(WorkOrderFeedbackActivity.this, jsonObject.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WorkOrderFeedbackActivity.this, WorkOrderFeedbackActivity.this.getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
