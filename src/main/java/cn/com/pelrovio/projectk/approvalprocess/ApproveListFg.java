/*
 * Shows one of three approval-flow lists, selected by statue, loaded page by page from the server
 * through pull-to-refresh. Every list request also reloads fee types and departments. These go as
 * extras, with the tapped entry, to the form activity whose class name Process2Activity.processMap
 * gives for the entry's type id. Each response is cached in the "finance" preferences after a
 * success, and the cache is read back when a request fails. Between onAttach and onDetach, an
 * event on the shared bus starts a new refresh. A RESULT_OK from the opened form removes that
 * entry from the list.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.PreferenceUtilUse;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ApproveListFg extends Fragment implements View.OnClickListener{
	private PullToRefreshListView mListView;
	private ApproveListFgAdapter adapter;
	private AQuery mAq;
	private View mainView;
	private int statue = 0;// 0:我的申请 1：审批 2:已审批
	/**
	 * Index in listDatas of the entry last opened. The row at this index is removed when request
	 * 100 returns RESULT_OK.
	 */
	private int currentClickItem = 0;
	/**
	 * Filled by parseJson and sent whole as the "feeType" extra.
	 */
	protected ArrayList<Fee_Type> feeType = new ArrayList<Fee_Type>();
	private final String preferenceName = "finance";
	/**
	 * Replaced by paseJsonStrs after each successful department response and sent as the
	 * "mDepartmentListd" extra.
	 */
	ArrayList<DepartBean1> mDepartmentListd = new ArrayList<DepartBean1>();
	/**
	 * String resource id for the title bar.
	 */
	private int titleTxt;
	
	/**
	 * The system uses this constructor when it recreates the fragment, so all state must come back
	 * from the arguments Bundle.
	 */
	public ApproveListFg() {
	}

	/**
	 * statue and titleTxt are also stored in the arguments. onCreateView reads them from there, so
	 * they survive recreation.
	 */
	public ApproveListFg(int statue,int Title) {
		this.statue = statue;
		this.titleTxt = Title;
		Bundle args = new Bundle();
		args.putInt("statue", statue);
		args.putInt("titleTxt", Title);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Arguments are required: without a Bundle, getArguments() returns null and this line
		// throws.
		statue = getArguments().getInt("statue");
		titleTxt = getArguments().getInt("titleTxt");
		mainView = inflater.inflate(R.layout.approvalprocess_apv_byme, null);
		mAq = new AQuery(mainView);
		mAq.id(R.id.title_text).text(titleTxt);
		initWidget();
		return mainView;
	}

	private void initWidget() {
		mAq.id(R.id.to_menu).clicked(this);
		mListView = (PullToRefreshListView) mAq.id(R.id.public_listview).getView();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down sends the first row's id as maxID: flow_action_id in mode 0 and
				// flow_audit_id otherwise. Because maxID is then non-empty, parsingJson inserts
				// the results at the top. With an empty list, both ids are blank.
				if (listDatas.size() > 0) {
					if (statue == 0)
						getListDatas("" + listDatas.get(0).getFlow_action_id(), "");
					else
						getListDatas("" + listDatas.get(0).getFlow_audit_id(), "");
				}else{
					if (statue == 0)
						getListDatas("", "");
					else
						getListDatas("", "");
				}
			
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up sends the last row's id as minID with a blank maxID, so parsingJson
				// appends the results after the existing rows.
				if (listDatas.size() > 0) {
					if (statue == 0)
						getListDatas("", ""+listDatas.get(listDatas.size() -1).getFlow_action_id());
					else
						getListDatas("", ""+listDatas.get(listDatas.size() -1).getFlow_audit_id());
				}else{
					if (statue == 0)
						getListDatas("", "");
					else
						getListDatas("", "");
				}
			}			
		});
		adapter = new ApproveListFgAdapter(getActivity(), listDatas);
		mListView.setAdapter(adapter);
		// Starts a refresh, which the listener above turns into the first request.
		mListView.setRefreshing();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Positions are shifted by one because PullToRefreshListView puts its loading
					// header at position 0.
					int typeId = listDatas.get(position-1).getType_id();
					// A type id missing from processMap gives null. Class.forName(null) then
					// throws, and the catch shows the "go to web" toast instead.
					Intent i = new Intent(getActivity(), Class
							.forName(Process2Activity.processMap.get(typeId)));
					i.putExtra("feeType", feeType);
					i.putExtra("mDepartmentListd", mDepartmentListd);
					int flowId = listDatas.get(position - 1).getFlow_id();
					// In mode 1 the entry's audit id is sent as "flow_id" in place of its flow id.
					if(statue == 1){
					  flowId = listDatas.get(position - 1).getFlow_audit_id();
					}
					i.putExtra("flow_id",flowId);
					i.putExtra("ApvStatueBean", listDatas.get(position-1));		
					if (statue == 1)
						i.putExtra("isReplyable", true);
					else
						i.putExtra("isReplyable", false);
					// Type ids 3 and 4 set bussinesstriptype to 1 and 0. Ids 6 and 5 set
					// Entertaintype to 1 and 0. Other ids set neither.
					if (typeId == 3) {
						i.putExtra("bussinesstriptype", 1);
					} else if (typeId == 4) {
						i.putExtra("bussinesstriptype", 0);
					} else if (typeId == 6) {
						i.putExtra("Entertaintype", 1);
					} else if (typeId == 5) {
						i.putExtra("Entertaintype", 0);
					}
					currentClickItem = position - 1;
					// Request code 100 is the one onActivityResult matches before removing the
					// row.
					startActivityForResult(i, 100);
				} catch (Exception e) {
					Toast.makeText(getActivity(), getString(R.string.noentry_form_go_web_application), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});				
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_menu:
			((BaseFragActivity)getActivity()).showSlidmenuMenu();
			break;

		default:
			break;
		}
	}
	
	List<ApvStatueBean> listDatas = new ArrayList<ApvStatueBean>();
	/**
	 * The two ids become action-id params in mode 0 and audit-id params in the other modes. maxID
	 * is also passed on to parsingJson, where blank means append and non-blank means prepend.
	 */
	private void getListDatas(final String maxID,String minID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		if(statue == 0){
			params.put("max_action_id", maxID);
			params.put("min_action_id", minID);
		}else{
			params.put("max_audit_id", maxID);
			params.put("min_audit_id", minID);
		}
		final String httpUrl;
		final String httpUrl_activite;// 缓存键
		if(statue == 0){
			httpUrl = HttpAddress.APPROVALPROCESS_APPLYLIST;
			httpUrl_activite = httpUrl;
		}else if(statue == 1) {
			httpUrl = HttpAddress.APPROVALPROCESS_AUDITLIST;
			httpUrl_activite = httpUrl;
			// Modes 1 and 2 use the same URL and differ only in "active": blank here, 1 in mode 2.
			params.put("active","");
		}else{
			httpUrl = HttpAddress.APPROVALPROCESS_AUDITLIST;
			// Mode 2 caches under the URL with "1" appended, so its cache stays separate from mode
			// 1's, which uses the bare URL.
			httpUrl_activite = httpUrl + 1;
			params.put("active",1);
		}
		mAq.ajax(httpUrl, params, String.class,new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,AjaxStatus status) {
						// The refresh indicator is stopped first, so it ends on every outcome,
						// including the early returns.
						mListView.onRefreshComplete();
						if (status.getCode() == 200) {
							Log.i("======APPROVALPROCESS_APPLYLIST======",object_str);
							JSONObject object = null;
							try {
								// If parsing fails, it is retried without the first character. If
								// that also fails, the response is dropped and nothing is cached.
								object = new JSONObject(object_str);
							} catch (JSONException e) {
								try {
									object = new JSONObject(object_str.substring(1));
								} catch (JSONException e1) {
									e1.printStackTrace();
									return;
								}
							}
							try {
								// A non-zero code is shown through ShowServiceMessage, and nothing
								// is cached or added.
								if (object.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),object.getInt("code")+"");
									return;
								}
								PreferenceUtilUse.getInstance().setPreferenceCach(httpUrl_activite,preferenceName,getActivity(),object_str);
								parsingJson(object, maxID);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
									mListView.setFailureLoadBg(R.drawable.pub_connectfailed,getString(R.string.network_failed_try_refresh_));
									// The cached rows are shown only while the list is empty.
									String oStr = PreferenceUtilUse.getInstance().getPreferenceCach(httpUrl_activite, preferenceName, getActivity());
									if(oStr != null && listDatas.isEmpty()){
										try {
											JSONObject object = new JSONObject(oStr);
											parsingJson(object, maxID);
										} catch (Exception er) {
											er.printStackTrace();
										}
									}
						}
					}
				});
		// These two requests are sent alongside each list request and do not wait for it.
		getFeeType();
		getDepartment();
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = this.getActivity();
		if (resultCode == activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				// Removes the entry recorded when the form was opened and redraws the list.
				listDatas.remove(currentClickItem);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void getFeeType() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));

		params.put("source", "3");
		// A fixed version value is sent with every fee-type request.
		params.put("version", "21");// 版本号
		mAq.ajax(HttpAddress.GET_FEE_TYPE, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// A null body is treated as a connection error. The last cached response
						// under the callback's url is used instead, if one exists.
						if (object_str == null) {

							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
							object_str = PreferenceUtilUse
									.getInstance().getPreferenceCach(url,
											preferenceName, getActivity());
						}
						if (object_str != null) {
							JSONObject object = null;
							try {
								object = new JSONObject(object_str);
							} catch (JSONException e) {
								try {
									object = new JSONObject(object_str
											.substring(1));
								} catch (JSONException e1) {
									e1.printStackTrace();
									return;
								}
							}
							try {
								if (object.getInt("code") != 0) {

									ShowServiceMessage.Show(getActivity(),
											object.getString("code"));
									return;
								}
								PreferenceUtilUse.getInstance()
										.setPreferenceCach(url, preferenceName,
												getActivity(), object_str);
								try {
									parseJson(object);
								} catch (Exception er) {
									er.printStackTrace();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Splits all_category text into id/name pairs. For example, {"12":"A","13":"B"} loses its
	 * quotes and braces to become 12:A,13:B, then splits on commas and colons into two Fee_Type
	 * entries. Pieces without a colon are skipped.
	 */
	private void parseJson(JSONObject object) {
		try {
			String data = object.getString("data");
			JSONObject alljs = new JSONObject(data);
			String de = alljs.getString("all_category").replace("\"", "");
			if(de.contains("{")){
				de = de.replace("{", "").replace("}","");
			}
			String[] sa = de.split(",");
			// Cleared before refilling, so each successful response replaces the previous fee
			// types.
			feeType.clear();
			for (int i = 0; i < sa.length; i++) {
				if(sa[i].contains(":")){
				String[] s = sa[i].split(":");
				Fee_Type feeT = new Fee_Type();
				feeT.setDetail_category_id(s[0]);
				feeT.setDetail_name(s[1]);
				feeType.add(feeT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取部门
	 */
	protected void getDepartment() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("department_id", "0");
		params.put("source", "3");
		mAq.ajax(HttpAddress.DEPARTMENT, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// Success and failure handling, including the cache fallback, are both in
						// paseJsonStrs.
						paseJsonStrs(object_str, url);
					}
				});
	}

	/**
	 * Uses the same null-to-cache fallback and one-character retry as getFeeType. On code 0, it
	 * caches the raw response and passes it to Cakecontrol.setMembersCake with 1. It then maps the
	 * "data" array with Gson into DepartBean1 objects that replace mDepartmentListd.
	 */
	private void paseJsonStrs(String object_str, String url) {
		if (object_str == null) {
			Toast.makeText(getActivity(), R.string.toast_public_connecterror,
					Toast.LENGTH_SHORT).show();
			object_str = PreferenceUtilUse.getInstance()
					.getPreferenceCach(url, preferenceName, getActivity());
		}
		if (object_str != null) {
			JSONObject object = null;
			try {
				object = new JSONObject(object_str);
			} catch (JSONException e) {
				try {
					object = new JSONObject(object_str.substring(1));
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
			}
			try {
				if (object.getInt("code") != 0) {

					ShowServiceMessage.Show(getActivity(),
							object.getString("code"));
					return;
				}
				PreferenceUtilUse.getInstance().setPreferenceCach(url,
						preferenceName, getActivity(), object_str);
				Cakecontrol.setMembersCake(getActivity(), object_str, 1);
				JSONArray jsons = object.getJSONArray("data");
				Gson gson = new Gson();
				List<DepartBean1> listdata = gson.fromJson(jsons.toString(),
						new TypeToken<List<DepartBean1>>() {
						}.getType());
				mDepartmentListd.clear();
				mDepartmentListd.addAll(listdata);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering in onAttach and unregistering in onDetach limits bus deliveries to the time
		// the fragment is attached.
		BusProvider.getInstance().register(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
	}
	@Subscribe
	public void refreshData(Object obj){
		// Any event delivered here starts a pull-down style refresh through the listener set in
		// initWidget.
		mListView.setRefreshing();
	}
	/**
	 * Mode 0 reads "action_list", and modes 1 and 2 read "audit_list". Fields read with getX are
	 * required: a missing one throws, which the catch below absorbs, so rows parsed before it stay
	 * in the list. Fields read with optX default to 0 or "".
	 */
	private void parsingJson(JSONObject object,String maxID){
		try {
			JSONArray jarrys = null;
			if (statue == 0)
				jarrys = object.getJSONObject("data").getJSONArray("action_list");
			else if (statue == 1||statue == 2){
				jarrys = object.getJSONObject("data").getJSONArray("audit_list");
			}

			for (int i = 0; i < jarrys.length(); i++) {
				ApvStatueBean bean = new ApvStatueBean();
				JSONObject jobj = jarrys.getJSONObject(i);
				bean.setFlow_audit_id(jobj.optInt("flow_audit_id"));
				bean.setTitle(jobj.getString("title"));
				bean.setAdd_time(jobj.getLong("add_time"));
				bean.setAdd_date(jobj.getString("add_date"));
				bean.setFlow_id(jobj.optInt("flow_id"));
				bean.setContent(jobj.getString("content"));
				bean.setActive_name(jobj.getString("active_name"));
				bean.setAudit_level(jobj.getInt("audit_level"));
				bean.setFlow_action_id(jobj.optInt("flow_action_id"));
				bean.setCurrent_audit_process(jobj.getString("current_audit_process"));
				bean.setType_id(jobj.getInt("type_id"));
				bean.setFlow_desc(jobj.optString("flow_desc"));
				bean.setStatue(statue);
				String files = jobj.optString("files");
				bean.setFiles(files);
				// The member name and department name are set only when member_id_info is present.
				JSONObject memberinfo = jobj.optJSONObject("member_id_info");
				if(memberinfo != null){
					bean.setMember_name(memberinfo.getString("member_name"));
					bean.setMember_position(memberinfo.getString("department_name"));
				}
				// The JSON array of keys is copied element by element into a String array.
				JSONArray current_audit_process_key = jobj.getJSONArray("current_audit_process_key");
				String[] strs={};
				strs=new String[current_audit_process_key.length()];
				for (int j = 0; j < strs.length; j++) {
					strs[j]=current_audit_process_key.getString(j);
				}
				bean.setCurrent_audit_process_key(strs);
				// In prepend mode each row goes to index 0, so the batch ends up reversed at the
				// top. For a response [A, B], the list starts B, A.
				if(maxID.equals(""))
					listDatas.add(bean);
				else
					listDatas.add(0, bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after the catch too, so the adapter shows any rows added before an exception.
		adapter.notifyDataSetChanged();
	}
}
