/*
 * Shows and edits the permission entries of one document, which arrives as a serialized
 * Document_bean in the launching Intent. A three-page ViewPager holds the editor, user and reader
 * lists, and page index plus 2 gives the server auth type (2, 3, 4). getDatas fills a page's list
 * from the server, on creation for page 0 and lazily when another page is selected while its list
 * is empty. Tapping a row opens a dialog that either moves the entry to one of the other two types
 * through changePermission or removes it through deletePermission. The add button opens a member
 * picker, and onActivityResult posts the new, non-duplicate picks through AddPermission, which
 * reloads the affected list on success.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Auth_bean;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurviewDetail extends BaseActivity {

	ListView list_editer, list_user, list_reader;

	AQuery aq;
	Auth_Adapter adapter_edtor;
	Auth_Adapter adapter_user;
	Auth_Adapter adapter_reader;
	pagerAdapter pager;

	/**
	 * Auth type codes sent to the server; each equals the page index of its list plus 2 (editor
	 * page 0, user page 1, reader page 2).
	 */
	public static final int USER_ID   = 3;
	public static final int READER_ID = 4;
	public static final int EDITOR_ID = 2;
	/**
	 * Set from the launching Intent in init; every request reads its documents id, and init
	 * compares its member id with the logged-in user's.
	 */
	private Document_bean currentBean;

	/**
	 * Tab header views; linear_other always refers to the header currently highlighted, so
	 * onPageSelected can un-highlight it before switching.
	 */
	LinearLayout linear;
	LinearLayout linear_left;
	LinearLayout linear_middle;
	LinearLayout linear_right;
	LinearLayout linear_other;

	ViewPager viewPager;
	/**
	 * Page views in pager order; the order they are added in init defines which page index holds
	 * which auth type.
	 */
	List<View> listdatas = new ArrayList<View>();

	/**
	 * Backing lists handed to the three adapters in init; getDatas refills them in place with
	 * clear/addAll instead of assigning new lists.
	 */
	List<Auth_bean> list_Datas_editer = new ArrayList<Auth_bean>();
	List<Auth_bean> list_Datas_user   = new ArrayList<Auth_bean>();
	List<Auth_bean> list_Datas_reader = new ArrayList<Auth_bean>();
	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so the views exist by the time init looks them
		// up.
		setContentView(R.layout.purviewdetail);
		super.onCreate(savedInstanceState);
		setTitle(R.string.purview_list);
		init();
	}

	public void init()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			// With no Intent, currentBean stays null, and the member id check and every request
			// below dereference it.
			currentBean = (Document_bean) intent.getSerializableExtra("document_bean");
		}
		// linear and linear_left are the same view; the left tab starts highlighted because page 0
		// is shown first.
		linear = (LinearLayout) this.findViewById(R.id.linear_left);
		linear_left = (LinearLayout) this.findViewById(R.id.linear_left);
		linear_other = linear_left;
		linear_middle = (LinearLayout) this.findViewById(R.id.linear_middle);
		linear_right = (LinearLayout) this.findViewById(R.id.linear_right);

		linear.setBackgroundColor(getResources().getColor(R.color.centry_gray));

		viewPager = (ViewPager) findViewById(R.id.viewpager_id);
		inflater = LayoutInflater.from(this);
		// All three pages inflate the same list layout; only the adapter and backing list differ.
		View view_editer = inflater.inflate(R.layout.listview, null);
		list_editer = (ListView) view_editer.findViewById(R.id.list);
		adapter_edtor = new Auth_Adapter(list_Datas_editer, PurviewDetail.this);
		list_editer.setAdapter(adapter_edtor);
		listdatas.add(view_editer);

		View view_user = inflater.inflate(R.layout.listview, null);

		list_user = (ListView) view_user.findViewById(R.id.list);
		adapter_user = new Auth_Adapter(list_Datas_user, PurviewDetail.this);
		list_user.setAdapter(adapter_user);
		listdatas.add(view_user);

		View view_reader = inflater.inflate(R.layout.listview, null);
		list_reader = (ListView) view_reader.findViewById(R.id.list);
		adapter_reader = new Auth_Adapter(list_Datas_reader, PurviewDetail.this);
		list_reader.setAdapter(adapter_reader);
		listdatas.add(view_reader);

		pager = new pagerAdapter(listdatas);
		viewPager.setAdapter(pager); // 设置adapter
		// Page 0 is already current, so this does not reach onPageSelected; the editor list is
		// therefore loaded explicitly below.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new pageChangeListener());

		aq = new AQuery(this);
		
		// The document owner's id is turned into a string with "" + and compared to the global
		// member id; only the owner sees the add button.
		if(GlobalVar.UserInfo.member_id.equals(""+currentBean.getMember_id()))
			aq.id(R.id.bt_addpeople).visibility(View.VISIBLE);
		else
			aq.id(R.id.bt_addpeople).visibility(View.GONE);
		getDatas(EDITOR_ID);

		list_editer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				
				// The tapped position indexes the list of the same page, and its auth id goes with
				// it to the action dialog.
				deleteCurrentSelectPermision(position, list_Datas_editer.get(position).getAuth_id());
			}
		});
		
		list_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				deleteCurrentSelectPermision(position, list_Datas_user.get(position).getAuth_id());
			}
		});
		
		list_reader.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				deleteCurrentSelectPermision(position, list_Datas_reader.get(position).getAuth_id());
			}
		});

	}

	/**
	 * Dispatches clicks by view id; the three tab headers only change the pager page, leaving
	 * highlighting and loading to onPageSelected.
	 */
	public void OnTabClick(View view)
	{
		switch (view.getId())
		{
			case R.id.linear_left:
				viewPager.setCurrentItem(0);
				break;
			case R.id.linear_middle:
				viewPager.setCurrentItem(1);
				break;
			case R.id.linear_right:
				viewPager.setCurrentItem(2);
				break;
			case R.id.bt_addpeople:
				Intent intent = new Intent(this, ActMemberSelect.class);
				// Multi-choice mode lets one pick return several members, departments or groups at
				// once; request code 0 is not checked in onActivityResult.
				intent.putExtra("isMultiChoice", true);
				startActivityForResult(intent, 0);
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or empty-handed picker return sends nothing.
		if ((resultCode == RESULT_OK) && (data != null))
		{
			List<Auth_bean> memberSelect = null;

			// The picker returns a HashSet of SortModel under "selectMembers"; each model's type
			// says which id it carries.
			HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
			// The current page decides which existing list the picks are checked against, using
			// the same page order as the pager.
			if (viewPager.getCurrentItem() == 0)
				memberSelect = list_Datas_editer;
			else if (viewPager.getCurrentItem() == 1)
				memberSelect = list_Datas_user;
			else
				memberSelect = list_Datas_reader;

			// super.onActivityResult is called here as well so the early return still reaches it
			// once.
			if (memberData == null || memberData.size() == 0)
			{
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			
			// skip selections that already hold a permission on the current tab
			for (Auth_bean bean : memberSelect)
			{
				for (SortModel bean_add : memberData)
				{
					// Types 0, 1 and 2 compare member, department and group ids respectively; the
					// Auth_bean side is turned into a string with "" + so the compare is string to
					// string.
					if (bean_add.getType() == 0)
					{
						if (bean_add.getMember_id().equals(""+bean.getMember_id()))
						{
							// Marking the pick as not useful keeps it out of the id strings built
							// below.
							bean_add.setUserful(false);
						}
					}
					else if (bean_add.getType() == 1)
					{
						if (bean_add.getDepartment_id().equals(""+bean.getDepartment_id()))
						{
							bean_add.setUserful(false);
						}
					}
					else if (bean_add.getType() == 2)
					{
						if (bean_add.getGroup_id().equals(""+bean.getGroup_id()))
						{
							bean_add.setUserful(false);
						}
					}
				}
			}
			
			// Each id kind becomes a comma-joined string, e.g. members 5 and 9 give "5,9," which
			// is trimmed to "5,9"; a kind with no useful picks stays empty.
			String member_id    = "";
			String department_id = "";
			String group_id     = "";
			for (SortModel bean_add : memberData)
			{
				if(bean_add.isUserful())
				{
					if (bean_add.getType() == 0)
						member_id = member_id + bean_add.getMember_id() + ",";
					else if (bean_add.getType() == 1)
						department_id = department_id + bean_add.getDepartment_id() + ",";
					else if (bean_add.getType() == 2)
						group_id = group_id + bean_add.getGroup_id() + ",";
				}
			}
			if (!member_id.equals(""))
				member_id = member_id.substring(0, member_id.length() - 1);

			if (!department_id.equals(""))
				department_id = department_id.substring(0, department_id.length() - 1);

			if (!group_id.equals(""))
				group_id = group_id.substring(0, group_id.length() - 1);

			// Page index plus 2 is the auth type, e.g. the user page (1) sends 3; the request goes
			// out even when every pick was filtered, with all three id strings empty.
			AddPermission("" + currentBean.getDocuments_id(), member_id, department_id, group_id,  viewPager.getCurrentItem() + 2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Serves the three prebuilt page views; instantiateItem adds the stored view to the pager and
	 * returns it, so isViewFromObject can compare by identity.
	 */
	class pagerAdapter extends PagerAdapter {
		List<View> listdatas;

		private pagerAdapter(List<View> listdatas) {
			this.listdatas = listdatas;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return listdatas.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removing the view only detaches it; the same view object is added back when the page
			// is instantiated again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listdatas.get(position));
			return listdatas.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever the pager adapter
			// is notified, so pages are rebuilt from listdatas.
			return POSITION_NONE;
		}

	}

	class pageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Moves the highlight from the old tab to the new one and loads that page's list only when
		 * it is empty; a list the server returned empty is requested again on every visit.
		 */
		@Override
		public void onPageSelected(int arg0) {
			linear_other.setBackgroundColor(getResources().getColor(
					R.color.deep_gray));

			switch (arg0) {
			case 0: // position 0.
				linear_other = linear_left;
				if(list_Datas_editer.isEmpty())
					getDatas(EDITOR_ID);
				break;
			case 1: // position 1.
				linear_other = linear_middle;
				if(list_Datas_user.isEmpty())
					getDatas(USER_ID);
				break;
			case 2: // position 2.
				linear_other = linear_right;
				if(list_Datas_reader.isEmpty())
					getDatas(READER_ID);
				break;
			default:
				break;
			}
			linear_other.setBackgroundColor(getResources().getColor(
					R.color.centry_gray));
		}
	}

	/**
	 * Requests the auth list of one type for the current document and replaces the matching
	 * backing list; the progress view is shown here and hidden by the callback.
	 */
	public void getDatas(final int type)
	{
		aq.id(R.id.progress_purview_detail).getView().setVisibility(View.VISIBLE);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("documents_id", currentBean.getDocuments_id());
		params.put("type", type);

		AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status)
			{
				Log.i("purviewdetail:", String.valueOf(result));
				try
				{
					if (status.getCode() == 200 && result != null)
					{
						// The reply is parsed as-is first; if that throws, the first character is
						// dropped and parsing is tried once more.
						JSONObject json_obj = null;
						try
						{
							json_obj = new JSONObject(result);
						}
						catch (Exception e)
						{
							Log.getStackTraceString(e);
							json_obj = new JSONObject(result.substring(1));
						}
						
						// A nonzero code is shown to the user through ShowServiceMessage and
						// nothing is loaded.
						if(json_obj.getInt("code") != 0)
						{
							ShowServiceMessage.Show(getActivity(), json_obj.getString("code"));
							return;
						}
						JSONObject data     = json_obj.getJSONObject("data");
						JSONArray json_auth_list = data.getJSONArray("auth_list");
						
						// The type passed in picks the list, so a reply always lands in the list
						// it was requested for, whichever page is showing when it arrives.
						switch (type){
						case EDITOR_ID:
							list_Datas_editer.clear();
							list_Datas_editer.addAll(Auth_bean.str2List(json_auth_list.toString()));
							adapter_edtor.notifyDataSetChanged();
							break;
						case USER_ID:
							list_Datas_user.clear();
							list_Datas_user.addAll(Auth_bean.str2List(json_auth_list.toString()));
							adapter_user.notifyDataSetChanged();
							break;
						case READER_ID:
							list_Datas_reader.clear();
							list_Datas_reader.addAll(Auth_bean.str2List(json_auth_list.toString()));
							adapter_reader.notifyDataSetChanged();
							break;
						
						
						}
						
					
					}
				}
				catch (Exception e)
				{
					Log.getStackTraceString(e);
					aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
				}
				// Reached after both success and a caught exception, so the progress view is
				// hidden in either case.
				aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);

			}

		};
		aq.ajax(HttpAddress.DOCUMENT_AUTH_LIST, params, String.class, callback);
	}

	/**
	 * Adds the given comma-joined ids with one auth type; on a zero code it calls getDatas for
	 * that type, which keeps the progress view up until the reload finishes.
	 */
	public void AddPermission(String documents_ids, String member_id, String department_id, String group_id, final int auth_type)
	{
		aq.id(R.id.progress_purview_detail).getView().setVisibility(View.VISIBLE);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("documents_ids", documents_ids);
		params.put("member_id", member_id);
		params.put("department_id", department_id);
		params.put("group_id", group_id);
		// all_member is always 0 here, so only the listed ids are granted.
		params.put("all_member", 0);
		params.put("auth_type", auth_type);

		AjaxCallback<String> callback = new AjaxCallback<String>(){
			@Override
			public void callback(String url, String result, AjaxStatus status)
			{
				Log.i("上传:", String.valueOf(result));
				if (status.getCode() == 200 && result != null)
				{
					String s = result.replace("\ufeff", "");
					try
					{
						JSONObject jobjet       = new JSONObject(s);
						if(jobjet.getInt("code") == 0)
						{
							getDatas(auth_type);
						}
						else
						{
							aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
						
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			}
		};
		aq.ajax(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_add", params, String.class, callback);
	}

	/**
	 * Deletes one permission on the server and, on success, removes the row at position from the
	 * list of the page captured when the request was sent.
	 */
	public void deletePermission(final int position, long auth_id){
		aq.id(R.id.progress_purview_detail).visibility(View.VISIBLE);
		final int page = viewPager.getCurrentItem();
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("documents_id", currentBean.getDocuments_id());
		params.put("auth_id", auth_id);
		
		
		AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status)
			{
				// The progress view is hidden as soon as any reply arrives, before the code is
				// checked.
				aq.id(R.id.progress_purview_detail).visibility(View.GONE);
				if (status.getCode() == 200 && result != null){
					String s = result.replace("\ufeff", "");
					try
					{
						JSONObject jobjet       = new JSONObject(s);
						if(jobjet.getInt("code") == 0){
							// The list is picked from the page showing when the request was sent. The
							// row position was taken from the page that was tapped.
							if(page == 0){
								adapter_edtor.getDatas().remove(position);
								adapter_edtor.notifyDataSetChanged();
							}
							else if(page == 1){
								adapter_user.getDatas().remove(position);
								adapter_user.notifyDataSetChanged();
							}
							else
							{
								adapter_reader.getDatas().remove(position);
								adapter_reader.notifyDataSetChanged();
							}
						}
						else
						{
							aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}

				
			}
		};
		aq.ajax(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_delete_do", params, String.class, callback);
	}
	
	/**
	 * Moves a permission to another type. On success the entry is appended to the target type's
	 * list if that list is loaded, and removed from the current page's list.
	 */
	public void changePermission(final int position, long auth_id, final int auth_type){
		showProgreessDialog(null);
		final int page = viewPager.getCurrentItem();
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("documents_ids", currentBean.getDocuments_id());
		params.put("auth_id", auth_id);
		params.put("auth_type", auth_type);
		
		
		AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status)
			{
				// This request uses the base activity's progress dialog rather than the inline
				// progress view.
				dismissProgressDialog();
				if (status.getCode() == 200 && result != null){
					String s = result.replace("\ufeff", "");
					try
					{
						JSONObject jobjet       = new JSONObject(s);
						Auth_Adapter adapter;
						// auth_type picks the target adapter: 2 is editor, 3 is user, anything
						// else reader.
						if(auth_type == 2)
							adapter = adapter_edtor;
						else if(auth_type == 3)
							adapter = adapter_user;
						else 
							adapter = adapter_reader;
						if(jobjet.getInt("code") == 0){
							if(page == 0){
								// The entry is copied only into an already loaded target list; an
								// empty one is fetched from the server when its page is selected
								// and will include the moved entry then.
								if(!adapter.getDatas().isEmpty())
									adapter.getDatas().add(adapter_edtor.getDatas().get(position));
								adapter_edtor.getDatas().remove(position);
								adapter_edtor.notifyDataSetChanged();
							}
							else if(page == 1){
								if(!adapter.getDatas().isEmpty())
									adapter.getDatas().add(adapter_user.getDatas().get(position));
								adapter_user.getDatas().remove(position);
								adapter_user.notifyDataSetChanged();
							}
							else
							{
								if(!adapter.getDatas().isEmpty())
									adapter.getDatas().add(adapter_reader.getDatas().get(position));
								adapter_reader.getDatas().remove(position);
								adapter_reader.notifyDataSetChanged();
							}
							adapter.notifyDataSetChanged();
						}
						else
						{
							aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
				
			}
		};
		aq.ajax(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_update", params, String.class, callback);
	}
	
	/**
	 * Builds a three-item dialog for the tapped row whose item 2 always deletes and whose items 0
	 * and 1 move the entry to the two types other than the current page's.
	 */
	private void deleteCurrentSelectPermision(final int itemPosition, final long auth_id) {
		final ListItemDialog listDialog = new ListItemDialog(getActivity());
				listDialog.setNoTitle();
		String[] strItems;
		if (viewPager.getCurrentItem() == 0) {
			// Item labels track the targets below: title_4 is editor, title_1 user, title_2 reader
			// and title_3 delete, so each page lists only the two other types.
			String[] str = { getString(R.string.purviewdetail_title_1),getString(R.string.purviewdetail_title_2), getString(R.string.purviewdetail_title_3) };
			strItems = str;
		} else if (viewPager.getCurrentItem() == 1) {
			String[] str = { getString(R.string.purviewdetail_title_4),getString(R.string.purviewdetail_title_2), getString(R.string.purviewdetail_title_3) };
			strItems = str;
		} else {
			String[] str = { getString(R.string.purviewdetail_title_4), getString(R.string.purviewdetail_title_1), getString(R.string.purviewdetail_title_3) };
			strItems = str;
		}
		listDialog.setItems(strItems, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (position == 2) {
					deletePermission(itemPosition, auth_id);
				} else {
					// Mapping by page: editor page sends 0 to USER_ID and 1 to READER_ID, user
					// page 0 to EDITOR_ID and 1 to READER_ID, reader page 0 to EDITOR_ID and 1 to
					// USER_ID.
					if (viewPager.getCurrentItem() == 0) {
						if (position == 0) {
							changePermission(itemPosition, auth_id, USER_ID);
						} else {
							changePermission(itemPosition, auth_id, READER_ID);
						}
					} else if (viewPager.getCurrentItem() == 1) {
						if (position == 0) {
							changePermission(itemPosition, auth_id, EDITOR_ID);
						} else {
							changePermission(itemPosition, auth_id, READER_ID);
						}
					} else {
						if (position == 0) {
							changePermission(itemPosition, auth_id,	EDITOR_ID);
						} else {
							changePermission(itemPosition, auth_id,	USER_ID);
						}
					}
				}
				// The dialog closes after any choice, before the server has replied.
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

}
