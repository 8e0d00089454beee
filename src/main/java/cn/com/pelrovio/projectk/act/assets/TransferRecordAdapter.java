/*
 * Binds transfer-style AssetRecord rows to list item views. Each row shows type, subtype, date,
 * asset number, receiver name and brand, plus a JSON remark and a coloured audit trail. For each
 * stage, in map order, the trail prints a stage label and then the members' names, each with a
 * status label that depends on the record's active value. The private haveAuditting scan tells
 * getView whether later members of the same stage are still pending. The adapter keeps the
 * caller's list and context without copying.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferRecordAdapter extends BaseAdapter{

	private List<AssetRecord> mApplyRecords;
	private Context mContext;

	/**
	 * Index key - 1 gives the stage label for keys 1 to 9. Key 0 takes the fuhe string, and keys
	 * beyond 9 would overrun the array.
	 */
	private String[] numberStr = {"一", "二", "三", "四", "五", "六","七", "八", "九"};//最多支持九级审批


	public TransferRecordAdapter(Context context, List<AssetRecord> record) {
		mApplyRecords = record;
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
		// The id is just the position, so it does not stay with a record when items move.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Recycled views keep their old text, so any setText skipped below shows the previous
			// row's value.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.transfer_record_item, null);
		}

		TextView txtType = ViewHolderUtils.get(convertView, R.id.type_value);
		TextView txtSubType = ViewHolderUtils.get(convertView, R.id.sub_type_value);

		TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
		TextView txtNumber = ViewHolderUtils.get(convertView, R.id.asset_number);
		TextView txtBrand = ViewHolderUtils.get(convertView, R.id.brand);
		TextView txtReceiver = ViewHolderUtils.get(convertView, R.id.receiver);
		TextView txtRemark = ViewHolderUtils.get(convertView, R.id.remark);
		TextView txtStateContent = ViewHolderUtils.get(convertView, R.id.status_content);
		TextView txtState = ViewHolderUtils.get(convertView, R.id.status);

		AssetRecord assetRecord = getItem(position);
		txtType.setText(assetRecord.getType());
		txtSubType.setText(assetRecord.getSubtype());
		txtDate.setText(assetRecord.getAdd_time());
		txtNumber.setText(assetRecord.getAssets_number());
		// The receiver's name is shown only in this layout, through getT_member_name.
		txtReceiver.setText(assetRecord.getT_member_name());
		txtBrand.setText(assetRecord.getBrand());
		try {
			JSONObject contentJsonObj = new JSONObject(assetRecord.getContent());
			// getString throws when "remark" is missing; the catch clears the remark.
			txtRemark.setText(contentJsonObj.getString("remark"));
		} catch (JSONException e) {
			e.printStackTrace();
			txtRemark.setText("");
		}
		LinkedHashMap<Integer, AssetRecord.Process> process = assetRecord.getAudit_process();
		Set<Map.Entry<Integer, AssetRecord.Process>> entrySet = process.entrySet();
		Iterator<Map.Entry<Integer, AssetRecord.Process>> i = entrySet.iterator();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Only these two span objects are reused for the whole row. The red span is applied at
		// most once because the isRed flag blocks further use.
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF081D);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF3B9AF2);
		// The flag is shared across all stages of the record. After it turns true, members print
		// with no denial or pending label.
		boolean isRed = false;
		while (i.hasNext()) {
			Map.Entry<Integer, AssetRecord.Process> entry = i.next();
			int key = entry.getKey();
			AssetRecord.Process p = entry.getValue();
			List<AssetRecord.Member> members = p.audit_members;
			// Key 0 gets the fuhe label. A key of 3, for example, reads numberStr[2] plus the
			// sheng string.
			builder.append(key == 0 ? mContext.getString(R.string.fuhe) : numberStr[key - 1] + mContext.getString(R.string.sheng));
			for (int j = 0; j < members.size(); j++) {
				AssetRecord.Member m = members.get(j);
				builder.append(m.name);
				// In the denied state (2), only the first member with status 2 is labelled. The
				// approved state (1) prints bare names.
				if ( assetRecord.getActive() == 2) {
					if (m.status == 2 && !isRed) {//被打回
						builder.append("(").append(mContext.getString(R.string.clocking_denial)).append(")");
						isRed = true;
						// The span begins the name length plus 4 characters back, which spans the
						// name, both parentheses and a two-character denial label.
						builder.setSpan(redSpan, builder.length() - m.name.length() - 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else if (assetRecord.getActive() == 0) {
					// In the pending state (0), a member can show denied, passed or verifying.
					// Denied and verifying labels stop once isRed is set, but passed labels always
					// show.
					if (m.status == 2 && !isRed) {//被打回
						builder.append("(").append(mContext.getString(R.string.clocking_denial)).append(")");
						isRed = true;
						builder.setSpan(redSpan, builder.length() - m.name.length() - 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (m.status == 1) {//通过
						builder.append("(").append(mContext.getString(R.string.pass)).append(")");
					} else if (m.status == 0) {//待审批
						if (!isRed) {
							// The flag turns true only when this pending member is last in the
							// stage. For example, with [A pending, B pending], A leaves it false
							// and B sets it true.
							isRed = haveAuditting(members, j + 1) ? false : (j == members.size() - 1);
							builder.append("(").append(mContext.getString(R.string.verifying)).append(")");
							// Going back the name length plus 5 assumes the verifying label has
							// three characters.
							builder.setSpan(blueSpan, builder.length() - m.name.length() - 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
				// Commas go between members only, and a newline goes between stages only, so the
				// text has no trailing separator.
				if (j != members.size() - 1) {
					builder.append(",");
				}
			}
			if (i.hasNext()) {
				builder.append("\n");
			}
		}
		txtStateContent.setText(builder);
		// Values other than 0, 1 or 2 match no case, so the status view keeps its earlier text and
		// background.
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
		}

		return convertView;
	}
	
	/**
	 * Scans from index to through the end for any member with status 0. If to is not below the
	 * size, the loop is skipped and the result is false.
	 */
	private boolean haveAuditting(List<AssetRecord.Member> ms, int to) {
		if (to < ms.size()) {
			for (int k = to; k < ms.size(); k++) {
				AssetRecord.Member m = ms.get(k);
				if (m.status == 0) {
					return true;
				}
			}
		}
		return false;
	}
}
