/*
 * Shows one opened department of the org tree as its own white list laid over the parent list: its
 * sub-departments come first, copied from the department table the hosting screen already loaded,
 * and its members are appended once the DEPARTMENT_MENBER request answers. The constructor does
 * all the work (pick table and adapter, filter, place the list, maybe fetch), and the caller then
 * adds getContentView() to its container. Both the adapter and the member callback use the single
 * listdata list, so members show up below the departments in the same list.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contactHome.Org_Structure_Addapter;
import cn.com.pelrovio.projectk.act.contactHome.OrganizationStructureActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织架构里展开的一个部门: 列出它的下级部门 (取自组织架构页面已加载的部门表) 和部门成员
 * (DEPARTMENT_MENBER)。列表叠放在点中的部门标题下方, 由调用者加入 listviewLay。
 */
public class Organization_sub {

	private Context context;
	private String department_id;
	private ListView listview;
	private BaseAdapter adapter;
	/**
	 * Filled in the constructor and extended later by the member callback; the adapter holds this
	 * same list, so it must not be replaced, only changed in place, followed by
	 * notifyDataSetChanged.
	 */
	private List<Contacts_Org> listdata = new ArrayList<Contacts_Org>();

	/**
	 * @param fatherListView 上一级列表, 新列表放在它的部门标题下方
	 * @param is_department_member 部门下是否直接有成员 (1 有), 有才去取成员
	 */
	public Organization_sub(Context context, String department_id, ListView fatherListView, int is_department_member) {
		this.context = context;
		this.department_id = department_id;
		// 通讯录首页 (Organization) 与独立的组织架构页 (OrganizationStructureActivity) 各有自己的部门表和适配器
		boolean isStructure = context instanceof OrganizationStructureActivity;
		List<Contacts_Org> departments = isStructure ? OrganizationStructureActivity.listdata_department
				: Organization.listdata_department;
		// Keeps only rows whose father tag equals this department's id, in table order; if none
		// match, the list starts empty and only members, if any are fetched, fill it.
		for (Contacts_Org org : departments) {
			if (department_id.equals(org.getFather_tag())) {
				listdata.add(org);
			}
		}

		listview = new ListView(context);
		listview.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Stacks each level just below the parent's title row: a parent with topMargin 120 and a
		// 60 px title gives this list a top margin of 180, so deeper levels keep moving down.
		params.topMargin = topOf(fatherListView) + titleHeight(fatherListView);
		listview.setLayoutParams(params);
		// The last argument is false for both adapters, and each one gets this ListView as well as
		// the shared list.
		adapter = isStructure ? new Org_Structure_Addapter(context, listdata, listview, false)
				: new Org_Addapter(context, listdata, listview, false);
		listview.setAdapter(adapter);

		// Members are fetched only when the flag is exactly 1, so any other value leaves a list of
		// sub-departments alone.
		if (is_department_member == 1) {
			getMembers();
		}
	}

	public View getContentView() {
		return listview;
	}

	/**
	 * Gives 0 when the parent's layout params carry no margins, for example a list that was never
	 * given MarginLayoutParams.
	 */
	private static int topOf(ListView fatherListView) {
		ViewGroup.LayoutParams lp = fatherListView.getLayoutParams();
		return lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).topMargin : 0;
	}

	/** 上一级列表中部门标题行的高度 */
	private static int titleHeight(ListView fatherListView) {
		// Takes the height of the first visible child whose title row is shown and already
		// measured; before the parent has been laid out every height is 0, so the method returns 0
		// and the new list covers the parent's title.
		for (int i = 0; i < fatherListView.getChildCount(); i++) {
			View title = fatherListView.getChildAt(i).findViewById(R.id.contact_org_addapter_t_layout);
			if (title != null && title.getVisibility() == View.VISIBLE && title.getHeight() > 0) {
				return title.getHeight();
			}
		}
		return 0;
	}

	/**
	 * Posts token, source "3" and the department id; the reply is handled asynchronously and only
	 * appends to listdata, so departments already shown stay put.
	 */
	private void getMembers() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(context));
		params.put("source", "3");
		params.put("department_id", department_id);
		new AQuery(context).ajax(HttpAddress.DEPARTMENT_MENBER, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// A null body is treated as a connection error and the list is left as it was.
				if (object_str == null) {
					Toast.makeText(context, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject object;
					try {
						object = new JSONObject(object_str);
					} catch (JSONException e) {
						// If the body does not parse, it is parsed once more without its first
						// character; when that also fails, the outer catch logs it.
						object = new JSONObject(object_str.substring(1));
					}
					// Any code other than 0 is passed to ShowServiceMessage as a string and no
					// member is added.
					if (object.getInt("code") != 0) {
						ShowServiceMessage.Show(context, object.getString("code"));
						return;
					}
					JSONArray jsons = object.getJSONArray("data");
					for (int i = 0; i < jsons.length(); i++) {
						JSONObject job = jsons.getJSONObject(i);
						Contacts_Org member = new Contacts_Org();
						member.setName(job.getString("member_name"));
						member.setIcon(job.getString("avatar"));
						member.setPhone(job.getString("phone"));
						member.setMobile(job.getString("mobile"));
						member.setMessage(job.getString("email"));
						member.setPosition_id(job.getInt("position_id"));
						member.setPosition(job.getString("position_name"));
						member.setTag(job.getString("member_id"));
						member.setNickname(job.getString("nickname"));
						// Marks the row as a member with no children, which is what sets it apart
						// from department rows in the same list.
						member.setIshaschild(false);
						listdata.add(member);
					}
					// Reached only after every member parses; a missing key throws midway, so the
					// members read before it stay in listdata but the list is not refreshed.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
