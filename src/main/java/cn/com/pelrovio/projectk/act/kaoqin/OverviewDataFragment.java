/*
 * Shows one attendance summary held in an Overview object: work days, extra and leave hours,
 * remaining exchange and annual time, and late, early and missed check-in counts. onCreateView
 * inflates the layout and looks up each TextView. setmOverview then writes each value, or a "no
 * data" text when it is null. The progress and no-record helpers only toggle their views once
 * those exist.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Overview;

public class OverviewDataFragment extends Fragment {
	private int position;

	private TextView mWorkDayNum,mActualWorkDay,mExtraWorkHour,mLeaveHour,mRemainExchange,mRemainAnnual,mLateNum,mEarlyNum,mRealNoCheckNum,mNoCheckNum;
	private View mProgress;
	private View mNoRecord;
	private View main;
	private Overview mOverview;
	
	/**
	 * Fragments need a public no-argument constructor so the system can re-create them; state is
	 * passed in through the setters instead.
	 */
	public OverviewDataFragment(){}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public Overview getmOverview() {
		return mOverview;
	}

	/**
	 * The overview is always stored, but the views are filled only when main is already inflated.
	 * Calling this before onCreateView leaves the screen empty, because onCreateView does not
	 * reapply the stored value.
	 */
	public void setmOverview(Overview mOverview) {
		this.mOverview = mOverview;
		if(main != null && mOverview != null){
			String workDay = mOverview.getWork_day();
			if(workDay == null){
				mWorkDayNum.setText(R.string.no_data);
			}else {
				// Integer.valueOf turns "05" into 5; a non-integer such as "5.5" is shown
				// as received, like the other fields.
				String workDayText;
				try {
					workDayText = String.valueOf(Integer.valueOf(workDay));
				} catch (NumberFormatException e) {
					workDayText = workDay;
				}
				// For example, "05" gives "5" followed by the day suffix, while an unparsable
				// "5.5" is shown unchanged followed by the same suffix.
				mWorkDayNum.setText(workDayText + getString(R.string.day));
			}
			
			String actualWorkDay = mOverview.getActual_work_day();
			if(actualWorkDay == null){
				mActualWorkDay.setText(R.string.no_data);
			}else {
			// Every field after work days is shown as received, with only its unit suffix added:
			// day for actual work days, hour for the time totals, and number for the counts.
			mActualWorkDay.setText(actualWorkDay + getString(R.string.day));
			}
			
			String extraTime = mOverview.getExtra_work_time_total();
			if(extraTime == null){
				mExtraWorkHour.setText(R.string.no_data);
			}else {
				mExtraWorkHour.setText(extraTime + getString(R.string.hour));
			}
			
			String leaveTimeTotal = mOverview.getLeave_time_total();
			if(leaveTimeTotal == null){
				mLeaveHour.setText(R.string.no_data);
			}else {
				mLeaveHour.setText(leaveTimeTotal + getString(R.string.hour));
			}
			
			String exchange = mOverview.getRemain_exchange_worktime();
			if(exchange == null){
				mRemainExchange.setText(R.string.no_data);
			}else {
				mRemainExchange.setText(exchange + getString(R.string.hour));
			}
			
			String annual = mOverview.getRemain_annual_leave();
			if(annual == null){
				mRemainAnnual.setText(R.string.no_data);
			}else {
				mRemainAnnual.setText(annual + getString(R.string.hour));
			}
			
			String lateNum = mOverview.getLate_num();
			if(lateNum == null){
				mLateNum.setText(R.string.no_data);
			}else {
				mLateNum.setText(mOverview.getLate_num() + getString(R.string.number));
			}
			
			String earlyNum = mOverview.getEarly_num();
			if(earlyNum == null){
				mEarlyNum.setText(R.string.no_data);
			}else {
				mEarlyNum.setText(mOverview.getEarly_num() + getString(R.string.number));
			}
			
			String real_no_checking_num = mOverview.getReal_no_checking_num();
			if(real_no_checking_num == null){
				mRealNoCheckNum.setText(R.string.no_data);
			}else {
				mRealNoCheckNum.setText(mOverview.getReal_no_checking_num() + getString(R.string.number));
			}
			
			String no_checking_num = mOverview.getNo_checking_num();
			if(no_checking_num == null){
				mNoCheckNum.setText(R.string.no_data);
			}else {
				mNoCheckNum.setText(no_checking_num + getString(R.string.number));
			}
			
		}
	}

	/**
	 * These helpers check for null, so a call made before onCreateView does nothing instead of
	 * failing.
	 */
	public void showProgress(){
		if(mProgress != null)mProgress.setVisibility(View.VISIBLE);	
	}
	public void hideProgress(){
		if(mProgress != null)mProgress.setVisibility(View.GONE);	
	}
	
	public void showNoRecord(){
		if(mNoRecord != null)mNoRecord.setVisibility(View.VISIBLE);
	}
	
	public void hideNoRecord(){
		if(mNoRecord != null)mNoRecord.setVisibility(View.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// main doubles as the flag setmOverview uses to tell whether the views exist.
		main = inflater.inflate(R.layout.overview_data_layout, container, false);
		View progress = main.findViewById(R.id.overview_data_progress_wrapper);
		View noRecord = main.findViewById(R.id.overview_data_nodata);
		mProgress = progress;
		mNoRecord = noRecord;
		mWorkDayNum = (TextView) main.findViewById(R.id.clocking_overview_data_work_day);
		mActualWorkDay = (TextView) main.findViewById(R.id.clocking_overview_data_actual_work_day);
		mExtraWorkHour = (TextView) main.findViewById(R.id.clocking_overview_data_extra_work_day);
		mLeaveHour = (TextView) main.findViewById(R.id.clocking_overview_data_leave_time_total);
		mRemainExchange = (TextView) main.findViewById(R.id.clocking_overview_data_remain_exchange_worktime);
		mRemainAnnual = (TextView) main.findViewById(R.id.clocking_overview_data_remain_annual_leave);
		mLateNum = (TextView) main.findViewById(R.id.clocking_overview_data_late_num);
		mEarlyNum = (TextView) main.findViewById(R.id.clocking_overview_data_early_num);
		mRealNoCheckNum = (TextView) main.findViewById(R.id.clocking_overview_data_real_no_checking_num);
		mNoCheckNum = (TextView) main.findViewById(R.id.clocking_overview_data_no_checking_num);
		return main;
  }
}
