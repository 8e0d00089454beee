/*
 * Lets the signed-in user write and send a day, week or month work report. The kind comes from the
 * intent's "tab" extra: 0 or 1 is a day report, 2 or 3 a week report, 4 or 5 a month report.
 * onCreate builds the header through initWidget, whose setCacheInfo either restores a same-kind
 * draft from the static mCacheBean or builds blank rows and adds the superior as a recipient;
 * checkDate then fixes the date range. Current-work and next-plan rows are inflated into two
 * LinearLayouts and read back by getChildViewInfo, into the draft on leaving or into the request
 * body on sending. sendMyReport joins member recipients directly and expands departments and
 * groups through asynchronous lookups in getGroutMembers, which share the count field and the id
 * buffers; the report is posted when there are no lookups, or after the last one answers.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.micro_chat.MicroChatUtil;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteDayWeekAct extends BaseActivity implements View.OnClickListener
{
	/**
	 * Bound to this activity; used for every view lookup, visibility change and HTTP request in
	 * the class.
	 */
	private AQuery				mAQuery;
	/**
	 * Built anew by each sendMyReport call and filled in stages: dates and recipients there,
	 * recipient strings again by putMembers as lookups answer, and content_json in
	 * getChildViewInfo.
	 */
	private NewReportBean		mSendBean;
	/**
	 * Send-to recipients; each SortModel is a member, department or group, told apart by which id
	 * it carries. Its size plus mCopyList's is the total that count must reach before a report
	 * with group recipients is posted.
	 */
	private HashSet<SortModel>	mSendList		= new HashSet<SortModel>();
	/**
	 * Copy-to recipients, same shape as mSendList; filled by the member picker or a restored
	 * draft.
	 */
	private HashSet<SortModel>	mCopyList		= new HashSet<SortModel>();
	/**
	 * Rows read from the current-work layout by getChildViewInfo; cleared after a send or an
	 * aborted read, and handed to the draft when saving.
	 */
	private List<WorkEnevt>		mCurList		= new ArrayList<WorkEnevt>();
	/**
	 * Rows read from the next-period layout; cleared only after a send.
	 */
	private List<WorkEnevt>		mNextList		= new ArrayList<WorkEnevt>();
	/**
	 * Row containers, resolved the first time a row is added to each.
	 */
	private LinearLayout		mCurrentLayout;
	private LinearLayout		mNextLayout;
	/**
	 * Report kind from the launch intent; -1 when the extra is missing, which matches none of the
	 * tab branches.
	 */
	private int					mTab;
	/**
	 * Ids passed to onShowDialog to choose the start-date or end-date listener.
	 */
	private final static int	DATE_DIALOG_S	= 0;
	private final static int	DATE_DIALOG_E	= 1;
	/**
	 * Static, so a saved draft outlives this activity and is offered to the next instance opened
	 * with a matching tab; cleared on a successful send or when the user declines to save.
	 */
	private static CacheReportBean	mCacheBean;
	/**
	 * Content box of the titled current-work row; exitDialog offers to save only when it holds
	 * non-blank text.
	 */
	private EditText				mFirstText;
	/**
	 * Stored recipients loaded for this tab, kept so saveReporterInfo can delete exactly these
	 * before writing the new set.
	 */
	private List<Reporter>			mReporterList	= new ArrayList<Reporter>();
	/**
	 * Created in setCacheInfo, or in saveReporterInfo if still null.
	 */
	DbUtils db = null;
	/**
	 * Which list the member picker fills: 0 for send-to, 1 for copy-to. It is set just before the
	 * picker starts and read in onActivityResult.
	 */
	private int						mTeamType		= 0;
	/**
	 * Set when any recipient is a department or group, meaning submission waits for the lookups
	 * instead of running at the end of sendMyReport.
	 */
	private boolean					flag			= false;
	/**
	 * The send-to id buffer of the current send, compared by reference in putMembers to tell
	 * send-to buffers from copy-to ones.
	 */
	private StringBuffer			mSendIds;
	/**
	 * initWidget must run before checkDate, since checkDate reads the start date that setCacheInfo
	 * writes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.report_new);
		super.onCreate(savedInstanceState);
		mAQuery = new AQuery(this);
		mTab = getIntent().getIntExtra("tab", -1);
		initWidget();
		setListener();
		checkDate();
		
	}
	
	/**
	 * Week tabs (2, 3) without a restored draft turn today's date into a range: the end field becomes today and the start
	 * field becomes the date from DateTools.getStartDate. Month tabs (4, 5) hide the end field and
	 * drop the last three characters from the date for the title, so "2024-05-01" gives "2024-05".
	 */
	private void checkDate()
	{
		// A restored draft of the same kind already holds its own range, so only a fresh week form
		// is recomputed.
		if ((mTab == 2 || mTab == 3) && (mCacheBean == null || mCacheBean.report_type != mTab))
		{
			String today = mAQuery.id(R.id.report_new_starttime).getText().toString();
			
			// With an empty start field there is nothing to derive a range from.
			if (today != null && !today.equals(""))
			{
				try
				{
					String start = DateTools.getStartDate(DateTools.ConverToDate(today), DateTools.String2long(today));
					this.mAQuery.id(R.id.report_new_endtime).text(today);
					this.mAQuery.id(R.id.report_new_starttime).text(start);
					this.mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + start + this.getString(R.string.to) + today + this.getString(R.string.work_week_report));
				} catch (Exception e)
				{
					// A parse failure leaves the date fields and title as they were.
					e.printStackTrace();
				}
			}
			
		} else if (mTab == 5 || mTab == 4)
		{
			final String today = mAQuery.id(R.id.report_new_starttime).getText().toString();
			this.mAQuery.id(R.id.report_new_endtime).visibility(View.GONE);
			this.mAQuery.id(R.id.report_new_starttime).text(today);
			this.mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + today.substring(0, today.length() - 3) + this.getString(R.string.work_month_report));
		}
	}
	
	/**
	 * Sets the screen title and hides fields by tab: day tabs hide report_new_mid and the end
	 * date, month tabs hide report_new_mid. Department and position come from GlobalVar.UserInfo
	 * first, because setCacheInfo runs last and may overwrite them from a draft.
	 */
	private void initWidget()
	{
		if (mTab == 0 || mTab == 1)
		{
			setTitle(R.string.report_new_day);
			mAQuery.id(R.id.report_new_mid).visibility(View.GONE);
			mAQuery.id(R.id.report_new_endtime).visibility(View.GONE);
		} 
		else if (mTab == 2 || mTab == 3)
		{
			setTitle(R.string.report_new_week);
		} 
		else if (mTab == 5 || mTab == 4)
		{
			mAQuery.id(R.id.report_new_mid).visibility(View.GONE);
			setTitle(R.string.report_new_month);
		}
		mAQuery.id(R.id.report_new_bumen).text(GlobalVar.UserInfo.department_name);
		mAQuery.id(R.id.report_new_gangwei).text(GlobalVar.UserInfo.position_name);
		setCacheInfo();
	}
	
	/**
	 * The right title button sends the report; every other registered click goes to onClick.
	 */
	private void setListener()
	{
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendMyReport();
			}
		});
		mAQuery.id(R.id.report_new_send_add).clicked(this);
		mAQuery.id(R.id.report_new_copyto_add).clicked(this);
		mAQuery.id(R.id.report_new_starttime).clicked(this);
		mAQuery.id(R.id.report_new_endtime).clicked(this);
		mAQuery.id(R.id.report_layout_nexttoday).clicked(this);
		mAQuery.id(R.id.report_layout_nexttomorrow).clicked(this);
		mAQuery.id(R.id.title_left).clicked(this);
	}
	
	/**
	 * Either restores the static draft, refilling recipients, header fields and rows, or starts
	 * blank. A blank form gets one titled row in each layout, today's date in the start field, a
	 * day-report title for day tabs, and the superior as recipient.
	 */
	private void setCacheInfo()
	{
		// The recipients stored with the last draft of this kind, which saving a draft replaces.
		db = DbUtils.create(getActivity());
		try
		{
			mReporterList = db.findAll(Selector.from(Reporter.class).where(WhereBuilder.b("report_type", "=", mTab)));
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		// saveData writes report_type 0 for tabs 0 and 1 and 2 for tabs 2 and 3, and this test
		// compares it with mTab directly. The draft's sets are taken over by reference.
		if (mCacheBean != null && mCacheBean.report_type == mTab)
		{
			mSendList = mCacheBean.sendList;
			mCopyList = mCacheBean.copyList;
			setSenderCopyer(0, mSendList);
			setSenderCopyer(1, mCopyList);
			mAQuery.id(R.id.report_new_starttime).text(mCacheBean.start_date);
			mAQuery.id(R.id.report_new_endtime).text(mCacheBean.report_date);
			mAQuery.id(R.id.report_new_title).text(mCacheBean.title);
			mAQuery.id(R.id.report_new_bumen).text(mCacheBean.department_name);
			mAQuery.id(R.id.report_new_gangwei).text(mCacheBean.position_name);
			mAQuery.id(R.id.report_new_today_help).text(mCacheBean.help);
			// Rows are restored only for draft types 0 and 2, with the day or week section titles.
			if (mCacheBean.report_type == 0)
			{
				addEventForCurrent(getResources().getString(R.string.report_curday), mCacheBean.curList);
				addEventForNexttime(getResources().getString(R.string.report_nextday), mCacheBean.nextList);
			}
			
			if (mCacheBean.report_type == 2)
			{
				addEventForCurrent(getResources().getString(R.string.report_curweek), mCacheBean.curList);
				addEventForNexttime(getResources().getString(R.string.report_nextweek), mCacheBean.nextList);
			}
		} else
		{
			if (mTab == 0 || mTab == 1)
			{
				addEventForCurrent(getResources().getString(R.string.report_curday), null);
				addEventForNexttime(getResources().getString(R.string.report_nextday), null);
			} else if (mTab == 2 || mTab == 3)
			{
				addEventForCurrent(getResources().getString(R.string.report_curweek), null);
				addEventForNexttime(getResources().getString(R.string.report_nextweek), null);
			} else if (mTab == 5 || mTab == 4)
			{
				addEventForCurrent(getResources().getString(R.string.report_curmonth), null);
				addEventForNexttime(getResources().getString(R.string.report_nextmonth), null);
			}
			// The blank form starts dated today; checkDate then turns this into a range for week
			// tabs and trims the day for the month title.
			mAQuery.id(R.id.report_new_starttime).text(DateTools.getCurrentDate());
			if (mTab == 0 || mTab == 1)
			{
				mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name +DateTools.getCurrentDate()+ "的工作日报");
			}
			// Only the blank form adds the leader, since a draft carries its own send list.
			getLeaderInfo();
		}
	}
	/**
	 * Adds the superior to the send-to list when the user has one, meaning superior_id is not 0.
	 * When the name is already known the leader is added at once. Otherwise REPORT_LEADER is
	 * asked, and the answer is also stored in GlobalVar.UserInfo.superior_name, so later forms
	 * skip the request.
	 */
	private void getLeaderInfo()
	{
		if(GlobalVar.UserInfo.superior_id!=0)
		{
			if(GlobalVar.UserInfo.superior_name!=null&&!GlobalVar.UserInfo.superior_name.equals(""))
			{
				SortModel leader=new SortModel();
				leader.setMember_id(GlobalVar.UserInfo.superior_id+"");
				leader.setMember_name(GlobalVar.UserInfo.superior_name);
				mSendList.add(leader);
				TextView pubtextview = (TextView) findViewById(R.id.report_new_sender);
				RichText_Namelist.PaseNameList(pubtextview, mSendList, true);
			}else
			{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token", Login_util.getInstance().getToken(this));
				params.put("source", "3");
				params.put("member_id",GlobalVar.UserInfo.superior_id);
				mAQuery.ajax(HttpAddress.REPORT_LEADER, params, String.class, new AjaxCallback<String>(){

					@Override
					public void callback(String url, String object_str, AjaxStatus status) {
						// On a non-200 status only a toast is shown and no leader is added.
						if(status.getCode() != 200){
							Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
						}else{
							System.out.println("======getLeaderInfo======"+object_str);
							JSONObject object = null;
							try {
								try
								{
									object = new JSONObject(object_str);
								} catch (JSONException e)
								{
									// A body that fails to parse is retried without its first
									// character; the other callbacks here parse the same way.
									object = new JSONObject(object_str.substring(1));
								}
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(), object.getInt("code")+"");
									return;
								}
								// data is read as text and parsed again, which accepts it whether
								// the server sends a nested object or a JSON string.
								JSONObject dataObj = new JSONObject(object.getString("data"));
								SortModel leader=new SortModel();
								leader.setMember_id(dataObj.getString("member_id"));
								leader.setMember_name(dataObj.getString("member_name"));
								mSendList.add(leader);
								GlobalVar.UserInfo.superior_name=leader.getMember_name();
								TextView pubtextview = (TextView) findViewById(R.id.report_new_sender);
								RichText_Namelist.PaseNameList(pubtextview, mSendList, true);
							} catch (JSONException e) {
								e.printStackTrace();
								System.out.println("======异常======"+e.toString());
							}

						}
					}

				});
			}
		}
	}

	/**
	 * type 0 renders into the send-to view and 1 into the copy-to view; any other value passes a
	 * null view.
	 */
	private void setSenderCopyer(int type, HashSet<SortModel> sortModel)
	{
		TextView pubtextview = null;
		if (type == 0)
		{
			pubtextview = (TextView) findViewById(R.id.report_new_sender);
		} else if (type == 1)
		{
			pubtextview = (TextView) findViewById(R.id.report_new_copyto);
		}
		RichText_Namelist.PaseNameList(pubtextview, sortModel, true);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 返回
		case R.id.title_left:
			System.out.println("title_left");
			exitDialog();
			break;
		// 添加发件人
		case R.id.report_new_send_add:
				// mTeamType tells onActivityResult which list the picked members join.
				mTeamType = 0;
				MicroChatUtil.startMemberListMulti(this);
			break;
		// 添加抄送人
		case R.id.report_new_copyto_add:
			mTeamType = 1;
			MicroChatUtil.startMemberListMulti(this);
			break;
		// 开始日期
		case R.id.report_new_starttime:
			onShowDialog(DATE_DIALOG_S).show();
			break;
		// 结束日期
		case R.id.report_new_endtime:
			onShowDialog(DATE_DIALOG_E).show();
			break;
		// 添加本日计划
		case R.id.report_layout_nexttoday:
			// A null title gives an untitled row with its own delete button.
			addEventForCurrent(null, null);
			break;
		// 添加次日计划
		case R.id.report_layout_nexttomorrow:
			addEventForNexttime(null, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null list adds one row carrying title. A list adds one row per event, with title only on
	 * the first, so an empty list adds nothing. A null title always yields a removable row.
	 */
	private void addEventForCurrent(String title, List<WorkEnevt> curList)
	{
		if (mCurrentLayout == null)
		{
			mCurrentLayout = (LinearLayout) mAQuery.id(R.id.report_new_today_layout).getView();
		}
		if (curList == null)
		{
			mCurrentLayout.addView(getViewForCurrent(title, null));
		} else
		{
			for (int i = 0; i < curList.size(); i++)
			{
				WorkEnevt enevt = curList.get(i);
				if (i == 0)
				{
					mCurrentLayout.addView(getViewForCurrent(title, enevt));
				} else
				{
					mCurrentLayout.addView(getViewForCurrent(null, enevt));
				}
			}
		}
	}
	
	/**
	 * Same rules as addEventForCurrent, for the next-period layout.
	 */
	private void addEventForNexttime(String title, List<WorkEnevt> nextList)
	{
		if (mNextLayout == null)
		{
			mNextLayout = (LinearLayout) mAQuery.id(R.id.report_new_next_layout).getView();
		}
		if (nextList == null)
		{
			mNextLayout.addView(getViewForForNexttime(title, null));
		} else
		{
			for (int i = 0; i < nextList.size(); i++)
			{
				WorkEnevt enevt = nextList.get(i);
				if (i == 0)
				{
					mNextLayout.addView(getViewForForNexttime(title, enevt));
				} else
				{
					mNextLayout.addView(getViewForForNexttime(null, enevt));
				}
			}
		}
	}
	
	/**
	 * Inflates one current-work row. A titled row is the fixed first row: it has no delete button,
	 * its remark is shown, and its content box becomes mFirstText. An untitled row starts with the
	 * remark hidden and can remove itself from mCurrentLayout.
	 */
	public View getViewForCurrent(String title, WorkEnevt enevt)
	{
		final View convertView = LayoutInflater.from(this).inflate(R.layout.report_new_item_today, null);
		
		final AQuery aq = new AQuery(convertView);
		if (title == null)
		{
			aq.id(R.id.report_item_today_title).visibility(View.GONE);
			aq.id(R.id.report_item_today_beizhu).visibility(View.GONE);
			aq.id(R.id.report_item_today_detail).text(R.string.report_nextdetail_on);
			aq.id(R.id.report_item_today_delete).visibility(View.VISIBLE).clicked(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							mCurrentLayout.removeView(convertView);
						}
					});
		} else
		{
			aq.id(R.id.report_item_today_title).visibility(View.VISIBLE).text(title);
			aq.id(R.id.report_item_today_beizhu).visibility(View.VISIBLE);
			aq.id(R.id.report_item_today_detail).text(R.string.report_nextdetail_off);
			aq.id(R.id.report_item_today_delete).visibility(View.GONE);
			mFirstText = aq.id(R.id.report_item_today_content).getEditText();
		}
		// The detail label toggles the remark field and switches its text between the on and off
		// strings.
		aq.id(R.id.report_item_today_detail).clicked(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (aq.id(R.id.report_item_today_beizhu).getView().getVisibility() == View.VISIBLE)
				{
					aq.id(R.id.report_item_today_beizhu).visibility(View.GONE);
					aq.id(R.id.report_item_today_detail).text(R.string.report_nextdetail_on);
				} else
				{
					aq.id(R.id.report_item_today_beizhu).visibility(View.VISIBLE);
					aq.id(R.id.report_item_today_detail).text(R.string.report_nextdetail_off);
				}
			}
		});
		if (enevt != null)
		{
			aq.id(R.id.report_item_today_content).text(enevt.getWork());
			// Status codes map to radio buttons: 0 unfinished, 1 finished, 2 in progress.
			// getChildViewInfo reads them back with the same mapping.
			if (enevt.getStatus() == 0)
			{
				aq.id(R.id.report_item_today_unfinish).checked(true);
			} else if (enevt.getStatus() == 1)
			{
				aq.id(R.id.report_item_today_finish).checked(true);
			} else if (enevt.getStatus() == 2)
			{
				aq.id(R.id.report_item_today_doing).checked(true);
			}
			aq.id(R.id.report_item_today_beizhu).text(enevt.getInfo());
			// A saved remark opens the remark field even on untitled rows.
			if (enevt.getInfo() != null && !enevt.getInfo().equals(""))
			{
				aq.id(R.id.report_item_today_beizhu).visibility(View.VISIBLE);
				aq.id(R.id.report_item_today_detail).text(R.string.report_nextdetail_off);
			}
		}
		return convertView;
	}
	
	/**
	 * Same pattern for next-period rows, without a remark field. Status 0, 1 and 2 map to high,
	 * medium and low priority.
	 */
	public View getViewForForNexttime(String title, WorkEnevt enevt)
	{
		final View convertView = LayoutInflater.from(this).inflate(R.layout.report_new_item_next, null);
		AQuery aq = new AQuery(convertView);
		if (title == null)
		{
			aq.id(R.id.next_title).visibility(View.GONE);
			aq.id(R.id.next_delete).visibility(View.VISIBLE).clicked(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					mNextLayout.removeView(convertView);
				}
			});
		} else
		{
			aq.id(R.id.next_title).visibility(View.VISIBLE).text(title);
			aq.id(R.id.next_delete).visibility(View.GONE);
		}
		if (enevt != null)
		{
			aq.id(R.id.next_content).text(enevt.getWork());
			if (enevt.getStatus() == 0)
			{
				aq.id(R.id.report_item_tomorrow_high).checked(true);
			} else if (enevt.getStatus() == 1)
			{
				aq.id(R.id.report_item_tomorrow_medium).checked(true);
			} else if (enevt.getStatus() == 2)
			{
				aq.id(R.id.report_item_tomorrow_low).checked(true);
			}
		}
		return convertView;
	}
	
	/**
	 * Merges members picked in the multi-select list into the set chosen by mTeamType. Any picked
	 * entry matching an entry already in mSendList by the same kind of id (member, department or
	 * group) is marked not useful and skipped. Example: the send list holds member 7 and the
	 * picker returns members 7 and 12, so only 12 is added.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 9)
			{
				// A missing intent or an empty selection leaves both lists unchanged.
				if (data == null)
				{
					return;
				}
				HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
				if (memberData == null || memberData.size() == 0)
				{
					return;
				}
				HashSet<SortModel> pubdata;
				TextView pubtextview;
				if (mTeamType == 0)
				{
					pubdata = mSendList;
					pubtextview = (TextView) findViewById(R.id.report_new_sender);
				} else
				{
					pubdata = mCopyList;
					pubtextview = (TextView) findViewById(R.id.report_new_copyto);
				}
				for (SortModel bean : mSendList)
				{
					
					for (SortModel bean_add : memberData)
					{
						if(bean.getType() == bean_add.getType())
						{
							if (bean.getType() == 0)
							{
								if(bean.getMember_id().equals(bean_add.getMember_id()))
								{
								bean_add.setUserful(false);
								}
							} else if (bean.getType() == 1)
							{
								if(bean.getDepartment_id().equals(bean_add.getDepartment_id()))
								{
								bean_add.setUserful(false);
								}
							} else if (bean.getType() == 2)
							{
								if(bean.getGroup_id().equals(bean_add.getGroup_id()))
								{
								bean_add.setUserful(false);
								}
							}
						}
					}
					
				}
				for (SortModel bean_add : memberData)
				{
					if (bean_add.isUserful())
					{
						pubdata.add(bean_add);
					}
				}
				RichText_Namelist.PaseNameList(pubtextview, pubdata, true);
			}
		}
	}
	/**
	 * Back is consumed and routed to exitDialog, so leaving by back passes through the save prompt
	 * when there is text. Other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean super_event = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			System.out.println("onKeyDown");
			exitDialog();
			
			super_event = true;
			
		} else
		{
			super_event = super.onKeyDown(keyCode, event);
			
		}
		return super_event;
	}
	
	/**
	 * Replaces the static draft with a snapshot of the form. The recipient sets are stored by
	 * reference, getChildViewInfo(false) attaches the rows, and saveReporterInfo rewrites the
	 * stored recipients for this tab.
	 */
	private void saveData()
	{
		if (mCacheBean != null)
		{
			mCacheBean = null;
		}
		mCacheBean = new CacheReportBean();
		// Month tabs match neither branch and leave report_type at the bean's default.
		if (mTab == 0 || mTab == 1)
		{
			mCacheBean.report_type = 0;
		} else if (mTab == 2 || mTab == 3)
		{
			mCacheBean.report_type = 2;
		}
		mCacheBean.sendList = mSendList;
		mCacheBean.copyList = mCopyList;
		mCacheBean.start_date = mAQuery.id(R.id.report_new_starttime).getText().toString();
		mCacheBean.report_date = mAQuery.id(R.id.report_new_endtime).getText().toString();
		mCacheBean.title = mAQuery.id(R.id.report_new_title).getText().toString();
		mCacheBean.help = mAQuery.id(R.id.report_new_today_help).getText().toString();
		mCacheBean.department_name = mAQuery.id(R.id.report_new_bumen).getText().toString();
		mCacheBean.position_name = mAQuery.id(R.id.report_new_gangwei).getText().toString();
		// If a current-work row is empty, this shows a toast and returns before attaching any
		// rows, but saving still goes on.
		getChildViewInfo(false);
		saveReporterInfo();
	}
	
	/**
	 * Offers to keep a draft only when the first current-work row has text; otherwise it closes
	 * without touching any earlier draft. Yes saves and then finishes; No finishes and drops the
	 * static draft.
	 */
	private void exitDialog()
	{
		if (mFirstText != null && mFirstText.getText().toString().trim().length() > 0)
		{
			final M_Dialog saveDialog = new M_Dialog(getActivity());
			saveDialog.setTitle(getString(R.string.prompt));
			String des = getString(R.string.dialog_title_cache);
			saveDialog.setMessage(des);
			saveDialog.setOK(R.string.determine_yes, new M_Dialog.M_DialogClick()
			{
				
				@Override
				public void click(Dialog dialog, View v)
				{
					dialog.dismiss();
					saveData();
					finish();
				}
			});
			saveDialog.setCancel(R.string.cancel_no, new M_Dialog.M_DialogClick()
			{
				
				@Override
				public void click(Dialog dialog, View v)
				{
					dialog.dismiss();
					finish();
					mCacheBean = null;
				}
				
			});
			saveDialog.show();
			
		} else
		{
			finish();
		}
	}
	
	private void sendMyReport()
	{
		// At least one send-to recipient is needed before anything is built.
		if (mSendList.size() == 0)
		{
			Toast.makeText(getActivity(), R.string.toast_week_prompt_1, Toast.LENGTH_SHORT).show();
			return;
		}
		mSendBean = new NewReportBean();
		// count gets one tick per member here and one per answered lookup in getGroutMembers.
		// Submission after lookups fires when count reaches the two lists' combined size.
		count = 0;
		flag = false;
		if (mTab == 0 || mTab == 1)
		{
			mSendBean.report_type = 0;
			// Day reports use only the start field, as report_date.
			mSendBean.start_date = "";
			mSendBean.report_date = mAQuery.id(R.id.report_new_starttime).getText().toString();
		} else if (mTab == 2 || mTab == 3)
		{
			mSendBean.report_type = 1;
			mSendBean.start_date = mAQuery.id(R.id.report_new_starttime).getText().toString();
			mSendBean.report_date = mAQuery.id(R.id.report_new_endtime).getText().toString();
		} else if (mTab == 5 || mTab == 4)
		{
			mSendBean.report_type = 2;
			// Month reports split the start field: "YYYY-MM-DD" gives start_date the year part and
			// report_date the month part.
			mSendBean.start_date = mAQuery.id(R.id.report_new_starttime).getText().toString().split("-")[0];
			mSendBean.report_date = mAQuery.id(R.id.report_new_starttime).getText().toString().split("-")[1];
		}
		StringBuffer ids = new StringBuffer();
		StringBuffer names = new StringBuffer();
		// Kept so putMembers can recognise this buffer when the lookups answer.
		mSendIds = ids;
		int lenght = mSendList.size();
		// Member ids are joined with "," and names with ";", with a separator after every entry
		// but the last. For example, members 7 (A) and 9 (B) give "7,9" and "A;B".
		for (SortModel bean : mSendList)
		{
			if(bean.getMember_id() != null)
			{
			count ++;
			ids.append(bean.getMember_id());
			names.append(bean.getMember_name());
			}
			if (lenght > 1)
			{
				ids.append(",");
				names.append(";");
			}
			lenght--;
		}
		for (SortModel bean : mSendList)
		{
			if (bean.getDepartment_id() != null)
			{
				// Cleared at the start of each send, so a later send to members alone is
				// submitted at once.
				flag = true;
				
				// The returned array is filled only inside the asynchronous callback, so right
				// after the call sbf[0] is null. ids and names therefore stay the buffers that the
				// callback will extend.
				StringBuffer[] sbf = getGroutMembers(bean.getDepartment_id(), 1 , ids, names);
				if(sbf[0]!=null)
				{
					ids = sbf[0];
					names = sbf[1];
				}
				
			}else if (bean.getGroup_id() != null)
			{
				flag = true;
				
				StringBuffer[] sbf = getGroutMembers(bean.getGroup_id(), 2 ,ids, names);
				if(sbf[0]!=null)
				{
					ids = sbf[0];
					names = sbf[1];
				}
			}
			
		}
		// Holds the members only at this point; putMembers rewrites send_to as each lookup adds
		// its members.
		mSendBean.send_to = ids.toString();
		mSendBean.send_to_name = names.toString();
		
		int lenght1 = mCopyList.size();
		// The send-to strings were already copied out, and the lookups started above still hold
		// the send buffers and will append into them later, so the copy list gets new buffers.
		ids = new StringBuffer();
		names = new StringBuffer();
		// The copy list is built the same way into its own buffers. With no copy recipients, both
		// fields become empty strings.
		if (lenght1 > 0)
		{
			for (SortModel bean : mCopyList)
			{
				if(bean.getMember_id() != null)
				{
				count ++;
				ids.append(bean.getMember_id());
				names.append(bean.getMember_name());
				}
				if (lenght1 > 1)
				{
					ids.append(",");
					names.append(";");
				}
				lenght1--;
			}
			for (SortModel bean : mCopyList)
			{
				if(bean.getDepartment_id() != null)
				{
					flag = true;
					StringBuffer[] sbf = getGroutMembers(bean.getDepartment_id(), 1 , ids, names);
					if(sbf[0]!=null)
					{
						ids = sbf[0];
						names = sbf[1];
					}
				}else if(bean.getGroup_id() != null)
				{
					flag = true;
					
					StringBuffer[] sbf = getGroutMembers(bean.getGroup_id(), 2 ,ids, names);
					if(sbf[0]!=null)
					{
						ids = sbf[0];
						names = sbf[1];
					}
				}
			}
			mSendBean.send_cc = ids.toString();
			mSendBean.send_cc_name = names.toString();
			ids = new StringBuffer();
			names = new StringBuffer();
		} else
		{
			mSendBean.send_cc = "";
			mSendBean.send_cc_name = "";
		}
		// With members only, the rows are read and posted now; otherwise the last lookup callback
		// does it.
		if(!flag)
		{
			getChildViewInfo(true);
		}
	}
	
	/**
	 * Reads both row layouts into mCurList and mNextList. With isSendReport true it serializes
	 * them with the help text into content_json, clears both lists and posts. With false it hands
	 * them to the draft.
	 */
	private void getChildViewInfo(boolean isSendReport)
	{
		// This local count is the row count and is separate from the count field.
		int count = this.mCurrentLayout.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View view = mCurrentLayout.getChildAt(i);
			AQuery aq = new AQuery(view);
			WorkEnevt work = new WorkEnevt();
			String content = aq.id(R.id.report_item_today_content).getText().toString();
			
			// An empty current-work row aborts with a toast. Rows read before it are cleared from
			// mCurList, so the next attempt reads them only once.
			if (content == null || content.equals(""))
			{
				Toast.makeText(getActivity(), R.string.toast_week_prompt_2, Toast.LENGTH_SHORT).show();
				ProgressBar_util.stopProgressDialog();
				mCurList.clear();
				return;
			}
			work.setWork(content);
			work.setInfo(aq.id(R.id.report_item_today_beizhu).getText().toString());
			// Later checks win; with no button checked, the status stays WorkEnevt's default.
			if (aq.id(R.id.report_item_today_finish).isChecked())
			{
				work.setStatus(1);
			}
			if (aq.id(R.id.report_item_today_unfinish).isChecked())
			{
				work.setStatus(0);
			}
			if (aq.id(R.id.report_item_today_doing).isChecked())
			{
				work.setStatus(2);
			}
			mCurList.add(work);
		}
		
		count = this.mNextLayout.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View view = mNextLayout.getChildAt(i);
			AQuery aq = new AQuery(view);
			WorkEnevt work = new WorkEnevt();
			// Next-period rows are taken even when empty, with an empty remark.
			work.setWork(aq.id(R.id.next_content).getText().toString());
			work.setInfo("");
			if (aq.id(R.id.report_item_tomorrow_high).isChecked())
			{
				work.setStatus(0);
			}
			if (aq.id(R.id.report_item_tomorrow_medium).isChecked())
			{
				work.setStatus(1);
			}
			if (aq.id(R.id.report_item_tomorrow_low).isChecked())
			{
				work.setStatus(2);
			}
			mNextList.add(work);
		}
		if (isSendReport)
		{
			NewReportWorkBean workBean = new NewReportWorkBean();
			workBean.setNeedhelp(mAQuery.id(R.id.report_new_today_help).getText().toString());
			workBean.setDone_data(WorkEnevt.list2String(mCurList));
			workBean.setNext_data(WorkEnevt.list2String(mNextList));
			mSendBean.content_json = NewReportWorkBean.bean2json(workBean);
			mCurList.clear();
			mNextList.clear();
			submitReport(mSendBean);
		} else
		{
			// The draft keeps the same list objects as mCurList and mNextList.
			mCacheBean.curList = mCurList;
			mCacheBean.nextList = mNextList;
		}
	}
	
	/**
	 * Posts the report to REPORT_WRITE. On code 0 it drops the draft, returns RESULT_OK with
	 * OperateCode set to DayWeekReportDetial.OPERATE_CODE_DELETE, and finishes. A non-200 status
	 * or an unparsable body shows the connection toast; any other code shows the server message.
	 * The callback stops the progress dialog first in every case.
	 */
	private void submitReport(NewReportBean report)
	{
		ProgressBar_util.startProgressDialog(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("start_date", report.start_date);
		params.put("report_date", report.report_date);
		params.put("send_to", report.send_to);
		params.put("send_cc", report.send_cc);
		params.put("send_to_name", report.send_to_name);
		params.put("send_cc_name", report.send_cc_name);
		params.put("report_type", report.report_type);
		params.put("content_json", report.content_json);
		
		mAQuery.ajax(HttpAddress.REPORT_WRITE, params, String.class, new AjaxCallback<String>()
		{
			
			@Override
			public void callback(String url, String object_str, AjaxStatus status)
			{
				ProgressBar_util.stopProgressDialog();
				JSONObject object = null;
				if (status.getCode() != 200)
				{
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else
				{
					System.out.println("======WEIYOU_SEND======" + object_str);
					try
					{
						try
						{
							object = new JSONObject(object_str);
						} catch (JSONException e)
						{
							object = new JSONObject(object_str.substring(1));
						}
						if (object.getInt("code") == 0)
						{
							mCacheBean = null;
							Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("OperateCode", DayWeekReportDetial.OPERATE_CODE_DELETE);
							setResult(RESULT_OK, intent);
							finish();
						}else
						{
							ShowServiceMessage.Show(getActivity(), object.getInt("code")+"");
							return;
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
	}
	
	/**
	 * Stores the current recipients as Reporter rows tagged with mTab: send-to with member_type 0
	 * and copy-to with 1. The rows loaded for this tab in setCacheInfo are deleted first, so the
	 * table keeps only the latest set. A failed delete is logged and saving still runs.
	 */
	private void saveReporterInfo()
	{
		List<Reporter> reporterList = new ArrayList<Reporter>();
		for (SortModel send : mSendList)
		{
			Reporter rep = new Reporter();
			rep.setMember_id(send.getMember_id());
			rep.setMember_name(send.getMember_name());
			rep.setMember_type(0);
			rep.setReport_type(mTab);
			reporterList.add(rep);
		}
		for (SortModel send : mCopyList)
		{
			Reporter rep = new Reporter();
			rep.setMember_id(send.getMember_id());
			rep.setMember_name(send.getMember_name());
			rep.setMember_type(1);
			rep.setReport_type(mTab);
			reporterList.add(rep);
		}
		if(db==null)
		{
			db = DbUtils.create(getActivity());
		}
		// After a successful delete the loaded list is emptied, so a second save in the same
		// screen does not delete the same rows again.
		if (mReporterList != null && !mReporterList.isEmpty()){
			try {
				db.deleteAll(mReporterList);
				mReporterList.clear();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if (!reporterList.isEmpty()) {
			try {
				db.saveOrUpdateAll(reporterList);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Both pickers open on today's date, not on the date already shown in the field.
	 */
	protected Dialog onShowDialog(int id)
	{
		final Calendar calendar = Calendar.getInstance();
		if (id == DATE_DIALOG_S)
		{
			return new DatePickerDialog(this, starttimeSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		} else
		{
			return new DatePickerDialog(this, endtimeSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
	}
	
	/**
	 * Writes the picked start date as zero-padded "yyyy-MM-dd" and refreshes the title for the
	 * tab. Day tabs get the dated day title, week tabs only once an end date exists, and month
	 * tabs a title with the day cut off.
	 */
	private DatePickerDialog.OnDateSetListener	starttimeSetListener	= new DatePickerDialog.OnDateSetListener()
																		{
																			@Override
																			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
																			{
																				String starttime;
																				String mon;
																				String day;
																				
																				// monthOfYear is 0-based, so 2 becomes "03"; a
																				// dayOfMonth of 5 becomes "05".
																				if ((monthOfYear + 1) < 10)
																				{
																					mon = "0" + (monthOfYear + 1);
																				} else
																				{
																					mon = "" + (monthOfYear + 1);
																				}
																				if (dayOfMonth < 10)
																				{
																					day = "0" + dayOfMonth;
																				} else
																				{
																					day = "" + dayOfMonth;
																				}
																				starttime = year + "-" + mon + "-" + day;
																				
																				mAQuery.id(R.id.report_new_starttime).text(starttime);
																				if (mTab == 0 || mTab == 1)
																				{
																					mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + starttime + getString(R.string.work_day_report));
																				} else if (mTab == 2 || mTab == 3)
																				{
																					String endtime = mAQuery.id(R.id.report_new_endtime).getText().toString();
																					if (endtime == null || endtime.equals(""))
																					{
																						return;
																					} else
																					{
																						mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + starttime + getString(R.string.to) + endtime + getString(R.string.work_week_report));
																					}
																				}else if (mTab == 5 || mTab == 4)
																				{
																					mAQuery.id(R.id.report_new_starttime).text(starttime);
																					// Dropping the last three characters "-DD" leaves
																					// "yyyy-MM" for the month title.
																					mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + starttime.subSequence(0, starttime.length()-3) + getString(R.string.work_month_report));
																				}
																			}
																		};
	/**
	 * Recipient tally for the current send; reset in sendMyReport and again once the last lookup
	 * starts submission.
	 */
	private int									count					= 0;
	/**
	 * Same date formatting for the end field. Only week tabs update the title, and only once a
	 * start date exists.
	 */
	private DatePickerDialog.OnDateSetListener	endtimeSetListener		= new DatePickerDialog.OnDateSetListener()
																		{
																			@Override
																			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
																			{
																				String endtime;
																				String mon;
																				String day;
																				if ((monthOfYear + 1) < 10)
																				{
																					mon = "0" + (monthOfYear + 1);
																				} else
																				{
																					mon = "" + (monthOfYear + 1);
																				}
																				if (dayOfMonth < 10)
																				{
																					day = "0" + dayOfMonth;
																				} else
																				{
																					day = "" + dayOfMonth;
																				}
																				endtime = year + "-" + mon + "-" + day;
																				mAQuery.id(R.id.report_new_endtime).text(endtime);
																				if (mTab == 2 || mTab == 3)
																				{
																					String starttime = mAQuery.id(R.id.report_new_starttime).getText().toString();
																					if (starttime == null || starttime.equals(""))
																					{
																						return;
																					} else
																					{
																						mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + starttime + getString(R.string.to) + endtime + getString(R.string.work_week_report));
																					}
																				}
																			}
																		};
	
	/** The buffers go to the send-to fields when they are the send list's, else to the copy-to fields. */
	private void putMembers(StringBuffer ids, StringBuffer names)
	{
		// This compares references, not content, so copy-to buffers go to the cc fields even when
		// their text matches.
		if(ids == mSendIds)
		{
			mSendBean.send_to = ids.toString();
			mSendBean.send_to_name = names.toString();
		}
		else
		{
			mSendBean.send_cc = ids.toString();
			mSendBean.send_cc_name = names.toString();
		}
	}
	
	/**
	 * Expands a department (type 1, DEPARTMENT_MENBER with department_id) or a group (type 2,
	 * GROUP_LIST_MEMBERS with group_id) into members appended to the given buffers. It returns
	 * before the request answers, and the result array is filled only in the callback. The buffers
	 * are shared with sendMyReport and with other pending lookups for the same list.
	 */
	private StringBuffer[] getGroutMembers(String id, final int type, final StringBuffer ids, final StringBuffer names)
	{
		final StringBuffer bufferids = ids;
		final StringBuffer bufferNames = names;
		final StringBuffer[] sbBuffers = new StringBuffer[2];
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		String str = "";
		if(type==1)
		{
			params.put("department_id", id);
			str = HttpAddress.DEPARTMENT_MENBER;
		}
		else if(type==2)
		{
			params.put("group_id", id);
			str = HttpAddress.GROUP_LIST_MEMBERS;
		}
		// Writes the buffers into the report before the response arrives.
		putMembers(ids, names);
		mAQuery.ajax(str, params, String.class, new AjaxCallback<String>()
		{
			
			@Override
			public void callback(String url, String object_str, AjaxStatus status)
			{
				JSONObject object = null;
				if (object_str != null)
				{
					try
					{
						try
						{
							object = new JSONObject(object_str);
						} catch (JSONException e)
						{
							object = new JSONObject(object_str.substring(1));
						}
						Log.e("======depart-GROUP_LIST_MEMBERS===", object_str.toString());
						
						if (object.getInt("code") == 0)
						{
							count ++;
							JSONArray jsons = object.getJSONArray("data");
							// Members already listed are skipped. With ids "7,9", a returned
							// member 9 is dropped, while 11 is appended as "11" then ",", with its
							// name then ";".
							String ids1[] = bufferids.toString().split(",");
							JSONObject job = null;
							for (int i = 0; i < jsons.length(); i++)
							{
								job = jsons.getJSONObject(i);
								boolean flagf = false;
								for (int j = 0; j < ids1.length; j++)
								{
									if (ids1[j].equals(job.getString("member_id")))
									{
										flagf = true;
									}
								}
								if(!flagf)
								{
									bufferids.append(job.getString("member_id"));
									bufferNames.append(job.getString("member_name"));
									bufferids.append(",");
									bufferNames.append(";");
								}
								
							}
							sbBuffers[0] = bufferids;
							sbBuffers[1] = bufferNames;
							putMembers(bufferids, bufferNames);
							// Reaching the combined size of both lists means every member was
							// counted and every lookup answered.
							if(count == mSendList.size() +mCopyList.size())
							{
								// The progress dialog shows only once every lookup has answered;
								// submitReport's callback stops it, or getChildViewInfo does when
								// an empty row stops the send.
								ProgressBar_util.startProgressDialog(getActivity());
								count = 0;
								getChildViewInfo(true);
							}
						} else
						{
							// A failing code shows the server message and leaves count short, so
							// this send posts nothing.
							Log.e("----------", object.getString("code"));
							ShowServiceMessage.Show(getActivity(), object.getInt("code")+"");
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
						
					}
				} else
				{
					// A null body shows the connection toast and also leaves count short.
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}
		});
		return sbBuffers;
	}
}
