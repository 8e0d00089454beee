/*
 * Binds AssetRecord items into list rows that show the flow type, applicant, subtype, date,
 * remark, a coloured multi-line summary of the audit stages and an overall status badge, plus
 * accept and refuse buttons. getView builds the stage summary by walking the record's
 * audit_process map in iteration order, one line per stage. Within a stage, haveAuditting tells
 * whether a later member is still pending. Each button gets a ButtonClickListener bound to the
 * row's flow audit id, which opens an AuditFragmentDialog through the hosting activity's fragment
 * manager.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Member;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Process;
import cn.com.pelrovio.projectk.act.assets.fragment.AuditFragmentDialog;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class AuditRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<AssetRecord> mApplyRecords;
	/**
	 * Stage labels for keys 1 to 9, read as numberStr[key - 1]; a key above 9 or below 0 throws
	 * ArrayIndexOutOfBoundsException while the summary is built.
	 */
	private String numberStr[] = new String[] { "一", "二", "三", "四", "五", "六", "七",
			"八", "九" };

	public AuditRecordAdapter(Context context, List<AssetRecord> applyRecords) {
		mApplyRecords = applyRecords;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mApplyRecords.size();
	}

	@Override
	public AssetRecord getItem(int position) {
		return mApplyRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// A recycled row still holds its previous text and listeners, so both listeners and every
		// field are set again below; the type label and status badge keep their old values when
		// the code has no case for the record's value.
		if (convertview == null) {
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.audit_record_item, null);
		}
		AssetRecord assetRecord = getItem(position);
		Button btnAccept = ViewHolderUtils.get(convertview, R.id.btn_accept);
		Button btnRefuse = ViewHolderUtils.get(convertview, R.id.btn_refuse);
		TextView txtTypeName = ViewHolderUtils.get(convertview, R.id.type_name);
		TextView txtApplyMember = ViewHolderUtils.get(convertview,
				R.id.apply_membername);
		TextView txtSubType = ViewHolderUtils.get(convertview,
				R.id.sub_type_value);
		TextView txtDate = ViewHolderUtils.get(convertview, R.id.date);
		TextView txtRemark = ViewHolderUtils.get(convertview, R.id.remark);
		TextView txtStateContent = ViewHolderUtils.get(convertview,
				R.id.status_content);
		TextView txtState = ViewHolderUtils.get(convertview, R.id.status);
		// A new listener is created on each bind so that a recycled row's buttons act on this
		// row's flow audit id, not on the one the row showed before.
		btnAccept.setOnClickListener(new ButtonClickListener(assetRecord
				.getFlow_audit_id()));
		btnRefuse.setOnClickListener(new ButtonClickListener(assetRecord
				.getFlow_audit_id()));
		switch (assetRecord.getFlow_type()) {
		case 1:
			txtTypeName.setText(mContext.getString(R.string.user_apply));
			break;
		case 2:
			txtTypeName.setText(mContext.getString(R.string.return_apply));
			break;
		case 3:
			txtTypeName.setText(mContext.getString(R.string.transfer_apply));
			break;
		case 4:
			txtTypeName.setText(mContext.getString(R.string.scrap_apply));
			break;
		default:
			break;
		}

		txtApplyMember.setText(assetRecord.getMember_name());
		txtSubType.setText(assetRecord.getSubtype());
		txtDate.setText(assetRecord.getAdd_time());
		txtRemark.setText(assetRecord.getRemark());
		// Each stage becomes one line: the fuhe string for key 0, otherwise the numeral plus the
		// sheng string, then comma-separated member names, each with an optional bracketed state.
		Iterator<Entry<Integer, Process>> i = assetRecord.getAudit_process()
				.entrySet().iterator();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF081D);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF3B9AF2);
		// Shared across all stages of this row: once set, later denied or pending members appear
		// as bare names. Example with getActive() 0: stages 1 [A passed, B pending] and 2 [C
		// pending] give A(pass),B(verifying) on the first line and a bare C on the second, because
		// B is the last member of its stage.
		boolean isRed = false;
		// status codes: 0 verifying, 1 passed, 2 denied
		while (i.hasNext()) {
			Entry<Integer, Process> entry = i.next();
			int key = entry.getKey();
			Process value = entry.getValue();
			List<Member> members = value.audit_members;
			builder.append(key == 0 ? mContext.getString(R.string.fuhe)
					: numberStr[key - 1] + mContext.getString(R.string.sheng));
			for (int j = 0; j < members.size(); j++) {
				Member member = members.get(j);
				builder.append(member.name);
				// When getActive() is 1 or any value other than 0 or 2, neither branch runs and
				// every member is listed without a suffix.
				if (assetRecord.getActive() == 2) {
					if (member.status == 2
							&& !isRed) {
						builder.append("(").append(
								mContext.getString(R.string.clocking_denial))
								.append(")");
						isRed = true;
						// The start steps back over the name plus four characters, so the red
						// range covers exactly the name and its suffix only when the bracketed
						// denial text, parentheses included, is four characters long.
						builder.setSpan(redSpan,
								builder.length() - member.name.length() - 4,
								builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else if (assetRecord.getActive() == 0) {
					if (member.status == 2
							&& !isRed) {
						builder.append("(").append(
								mContext.getString(R.string.clocking_denial))
								.append(")");
						isRed = true;
						builder.setSpan(redSpan,
								builder.length() - member.name.length() - 4,
								builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (member.status == 1) {
						builder.append("(").append(
								mContext.getString(R.string.pass)).append(")");
					} else if (member.status == 0
							&& !isRed) {
						// isRed becomes true only when this pending member is the last one in its
						// stage; a pending member that has no later pending peers but is not last
						// leaves it false.
						if (haveAuditting(members, j + 1)) {
							isRed = false;
						} else {
							if (j == members.size() - 1) {
								isRed = true;
							}
						}
						builder.append("(")
								.append(mContext
										.getString(R.string.verifying))
								.append(")");
						// Here the offset is five, which matches the name and suffix only when the
						// bracketed verifying text is five characters long.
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
		txtStateContent.setText(builder);
		switch (assetRecord.getActive()) {
		case 0:
			txtState.setText(mContext.getString(R.string.verifying));
			txtState.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			break;
		case 1:
			txtState.setText(mContext.getString(R.string.verify_success));
			txtState.setBackgroundResource(R.drawable.green_btn_corner_bg);
			break;
		case 2:
			txtState.setText(mContext.getString(R.string.denialed));
			txtState.setBackgroundResource(R.drawable.red_btn_corner_bg);
			break;
		default:
			break;
		}
		return convertview;
	}

	/**
	 * Returns true if any member from startIndex to the end of the list has status 0; a startIndex
	 * at or past the end gives false.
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

	class ButtonClickListener implements View.OnClickListener {
		private int auditId;

		public ButtonClickListener(int auditId) {
			this.auditId = auditId;
		}

		@Override
		public void onClick(View view) {
			// One class serves both buttons by switching on the clicked view's id; the dialog's
			// second argument is 2 for refuse and 1 for accept. The cast requires the adapter's
			// context to be an AssetsActivity, otherwise the click throws ClassCastException.
			switch (view.getId()) {
			case R.id.btn_refuse:
				AuditFragmentDialog dialog = new AuditFragmentDialog(auditId,
						2, mContext);
				dialog.show(
						((AssetsActivity) mContext).getSupportFragmentManager(),
						"refuse");
				break;
			case R.id.btn_accept:
				AuditFragmentDialog dialog2 = new AuditFragmentDialog(auditId,
						1, mContext);
				dialog2.show(
						((AssetsActivity) mContext).getSupportFragmentManager(),
						"accept");
				break;
			default:
				break;
			}

		}
	}

}
