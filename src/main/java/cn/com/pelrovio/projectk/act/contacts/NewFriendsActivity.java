/*
 * Shows contacts from the external-contact service, requested with type 1, and reloads them
 * whenever ContactOperationHelper notifies its observers. onCreate sets things up in a fixed
 * order. First come the AQuery instance and the observer registration, then the views, then the
 * adapter and the first load, and last the listeners. Tapping a row opens
 * ExternalContactDetailsNotAddActivity with that contact passed as a Serializable extra under
 * new_contact.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.NewFriendsAdapter;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 新朋友
 * 
 */
public class NewFriendsActivity extends Activity implements Observer {

	private TextView mTxtTitle;

	private View mViewBack;

	private ListView mListView;

	private NewFriendsAdapter mAdapter;

	/**
	 * Backing list held by the adapter; loadData replaces its contents in place so the adapter
	 * keeps seeing the same object.
	 */
	private List<NewContact> mNewContact = new ArrayList<NewContact>();

	private View mProgressView;

	private AQuery mAQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_friends_layout);
		// initView must run before initData, because the adapter is set on the list view and
		// loadData shows the progress view.
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		mViewBack.setOnClickListener(clickListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewFriendsActivity.this, ExternalContactDetailsNotAddActivity.class);
				intent.putExtra("new_contact", ((Serializable) mNewContact.get(position)));
				startActivity(intent);
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the header's back view is handled, and it closes the screen.
			switch (v.getId()) {
				case R.id.head_left:
					finish();
					break;
			}
		}
	};

	private void initData() {
		mAdapter = new NewFriendsAdapter(this, mNewContact);
		mListView.setAdapter(mAdapter);

		loadData();
	}

	private void initView() {
		mProgressView = findViewById(R.id.progress_view);
		mViewBack = findViewById(R.id.head_left);
		mListView = (ListView) findViewById(R.id.listview);
		mTxtTitle = (TextView) findViewById(R.id.head_title);
		mTxtTitle.setText(R.string.title_new_contact);
	}

	private void initVariable() {
		mAQuery = new AQuery(this);
		ContactOperationHelper operationHelper = ContactOperationHelper.getInstance();
		// Registers for contact change notifications; the activity removes itself in onDestroy,
		// so the shared helper does not keep a reference to it afterwards.
		operationHelper.addObserver(this);
	}

	/** 加载服务端新的联系人 */
	private void loadData() {
		// The progress view stays visible until the callback runs, whatever the outcome.
		mProgressView.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(NewFriendsActivity.this));
		params.put("type", 1);
		mAQuery.ajax(HttpAddress.GET_EXTERNAL_CONTACT, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				super.callback(url, result, status);
				mProgressView.setVisibility(View.GONE);
				// Any HTTP status other than 200 counts as a connection error, and the list is
				// left as it was.
				if (status.getCode() != 200) {
					Toast.makeText(NewFriendsActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(result);
					// On code 0, the data field is read as a string and parsed by
					// NewContact.json2List; any other code goes to ShowServiceMessage.
					if (jsonObject.getInt("code") == 0) {
						String data = jsonObject.getString("data");
						List<NewContact> newContacts = NewContact.json2List(data);
						mNewContact.clear();
						mNewContact.addAll(newContacts);
						mAdapter.notifyDataSetChanged();
					} else {
						ShowServiceMessage.Show(NewFriendsActivity.this, jsonObject.getString("code"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(NewFriendsActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
				}


			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		// Each notification reloads the whole list from the server.
		loadData();
	}

	@Override
	protected void onDestroy() {
		ContactOperationHelper.getInstance().deleteObserver(this);
		super.onDestroy();
	}
}
