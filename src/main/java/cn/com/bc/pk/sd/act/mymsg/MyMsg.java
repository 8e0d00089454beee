/*
 * Hosts the message screen with two radio tabs that swap the questions and answers fragments into
 * the mymsg_content container through changeFragment. The questions fragment is shown at start;
 * each fragment is created on first use and reused after that, so a returning tab keeps its loaded
 * list. The back image closes the activity.
 */
package cn.com.bc.pk.sd.act.mymsg;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.bc.pk.sd.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;

/**
 * 我的消息
 */
public class MyMsg extends BaseFragActivity {
	RadioGroup mRgroup;
	RadioButton radio_middle, radio_right;
	TextView title;
	MyQuestion myquestion;
	MyAnwser myanwser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymsg);
		init();
	}

	public void init() {
		mRgroup = (RadioGroup) findViewById(R.id.main_tablay);
		radio_middle = (RadioButton) mRgroup.findViewById(R.id.mymsg_tab2);
		radio_right = (RadioButton) mRgroup.findViewById(R.id.mymsg_tab3);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("我的消息");
		myquestion = new MyQuestion();
		// Nothing fires a check event at start, so the questions fragment is created and shown
		// here directly.
		changeFragment(R.id.mymsg_content, myquestion);
		
		ImageView back = (ImageView) findViewById(R.id.title_image_l);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mymsg_tab2:
					// The checked tab's text is set to black_gray and the other tab's to white;
					// the tab3 branch mirrors this.
					radio_middle.setTextColor(getResources().getColor(
							R.color.black_gray));
					radio_right.setTextColor(getResources().getColor(
							R.color.white));
					if (myquestion == null) {
						myquestion = new MyQuestion();
					}
					changeFragment(R.id.mymsg_content, myquestion);
					break;
				case R.id.mymsg_tab3:
					radio_right.setTextColor(getResources().getColor(
							R.color.black_gray));
					radio_middle.setTextColor(getResources().getColor(
							R.color.white));
					// Created only once, so switching tabs back reuses the fragment and its
					// adapter instead of reloading from the server.
					if (myanwser == null) {
						myanwser = new MyAnwser();
					}
					changeFragment(R.id.mymsg_content, myanwser);
					break;
				}
			}
		});
	}
}
