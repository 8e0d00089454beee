/*
 * Hosts the collection screen and swaps one content container between the document fragment and
 * the question fragment as the two tabs change. The document fragment is created and shown at
 * start. Each fragment is created the first time its tab is selected, and the same instance is
 * passed to changeFragment on later switches. The text colours of the two radio buttons are
 * swapped so the selected tab shows in black_gray and the other in white.
 */
package cn.com.bc.pk.sd.act.mycollect;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.bc.pk.sd.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;

/**
 * 我的收藏
 */
public class MyCollectAct extends BaseFragActivity {
	DocumenFrg document_frg; // 文档
	QuestionFrg questionFrg; // 问答
	RadioGroup mRgroup;
	TextView title;// 题头
	RadioButton radio_left; // 问答 radio
	RadioButton radio_right; // 文档 radio

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect);
		document_frg = new DocumenFrg();

		// 默认显示文档的fragment
		changeFragment(R.id.mycollect_content, document_frg);
		// The group and both buttons are found before the listener is attached, because the
		// listener reads radio_left and radio_right.
		mRgroup = (RadioGroup) findViewById(R.id.main_tablay);
		radio_left = (RadioButton) mRgroup.findViewById(R.id.main_tab1);
		radio_right = (RadioButton) mRgroup.findViewById(R.id.main_tab2);

		title = (TextView) findViewById(R.id.title_text);
		title.setText("我的收藏");

		// 设置点击事件 返回
		ImageView back = (ImageView) findViewById(R.id.title_image_l);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyCollectAct.this.finish();
			}
		});
		// 控件监听事件
		mRgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_tab1:
					radio_left.setTextColor(MyCollectAct.this.getResources().getColor(R.color.black_gray));
					radio_right.setTextColor(MyCollectAct.this.getResources().getColor(android.R.color.white));
					// Created the first time the question tab is selected, then kept for later
					// switches.
					if (questionFrg == null) {
						questionFrg = new QuestionFrg();
					}
					changeFragment(R.id.mycollect_content, questionFrg);
					break;
				case R.id.main_tab2:
					// document_frg is assigned in onCreate, so this check only creates a new
					// fragment if the field was cleared.
					if (document_frg == null) {
						document_frg = new DocumenFrg();
					}
					changeFragment(R.id.mycollect_content, document_frg);
					radio_left.setTextColor(MyCollectAct.this.getResources().getColor(android.R.color.white));
					radio_right.setTextColor(MyCollectAct.this.getResources().getColor(R.color.black_gray));
					break;
				}
			}
		});
	}
}
