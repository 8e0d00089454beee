/*
 * Micromail screen with three boxes (inbox, sent, drafts) and a list of the selected box. Tapping
 * a box header sets weiyouType and reloads from WEIYOU_LIST; only a reply for the box still
 * selected replaces listdata and sets listType, so a slow reply cannot show in the wrong box.
 * Opening an item, writing a new mail, or coming back from either starts for result, and every
 * return reloads the current box.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.weiyou;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微邮入口: 收件箱、已发邮件、草稿箱
 */
public class Act_EmailEntrance extends BaseActivity {
	private AQuery aq;
	/**
	 * 当前邮箱：0收件箱 1已发邮件 2草稿箱 (详情页和编辑页的EmailType，请求中的tab)
	 */
	private int weiyouType = 0;
	private List<weiyou> listdata = new ArrayList<weiyou>();
	/**
	 * 当前列表数据所属的邮箱
	 */
	private int listType = 0;
	private EmailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.email_entrance);
		super.onCreate(savedInstanceState);
		setTitle(R.string.wei_email);
		aq = new AQuery(this);
		// Opens the editor with request code 0, so returning from it goes through onActivityResult
		// and reloads the box.
		setRightButtonListener(R.drawable.icon_xie_xml, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), Act_EmailNew.class), 0);
			}
		});
		ListView listview = (ListView) findViewById(R.id.email_entrance_list);
		adapter = new EmailAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 草稿进入编辑页面，其他进入详情页
				Intent intent = new Intent(getActivity(), listType == 2 ? Act_EmailNew.class : Act_EmailDetial.class);
				// Uses listType, the box the rows were loaded from, not weiyouType, so while a new
				// box is still loading a tap opens the item shown with its own box's page.
				intent.putExtra("emailID", listdata.get(position).getMicromail_id());
				intent.putExtra("EmailType", listType);
				startActivityForResult(intent, 0);
			}
		});
		getEmailList();
	}

	/**
	 * Header taps from the layout land here; an unknown id returns at once without reloading.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.email_entrance_inbox:
			weiyouType = 0;
			break;
		case R.id.email_entrance_sent:
			weiyouType = 1;
			break;
		case R.id.email_entrance_draft:
			weiyouType = 2;
			break;
		default:
			return;
		}
		getEmailList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发送、保存草稿、阅读、删除之后刷新当前邮箱
		getEmailList();
	}

	/**
	 * 从服务器获取当前邮箱的邮件列表
	 */
	private void getEmailList() {
		// Marks the chosen box header blue and the other two grey before the request goes out.
		int[] tabs = { R.id.email_entrance_inbox, R.id.email_entrance_sent, R.id.email_entrance_draft };
		for (int i = 0; i < tabs.length; i++) {
			aq.id(tabs[i]).textColor(i == weiyouType ? 0xff1e88e5 : 0xff666666);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("tab", weiyouType);
		// Captures the box at send time so the callback can tell whether the user changed box
		// meanwhile.
		final int tab = weiyouType;
		aq.ajax(HttpAddress.WEIYOU_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// Anything other than HTTP 200, including a failed connection, shows the
				// connection error and keeps the old list.
				if (status.getCode() != 200) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// Strips any byte order mark, which would otherwise make JSONObject fail on
					// the first character.
					JSONObject json = new JSONObject(object_str.replace("\uFEFF", ""));
					if (json.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), "" + json.getInt("code"));
					} else if (tab == weiyouType) {
						// Replaces the list object outright; EmailAdapter reads the outer field on
						// every call, so it picks up the new list without being rebuilt.
						listdata = new Gson().fromJson(json.getString("data"), new TypeToken<List<weiyou>>() {
						}.getType());
						listType = tab;
						adapter.notifyDataSetChanged();
						// Shows the empty hint only when the box that arrived has no mail.
						aq.id(R.id.email_entrance_empty).visibility(listdata.size() == 0 ? View.VISIBLE : View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private class EmailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent, so the root layout params of the row file are not
				// applied.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.email_entrance_item, null);
			}
			weiyou bean = listdata.get(position);
			AQuery mAq = new AQuery(convertView);
			mAq.id(R.id.email_item_names).text(bean.getMember_names());
			mAq.id(R.id.email_item_time).text(bean.getCreate_datetime());
			mAq.id(R.id.email_item_subject).text(bean.getSubject());
			mAq.id(R.id.email_item_introduction).text(bean.getIntroduction());
			// 未读标记
			mAq.id(R.id.email_item_unread).visibility(bean.getIs_read() == 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
