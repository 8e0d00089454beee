/*
 * Binds a list of ClockingApply records to rows of the extra_work_list_item2 layout, showing each
 * record's time range, total hours, type, review status, reason and remark. getView inflates a row
 * once and caches its child views in a Holder kept as the view tag. On every bind it rewrites the
 * text and visibility of each child view for the record at that position. When the adapter was
 * built with a Cancelnterface, rows whose record has active 0 show a cancel control, and tapping
 * it passes the row position through ClickListener to that receiver's cancel. The list is held by
 * reference and can be swapped with setmClockings.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.Activity;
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

public class ExtraWorkListViewAdapter extends BaseAdapter
{
    /**
     * Receiver of cancel requests; it is non-null only after the second constructor, and getView
     * shows the cancel control only when it is set.
     */
    private Cancelnterface mFragment;

    /**
     * Date pattern handed to DateTools.getFormatDate for both ends of the shown time range.
     */
    private final String MMddHHmm = "MM-dd HH:mm";

    private final int WORK_HOUR = 8;

    private Activity mContext;

    private ArrayList<ClockingApply> mApplies;

    private int mFlag;

    /**
     * Leaves mFragment null, so rows built through this constructor never show the cancel control.
     */
    public ExtraWorkListViewAdapter(Activity context, ArrayList<ClockingApply> applies, int flag)
    {
        mContext = context;
        mApplies = applies;
        mFlag = flag;
    }

    /**
     * Leaves mFlag at its default 0; a non-null fragment here enables cancel on pending rows.
     */
    public ExtraWorkListViewAdapter(Activity context, ArrayList<ClockingApply> applies,
            Cancelnterface fragment)
    {
        mContext = context;
        mApplies = applies;
        mFragment = fragment;
    }

    /**
     * @param applies
     *            the applies to set
     */
    public void setmClockings(ArrayList<ClockingApply> applies)
    {
        // Only the reference is replaced and no notifyDataSetChanged call is made here, so the
        // caller must notify the adapter for the list to redraw.
        mApplies = applies;
    }

    /**
     * @return the applies
     */
    public ArrayList<ClockingApply> getmClockings()
    {
        return mApplies;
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
        // The position doubles as the id, so an id follows the row slot rather than the record
        // when the list is replaced or reordered.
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
        // Views are inflated and looked up only for a fresh row; a recycled row reuses the Holder
        // saved in its tag, so every field below must be reset on each bind.
        if (convertView == null)
        {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.extra_work_list_item2, null);
            convertView.setTag(holder);
            holder.txtStatus = (Button) convertView.findViewById(R.id.extra_work_list_item_status);
            holder.txtStatusDetail = (TextView) convertView
                    .findViewById(R.id.extra_work_list_item_status_detail);
            holder.txtStart = (TextView) convertView.findViewById(R.id.extra_work_list_item_starttime);
            holder.txtTotal = (TextView) convertView.findViewById(R.id.extra_work_list_item_total_time);
            holder.txtType = (TextView) convertView.findViewById(R.id.extra_work_list_item_type);
            holder.txtAfter = (TextView) convertView.findViewById(R.id.extra_work_list_item_apply_after);
            holder.txtReason = (TextView) convertView.findViewById(R.id.extra_work_list_item_reason);
            holder.txtRemark = (TextView) convertView.findViewById(R.id.extra_work_list_item_remark);
            holder.txtCancel = (TextView) convertView.findViewById(R.id.txt_cancel);

        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        ClockingApply data = null;
        final ClockingApply apply = (ClockingApply) getItem(position);
        data = apply;
        // Both times are multiplied by 1000L in long arithmetic, so stored seconds reach DateTools
        // as milliseconds; the text reads as apply_time, start, to, end.
        holder.txtStart.setText(mContext.getString(R.string.apply_time)
                + DateTools.getFormatDate(data.getAction_start_time() * 1000L,
                        MMddHHmm)
                + mContext.getString(R.string.to)
                + DateTools.getFormatDate(data.getAction_end_time() * 1000L,
                        MMddHHmm));
        holder.txtTotal.setText(mContext.getString(R.string.total_time) + data.getAction_run_time()
                + mContext.getString(R.string.hour));

        // Each branch sets visibility both ways because a recycled row may still carry the
        // previous record's state.
        if (data.getAction_type_id() == 5)
        {// 表示外出公干,不显示总时长
            holder.txtType.setText(R.string.clocking_outwork_apply);
            holder.txtTotal.setVisibility(View.GONE);
        }
        else
        {
            holder.txtType.setText(data.getType_name());
            holder.txtTotal.setVisibility(View.VISIBLE);
        }

        // For type 1 records with an add date, the apply-after marker appears when the record was
        // added later than its start time; every other case hides it.
        if (data.getAction_type_id() == 1 && data.getAdd_date() != null)
        {
            DateTime temp = new DateTime(data.getAdd_date());
            // Rebuilds the add time with seconds and nanoseconds set to 0, so an add time of
            // 09:30:45 is compared as 09:30:00.
            DateTime addDateTime = new DateTime(temp.getYear(), temp.getMonth(),
                    temp.getDay(), temp.getHour(), temp.getMinute(), 0, 0);

            DateTime startDateTime = CalendarHelper
                    .convertTimeMillisToDateTime(data.getAction_start_time());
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

        // Only active values 0, 1 and 2 set the status button background, label and detail line; 0
        // and 2 name getLeader in the detail, 1 names getPass_leader.
        switch (data.getActive())
        {
            case 0:
                holder.txtStatus.setBackgroundResource(R.drawable.button_blue_corner_xml);
                holder.txtStatus.setText(R.string.verifying);
                holder.txtStatusDetail.setText(mContext.getString(R.string.verify_status) + mContext.getString(R.string.into)+data.getLeader()+mContext.getString(R.string.verify_stage));
                break;
            case 1:
                holder.txtStatus.setBackgroundResource(R.drawable.botton_tongyi);
                holder.txtStatus.setText(R.string.passed);
                holder.txtStatusDetail.setText(mContext.getString(R.string.verify_status) + data.getPass_leader()
                        + mContext.getString(R.string.through_apply));
                break;
            case 2:
                holder.txtStatus.setBackgroundResource(R.drawable.botton_jujue);
                holder.txtStatus.setText(R.string.not_through);
                holder.txtStatusDetail.setText(mContext.getString(R.string.verify_status)  + data.getLeader() + mContext.getString(R.string.apply_denial));
                break;
        }

        // A non-null, non-empty action_content is shown after the denial_reason prefix; null or
        // empty hides the line.
        if (data.getAction_content() != null && !data.getAction_content().equals(""))
        {
            holder.txtReason.setVisibility(View.VISIBLE);
            holder.txtReason.setText(mContext.getString(R.string.denial_reason) + data.getAction_content());
        }
        else
        {
            holder.txtReason.setVisibility(View.GONE);
        }
        holder.txtRemark.setText(mContext.getString(R.string.remark_reason) + data.getContent());

        // Cancel is offered only when a receiver exists and the record is still at active 0; every
        // other case hides the control.
        if (mFragment != null)
        {
            if (data.getActive() == 0)
            {
                holder.txtCancel.setVisibility(View.VISIBLE);
                // A new listener on each bind captures the current position, so a recycled row
                // reports the record it now shows, not the one it showed before.
                holder.txtCancel.setOnClickListener(new ClickListener(position));
            }
            else
            {
                holder.txtCancel.setVisibility(View.GONE);
            }

        }
        else
        {
            holder.txtCancel.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Forwards taps on the cancel view to mFragment with the row position captured at bind time.
     */
    class ClickListener implements View.OnClickListener
    {
        private int position;

        /**
         * @param position
         */
        public ClickListener(int position)
        {
            super();
            this.position = position;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v)
        {
            // Only the txt_cancel id is handled; the null check repeats the guard already made in
            // getView.
            switch (v.getId())
            {
                case R.id.txt_cancel:
                    if (mFragment != null)
                    {
                        mFragment.cancel(position);
                    }

                    break;
            }
        }

    }

    /**
     * Child views of one row, looked up once when the row is inflated and kept in its tag.
     */
    class Holder
    {
        TextView txtAfter;
        TextView txtCancel;
        TextView txtRemark;
        TextView txtReason;
        TextView txtTotal;
        TextView txtStart;
        TextView txtType;
        TextView txtStatusDetail;
        Button txtStatus;
    }

}
