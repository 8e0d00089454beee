/*
 * Fills list rows from a held list of AssetRecord objects. Each row shows type, subtype, date,
 * asset number and brand, plus a remark read from the record's JSON content and a multi-line audit
 * trail built as coloured text. getView reads the record at the position and walks its
 * audit_process map stage by stage. Within a stage, haveAuditting looks ahead to decide when to
 * stop labelling pending members. The constructor keeps the caller's list itself, so later changes
 * to it show in the next getView calls.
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

public class ScrapRecordAdapter extends BaseAdapter{

	private List<AssetRecord> mApplyRecords;
	private Context mContext;

	/**
	 * Stage key k from 1 to 9 is labelled numberStr[k - 1] followed by the sheng string. Key 0
	 * uses the fuhe string instead, and any other key falls outside this array.
	 */
	private String[] numberStr = {"一", "二", "三", "四", "五", "六","七", "八", "九"};//最多支持九级审批


	public ScrapRecordAdapter(Context context, List<AssetRecord> record) {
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
		// The position serves as the id, so an id follows the slot, not the record, when the list
		// changes.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Rows are reused, so every field below is set again for each position; the remark is
			// cleared when the JSON fails.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.scrap_record_item, null);
		}

		TextView txtType = ViewHolderUtils.get(convertView, R.id.type_value);
		TextView txtSubType = ViewHolderUtils.get(convertView, R.id.sub_type_value);

		TextView txtNumber = ViewHolderUtils.get(convertView, R.id.number);
		TextView txtBrand = ViewHolderUtils.get(convertView, R.id.brand);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
		TextView txtRemark = ViewHolderUtils.get(convertView, R.id.remark);

		TextView txtStateContent = ViewHolderUtils.get(convertView, R.id.status_content);
		TextView txtState = ViewHolderUtils.get(convertView, R.id.status);
		AssetRecord assetRecord = getItem(position);
		
		txtType.setText(assetRecord.getType());
		txtSubType.setText(assetRecord.getSubtype());
		txtDate.setText(assetRecord.getAdd_time());
		txtNumber.setText(assetRecord.getAssets_number());
		txtBrand.setText(assetRecord.getBrand());
		try {
			// If content is not JSON or has no "remark" key, the exception is logged and the
			// remark view is cleared.
			JSONObject contentJsonObj = new JSONObject(assetRecord.getContent());
			txtRemark.setText(contentJsonObj.getString("remark"));
		} catch (JSONException e) {
			e.printStackTrace();
			txtRemark.setText("");
		}
		LinkedHashMap<Integer, AssetRecord.Process> process = assetRecord.getAudit_process();
		Set<Map.Entry<Integer, AssetRecord.Process>> entrySet = process.entrySet();
		Iterator<Map.Entry<Integer, AssetRecord.Process>> i = entrySet.iterator();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// There is one span object per colour. The isRed guard lets the red span be set at most
		// once per row.
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF081D);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF3B9AF2);
		// Once true, no further denial or pending label is added for the rest of the record,
		// including all later stages.
		boolean isRed = false;
		while (i.hasNext()) {
			Map.Entry<Integer, AssetRecord.Process> entry = i.next();
			int key = entry.getKey();
			AssetRecord.Process p = entry.getValue();
			List<AssetRecord.Member> members = p.audit_members;
			// Stages print in the map's insertion order, one per line. For example, key 2 prints
			// numberStr[1] followed by the sheng string.
			builder.append(key == 0 ? mContext.getString(R.string.fuhe) : numberStr[key - 1] + mContext.getString(R.string.sheng));
			for (int j = 0; j < members.size(); j++) {
				AssetRecord.Member m = members.get(j);
				builder.append(m.name);
				// With active 2, only the first denied member gets a label and every other member
				// shows a bare name. With active 1 or any value other than 0 or 2, all members
				// show bare names.
				if ( assetRecord.getActive() == 2) {
					if (m.status == 2 && !isRed) {//被打回
						builder.append("(").append(mContext.getString(R.string.clocking_denial)).append(")");
						isRed = true;
						// The start is counted back by the name length plus 4, which covers both
						// parentheses and a two-character denial label, so the name and its label
						// are coloured together.
						builder.setSpan(redSpan, builder.length() - m.name.length() - 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} 
				}else if (assetRecord.getActive() == 0) {
					if (m.status == 2 && !isRed) {//被打回
						builder.append("(").append(mContext.getString(R.string.clocking_denial)).append(")");
						isRed = true;
						builder.setSpan(redSpan, builder.length() - m.name.length() - 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (m.status == 1) {//通过
						builder.append("(").append(mContext.getString(R.string.pass)).append(")");
					} else if (m.status == 0) {//待审批
						if (!isRed) {
							// This ends labelling only when the pending member is the last in its
							// stage, since haveAuditting(members, size) is false. For example, [A
							// passed, B pending] sets it at B, and later stages then show bare
							// names.
							isRed = haveAuditting(members, j + 1) ? false : (j == members.size() - 1);
							builder.append("(").append(mContext.getString(R.string.verifying)).append(")");
							// Counting back the name length plus 5 fits a three-character
							// verifying label inside the parentheses.
							builder.setSpan(blueSpan, builder.length() - m.name.length() - 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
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
		// An active value other than 0, 1 or 2 leaves the status text and background unchanged.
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
	 * Returns true if any member at index to or later still has status 0. When to is at or past
	 * the end, it returns false without looping.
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
