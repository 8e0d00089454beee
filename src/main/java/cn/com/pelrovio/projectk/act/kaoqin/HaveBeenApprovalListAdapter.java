/*
 * Fills ListView rows for applications already submitted into approval. Each row shows the member
 * name, a type label, a date or time range, a duration converted to days and hours, a status
 * badge, the remark, and an after-the-fact marker. Rows use the same holder pattern as the other
 * list adapters: the child views are looked up once, kept in the row tag, and overwritten for each
 * position. Type 3 rows show only a start date through DateTools. Every other type formats a
 * start-to-end range with android.text.format.Time in the default timezone.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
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

public class HaveBeenApprovalListAdapter extends BaseAdapter{

    /**
     * A strftime-style pattern for Time.format giving month, day, 24-hour hour and minute, for
     * example 03-15 09:30.
     */
    private final String MMddHHmm = "%m-%d %H:%M";
    /**
     * A DateTools pattern for type 3 rows, which show only the day.
     */
    private final String MMdd = "MM-dd";
    /**
     * Hours counted as one day when run time is converted to days.
     */
    private final int WORK_HOUR = 8;
    private Context mContext;
    private ArrayList<ClockingApply> mApplies;
    private static final String TAG = "zj";
    private static final boolean DEBUG = true;
    private ApprovalDialog mApprovalDialog;
    
    public HaveBeenApprovalListAdapter(Context context,
	    ArrayList<ClockingApply> applies,SubmitCallBack submitCallBack) {
	mContext = context;
	mApplies = applies;
    }

    @Override
    public int getCount() {
	return mApplies.size();
    }

    @Override
    public Object getItem(int position) {
	return mApplies.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
	Holder holder;
	if (convertview == null) {
	    convertview = LayoutInflater.from(mContext).inflate(
		    R.layout.have_been_approval_list_item,null);
	    holder = new Holder();
	    holder.memberName = (TextView) convertview
		    .findViewById(R.id.have_been_list_item_member);
	    holder.typeName = (TextView) convertview
		    .findViewById(R.id.have_been_list_item_type);
	    holder.txtAfter = (TextView) convertview
		    .findViewById(R.id.have_been_list_item_apply_after);
	    holder.startTime = (TextView) convertview
		    .findViewById(R.id.have_been_list_item_starttime);
	    holder.totalTime = (TextView) convertview
		    .findViewById(R.id.have_been_list_item_totaltime);
	    holder.totalTimeWrapper = convertview
		    .findViewById(R.id.have_been_list_item_totaltime_wrapper);
	    holder.status = (TextView) convertview
		    .findViewById(R.id.have_been_list_item_status);
	    holder.btnStatus = (Button) convertview
		    .findViewById(R.id.have_been_list_item_status_right);
	    holder.remark = (TextView) convertview
		    .findViewById(R.id.have_been_list_item_remark);
	    convertview.setTag(holder);

	} else
	    holder = (Holder) convertview.getTag();

	// 姓名
	holder.memberName
		.setText(""
			+ mApplies
				.get(position)
				.getMember_name());
	/* 申请类型  */
	// 请假
	if (mApplies.get(position).getAction_type_id() == 1)
	    holder.typeName.setText(mContext
		    .getString(R.string.clocking_leave) + "("+mApplies.get(position).getType_name()+")");
	// 加班 
	else if (mApplies.get(position).getAction_type_id() == 2)
	    holder.typeName.setText(mContext
		    .getString(R.string.clocking_extrawork)+ "(" +mApplies.get(position).getType_name()+")");
	// 补卡
	else if(mApplies.get(position).getAction_type_id() == 3)
	    holder.typeName.setText(mContext
		    .getString(R.string.bu_card)+ "("+mApplies.get(position).getType_name()+")");
	// 外勤申请
	else if(mApplies.get(position).getAction_type_id() == 5)
	    holder.typeName.setText(mContext
		    .getString(R.string.legwork));
	/* 申请的开始时间  */
		//补卡
	    if(mApplies.get(position).getAction_type_id() == 3){
		// Type 3 hides the whole total block and shows only the start day, converted from seconds
		// to milliseconds. Types not matched in the label chain above leave typeName with the
		// previous row's text.
		holder.totalTimeWrapper.setVisibility(View.GONE);
		holder.startTime.setText(""
				+ DateTools.getFormatDate(mApplies.get(
					position).getAction_start_time() * 1000l,
					MMdd));	
	    }
		else{
	    // Start and end times are in seconds and are scaled with 1000L into a single Time object
	    // that is reused for both. The result reads start, then the to string, then end, for
	    // example 03-15 09:00 to 03-15 18:00.
	    long startTimeMillis = mApplies.get(position).getAction_start_time();
	    long endTimeMillis = mApplies.get(position).getAction_end_time();
	    Time time = new Time();
	    time.set(startTimeMillis*1000L);
	    String start_time = time.format(MMddHHmm);
	    String end_time = mContext.getString(R.string.to);
	    time.set(endTimeMillis*1000L);
	    end_time += time.format(MMddHHmm);
	    holder.startTime.setText(start_time+end_time);

	/*申请的总时间  */
	    if(mApplies.get(position).getAction_type_id() == 5)
		holder.totalTimeWrapper.setVisibility(View.GONE);
	    else
		holder.totalTimeWrapper.setVisibility(View.VISIBLE);
		// This calculation runs for every type except 3, including type 5, because the else above
		// covers only the setVisibility call. For type 5 the text is written into the hidden
		// wrapper.
		int totalTime = Integer.valueOf(mApplies.get(position).getAction_run_time());
		// With leave unit 1, whole days and leftover hours are shown. A run time of 19 gives 19/8
		// = 2 days plus 19%8 = 3 hours, 16 gives 2 days with no hour part, and 5 gives 5 hours.
		if(mApplies.get(position).getLeave_unit() == 1){//hour unit
		    if(totalTime >= 8){//1天以上
			    holder.totalTime.setText(""+totalTime/WORK_HOUR + mContext.getString(R.string.day) +
				    (totalTime%WORK_HOUR==0?"":""+(totalTime%WORK_HOUR) + mContext.getString(R.string.hour)) );
		    }else{//1天以下
			holder.totalTime.setText(""+totalTime+mContext.getString(R.string.hour));	
		    }
		}else{//day unit
		    // In day units, anything under 8 shows as a half day. Otherwise whole days are shown,
		    // followed by a half marker when a remainder exists, so 20 gives 2 days and a half and
		    // 16 gives exactly 2 days.
		    if(totalTime < 8){//半天
			holder.totalTime.setText(mContext.getString(R.string.half_day));
		    }else{//一天以上
			holder.totalTime.setText(""+ totalTime/WORK_HOUR + mContext.getString(R.string.day)+
				(totalTime %8==0?"":""+mContext.getString(R.string.half)));
		    }
		}
	    }
	/* 申请状态  */
	switch (mApplies.get(position).getAction_active()) {
	// This switch reads action_active, a different field from the one the extra-work adapter uses.
	// Value 0 is in progress and names the leader handling it. A value outside 0 to 2 leaves the
	// badge and status text from the recycled row.
	case 0:
	    holder.btnStatus
		    .setBackgroundResource(R.drawable.round_corner_blue_bg);
	    holder.btnStatus.setText(R.string.processing);
	    holder.status
		    .setText(mContext.getString(R.string.into)
			    + mApplies.get(position).getLeader()
			    + mContext.getString(R.string.verify_stage_));
	    break;
	// Value 1 shows the passed badge with a fixed verified message.
	case 1:
	    holder.btnStatus
		    .setBackgroundResource(R.drawable.round_corner_green_bg);
	    holder.btnStatus.setText(R.string.passed);
	    holder.status.setText(R.string.verify_passed);
	    break ;
	// Value 2 shows the denied badge and names the leader who rejected the application.
	case 2:
	    holder.btnStatus
		    .setBackgroundResource(R.drawable.round_corner_orange_bg);
	    holder.btnStatus.setText(R.string.been_denialed);
	    holder.status.setText(mApplies.get(position).getLeader()+
		    mContext.getString(R.string.denial_this_apply));
	    break;
	}
	/* 原因  */
	holder.remark.setText(""
			+ mApplies.get(position).getContent());
	// 添加时间晚于开始时间时显示事后申请的标识
	if (mApplies.get(position).getAction_type_id() == 1
		&& mApplies.get(position).getAdd_date() != null) {
	    // This is the same after-the-fact check as in the extra-work list. The add date is
	    // truncated to the minute and must be strictly after the start time for a type 1 record to
	    // show the marker.
	    DateTime temp = new DateTime(mApplies.get(position).getAdd_date());
	    DateTime addDateTime = new DateTime(temp.getYear(),
		    temp.getMonth(), temp.getDay(), temp.getHour(),
		    temp.getMinute(), 0, 0);
	    DateTime startDateTime = CalendarHelper
		    .convertTimeMillisToDateTime(mApplies.get(position)
			    .getAction_start_time());
	    if (addDateTime.compareTo(startDateTime) == 1)
		holder.txtAfter.setVisibility(View.VISIBLE);
	    else
		holder.txtAfter.setVisibility(View.GONE);
	} else
	    holder.txtAfter.setVisibility(View.GONE);
	return convertview;
    }
    /**
     * Caches one row's child views for reuse when the row is recycled.
     */
    class Holder {
	TextView startTime;
	TextView status;
	TextView remark;
	TextView memberName;
	TextView typeName;
	Button btnStatus;
	TextView txtAfter;
	TextView totalTime;
	View totalTimeWrapper;
	View statusWrapper;
    }
    
    /**
     * Writes msg at info level under TAG, and only when DEBUG is set and the message is non-null.
     */
    void debug(String msg){
		if(DEBUG && (msg != null) )
		    Log.i(TAG, msg);
	    }
    /**
     * The callback type that the constructor accepts.
     */
    public interface SubmitCallBack{
	void onRefresh();
    }
}
