/*
 * Renders each asset application record as one list row. Basic fields come straight from the
 * AssetRecord, while is_long, remark and return_date are parsed from its JSON content string. The
 * audit progress text is built from its ordered audit_process map, one line per stage. Each
 * member's suffix and color depend on the record's overall active value and the member's status,
 * with haveAuditting looking ahead within a stage. The active value also picks the text and
 * background of the status badge.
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

/**
 * 申请记录适配器
 */
public class ApplyRecordAdapter extends BaseAdapter{

    /**
     * getCount, getItem and getView all read this list directly, so it must hold the records
     * before the adapter is attached to a list view.
     */
    private List<AssetRecord> mApplyRecords;

    private Context mContext;

    /**
     * Numerals for stage labels: a stage key k from 1 to 9 reads numberStr[k-1], so key 3 gives 三.
     */
    private String[] numberStr = {"一", "二", "三", "四", "五", "六","七","八","九"};

    public ApplyRecordAdapter(Context context) {
        mContext = context;
    }

    public ApplyRecordAdapter(Context context, List<AssetRecord> applyRecords) {
        this.mApplyRecords = applyRecords;
        this.mContext = context;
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
        // The row position doubles as the item id, so an id follows the position rather than the
        // record.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        // Inflate only when no recycled view is given; a reused row keeps its old texts until they
        // are overwritten below, and ViewHolderUtils.get fetches each child by its id.
        if (convertview == null) {
            convertview = LayoutInflater.from(mContext).inflate(R.layout.apply_record_item, null);
        }
        TextView txtType = ViewHolderUtils.get(convertview,R.id.type_value);
        TextView txtSubType = ViewHolderUtils.get(convertview,R.id.sub_type_value);
        TextView txtDate = ViewHolderUtils.get(convertview,R.id.date);
        TextView txtReturnData = ViewHolderUtils.get(convertview,R.id.return_date);
        TextView txtNumber = ViewHolderUtils.get(convertview,R.id.assets_number);
        TextView txtBrand = ViewHolderUtils.get(convertview,R.id.brand);
        TextView txtIsLong = ViewHolderUtils.get(convertview,R.id.is_long);
        TextView txtRemark = ViewHolderUtils.get(convertview,R.id.remark);
        TextView txtStateContent = ViewHolderUtils.get(convertview,R.id.status_content);
        TextView txtState = ViewHolderUtils.get(convertview,R.id.status);
        View returnDateWrapper = ViewHolderUtils.get(convertview,R.id.return_date_wrapper);
        AssetRecord assetRecord = getItem(position);
        txtType.setText(assetRecord.getType());
        txtSubType.setText(assetRecord.getSubtype());
        txtDate.setText(assetRecord.getAdd_time());
        txtNumber.setText(assetRecord.getAssets_number());
        txtBrand.setText(assetRecord.getBrand());
        try {
            // content holds a JSON object. is_long 0 shows the no string and reveals the
            // return_date row; any other value shows yes and hides that row.
            JSONObject contentJsonObj = new JSONObject(assetRecord.getContent());
            txtIsLong.setText(contentJsonObj.getInt("is_long")==0?mContext.getString(R.string.no):mContext.getString(R.string.yes));
            txtRemark.setText(contentJsonObj.getString("remark"));
            if (contentJsonObj.getInt("is_long")==0){
                returnDateWrapper.setVisibility(View.VISIBLE);
                txtReturnData.setText(contentJsonObj.getString("return_date"));
            }else{
                returnDateWrapper.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Invalid JSON or a missing key throws JSONException, which is only printed; views not
            // yet set keep whatever a recycled row showed.
            e.printStackTrace();
        }

        // Entries are visited in the map's insertion order, one output line per stage, with a
        // newline only between stages.
        LinkedHashMap<Integer,AssetRecord.Process> process = assetRecord.getAudit_process();
        Set<Map.Entry<Integer, AssetRecord.Process>> entrySet = process.entrySet();
        Iterator<Map.Entry<Integer, AssetRecord.Process>> i = entrySet.iterator();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF081D);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF3B9AF2);
        // isRed turns true once a denial is marked, or when the last pending member of a stage is
        // marked. After that no later member in the whole record gets a denial or verifying
        // suffix, though passed members still get theirs.
        boolean isRed = false;
        while(i.hasNext()){
            Map.Entry<Integer, AssetRecord.Process> entry = i.next();
            int key = entry.getKey();
            AssetRecord.Process value = entry.getValue();
            List<AssetRecord.Member> members = value.audit_members;
            // Key 0 labels the stage with the fuhe string; key k from 1 to 9 uses numberStr[k-1]
            // plus the sheng string, e.g. key 2 gives 二 followed by sheng. Member names follow
            // with no separator.
            builder.append(key==0?mContext.getString(R.string.fuhe):numberStr[key-1]+mContext.getString(R.string.sheng));
            for (int j = 0; j < members.size(); j++) {
                AssetRecord.Member member = members.get(j);
                builder.append(member.name);
                // Active 2 marks only the first member with status 2, with the denial suffix in
                // red; active 1 adds no suffixes at all.
                if (assetRecord.getActive()==2){
                    if (member.status==2&&!isRed) {
                        builder.append("(");
                        builder.append(mContext.getString(R.string.clocking_denial));
                        builder.append(")");
                        isRed = true;
                        // The span starts name length plus 4 characters before the end, so it
                        // covers exactly the name and suffix when the denial text is two
                        // characters long.
                        builder.setSpan(redSpan, builder.length()-member.name.length()-4, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (assetRecord.getActive()==0)  {
                    if (member.status==2&&!isRed) {
                        builder.append("(");
                        builder.append(mContext.getString(R.string.clocking_denial));
                        builder.append(")");
                        isRed = true;
                        builder.setSpan(redSpan, builder.length()-member.name.length()-4, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (member.status==1){
                        builder.append("(");
                        builder.append(mContext.getString(R.string.pass));
                        builder.append(")");
                    } else if (member.status==0&&!isRed){
                        if (!haveAuditting(members,j+1)) {
                            if (j==members.size()-1){
                                isRed = true;
                            } else {
                                isRed = false;
                            }
                        }else{
                            isRed = false;
                        }
                        builder.append("(");
                        builder.append(mContext.getString(R.string.verifying));
                        builder.append(")");
                        // Here the offset is name length plus 5, covering the name and suffix when
                        // the verifying text is three characters long.
                        builder.setSpan(blueSpan, builder.length()-member.name.length()-5, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Commas separate members within a stage, with none after the last.
                if (j!=members.size()-1){
                    builder.append(",");
                }
            }
            if (i.hasNext()){
                builder.append("\n");
            }
        }
        txtStateContent.setText(builder);
        // Active 0, 1 and 2 pick the verifying, success and denied badge; any other value leaves
        // the badge untouched, so a recycled row keeps the previous record's badge.
        switch (assetRecord.getActive()){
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
        return convertview;
    }

    /**
     * True when any member from startIndex to the end has status 0. A startIndex at or past the
     * list size returns false, e.g. size 2 with startIndex 2.
     */
    private boolean haveAuditting(List<AssetRecord.Member> members, int startIndex) {
        if (startIndex<members.size()) {
            for (int i = startIndex; i < members.size(); i++) {
                AssetRecord.Member member = members.get(i);
                if (member.status==0){
                    return true;
                }
            }
        }
        return false;
    }
}
