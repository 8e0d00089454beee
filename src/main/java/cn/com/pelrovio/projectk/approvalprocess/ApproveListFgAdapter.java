/*
 * Feeds a ListView with approval records, one row per ApvStatueBean, and binds each recycled row
 * through AQuery in setDatas. Each row's three action buttons pass the record's flow_audit_id and
 * an action code (1, 3 or 2) to ApproveProcessDo.audit_do, which opens a note dialog and posts the
 * result to the server. When the server confirms, the callback removes the record from listDatas
 * and calls notifyDataSetChanged, so the row disappears. The adapter keeps the caller's list
 * itself, so these removals change the caller's list too.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveListFgAdapter extends BaseAdapter {
	Context context;
	List<ApvStatueBean> listDatas;

	public ApproveListFgAdapter(Context context, List<ApvStatueBean> listDatas) {
		super();
		this.context = context;
		this.listDatas = listDatas;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when there is no recycled view. A reused view keeps the state of
		// the record it showed last, so setDatas sets every field and both visibility states on
		// each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.approvalprocess_apv_byme_item, null);
		}
		AQuery mAq = new AQuery(convertView);
		// A JSONException from a record's JSON text is only printed. The row keeps whatever
		// setDatas bound before the failure, plus old recycled values for the rest.
		try {
			setDatas(position, (ApvStatueBean) getItem(position), mAq);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private void setDatas(final int position, ApvStatueBean bean, final AQuery mAq)
			throws JSONException {
		// bean.getContent() must be JSON object text. Bad text throws here, before any view of
		// this row is bound.
		JSONObject jobj = new JSONObject(bean.getContent());

		mAq.id(R.id.process_apv_byme_apvname).text(bean.getTitle());
		// The badge colour comes from substring checks on active_name against localized strings,
		// in the order pass, denial, back. The first match wins, so a name containing both the
		// pass and back strings turns green. Any other name gives light blue.
		if (bean.getActive_name()
				.contains(context.getString(R.string.pass))) {
			mAq.id(R.id.process_apv_byme_shenqingstatue).backgroundColorId(
					R.color.centry_green);
		} else if (bean.getActive_name().contains(
				context.getString(R.string.clocking_denial))) {
			mAq.id(R.id.process_apv_byme_shenqingstatue).backgroundColorId(
					R.color.red);
		} else if (bean.getActive_name()
				.contains(context.getString(R.string.back))) {
			mAq.id(R.id.process_apv_byme_shenqingstatue).backgroundColorId(
					R.color.orange);
		} else {
			mAq.id(R.id.process_apv_byme_shenqingstatue).backgroundColorId(
					R.color.light_blue);
		}

		mAq.id(R.id.process_apv_byme_shenqingstatue).text(
				bean.getActive_name());

		mAq.id(R.id.process_apv_byme_state).text(jobj.getString("content"));
		mAq.id(R.id.process_apv_byme_time).text(bean.getAdd_date());
		// A statue of 0 or 2 hides the action bar and 1 shows it.
		if (bean.getStatue() == 0 || bean.getStatue() == 2) {
			mAq.id(R.id.process_apv_byme_oporatelay).getView()
					.setVisibility(View.GONE);
		} else if (bean.getStatue() == 1) {
			mAq.id(R.id.process_apv_byme_oporatelay).getView()
					.setVisibility(View.VISIBLE);
		}
		// A null member_name hides both the applicant name and position views. Otherwise both are
		// shown with the record's values.
		if (bean.getMember_name() != null) {
			mAq.id(R.id.process_apv_byme_shenqingren).visibility(View.VISIBLE);
			mAq.id(R.id.process_apv_byme_shenqingzhiwei).visibility(
					View.VISIBLE);
			mAq.id(R.id.process_apv_byme_shenqingren).text(
					bean.getMember_name());
			mAq.id(R.id.process_apv_byme_shenqingzhiwei).text(
					bean.getMember_position());
		} else {
			mAq.id(R.id.process_apv_byme_shenqingren).visibility(View.GONE);
			mAq.id(R.id.process_apv_byme_shenqingzhiwei)
					.visibility(View.GONE);
		}
		// This button passes code 1, which is the only code audit_do treats as true when it builds
		// the dialog.
		mAq.id(R.id.process_apv_byme_aggree).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApproveProcessDo.audit_do(context, 1, listDatas.get(position)
						.getFlow_audit_id(), new ApproveProcessDo.CallBack() {

					@Override
					public void callback() {
						// This runs only when the server answers with code 0. A cancelled dialog
						// or an error reply leaves the row in place.
						listDatas.remove(position);
						notifyDataSetChanged();
					}
				});

			}
		});

		// Code 3 makes audit_do give the dialog the return-reason title.
		mAq.id(R.id.process_apv_byme_quarying).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApproveProcessDo.audit_do(context, 3, listDatas.get(position)
						.getFlow_audit_id(), new ApproveProcessDo.CallBack() {

					@Override
					public void callback() {
						listDatas.remove(position);
						notifyDataSetChanged();
					}
				});
			}
		});

		// Code 2 gets no title from audit_do, so the dialog keeps its default.
		mAq.id(R.id.process_apv_byme_refuse).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApproveProcessDo.audit_do(context, 2, listDatas.get(position)
						.getFlow_audit_id(), new ApproveProcessDo.CallBack() {

					@Override
					public void callback() {
						listDatas.remove(position);
						notifyDataSetChanged();
					}
				});
			}
		});
		// Builds one line per process step: each key of current_audit_process_key, taken in the
		// array's order, is joined with its value in the current_audit_process JSON. For example,
		// key "a" with value "x" gives "ax". A key absent from the JSON throws a JSONException.
		JSONObject processlist = new JSONObject(
				bean.getCurrent_audit_process());
		List<String> processStrList = new ArrayList<String>();
		String[] current_audit_process_key = bean
				.getCurrent_audit_process_key();
		for (String key : current_audit_process_key) {
			processStrList.add(key + processlist.getString(key));
		}
		SetProcess.setProcess(mAq, context, bean.getAudit_level(),
				processStrList, true);
	}
}
