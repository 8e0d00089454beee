/*
 * A read-only list adapter for audit records. It fills each row with type, applicant, subtype,
 * date, remark, a coloured stage summary and a status badge, and has no action buttons. getView
 * walks the record's audit_process map in iteration order, one line per stage, and uses
 * haveAuditting to decide when a pending member ends the highlighting for later stages.
 * getFlow_active() selects both the badge and how members are annotated.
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
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Member;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Process;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class AuditedRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<AssetRecord> mApplyRecords;
	/**
	 * Labels for stage keys 1 to 9; a key above 9 or below 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String numberStr[] = new String[] { "一", "二", "三", "四", "五", "六", "七",
			"八", "九" };

	public AuditedRecordAdapter(Context context, List<AssetRecord> applyRecords) {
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
		// Recycled rows are overwritten field by field below; the type label and status badge keep
		// their old values when the record's value has no matching case.
		if (convertview == null) {
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.audited_record_item, null);
		}
		AssetRecord assetRecord = getItem(position);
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
		LinkedHashMap<Integer, Process> process = assetRecord
				.getAudit_process();
		Set<Entry<Integer, Process>> entrySet = process.entrySet();
		Iterator<Entry<Integer, Process>> i = entrySet.iterator();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF081D);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF3B9AF2);
		// A fresh flag on each getView call, shared across all stages of this record, so
		// highlighting stops after the first denial or after a pending member that ends its stage.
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
				// For a denied flow, the first denied member is marked red and passed members get
				// the pass suffix; later denied members and all pending members are listed bare. A
				// flow active value of 1 lists every name without a suffix.
				if (assetRecord.getFlow_active() == 2) {
					if (member.status == 2
							&& !isRed) {
						builder.append("(").append(
								mContext.getString(R.string.clocking_denial))
								.append(")");
						isRed = true;
						// The offset of four assumes the bracketed denial text is four characters
						// long, so that the span covers the name and its suffix.
						builder.setSpan(redSpan,
								builder.length() - member.name.length() - 4,
								builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (member.status == 1) {
						builder.append("(").append(
								mContext.getString(R.string.pass)).append(")");
					}
				} else if (assetRecord.getFlow_active() == 0) {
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
						// Example: a stage [A pending, B passed] leaves isRed false because A is
						// not last, so the next stage's pending members are still marked; in a
						// stage [A passed, B pending], B sets it.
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
						// The offset of five assumes the bracketed verifying text is five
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
		txtStateContent.setText(builder);
		switch (assetRecord.getFlow_active()) {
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
	

}
