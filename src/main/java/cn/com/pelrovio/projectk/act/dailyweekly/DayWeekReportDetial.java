/*
 * Shows one daily, weekly or monthly work report that is loaded by id. The user can comment on it
 * in a sliding drawer, open its attachments and delete it. onCreate reads the "tab" and
 * "report_id" extras, initWidget sets up the title and the comment drawer, and getReportDetialData
 * posts to REPORT_DETAIL. On success it parses the data into mReportBean and calls initDatas,
 * which fills in the recipients, the numbered event rows and the attachment list. mReportBean is
 * null until that callback succeeds, so initDatas and the attachment click listener can run only
 * after it. Deleting posts to REPORT_DELETE and returns OPERATE_CODE_DELETE to the calling
 * activity.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.dailyweekly.ReportBean.MyEvent;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DayWeekReportDetial extends BaseActivity {
	/**
	 * Put under the "OperateCode" extra of the RESULT_OK intent after a successful delete, so the
	 * caller can tell that the report is gone.
	 */
	public static int OPERATE_CODE_DELETE = 100;
	/**
	 * Filled only by initRecievers from the parallel name and id lists. It is then rendered into
	 * the report_sendto and report_copyto text views.
	 */
	private HashSet<SortModel> sendtoMembers = new HashSet<SortModel>();
	private HashSet<SortModel> copytoMembers = new HashSet<SortModel>();
	/**
	 * Read from the "report_id" extra, or -1 when it is missing. It is sent as "report_id" to the
	 * detail request and as "id" to the delete request.
	 */
	private int mReport_id;
	private AQuery aq;
	/**
	 * Picks the title: 0 or 1 gives the day title, 2 or 3 the week title, and 4 or 5 the month
	 * title, which initDatas also uses. Any other value leaves the title unchanged.
	 */
	private int mTab;
	private ReportBean mReportBean;

	private SlidingDrawer mdrawer;
	private EditText mEdtComment;
	private ListView mLvAddedFile;
	DayWeekCommentView commentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dayweekreport_detial);
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		mTab = getIntent().getIntExtra("tab", -1);
		mReport_id = getIntent().getIntExtra("report_id", -1);
		// The drawer must be found before initWidget, which hands it to the comment view and
		// attaches its listeners. With "isShowComment" set, the drawer opens straight away.
		mdrawer = (SlidingDrawer) this.findViewById(R.id.slidingDrawer);
		boolean isShowComment = getIntent().getBooleanExtra("isShowComment",
				false);
		if (isShowComment) {
			mdrawer.open();
		}
		initWidget();
		getReportDetialData();
		NotificationUtil.getInstance(this).clearNotification(10);
	}

	private void initWidget() {
		if (mTab == 0 || mTab == 1) {
			this.setTitle(R.string.report_day_detail);
		} else if (mTab == 2 || mTab == 3) {
			this.setTitle(R.string.report_week_detail);
		} else {
			if (mTab == 5 || mTab == 4) {
				this.setTitle(R.string.report_month_detail);
			}
		}
		// The comment view is added at index 0 of the drawer content with MATCH_PARENT size, so
		// any views already in that layout sit after it.
		commentView = new DayWeekCommentView(getActivity(), mTab,
				mReport_id);
		commentView.setSlidingDrawer(mdrawer);
		RelativeLayout commentLayout = (RelativeLayout) this
				.findViewById(R.id.slidingDrawer_content);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		commentLayout.addView(commentView.getContentView(), 0, lp);

		mdrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// Setting the handle width to 0 hides the handle while the drawer is open. The
				// close listener restores it to 5 times GlobalVar.getPx.
				mdrawer.getHandle().getLayoutParams().width = 0;
			}
		});
		mdrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				mdrawer.getHandle().getLayoutParams().width = (int) (5 * GlobalVar
						.getPx(getActivity()));

			}
		});
		mEdtComment = (EditText) findViewById(R.id.dayweek_comment_content);
		// Swaps between two controls as the text changes. Any non-empty text hides the comment
		// wrapper and shows the submit button, and clearing the text reverses this.
		mEdtComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					aq.id(R.id.information_detail_comment_wrapper)
							.visibility(View.GONE);
					aq.id(R.id.information_detail_txt_submit).visibility(
							View.VISIBLE);
				} else {
					aq.id(R.id.information_detail_comment_wrapper)
							.visibility(View.VISIBLE);
					aq.id(R.id.information_detail_txt_submit).visibility(
							View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mLvAddedFile = (ListView) findViewById(R.id.email_detial_content_added);

	}

	/**
	 * Opens the drawer on every press of dayweek_comment_bt, but publishes only non-empty text.
	 * The edit box is cleared before publishing, so the TextWatcher switches back to the comment
	 * wrapper.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.dayweek_comment_bt:
			String content = mEdtComment.getText().toString();
			mdrawer.open();
			if (!content.equals("")) {
				mEdtComment.getEditableText().clear();
				commentView.publishNewComment(false, 0, content);
			}
			break;
		default:
			break;
		}
	}

	private void getReportDetialData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("report_id", mReport_id);
		params.put("tab", mTab);

		aq.ajax(HttpAddress.REPORT_DETAIL, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// Only the spinner is hidden for every response. pub_progress_lay is
						// hidden only after a successful parse, so on a failure the layout stays
						// in place.
						aq.id(R.id.pub_progress).visibility(View.GONE);
						if (status.getCode() != 200) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							System.out
									.println("=====REPORT_DETIAL======= "
											+ object_str);
							JSONObject object = null;
							try {
								try {
									object = new JSONObject(object_str);
								} catch (JSONException e) {
									// If the body does not parse, it is parsed once more without
									// its first character. A second failure falls through to the
									// outer catch, which only prints the trace.
									object = new JSONObject(object_str
											.substring(1));
								}
								// A nonzero "code" from the server is shown as a message built
								// from that code, and the screen is left unfilled.
								if (object.getInt("code") != 0) {
									aq.id(R.id.pub_progress).visibility(
											View.GONE);
									ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
									return;
								}
								mReportBean = ReportBean.json2bean(object
										.getString("data"));
								initDatas();
								aq.id(R.id.pub_progress_lay).visibility(
										View.GONE);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});

	}

	private void initDatas() {
		initRecievers();
		String title = "";
		String todayThing = "";
		String nextThing = "";
		// An empty start_date marks a daily report, titled with member, date and the day suffix.
		// Otherwise the title is a weekly range, for example member + start_date + "to" +
		// report_date. Tabs 4 and 5 then override both as a month report built from year and
		// month.
		if (mReportBean.start_date.equals("")) {
			title = mReportBean.member_name + mReportBean.report_date
					+ getString(R.string.work_day_report);
			todayThing = getString(R.string.today_work);
			nextThing = getString(R.string.tomorrow_work_plan);
		} else {
			title = mReportBean.member_name + mReportBean.start_date
					+ getString(R.string.to) + mReportBean.report_date
					+ getString(R.string.work_week_report);
			todayThing = getString(R.string.current_week_work);
			nextThing = getString(R.string.next_work_plan);
		}
		if (mTab == 5 || mTab == 4) {
			title = mReportBean.member_name
					+ mReportBean.year
					+ "-"
					+ mReportBean.month
					+ getString(R.string.work_month_report);
			todayThing = getString(R.string.current_month_work);
			nextThing = getString(R.string.next_month_plan);
		}

		// The delete icon is wired only after the data loads, so a report that failed to load
		// cannot be deleted from here.
		aq.id(R.id.title_right)
				.visibility(View.VISIBLE)
				.image(R.drawable.icon_del2)
				.clicked(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						deleteReport();

					}
				});
		aq.id(R.id.report_title).text(title);
		aq.id(R.id.report_bumen).text(mReportBean.department_name);
		aq.id(R.id.report_gangwei).text(mReportBean.position_name);
		aq.id(R.id.report_time).text(mReportBean.create_datetime);

		LinearLayout layout = (LinearLayout) aq.id(
				R.id.report_maincontent_layout).getView();
		// Only the first row of each section gets the section heading, and rows are numbered from
		// 1. With three done events, the first row shows todayThing and "1", and the next two show
		// no heading and "2" and "3".
		for (int i = 0; i < mReportBean.doneEvents.size(); i++) {
			MyEvent myEvent = mReportBean.doneEvents.get(i);
			if (i == 0) {
				layout.addView(getView(todayThing, i + 1, myEvent, null, false));
			} else {
				layout.addView(getView(null, i + 1, myEvent, null, false));
			}
		}

		// 特殊添加
		if (mReportBean.needhelp != null && !mReportBean.needhelp.equals("")) {
			layout.addView(getView(getString(R.string.need_help), 0, null,
					mReportBean.needhelp, true));
		}
		// 遍历计划
		for (int i = 0; i < mReportBean.nextEvents.size(); i++) {
			MyEvent myEvent = mReportBean.nextEvents.get(i);
			if (i == 0) {
				layout.addView(getView(nextThing, i + 1, myEvent, null, true));
			} else {
				layout.addView(getView(null, i + 1, myEvent, null, true));
			}
		}
		if (mReportBean.files != null && mReportBean.files.size() != 0) {
			mLvAddedFile.setVisibility(View.VISIBLE);
			// The list height is set to show every file without scrolling: the file count times
			// the public_dimen_dp size in pixels times 50. For example, 3 files with the dimen at
			// 2 px give 300 px.
			mLvAddedFile.getLayoutParams().height = mReportBean.files.size()
					* getResources().getDimensionPixelSize(
							R.dimen.public_dimen_dp) * 50;
			mLvAddedFile.setAdapter(new AddedFileAdapter(mReportBean.files));
			mLvAddedFile.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The click position indexes mReportBean.files directly, which matches because
					// the adapter wraps that same list.
					DayWeekBean bean = mReportBean.files.get(arg2);
					showFujianDialog(bean);
				}
			});
		}

	}

	/**
	 * 创建控件
	 */
	public View getView(String title, int i, MyEvent opt, String needHelp,
			boolean isToday) {

		View convertView = LayoutInflater.from(this).inflate(
				R.layout.report_item, null);
		AQuery aq = new AQuery(convertView);
		if (title != null) {
			aq.id(R.id.item_title).text(title);
		} else {
			aq.id(R.id.item_title).visibility(View.GONE);
		}
		if (opt == null) {
			aq.id(R.id.item_relativelayout).visibility(View.GONE);
			aq.id(R.id.item_shuoming).visibility(View.GONE);
			if (needHelp != null) {
				aq.id(R.id.item_shuoming).text(needHelp).visibility(View.VISIBLE);
			}
		} else {
			aq.id(R.id.item_num).text(i + "");
			if (opt.getType() != 1) {
				if (opt.getStatus() == 0) {
					aq.id(R.id.item_status).text(
							isToday ? R.string.high : R.string.unfinished);
					aq.id(R.id.item_status).backgroundColorId(R.color.report_red);
				} else if (opt.getStatus() == 1) {
					aq.id(R.id.item_status).text(
							isToday ? R.string.medium : R.string.finished);
					aq.id(R.id.item_status).backgroundColorId(R.color.report_green);
				} else if (opt.getStatus() == 2) {
					aq.id(R.id.item_status).text(
							isToday ? R.string.low : R.string.ing);
					aq.id(R.id.item_status).backgroundColorId(
							R.color.report_yellow);
				}
			} else { // type==1,flag无效

				// INVISIBLE rather than GONE keeps the status cell's space, so type 1 rows stay
				// aligned with the others.
				aq.id(R.id.item_status).visibility(View.INVISIBLE);
			}

			aq.id(R.id.report_content).text(opt.getWork());
			if (opt.getInfo() != null && !opt.getInfo().equals("")) {
				aq.id(R.id.item_shuoming).text(getString(R.string.note) + opt.getInfo());
			} else {
				aq.id(R.id.item_shuoming).visibility(View.GONE);

			}
		}

		return convertView;
	}

	private void initRecievers() {
		// The id lists are read by the same index as the name lists, so each id list must have at
		// least as many entries as its name list. Every model is given type 0.
		if (mReportBean.sendsList != null && mReportBean.sendsIdList != null) {
			int i = 0;
			for (String name : mReportBean.sendsList) {
				SortModel model = new SortModel();
				model.setMember_name(name);
				model.setMember_id(mReportBean.sendsIdList.get(i));
				model.setType(0);
				sendtoMembers.add(model);
				i++;
			}
		}

		if (mReportBean.ccsList != null && !mReportBean.ccsList.isEmpty()
				&& mReportBean.ccsIdList != null) {
			int j = 0;
			for (String name : mReportBean.ccsList) {
				SortModel model = new SortModel();
				model.setMember_id(mReportBean.ccsIdList.get(j));
				model.setMember_name(name);
				model.setType(0);
				copytoMembers.add(model);
				j++;
			}
		} else {
			aq.id(R.id.report_copyto_layout).visibility(View.GONE);
		}
		RichText_Namelist.PaseNameList(
				aq.id(R.id.report_sendto).getTextView(), sendtoMembers, false);
		RichText_Namelist.PaseNameList(
				aq.id(R.id.report_copyto).getTextView(), copytoMembers, false);
	}

	private void deleteReport() {
		ProgressBar_util.startProgressDialog(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("id", mReport_id);
		params.put("tab", mTab);
		aq.ajax(HttpAddress.REPORT_DELETE, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// The progress dialog is stopped before the status is checked, so it
						// closes whatever the outcome.
						ProgressBar_util.stopProgressDialog();
						if (status.getCode() == 200) {
							Log.i("======REPORT_DELETE======", object_str);
							JSONObject object = null;
							try {
								try {
									object = new JSONObject(object_str);
								} catch (JSONException e) {
									object = new JSONObject(object_str
											.substring(1));
								}
								if (object.getInt("code") != 0) {
									aq.id(R.id.pub_progress).visibility(
											View.GONE);
									ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
									return;
								}
								// On success the result intent is set before finish, so the caller
								// receives RESULT_OK with OperateCode 100.
								Intent intent = new Intent();
								intent.putExtra("OperateCode",
										OPERATE_CODE_DELETE);
								setResult(Activity.RESULT_OK, intent);
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getActivity(),
									R.string.toast_error_delete_report,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void showFujianDialog(DayWeekBean bean) {
		String docUrl = bean.getMember_names();
		if (!docUrl.startsWith("http://")) {
			docUrl = HttpAddress.GL_ADDRESS + docUrl;
		}
		String docName = bean.getSubject();
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActFileDownLoad.class);
		intent.putExtra("DownLoadUrl", docUrl);
		intent.putExtra("FileName", docName);
		startActivity(intent);

	}

	/**
	 * Lists the attachment names, each with an icon chosen by the file extension. Item ids are
	 * simply the positions.
	 */
	private class AddedFileAdapter extends BaseAdapter {
		List<DayWeekBean> files;

		AddedFileAdapter(List<DayWeekBean> files) {
			this.files = files;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int arg0) {
			return files.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the recycled row when one is given, and inflates email_detial_item only when
			// there is none.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.email_detial_item, null);
			}
			String fileName = files.get(position).getSubject();
			AQuery mAquery = new AQuery(convertView);
			mAquery.id(R.id.email_detial_added_txt).text(fileName);
			// Matching on the suffix is case-sensitive, and the first matching branch wins. For
			// example, "plan.xlsx" gets the Excel icon, while "A.PDF" falls through to the generic
			// file icon.
			if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
				mAquery.id(R.id.email_detial_added_img).image(
						R.drawable.icon_excel);
			} else if (fileName.endsWith("txt")) {
				mAquery.id(R.id.email_detial_added_img).image(
						R.drawable.icon_txt);
			} else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
				mAquery.id(R.id.email_detial_added_img).image(
						R.drawable.icon_word);
			} else if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
				mAquery.id(R.id.email_detial_added_img)
						.image(R.drawable.icon_ppt);
			} else if (fileName.endsWith("pdf")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_pdf);
			} else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")
					|| fileName.endsWith("png") || fileName.endsWith("bmp")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_pic);
			} else if (fileName.endsWith("wav") || fileName.endsWith("mp3")
					|| fileName.endsWith("wma") || fileName.endsWith("amr")) {
				mAquery.id(R.id.email_detial_added_img).image(
						R.drawable.icon_audio);
			} else if (fileName.endsWith("avi") || fileName.endsWith("3gp")
					|| fileName.endsWith("mp4") || fileName.endsWith("mpg")
					|| fileName.endsWith("mpeg") || fileName.endsWith("rm")
					|| fileName.endsWith("rmvb") || fileName.endsWith("wmv")
					|| fileName.endsWith("dat") || fileName.endsWith("ts")
					|| fileName.endsWith("asx")) {
				mAquery.id(R.id.email_detial_added_img).image(
						R.drawable.icon_vedio);
			} else if (fileName.endsWith("rar") || fileName.endsWith("zip")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_rar);
			} else {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_file);
			}
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCallSuper = true;
		// If the drawer is open, Back only closes it and the event is consumed by returning true.
		// Any other key, or Back with the drawer closed, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mdrawer.isOpened()) {
				mdrawer.close();
				isCallSuper = false;
			}
		}
		if (isCallSuper) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

}
