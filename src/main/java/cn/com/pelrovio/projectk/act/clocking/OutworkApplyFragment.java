/*
 * Reuses LeaveFragment's month-paged application records for out-of-office applications, supplying
 * only type 5, this screen's layout and view ids, and its own refresh flag.
 */
package cn.com.pelrovio.projectk.act.clocking;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

/**
 * 外勤申请记录: 与请假记录相同的按月列表, 申请类型为 5。
 */
public class OutworkApplyFragment extends LeaveFragment {

	@Override
	protected int getApplyType() {
		return 5;
	}

	@Override
	protected int[] getLayoutIds() {
		return new int[] { R.layout.kaoqin_outwork_apply_layout, R.id.clocking_outwork_apply_viewPage, R.id.clocking_outwork_left_arrow,
				R.id.clocking_outwork_right_arrow, R.id.clocking_outwork_date_title, R.id.outwork_progress_wrapper };
	}

	@Override
	protected boolean takeRefreshFlag() {
		// Reading clears the global flag, so a pending refresh is consumed exactly once.
		boolean flag = GlobalVar.CLOCKING_OUTWORK_REFRESH;
		GlobalVar.CLOCKING_OUTWORK_REFRESH = false;
		return flag;
	}
}
