/*
 * Shows the details of one audited asset application that arrives in the launching Intent.
 * onCreate finds the views, reads the AssetRecord, fills the views and wires the back button, in
 * that order, because setViewData needs both the views and the record. setViewData turns the flow
 * type and flow state codes into a title, a type label and a coloured status badge, then fills the
 * plain fields. getStatusContent builds a multi-line, partly coloured summary of the audit levels
 * and calls haveAuditting to decide how far the pending highlight reaches. getApplyContent joins
 * the reviewers' remarks, and their section is hidden when there are none.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.ApplyMember;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Member;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Process;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class AuditedRecordDetailActivity extends FragmentActivity {
	private View mHeadLeft;
	private TextView mTxtTitle, mTxtApplyContent, mTxtApplyTypeName,
			mTxtApplyMemberName, mTxtTypeName, mTxtSubTypeName,
			mTxtAssetsNumber, mTxtDate, mTxtRemark, mTxtStatusContent,
			mTxtStatus;
	/**
	 * Labels for audit levels 1 to 9: level key n reads entry n - 1.
	 */
	private String[] numberStr = { "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private AssetRecord mAssetRecord;
	private View mTxtApplyContentWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audited_record_detail_layout);
		initView();
		initVariable();
		initData();
		initListener();
	}

	private void initListener() {
		mHeadLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		setViewData();
	}

	private void setViewData() {
		int flowType = mAssetRecord.getFlow_type();
		// Flow types 1 to 4 each set a matching label and title; any other value leaves the text
		// from the layout.
		switch (flowType) {
		case 1:
			mTxtApplyTypeName.setText(getString(R.string.user_apply));
			mTxtTitle.setText(getString(R.string.use_apply_verify));
			break;
		case 2:
			mTxtApplyTypeName.setText(getString(R.string.return_apply));
			mTxtTitle.setText(getString(R.string.return_apply_verify));
			break;
		case 3:
			mTxtApplyTypeName.setText(getString(R.string.transfer_apply));
			mTxtTitle.setText(getString(R.string.transfer_apply_verify));
			break;
		case 4:
			mTxtApplyTypeName.setText(getString(R.string.scrap_apply));
			mTxtTitle.setText(getString(R.string.scrap_apply_verify));
			break;
		}
		int flowActive = mAssetRecord.getFlow_active();
		// Flow state 0 gives a blue pending badge, 1 a green approved badge and 2 a red denied
		// badge; other values leave the badge as the layout defines it.
		switch (flowActive) {
		case 0:
			mTxtStatus.setText(getString(R.string.verifying));
			mTxtStatus.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			break;
		case 1:
			mTxtStatus.setText(getString(R.string.verify_success));
			mTxtStatus.setBackgroundResource(R.drawable.green_btn_corner_bg);
			break;
		case 2:
			mTxtStatus.setText(getString(R.string.denialed));
			mTxtStatus.setBackgroundResource(R.drawable.red_btn_corner_bg);
			break;
		}
		mTxtStatusContent.setText(getStatusContent());
		mTxtApplyMemberName.setText(mAssetRecord.getMember_name());
		mTxtTypeName.setText(mAssetRecord.getType());
		mTxtSubTypeName.setText(mAssetRecord.getSubtype());
		mTxtAssetsNumber.setText(mAssetRecord.getAssets_number());
		mTxtDate.setText(mAssetRecord.getAdd_time());
		mTxtRemark.setText(mAssetRecord.getRemark());
		String content = getApplyContent();
		// getApplyContent returns an empty string when there are no remarks, so the whole wrapper
		// is hidden instead of showing an empty field.
		if ("".equals(content)) {
			mTxtApplyContentWrapper.setVisibility(View.GONE);
		} else {
			mTxtApplyContent.setText(content);
		}
	}

	/**
	 * Builds one line per audit level in the map's insertion order, with names separated by commas
	 * and no trailing newline. isRed is shared by all levels: once it becomes true, later denials
	 * and later pending members get no marker and no colour.
	 */
	private SpannableStringBuilder getStatusContent() {
		LinkedHashMap<Integer, Process> process = mAssetRecord
				.getAudit_process();
		Set<Entry<Integer, Process>> entrySet = process.entrySet();
		Iterator<Entry<Integer, Process>> i = entrySet.iterator();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Calling setSpan again with an attached span object moves that span, so each object marks
		// only one range.
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF081D);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF3B9AF2);
		boolean isRed = false;
		while (i.hasNext()) {
			Entry<Integer, Process> entry = i.next();
			int num = entry.getKey();
			AssetRecord.Process member = entry.getValue();
			List<Member> member_list = member.audit_members;
			// Key 0 gets the fuhe label; key 3 gives numberStr[2] followed by the sheng label.
			builder.append(num == 0 ? getString(R.string.fuhe) : (numberStr[num - 1] + getString(R.string.sheng)));
			for (int j = 0; j < member_list.size();j++) {
				AssetRecord.Member member3 = member_list.get(j);
				builder.append(member3.name);
				// In flow state 1 neither branch runs, so only the names are listed.
				if (mAssetRecord.getFlow_active() == 2) {
					if (member3.status == 2 && !isRed) {
						builder.append("(");
						builder.append(getString(R.string.clocking_denial));
						builder.append(")");
						isRed = true;
						// The span starts name length + 4 characters back, covering the name, both
						// parentheses and two characters of label; for the name "Wang" it covers
						// the last 8 characters.
						builder.setSpan(redSpan,
								builder.length() - member3.name.length() - 4,
								builder.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (member3.status == 1) {
						builder.append("(");
						builder.append(getString(R.string.pass));
						builder.append(")");
					}
				} else if (mAssetRecord.getFlow_active() == 0) {
					// The pending state marks denials and passes the same way as state 2, and also
					// marks members that are still pending.
					if (member3.status == 2 && !isRed) {
						builder.append("(");
						builder.append(getString(R.string.clocking_denial));
						builder.append(")");
						isRed = true;
						builder.setSpan(redSpan,
								builder.length() - member3.name.length() - 4,
								builder.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (member3.status == 1) {
						builder.append("(");
						builder.append(getString(R.string.pass));
						builder.append(")");
					} else if (member3.status == 0 && !isRed) {
						// If a later member of this level is still pending, isRed stays false so
						// that member is marked as well. If this member is the level's last, isRed
						// becomes true and pending members of later levels stay unmarked. For
						// example, [A(0), B(0)] marks both members, then stops after B.
						if (haveAuditting(member_list, j + 1)) {
							isRed = false;
						} else if (j == member_list.size() - 1) {
							isRed = true;
						}
						builder.append("(");
						builder.append(getString(R.string.verifying));
						builder.append(")");
						// The offset of 5 covers the name, both parentheses and three characters
						// of label.
						builder.setSpan(blueSpan,
								builder.length() - member3.name.length() - 5,
								builder.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				if(j!=member_list.size()-1){
					builder.append(",");
				}
			}
			if (i.hasNext()) {
				builder.append("\n");
			}
		}
		return builder;
	}

	private String getApplyContent() {
		// Each remark becomes "name(label):content\n". A type other than 1 or 2 leaves empty
		// parentheses, and the final newline is kept.
		StringBuffer buffer = new StringBuffer();
		List<ApplyMember> contents = mAssetRecord.getContents();
		if (contents != null) {
			if (contents.size() != 0) {
				Iterator<ApplyMember> iterator = contents.iterator();
				while (iterator.hasNext()) {
					ApplyMember applyMember = iterator.next();
					buffer.append(applyMember.member_name);
					buffer.append("(");
					switch (applyMember.type) {
					case 1:
						buffer.append(getString(R.string.clocking_agree));
						break;
					case 2:
						buffer.append(getString(R.string.clocking_denial));
						break;
					}
					buffer.append(")");
					buffer.append(":");
					buffer.append(applyMember.content);
					buffer.append("\n");
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns true if any member from index start to the end has status 0; a start at or past the
	 * list size gives false.
	 */
	private boolean haveAuditting(List<Member> member_list, int start) {
		boolean flag = false;
		if (start < member_list.size()) {
			for (int i = start; i < member_list.size(); i++) {
				Member member2 = member_list.get(i);
				if (member2.status == 0) {
					flag = true;
					break;
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}

	private void initVariable() {
		Intent intent = getIntent();
		// Reads the record stored under the key "extra".
		mAssetRecord = (AssetRecord) intent.getSerializableExtra("extra");
	}

	private void initView() {
		mHeadLeft = findViewById(R.id.head_left);
		mTxtApplyContentWrapper = findViewById(R.id.apply_content_wrapper);
		mTxtTitle = (TextView) findViewById(R.id.head_title);
		mTxtApplyContent = (TextView) findViewById(R.id.apply_content);
		mTxtApplyTypeName = (TextView) findViewById(R.id.apply_type_name);
		mTxtApplyMemberName = (TextView) findViewById(R.id.apply_member_name);
		mTxtTypeName = (TextView) findViewById(R.id.type_name);
		mTxtSubTypeName = (TextView) findViewById(R.id.subtype_name);
		mTxtAssetsNumber = (TextView) findViewById(R.id.asset_number);
		mTxtDate = (TextView) findViewById(R.id.date);
		mTxtRemark = (TextView) findViewById(R.id.remark);
		mTxtStatusContent = (TextView) findViewById(R.id.status_content);
		mTxtStatus = (TextView) findViewById(R.id.status);
	}
}
