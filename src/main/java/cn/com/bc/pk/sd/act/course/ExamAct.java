/*
 * Shows an exam's summary and starts it. onCreate takes exam_id and course_id from the intent and
 * loads only when both are present, fetching exam info by GET from HttpAddress.EXAMINFO through
 * mHttpUtils. A code 0 reply is parsed into an Exam, stored in mExam and shown by loadView. The
 * start button reads mExam, so it does nothing until a load has succeeded; it then enforces the
 * attempt limit and hands the Exam to ExamTestAct.
 */
package cn.com.bc.pk.sd.act.course;

import android.annotation.SuppressLint;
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
 * 考试Act
 */
public class ExamAct extends BaseActivity{

	@ViewInject(R.id.title_text)
	TextView mTxtTitle;
	@ViewInject(R.id.title_image_l)
	private ImageView mImgBack;
	@ViewInject(R.id.exam_txt_title)
	private TextView mTxtExamTitle;
	@ViewInject(R.id.exam_progress_wrapper)
	private View mProgressWrapper;
	@ViewInject(R.id.exam_txt_info)
	private TextView mTxtExamInfo;

	private Exam mExam;
	private String mExamId;
	private String mCourseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_layout);
		// Fills the @ViewInject fields and binds the @OnClick method; it follows setContentView so
		// the views exist.
		ViewUtils.inject(this);

		Bundle bundle = this.getIntent().getExtras();
		mExamId = bundle.getString("exam_id");
		mCourseId = bundle.getString("course_id");
		// When either id is missing, nothing is loaded and the back icon gets no listener.
		if (mExamId != null && mCourseId != null) {
			initData();
			initListener();
		}
	}
	private void initListener() {
		mImgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	private void initData() {
		mTxtTitle.setText("考试");
		loadData();
	}
	@SuppressLint("NewApi")
	private void initVariable() {
	}
	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", Login_util.getInstance().getToken(this));
		params.addQueryStringParameter("exam_id", mExamId);
		params.addQueryStringParameter("course_id", mCourseId);
		mHttpUtils.send(HttpRequest.HttpMethod.GET, HttpAddress.EXAMINFO, params,
				new RequestCallBack< String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request leaves the progress wrapper showing, and mExam stays null.
				Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT)
				.show();
			}

			@Override
			public void onSuccess(ResponseInfo< String> info) {
				debug("result = " + info.result);
				debug("cache = " + info.resultFormCache);
				debug("reasonPhrase = " + info.reasonPhrase);
				// Hidden before any check, so it also disappears on error replies.
				mProgressWrapper.setVisibility(View.GONE);
				// A status other than 200 is accepted only when the result came from the cache.
				if (info == null || (info.statusCode != 200 && info.resultFormCache == false) ) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				if ( info.result == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT)
					.show();
				} else{
					try {
						JSONObject result = new JSONObject(info.result);
						// A nonzero code shows the server message for it. Parse errors are only
						// printed, leaving mExam null and the start button inert.
						if (result.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(),
									result.getString("code"));

						} else {
							mExam =Exam. json2Obj(result.getString("data"));
							loadView();

						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}
			}
		});

	}
	void loadView() {
		mTxtExamTitle.setText(""+mExam.getTitle());
		// Shows the participant count, the question count and the exam length in minutes.
		mTxtExamInfo.setText("已有" +mExam.getPartnum()+ "人参与考试（共"+ mExam.getSubjectnum() + 
				"题，"+ mExam.getExam_time()+ "分钟）");
	}


	@OnClick(R.id.exam_btn_start)
	public void onClick(View v){
		if (mExam == null) {
			return;
		}
		// An exam_num of 0 skips the check. With exam_num 3, a taken count of 3 shows the limit
		// toast, while 2 starts the test.
		if (mExam.getExam_num() != 0 
				&& mExam.getExam_number() >= mExam.getExam_num()) {
			Toast.makeText(this, "亲,您已经超过了答题次数", Toast.LENGTH_LONG).show();
			return ;
		}else {
			Intent intent = new Intent(this, ExamTestAct.class);
			intent.putExtra("exam", mExam);
			intent.putExtra("course_id", mCourseId);
			startActivity(intent);
			// This screen closes, so backing out of the test does not return to it.
			finish();
		}
	}
}
