/*
 * Binds a list of ClockingApply records to ListView rows, one row per element, in list order.
 * getView inflates a row layout once and caches its child views in a Holder kept as the row's tag.
 * It then fills that row from the record at the given position: the start and end times, the total
 * hours, a type label, an after-the-fact marker, a status badge, and optional reason and remark
 * text. The list passed to a constructor or to setmClockings is used by reference, so getCount and
 * getItem read whatever that list holds when they are called.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.DateTools;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

/*
 * 加班申请的List表
 */
public class ExtraWorkListViewAdapter extends BaseAdapter {

    /**
     * Format pattern handed to DateTools.getFormatDate for both ends of the time range.
     */
    private final String MMddHHmm = "MM-dd HH:mm";
    private final int WORK_HOUR = 8;
    private Context mContext;
    private ArrayList<ClockingApply> mApplies;
    private int mFlag;

    public ExtraWorkListViewAdapter(Context context,
	    ArrayList<ClockingApply> applies) {
	mContext = context;
	mApplies = applies;
    }

    public ExtraWorkListViewAdapter(Context context,
	    ArrayList<ClockingApply> applies, int flag) {
	mContext = context;
	mApplies = applies;
	mFlag = flag;

    }

    /**
     * Replaces only the list reference and does not notify observers, so the rows change only
     * after notifyDataSetChanged is called on this adapter.
     */
    public void setmClockings(ArrayList<ClockingApply> applies) {
	mApplies = applies;
    }

    public ArrayList<ClockingApply> getmClockings() {
	return mApplies;
    }

    @Override
    public int getCount() {
	// The list must be non-null by the time the ListView asks for a count.
	return mApplies.size();
    }

    @Override
    public Object getItem(int position) {
	return mApplies.get(position);
    }

