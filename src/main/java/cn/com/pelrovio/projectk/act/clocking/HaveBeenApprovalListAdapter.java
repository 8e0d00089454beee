/*
 * Binds reviewed ClockingApply records to have_been_approval_list_item rows, showing member, type,
 * time range or date, duration, review status, remark and a marker for records added after their
 * start. getView reuses recycled rows through a Holder in the view tag and recomputes every shown
 * field from mApplies at each bind. Durations arrive as hours and are shown as days of WORK_HOUR
 * hours plus a remainder. leave_unit chooses between hour and half-day wording. debug writes to
 * the log while DEBUG is true.
 */
package cn.com.pelrovio.projectk.act.clocking;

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

public class HaveBeenApprovalListAdapter extends BaseAdapter
{

	private static final String TAG = "zj";

	private static final boolean DEBUG = true;

	/**
	 * strftime-style pattern for android.text.format.Time.format, unlike the MM-dd pattern that
	 * goes to DateTools.
	 */
	private final String MMddHHmm = "%m-%d %H:%M";

	/**
	 * Hours counted as one day when durations are converted to days.
	 */
	private final int WORK_HOUR = 8;

	private final String MMdd = "MM-dd";

	private Context mContext;

	private ArrayList<ClockingApply> mApplies;

	private ApprovalDialog mApprovalDialog;

