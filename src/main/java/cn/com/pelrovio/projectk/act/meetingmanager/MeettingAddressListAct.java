/*
 * Lets the user pick a meeting room or type a free-form address, and returns the choice to the
 * calling activity with RESULT_OK as meeting_room_id and meeting_address extras. The room list is
 * first shown from a JSON array cached in SharedPreferences, then fetched from the server. A
 * successful reply replaces jsonArrays, rewrites the cache and sets a fresh adapter over it.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeettingAddressListAct  extends BaseActivity{
	
	ListView       listV;
	JSONArray 	   jsonArrays;
	AQuery			mAq;
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meetingmanager_creatnew_type);
		super.onCreate(savedInstanceState);
		setTitle(R.string.meeting_address);
		
		mAq            = new AQuery(getActivity());
		listV          = (ListView)findViewById(R.id.lstv_list);
		
		// Showing the cached rooms first fills the list before the network reply arrives. If the
		// cached text is not valid JSON, the error is printed and the list stays empty until the
		// fetch succeeds.
		SharedPreferences SHPF = getSharedPreferences("meettingPramsCake",Context.MODE_PRIVATE);
		
		if(SHPF.getString("addressKey",null)!=null)
		{
			try {
				jsonArrays     = new JSONArray(SHPF.getString("addressKey",null));
				listV.setAdapter(new RoomListAdapter());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				try {
					Intent intent = new Intent();
					// A room without meeting_room_id yields 0. The address joins name and address
					// with a dash, so room_name A and room_address 3F give "A-3F".
					intent.putExtra("meeting_room_id", jsonArrays.getJSONObject(position).optInt("meeting_room_id", 0));
					intent.putExtra("meeting_address", jsonArrays.getJSONObject(position).optString("room_name")+"-"+jsonArrays.getJSONObject(position).optString("room_address"));
					setResult(RESULT_OK, intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		mAq.id(R.id.bt_ensure).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String roomStr = mAq.id(R.id.edt_roomaddress).getText().toString();
				
				Intent intent = new Intent();
				// Typed addresses always carry room id 0, the same id returned for a listed room
				// without meeting_room_id.
				intent.putExtra("meeting_room_id", 0);
				intent.putExtra("meeting_address", roomStr);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		getListDatas();
	}
	
	private void getListDatas()
	{
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source","3");
		params.put("version","21");
		mAq.ajax(HttpAddress.MEETING_ROOM_LIST, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String object,
							AjaxStatus status) {
						Log.i("=---MEETING_ROOM_LIST----", String.valueOf(object));
						if (object == null) {
							Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
						} else {
							// Removes U+FEFF byte order marks, which JSONObject would otherwise
							// reject when one starts the text.
							String s = object.replace("\ufeff", "");
							try {
								JSONObject jobjet = new JSONObject(s);
								// Only code 0 counts as success. Any other code is passed as text
								// to ShowServiceMessage, and the old list stays shown.
								if (jobjet.getInt("code") == 0) {
									jsonArrays = jobjet.getJSONArray("data");
									SharedPreferences SHPF = getSharedPreferences("meettingPramsCake",Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = SHPF.edit();
									editor.putString("addressKey", jsonArrays.toString());
									editor.commit();
									listV.setAdapter(new RoomListAdapter());
								} else {
									ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
				});
	}
	
	
	/**
	 * Reads the activity's jsonArrays field on each call rather than holding its own copy, so it
	 * must only be set while that field is non-null.
	 */
	class RoomListAdapter  extends BaseAdapter{

		@Override
		public int getCount() {
			return jsonArrays.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return jsonArrays.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are plain TextViews built in code and reused when recycled, and only the
			// room name is shown.
			if(convertView == null)
			{
				TextView txtV = new TextView(getActivity());
				txtV.setTextColor(getResources().getColor(R.color.black));
				txtV.setTextSize(14);
				txtV.setPadding(10, 20, 20,10);
				txtV.setGravity(Gravity.CENTER_VERTICAL);
				convertView = txtV;
			}
			
			((TextView)convertView).setText(getItem(position).optString("room_name",""));
			
			return convertView;
		}
		
	}

}