    @Override
    public long getItemId(int position) {
	// The row id is simply the position, so ids follow list order rather than the records
	// themselves.
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	Holder holder;
	// A non-null convertView is a recycled row whose Holder already points at its children. Every
	// field below must therefore be reset for each item, or the values from the previous item stay
	// visible.
	if (convertView == null) {
	    holder = new Holder();
	    convertView = LayoutInflater.from(mContext).inflate(
		    R.layout.extra_work_list_item2, null);
	    // The tag is set before the Holder's fields are filled, which works because the tag and
	    // the local variable hold the same object.
	    convertView.setTag(holder);
	    holder.txtStatus = (Button) convertView
		    .findViewById(R.id.extra_work_list_item_status);
	    holder.txtStatusDetail = (TextView) convertView
		    .findViewById(R.id.extra_work_list_item_status_detail);
	    holder.txtStart = (TextView) convertView
		    .findViewById(R.id.extra_work_list_item_starttime);
	    holder.txtTotal = (TextView) convertView
		    .findViewById(R.id.extra_work_list_item_total_time);
	    holder.txtType = (TextView) convertView
		    .findViewById(R.id.extra_work_list_item_type);
	    // 事后申请的标识
	    holder.txtAfter = (TextView) convertView
		    .findViewById(R.id.extra_work_list_item_apply_after);
	    holder.txtReason = (TextView) convertView
		    .findViewById(R.id.extra_work_list_item_reason);
	    holder.txtRemark = (TextView) convertView
		    .findViewById(R.id.extra_work_list_item_remark);
	} else {
	    holder = (Holder) convertView.getTag();
	}
	// The record's start and end times are in seconds and are multiplied by 1000 for DateTools.
	// For example, 1700000000 becomes 1700000000000 ms.
	ClockingApply apply = (ClockingApply) getItem(position);
	// 申请时间
	holder.txtStart
		.setText(mContext.getString(R.string.apply_time)
			+ DateTools.getFormatDate(
				apply.getAction_start_time() * 1000l, MMddHHmm)
			+ mContext.getString(R.string.to)
			+ DateTools.getFormatDate(
				apply.getAction_end_time() * 1000l, MMddHHmm));
	// 总计时间
	holder.txtTotal.setText(mContext.getString(R.string.total_time)
		+ apply.getAction_run_time() + mContext.getString(R.string.hour));
	// 外勤的文字特殊一点
	if (apply.getAction_type_id() == 5) {
	    // Type 5 gets a fixed label and hides the total line. Every other type shows its own type
	    // name and makes the total visible again, which a recycled row needs.
	    holder.txtType.setText(R.string.clocking_outwork_apply);
	    holder.txtTotal.setVisibility(View.GONE);
	} else {
	    holder.txtType.setText(apply.getType_name());
	    holder.txtTotal.setVisibility(View.VISIBLE);
	}
	// 添加时间晚于开始时间时显示事后申请的标识
	if (apply.getAction_type_id() == 1 && apply.getAdd_date() != null) {
	    // The add date is parsed by date4j and rebuilt with seconds and nanoseconds set to zero.
	    // An add at 09:30:45 therefore counts as 09:30 when compared with the start time returned
	    // by CalendarHelper.
	    DateTime temp = new DateTime(apply.getAdd_date());
	    DateTime addDateTime = new DateTime(temp.getYear(),
		    temp.getMonth(), temp.getDay(), temp.getHour(),
		    temp.getMinute(), 0, 0);
	    DateTime startDateTime = CalendarHelper
		    .convertTimeMillisToDateTime(apply.getAction_start_time());
	    // date4j's compareTo yields 1 only when the add time is strictly after the start time, so
	    // an add in the same minute as the start shows no marker. Records that are not type 1, or
	    // that have no add date, hide the marker.
	    if (addDateTime.compareTo(startDateTime) == 1)
		holder.txtAfter.setVisibility(View.VISIBLE);
	    else
		holder.txtAfter.setVisibility(View.GONE);
	} else
	    holder.txtAfter.setVisibility(View.GONE);
	// 状态和文字描述
	switch (apply.getActive()) {
	// 验证中
	case 0:
	    // Active value 0 means the application is still being verified, and the detail text names
	    // the leader currently handling it. Values 1 and 2 below name pass_leader and leader
	    // respectively. Any other value leaves the badge and detail text unchanged.
	    holder.txtStatus
		    .setBackgroundResource(R.drawable.button_blue_corner_xml);
	    holder.txtStatus.setText(R.string.verifying);
	    holder.txtStatusDetail.setText(mContext
		    .getString(R.string.verify_status)
		    + mContext.getString(R.string.into)
		    + apply.getLeader()
		    + mContext.getString(R.string.verify_stage));
	    break;
	// 验证通过
	case 1:
	    holder.txtStatus.setBackgroundResource(R.drawable.botton_tongyi);
	    holder.txtStatus.setText(R.string.passed);
	    holder.txtStatusDetail
		    .setText(mContext.getString(R.string.verify_status)
			    + apply.getPass_leader()
			    + mContext.getString(R.string.through_apply));
	    break;
	// 驳回申请
	case 2:
	    holder.txtStatus.setBackgroundResource(R.drawable.botton_jujue);
	    holder.txtStatus.setText(R.string.not_through);
	    holder.txtStatusDetail
		    .setText(mContext.getString(R.string.verify_status)
			    + apply.getLeader()
			    + mContext.getString(R.string.apply_denial));
	    break;
	}

	// The reason line appears only when action_content is non-null and non-empty. It is labelled
	// with the denial_reason string.
	if (apply.getAction_content() != null
		&& !apply.getAction_content().equals("")) {
	    holder.txtReason.setVisibility(View.VISIBLE);
	    holder.txtReason.setText(mContext.getString(R.string.denial_reason)
		    + apply.getAction_content());
	} else {
	    holder.txtReason.setVisibility(View.GONE);
	}
	// The remark is always set. String concatenation renders a null content as the text null.
	holder.txtRemark.setText(mContext.getString(R.string.remark_reason)
		+ apply.getContent());
	return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows skip repeated findViewById calls. The
     * status badge is a Button.
     */
    class Holder {

	TextView txtStatusDetail;
	TextView txtStart;
	TextView txtTotal;
	Button txtStatus;
	TextView txtReason;
	TextView txtRemark;
	TextView txtType;
	TextView txtAfter;

    }

}