	public HaveBeenApprovalListAdapter(Context context, ArrayList<ClockingApply> applies, SubmitCallBack submitCallBack)
	{

		// Keeps the context and list by reference, so later changes to the list show after the
		// adapter is notified.
		mContext = context;
		mApplies = applies;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount()
	{

		return mApplies.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position)
	{

		return mApplies.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position)
	{

		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		Holder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.have_been_approval_list_item, null);
			holder = new Holder();
			holder.memberName = (TextView) convertView.findViewById(R.id.have_been_list_item_member);
			holder.typeName = (TextView) convertView.findViewById(R.id.have_been_list_item_type);
			holder.txtAfter = (TextView) convertView.findViewById(R.id.have_been_list_item_apply_after);
			holder.startTime = (TextView) convertView.findViewById(R.id.have_been_list_item_starttime);
			holder.totalTime = (TextView) convertView.findViewById(R.id.have_been_list_item_totaltime);
			holder.totalTimeWrapper = convertView.findViewById(R.id.have_been_list_item_totaltime_wrapper);
			holder.status = (TextView) convertView.findViewById(R.id.have_been_list_item_status);
			holder.btnStatus = (Button) convertView.findViewById(R.id.have_been_list_item_status_right);
			holder.remark = (TextView) convertView.findViewById(R.id.have_been_list_item_remark);
			convertView.setTag(holder);

		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		holder.memberName.setText("" + mApplies.get(position).getMember_name());
		// Type ids 1, 2 and 3 show a category label with the type name in parentheses and 5 shows
		// legwork; any other id leaves the label untouched.
		if (mApplies.get(position).getAction_type_id() == 1)
		{
			holder.typeName.setText(mContext.getString(R.string.clocking_leave) + "(" + mApplies.get(position).getType_name()
					+ ")");
		}
		else if (mApplies.get(position).getAction_type_id() == 2)
		{
			holder.typeName.setText(mContext.getString(R.string.clocking_extrawork) + "(" + mApplies.get(position).getType_name()
					+ ")");
		}
		else if (mApplies.get(position).getAction_type_id() == 3)
		{
			holder.typeName.setText(mContext.getString(R.string.bu_card) + "(" + mApplies.get(position).getType_name()
					+ ")");
		}
        else if (mApplies.get(position).getAction_type_id() == 5)
        {
            holder.typeName.setText(R.string.legwork);
        }

		// Type 3 shows only the start date as MM-dd and hides the duration block; every other type
		// shows a start-to-end range.
		if (mApplies.get(position).getAction_type_id() == 3)
		{
			holder.totalTimeWrapper.setVisibility(View.GONE);
			holder.startTime.setText("" + DateTools.getFormatDate(mApplies.get(position).getAction_start_time() * 1000L, MMdd));
		}
		else
		{
			long startTimeMillis = mApplies.get(position).getAction_start_time();
			long endTimeMillis = mApplies.get(position).getAction_end_time();
			// One Time object formats both ends, first set to the start and formatted, then reset
			// to the end; each stored value is multiplied by 1000 because Time.set takes
			// milliseconds.
			final Time time = new Time();
			time.set(startTimeMillis * 1000);

			final String startText = time.format(MMddHHmm);
			final String toText = mContext.getString(R.string.to);
			time.set(endTimeMillis * 1000);

			final String endText = time.format(MMddHHmm);
			holder.startTime.setText(startText + toText + endText);

			if (mApplies.get(position).getAction_type_id() == 5)
			{// 表示外出公干,不显示总时长
			    holder.totalTimeWrapper.setVisibility(View.GONE);
			}
			else
			{
			    holder.totalTimeWrapper.setVisibility(View.VISIBLE);
			}

			// The duration text is set even for type 5, whose wrapper was just hidden.
			int totalTime = Integer.valueOf(mApplies.get(position).getAction_run_time());
			// With leave_unit 1 the hours are split into days and leftover hours: 19 gives 2 days
			// and 3 hours, 16 gives 2 days, 5 gives 5 hours.
			if (mApplies.get(position).getLeave_unit() == 1)
			{// 1: hour, otherwise day

				if (totalTime >= WORK_HOUR)
				{
					holder.totalTime.setText("" + (totalTime / WORK_HOUR) + mContext.getString(R.string.day)
							+ (totalTime % WORK_HOUR == 0 ? "" : totalTime % WORK_HOUR + mContext.getString(R.string.hour)));
				}
				else
				{
					holder.totalTime.setText(totalTime + mContext.getString(R.string.hour));
				}

			}
			else
			{
				// Otherwise anything under WORK_HOUR reads as a half day, and larger values show
				// whole days plus half for any remainder: 12 gives 1 day and a half, 16 gives 2
				// days.
				if (totalTime < WORK_HOUR)
				{
					holder.totalTime.setText(R.string.half_day);
				}
				else
				{
					holder.totalTime.setText("" + (totalTime / WORK_HOUR) + mContext.getString(R.string.day)
							+ (totalTime % WORK_HOUR == 0 ? "" : mContext.getString(R.string.half)));
				}
			}
		}

		// Only action_active values 0, 1 and 2 set the button colour, label and status line; the
		// pending and denied lines name getLeader.
		switch (mApplies.get(position).getAction_active())
		{
			case 0:
				holder.btnStatus.setBackgroundResource(R.drawable.round_corner_blue_bg);
				holder.btnStatus.setText(R.string.processing);
				holder.status.setText(mContext.getString(R.string.into) + mApplies.get(position).getLeader() + mContext.getString(R.string.verify_stage_));
				break;
			case 1:
				holder.btnStatus.setBackgroundResource(R.drawable.round_corner_green_bg);
				holder.btnStatus.setText(R.string.passed);
				holder.status.setText(R.string.verify_passed);
				break;
			case 2:
				holder.btnStatus.setBackgroundResource(R.drawable.round_corner_orange_bg);
				holder.btnStatus.setText(R.string.been_denialed);
				holder.status.setText(mApplies.get(position).getLeader() + mContext.getString(R.string.denial_this_apply));
				break;
		}
		holder.remark.setText("" + mApplies.get(position).getContent());
		// For type 1 with an add date, the add time truncated to the minute is compared with the
		// start time, and the apply-after marker shows when it falls later; all other cases hide
		// it.
		if (mApplies.get(position).getAction_type_id() == 1 && mApplies.get(position).getAdd_date() != null)
		{
			DateTime temp = new DateTime(mApplies.get(position).getAdd_date());
			DateTime addDateTime = new DateTime(temp.getYear(), temp.getMonth(), temp.getDay(), temp.getHour(), temp.getMinute(), 0, 0);

			DateTime startDateTime = CalendarHelper.convertTimeMillisToDateTime(mApplies.get(position).getAction_start_time());
			if (addDateTime.compareTo(startDateTime) == 1)
			{
				holder.txtAfter.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.txtAfter.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.txtAfter.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Child views of one row, filled once per inflated row and kept in its tag.
	 */
	class Holder
	{
		TextView txtAfter;
		TextView memberName;
		TextView typeName;
		TextView status;
		TextView startTime;
		TextView totalTime;
		Button btnStatus;
		TextView remark;
		View totalTimeWrapper;
		View statusWrapper;
	}

	/**
	 * method name : debug
	 * <p>
	 * description : 调试输出
	 * </p>
	 * 
	 * @param msg
	 */
	void debug(String msg)
	{

		// Logs at info level under TAG only when DEBUG is set and the message is non-null.
		if (DEBUG && msg != null)
		{
			Log.i(TAG, msg);
		}
	}

	/**
	 * Callback type taken by the constructor, with a single onRefresh method.
	 */
	public interface SubmitCallBack
	{
		public void onRefresh();
		
	}
}
