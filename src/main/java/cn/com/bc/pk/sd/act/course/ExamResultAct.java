/*
 * Shows the score from a finished exam and leads back to its course. onCreate reads score (0 when
 * absent) and course from the extras. The apply button reopens CourseDetail for that course, and
 * the title's left icon simply closes.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 考试结果Act
 */
public class ExamResultAct extends BaseActivity{

	@ViewInject(R.id.title_text)
	private TextView mTxtTitle;
	@ViewInject(R.id.exam_result_score)
	private TextView mTxtScore;
	private String mCourseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_result_layout);
		ViewUtils.inject(this);

		mTxtTitle.setText("考试结果");

		Bundle bundle = getIntent().getExtras();
		if ( bundle != null) {
			mTxtScore.setText("你本次考试获得" + 
					bundle.getInt("score", 0) + "分");
			mCourseId = bundle.getString("course");
		}
	}
	@OnClick(R.id.exam_result_btn_apply)
	public void onClick(View view) {
		Intent i = new Intent(this, CourseDetail.class);
		// When CourseDetail is already in the task, the activities above it are cleared instead of
		// a new copy being stacked on top.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("course", mCourseId);
		startActivity(i);
		finish();
		
	}
	@OnClick(R.id.title_image_l)
	public void onBackClick(View view) {
		finish();
	}
}
