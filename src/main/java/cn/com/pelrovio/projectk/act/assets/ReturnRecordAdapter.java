/*
 * Adapts a list of asset records into list rows showing type, sub type, date, brand, asset number,
 * remark, an audit-progress text and a status badge. The remark comes from a JSON string held in
 * the record's content. The audit text has one line per entry of the record's audit-process map,
 * listing member names with labels that depend on the record's active value and each member's
 * status. haveAuditting supports the pending-label logic by looking ahead in a level's member
 * list.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnRecordAdapter extends BaseAdapter
{
	/**
	 * Held by reference, so the counts and items always reflect the caller's current list.
	 */
	private List<AssetRecord> mApplyRecords;
	private Context mContext;
	
	/**
	 * Indexed by level minus one, so only levels 1 to 9 have an entry here; level 0 uses a
	 * separate string resource.
	 */
	private String[] numberStr = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
	
	public ReturnRecordAdapter(Context context, List<AssetRecord> assetRecords) {
		mApplyRecords = assetRecords;
		mContext = context;
	}
	
	@Override
	public int getCount()
	{
		return mApplyRecords.size();
	}

	@Override
	public AssetRecord getItem(int position)
	{
		return mApplyRecords.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Rows have no stable ids; the position doubles as the id.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			// A new row is inflated only when there is no recycled view; a recycled row keeps its
			// old contents until each field below is set again.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.return_record_item, null);
		}
		
		TextView txtType = ViewHolderUtils.get(convertView, R.id.type_value);
		TextView txtSubType = ViewHolderUtils.get(convertView, R.id.sub_type_value);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
		TextView txtBrand = ViewHolderUtils.get(convertView, R.id.brand);
		TextView txtNumber = ViewHolderUtils.get(convertView, R.id.assets_number);
		TextView txtRemark = ViewHolderUtils.get(convertView, R.id.remark);
		TextView txtStateContent = ViewHolderUtils.get(convertView, R.id.status_content);
		TextView txtState = ViewHolderUtils.get(convertView, R.id.status);
		
		AssetRecord assetRecord = getItem(position);
		txtType.setText(assetRecord.getType());
		txtSubType.setText(assetRecord.getSubtype());
		txtDate.setText(assetRecord.getAdd_time());
		txtBrand.setText(assetRecord.getBrand());
		txtNumber.setText(assetRecord.getAssets_number());
		try
		{
			// The remark is stored inside a JSON content string; if parsing fails, the remark is
			// cleared.
			JSONObject contentJsonObj = new JSONObject(assetRecord.getContent());
			txtRemark.setText(contentJsonObj.getString("remark"));
		} catch (JSONException e)
		{
			e.printStackTrace();
			txtRemark.setText("");
		}
		
		// A LinkedHashMap iterates in insertion order, so the lines appear in the order the levels
		// were put into the map.
		LinkedHashMap<Integer, Process> process = assetRecord.getAudit_process();
		Set<Entry<Integer, Process>> entrySet = process.entrySet();
		Iterator<Entry<Integer, Process>> iterator = entrySet.iterator();
		
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		
		ForegroundColorSpan colorSpanRed = new ForegroundColorSpan(0xFFFF081D);
		ForegroundColorSpan colorSpanBlue = new ForegroundColorSpan(0xFF3B9AF2);
		// Shared across every level of the row, so it limits the denial label, and the red span
		// with it, to the first denying member in the whole row, which is why one colorSpanRed
		// object is enough.
		boolean hasAdded = false;
		while(iterator.hasNext())
		{
			Entry<Integer, Process> processEntry = iterator.next();
			
			int level = processEntry.getKey();
			Process pro = processEntry.getValue();
			
			List<Member> members = pro.audit_members;
			
			// Each line starts with a level label: level 0 uses R.string.fuhe, and level n uses
			// numberStr[n-1] followed by R.string.sheng.
			stringBuilder.append(level == 0 ? mContext.getString(R.string.fuhe) : numberStr[level -1] + mContext.getString(R.string.sheng));
			
			for(int i = 0; i < members.size(); i++)
			{
				Member member = members.get(i);
				
				stringBuilder.append(member.name);
				// For active 2 only the first denial is labelled; for active 1 the names are shown
				// without any status label.
				if(assetRecord.getActive() == 2)
				{
					if(member.status == 2 && !hasAdded)
					{
						stringBuilder.append("(");
						stringBuilder.append(mContext.getString(R.string.clocking_denial));
						stringBuilder.append(")");

						hasAdded = true;

						// The span start counts back from the new end by the name length plus a
						// fixed 4 for the bracketed label just appended.
						stringBuilder.setSpan(colorSpanRed, stringBuilder.length() - member.name.length() - 4,
								stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				else if(assetRecord.getActive()==0)
				{
					if(member.status == 2 && !hasAdded)
					{
						stringBuilder.append("(");
						stringBuilder.append(mContext.getString(R.string.clocking_denial));
						stringBuilder.append(")");

						hasAdded = true;

						stringBuilder.setSpan(colorSpanRed, stringBuilder.length() - member.name.length() - 4,
								stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if(member.status == 1)
					{
						// Passed members get a label but no colour span.
						stringBuilder.append("(");
						stringBuilder.append(mContext.getString(R.string.pass));
						stringBuilder.append(")");
					}else if(member.status == 0 && !hasAdded)
					{
						// With statuses [0, 0] the first pending member sees another pending one
						// after it and leaves the flag clear, and the last one sets it, so pending
						// members at later levels get no label. With [0, 1] the flag stays clear
						// because the pending member is not last.
						if(haveAuditting(members, i+1))
						{
							hasAdded = false;
						}else
						{
							if(i == members.size() - 1)
								hasAdded = true;
						}
						
						stringBuilder.append("(");
						stringBuilder.append(mContext.getString(R.string.verifying));
						stringBuilder.append(")");
						
						// A span object can only be attached once, so each pending member gets its own
						stringBuilder.setSpan(new ForegroundColorSpan(colorSpanBlue.getForegroundColor()),
								stringBuilder.length() - member.name.length() - 5,
								stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				
				// Commas go only between members, so no comma trails a line.
				if(i != members.size() -1)
				{
					stringBuilder.append(",");
				}
			}
			
			// Newlines go only between levels, so the text has no trailing blank line.
			if(iterator.hasNext())
				stringBuilder.append("\n");
		}
		txtStateContent.setText(stringBuilder);
		
		// The badge text and background are chosen from the active value, with 0, 1 and 2 each
		// mapped to their own pair.
		switch (assetRecord.getActive())
		{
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
	
	// Whether any member from the given index on is still pending
	private boolean haveAuditting(List<Member> members, int start)
	{
		boolean result = false;
		// A start at or past the end, such as i+1 for the last member, skips the loop and returns
		// false.
		if(start < members.size())
		{
			for(int i = start; i < members.size(); i++)
			{
				Member member = members.get(i);
				if(member.status == 0)
				{
					return true;
				}
			}
		}
		return result;
	}
}
