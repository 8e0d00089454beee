/*
 * Shows one audit record passed in the launching Intent and lets the user accept or refuse it.
 * onCreate finds the views, reads the record, fills the screen and wires the click listener in
 * that order, because setViewData both writes into the found views and reads the record.
 * getStatusContent builds the coloured stage summary keyed by getFlow_active(), and
 * getApplyContent lists earlier reviewers' opinions. Accept and refuse open an
 * AuditFragmentDialog. The activity listens on the Otto bus only between onResume and onPause and
 * closes itself when an event arrives.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.ApplyMember;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Member;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Process;
import cn.com.pelrovio.projectk.act.assets.fragment.AuditFragmentDialog;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;

import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class AuditRecordDetailActivity extends FragmentActivity{
	
	private Button mBtnAccept;
	private Button mBtnRefuse;
	private TextView mTxtTitle;
	private TextView mTxtStatus;
	private TextView mTxtTypeName;
	private TextView mTxtSubTypeName;
	private TextView mTxtDate;
	private TextView mTxtRemark;
	private TextView mTxtStatusContent;
	private TextView mTxtApplyContent;
	private TextView mTxtApplyTypeName;
	private TextView mTxtApplyMemberName;
	private View mTxtApplyContentWrapper;
	
	
	private View mHeadLeft;
	
	private AssetRecord mAssetRecord;
	
	/**
	 * Numerals for stage keys 1 to 9; any other non-zero key throws ArrayIndexOutOfBoundsException
	 * in getStatusContent.
	 */
	private String numberStr[] = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_record_detail_layout);
		initView();
		initVariable();
		initData();
		initListener();
	}
	
	private void initListener() {
		mBtnAccept.setOnClickListener(onClickListener);
		mBtnRefuse.setOnClickListener(onClickListener);
		mHeadLeft.setOnClickListener(onClickListener);
	}
	
	private void initData() {
	    setViewData();
		
	}
	
	private void setViewData() {
		// Flow types 1 to 4 set both the apply type label and the screen title; any other value
		// leaves both as the layout defines them.
		switch (mAssetRecord.getFlow_type()) {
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
			

		default:
			break;
		}

		// flow status: 0 verifying, 1 passed, 2 denied
		switch (mAssetRecord.getFlow_active()) {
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
		default:
			break;
		}
		mTxtStatusContent.setText(getStatusContent());
		mTxtApplyMemberName.setText(mAssetRecord.getMember_name());
		mTxtTypeName.setText(mAssetRecord.getType());
		mTxtSubTypeName.setText(mAssetRecord.getSubtype());
		mTxtDate.setText(mAssetRecord.getAdd_time());
		mTxtRemark.setText(mAssetRecord.getRemark());
		String applyContent = getApplyContent();
		// An empty result, produced when the record has no contents, hides the whole apply-content
		// block instead of showing it empty.
		if("".equals(applyContent)) {
			mTxtApplyContentWrapper.setVisibility(View.GONE);
		}else {
			mTxtApplyContent.setText(applyContent);
		}
	}
	
	private SpannableStringBuilder getStatusContent() {
		LinkedHashMap<Integer, Process> process = mAssetRecord.getAudit_process();
		Set<Entry<Integer, Process>> entrySet = process.entrySet();
		Iterator<Entry<Integer, Process>> i = entrySet.iterator();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF081D);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF3B9AF2);
		// isRed spans every stage: after the first denial or a pending member that closes its
		// stage, later denied and pending members lose their bracketed state, while passed members
		// keep theirs. Example with flow active 0: stage 1 [A pending, B pending] marks both blue,
		// B is last so isRed becomes true, and a pending C in stage 2 shows as a bare name.
		boolean isRed = false;

		while (i.hasNext()) {
			Entry<Integer, Process> entry = i.next();
			int key = entry.getKey();
			Process value = entry.getValue();
			List<Member> members = value.audit_members;
			builder.append(key == 0 ? getString(R.string.fuhe)
					: numberStr[key - 1] + getString(R.string.sheng));
			for (int j = 0; j < members.size(); j++) {
				Member member = members.get(j);
				builder.append(member.name);
				// With getFlow_active() 2, only the first denied member gets a suffix and passed
				// or pending members are listed bare; with 1 or any value other than 0 or 2, no
				// member gets a suffix.
				if (mAssetRecord.getFlow_active() == 2) {
					if (member.status == 2
							&& !isRed) {
						builder.append("(");
						builder.append(getString(R.string.clocking_denial));
						builder.append(")");
						isRed = true;
						// The start offset of name length plus four assumes the bracketed denial
						// text is four characters long, so that the span covers the name and its
						// suffix.
						builder.setSpan(redSpan,
								builder.length() - member.name.length() - 4,
								builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} 
				} else if (mAssetRecord.getFlow_active() == 0) {
					if (member.status == 2
							&& !isRed) {
						builder.append("(");
						builder.append(getString(R.string.clocking_denial));
						builder.append(")");
						isRed = true;
						builder.setSpan(redSpan,
								builder.length() - member.name.length() - 4,
								builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (member.status == 1) {
						builder.append("(").append(
								getString(R.string.pass)).append(")");
					} else if (member.status == 0
							&& !isRed) {
						// isRed is set only when this pending member is its stage's last;
						// otherwise it stays false and later pending members are still marked.
						if (haveAuditting(members, j + 1)) {
							isRed = false;
						} else {
							if (j == members.size() - 1) {
								isRed = true;
							}
						}
						builder.append("(")
								.append(getString(R.string.verifying))
								.append(")");
						// An offset of five assumes the bracketed verifying text is five
						// characters long.
						builder.setSpan(blueSpan,
								builder.length() - member.name.length() - 5,
								builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				if (j != members.size() - 1) {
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
		StringBuffer sb = new StringBuffer();
		List<ApplyMember> applyMembers = mAssetRecord.getContents();
		// A null or empty list yields the empty string that setViewData uses to hide the
		// apply-content block.
		if(applyMembers == null || applyMembers.size() == 0) {
			return sb.toString();
		}
		for(ApplyMember applyMember : applyMembers) {
			sb.append(applyMember.member_name);
			sb.append("(");
			// Type 1 appends the agree string and 2 the denial string; any other type leaves empty
			// parentheses. Every entry ends with a newline, so non-empty output ends in one.
			switch (applyMember.type) {
			
			case 1:
				sb.append(getString(R.string.clocking_agree));
				break;
			case 2:
				sb.append(getString(R.string.clocking_denial));
				break;
			
			}
			sb.append(")");
			sb.append(":");
			sb.append(applyMember.content);
			sb.append("\n");
		}
		return sb.toString();
	}
	
	private void initVariable() {
		// The record must arrive as a Serializable extra under "extra"; if it is absent,
		// mAssetRecord is null and setViewData throws NullPointerException.
		mAssetRecord = (AssetRecord) getIntent().getSerializableExtra("extra");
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
		mTxtDate = (TextView) findViewById(R.id.date);
		mTxtRemark = (TextView) findViewById(R.id.remark);
		mTxtStatusContent = (TextView) findViewById(R.id.status_content);
		mTxtStatus = (TextView) findViewById(R.id.status);
		mBtnAccept = (Button) findViewById(R.id.btn_accept);
		mBtnRefuse = (Button) findViewById(R.id.btn_refuse);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both dialogs receive the record's flow audit id; the second argument is 2 for refuse
			// and 1 for accept, and the tag names the action.
			switch (v.getId()) {
			case R.id.head_left:
				finish();
				break;
				
			case R.id.btn_refuse:
				AuditFragmentDialog dialog = new AuditFragmentDialog(mAssetRecord.getFlow_audit_id(), 2, AuditRecordDetailActivity.this);
				dialog.show(getSupportFragmentManager(), "refuse");
				break;
			case R.id.btn_accept:
				AuditFragmentDialog dialog2 = new AuditFragmentDialog(mAssetRecord.getFlow_audit_id(), 1, AuditRecordDetailActivity.this);
				dialog2.show(getSupportFragmentManager(), "accept");
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * True when any member at or after startIndex still has status 0; an index at or past the end
	 * of the list gives false.
	 */
	private boolean haveAuditting(List<Member> members, int startIndex) {
		if (startIndex < members.size()) {
			for (int i = startIndex; i < members.size(); ++i) {
				Member member = members.get(i);
				if (member.status == 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Subscribe
	public void auditSuccess(Object object) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the calls paired, since Otto throws
		// when unregistering an object that is not registered; events posted while the activity is
		// paused are not delivered to it.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

}
