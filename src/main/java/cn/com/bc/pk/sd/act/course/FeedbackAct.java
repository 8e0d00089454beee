/*
 * Loads one course feedback form from the server and shows its title, how many people have
 * answered it and how many questions it has. The start button then passes the loaded form on to
 * FeedbackTestAct. onCreate reads feedback_id and course_id from the launch extras, and only when
 * both are present does it fetch the form and wire the back button. loadData sends a GET, parses
 * the JSON envelope and, on code 0, stores the Feedback and calls loadView. mFeedback stays null
 * until that succeeds, so onClick ignores taps made before then.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈表
 */
public class FeedbackAct extends BaseActivity {
    /**
     * Read from the launch extras; the screen loads only when both ids are non-null.
     */
    private String mFeedbackId;
    private String mCourseId;
    /**
     * Set only after a response with code 0 has been parsed; loadView and onClick read it.
     */
    private Feedback mFeedback;

    @ViewInject(R.id.title_image_l)
    private ImageView mImgBack;
    @ViewInject(R.id.title_text)
    TextView mTxtTitle;
    @ViewInject(R.id.exam_txt_title)
    private TextView mTxtExamTitle;
    @ViewInject(R.id.exam_txt_info)
    private TextView mTxtExamInfo;
    /**
     * Hidden when the request fails and when it succeeds, so it shows only while the fetch is
     * pending.
     */
    @ViewInject(R.id.exam_progress_wrapper)
    private View mProgressWrapper;


    // ==============================生命周期================================================//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_layout);
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        mFeedbackId = bundle.getString("feedback_id");
        mCourseId = bundle.getString("course_id");


        // If either id is missing, nothing is fetched and the back button gets no listener.
        if (mFeedbackId != null && mCourseId != null) {
            initData();
            initListener();
        }
    }

    // ==============================初始化================================================//
    private void initListener() {
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        mTxtTitle.setText("反馈表");
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // The token comes from the logged-in session through Login_util.
        params.addQueryStringParameter("token", Login_util.getInstance().getToken(this));
        params.addQueryStringParameter("feedback_id", mFeedbackId);
        params.addQueryStringParameter("course_id", mCourseId);
        // mHttpUtils is an inherited field; the callbacks below run when the GET finishes.
        mHttpUtils.send(HttpRequest.HttpMethod.GET, HttpAddress.FEEDBACK, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mProgressWrapper.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                debug("result = " + responseInfo.result);
                debug("cache = " + responseInfo.resultFormCache);
                debug("reasonPhrase = " + responseInfo.reasonPhrase);
                mProgressWrapper.setVisibility(View.GONE);
                // A non-200 status is still accepted when the result was served from the HTTP
                // cache.
                if (responseInfo == null || (responseInfo.statusCode != 200 && !responseInfo.resultFormCache)) {
                    Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                } else {
                    if (responseInfo.result == null) {
                        Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            int code = json.getInt("code");
                            // Any nonzero code is passed as text to ShowServiceMessage, and the
                            // form is not shown.
                            if (code != 0) {
                                ShowServiceMessage.Show(getActivity(), json.getString("code"));
                            } else {
                                // "data" holds a nested JSON string; if parsing throws, the error
                                // is only printed and mFeedback stays null, so the start button
                                // does nothing.
                                mFeedback = Feedback.json2Obj(json.getString("data"));
                                loadView();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Bound by xUtils through ViewUtils.inject in onCreate.
     */
    @OnClick(R.id.exam_btn_start)
    public void onClick(View v) {
        // 数据尚未加载完成
        if (mFeedback == null) {
            return;
        }
        // A value of 0 shows a toast saying the form was already submitted; any other value opens
        // the answer screen.
        if (mFeedback.getIs_write_feedback() == 0) {
            Toast.makeText(this, "你已经提交过该反馈表了", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, FeedbackTestAct.class);
            // FeedbackTestAct reads this back with getSerializable.
            intent.putExtra("feedback", mFeedback);
            intent.putExtra("course_id", mCourseId);
            startActivity(intent);
            // This screen is closed, so going back from the answer screen does not return here.
            finish();
        }
    }

    void loadView() {
        mTxtExamTitle.setText("" + mFeedback.getTitle());
        // loadView needs a non-null feedback_list. For example, partnum 12 with 5 questions gives
        // "已有12人参与反馈（共5题）".
        mTxtExamInfo.setText("已有" + mFeedback.getPartnum() + "人参与反馈（共" + mFeedback.getFeedback_list().size() + "题）");
    }
}
