/*
 * Turns a list of audit steps into one multi-line text for the process_apvprocesses view. When
 * asked, it colours the steps before the current audit level green and the current step orange.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetProcess {
    /**
     * Maps each two-character step key, from "_0" to "_8", to the label printed at the start of
     * its line; an unknown key prints as null.
     */
    private static Map<String, String> Int2Chinese = new HashMap<String, String>();

    static {
        Int2Chinese.put("_0", "复核");
        Int2Chinese.put("_2", "二审");
        Int2Chinese.put("_3", "三审");
        Int2Chinese.put("_4", "四审");
        Int2Chinese.put("_5", "五审");
        Int2Chinese.put("_6", "六审");
        Int2Chinese.put("_7", "七审");
        Int2Chinese.put("_8", "八审");
        Int2Chinese.put("_1", "一审");
    }

    /**
     * Each entry is a two-character key followed by JSON holding type and audit_member_id; the
     * members are joined with commas, and the trailing comma is removed. Index 0 of
     * processLeveledLendth tracks the start of each line until one matches Audit_level, and index
     * 1 records the end of the matched line. For keys _1, _2 and _3 at level 2, with lines of 10,
     * 12 and 9 characters, green covers 0 to 10 and orange 10 to 22. With no match, index 1 is
     * raised to index 0, which leaves orange empty and green over all but the last line.
     */
    public static void setProcess(AQuery mAq, Context context, int Audit_level, List<String> processStrList, boolean isShowStatue) throws JSONException {
        StringBuilder processStr = new StringBuilder();
        int[] processLeveledLendth = new int[2];
        boolean isAddLenth = false;
        for (int i = 0; i < processStrList.size(); i++) {

            if (!isAddLenth) {
                processLeveledLendth[0] = processStr.length();
            }
            String JSON_Str = processStrList.get(i).substring(2);
            JSONObject processJobj = new JSONObject(JSON_Str);
            JSONObject process_memberJobj = processJobj.getJSONObject("audit_member_id");
            Iterator<String> audit_members = process_memberJobj.keys();
            String processkey = processStrList.get(i).subSequence(0, 2).toString();
            if (processJobj.getInt("type") == 1) {
                processStr.append("    [" + Int2Chinese.get(processkey) + context.getString(R.string.non_revolving));
            } else {
                processStr.append("    [" + Int2Chinese.get(processkey) + context.getString(R.string.and_sign__));
            }
            while (audit_members.hasNext()) {
                String key = audit_members.next();
                processStr.append(process_memberJobj.get(key) + " ,");
            }
            processStr.deleteCharAt(processStr.length() - 1);
            processStr.append(" \n");
            if (processkey.contains("" + Audit_level)) {
                processLeveledLendth[1] = processStr.length();
                isAddLenth = true;
            }

        }

        SpannableStringBuilder style = new SpannableStringBuilder(processStr.toString());
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.centry_green)),
                0,
                processLeveledLendth[0],
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (processLeveledLendth[1] < processLeveledLendth[0]) {
            processLeveledLendth[1] = processLeveledLendth[0];
        }
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)),
                processLeveledLendth[0],
                processLeveledLendth[1],
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isShowStatue) {
            mAq.id(R.id.process_apvprocesses).text(style);
        } else {
            mAq.id(R.id.process_apvprocesses).text(processStr.toString());

        }
    }
}
