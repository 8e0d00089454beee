/*
 * Shows a dialog that lists leave types and reports the tapped one to a listener. The list comes
 * from the types argument when newInstance is given a non-empty list. Otherwise onCreateDialog
 * starts loadData, which fills mTypes from the server and refreshes the adapter. A tap calls the
 * listener, if one is set, with the row's position, and then closes the dialog.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.LeaveType;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTypeDialog extends DialogFragment
	{
		private AQuery mAQuery;
		private ArrayList<LeaveType> mTypes = new ArrayList<LeaveType>();
		private ListAdapter mAdapter;
		private ListView mListView;
		private static final String TAG = "SelectTypeDialog";
		private static final boolean DEBUG = true;
		private View mProgress;

		public static SelectTypeDialog newInstance(ArrayList<LeaveType> types, String title)
			{
				SelectTypeDialog frag = new SelectTypeDialog();
				Bundle args = new Bundle();
				args.putString("title", title);
				args.putSerializable("types", types);
				frag.setArguments(args);
				return frag;
			}

		/**
		 * Leaves out the types argument, so the dialog always fetches its list from the server.
		 */
		static SelectTypeDialog newInstance(String title)
			{
				SelectTypeDialog frag = new SelectTypeDialog();
				Bundle args = new Bundle();
				args.putString("title", title);
				frag.setArguments(args);
				return frag;
			}

		@SuppressLint("NewApi")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
			{
				String title = getArguments().getString("title");
				if (getArguments().getSerializable("types") != null)
					{
						// Unchecked cast of the Serializable argument; mTypes keeps its empty list
						// when the argument is absent.
						mTypes = (ArrayList<LeaveType>) getArguments().getSerializable("types");
					}
				else
					{
						debug("types == null");
					}
				mAQuery = new AQuery(getActivity());
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_type_list, null);
				mListView = (ListView) view.findViewById(R.id.select_type_list_listview);
				mProgress = view.findViewById(R.id.select_type_list_progress_wrapper);
				mAdapter = new ListAdapter();
				mListView.setAdapter(mAdapter);
				AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setView(view).create();
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
						{
							// onItemSelectedListener is only called when it has been set; the
							// dialog closes either way.
							if (onItemSelectedListener != null)
								{
									onItemSelectedListener.itemClick(arg0, arg1, arg2);
								}
							dismiss();
						}
				});
				// An empty or missing list triggers a fetch while the progress view shows; a
				// supplied list hides the progress view at once.
				if (mTypes == null || mTypes.size() == 0)
					{
						loadData();
					}
				else
					{
						mProgress.setVisibility(View.GONE);
					}
				return dialog;
			}

		/**
		 * Reads the mTypes field on every call instead of holding its own list, so assigning a new
		 * list in loadData and calling notifyDataSetChanged is enough to show it.
		 */
		public class ListAdapter extends BaseAdapter
			{

				@Override
				public int getCount()
					{
						return mTypes.size();
					}

				@Override
				public Object getItem(int position)
					{
						return mTypes.get(position);
					}

				@Override
				public long getItemId(int position)
					{
						return position;
					}

				@Override
				public View getView(int position, View convertView, ViewGroup parent)
					{
						LeaveType data = (LeaveType) getItem(position);
						// A new row view is inflated for each call.
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_type_list_item, null);
						TextView name = (TextView) view.findViewById(R.id.extra_work_apply_type_item_typename);
						name.setText(data.getName());
						return view;
					}

			}

		public OnItemSelectedListener	onItemSelectedListener;

		public interface OnItemSelectedListener
			{
				/**
				 * arg2 is the tapped position; the adapter's getItem at that position returns the
				 * LeaveType.
				 */
				void itemClick(AdapterView<?> arg0, View arg1, int arg2);
			}

		public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener)
			{
				this.onItemSelectedListener = onItemSelectedListener;
			}

		private void loadData()
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", Login_util.getInstance().getToken(getActivity()));
				params.put("source", "3");
				mAQuery.ajax(HttpAddress.KAOQIN_LEAVE_WORK_APPLY_TYPE, params, String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object, AjaxStatus status)
						{
							debug("getType = " + object);
							// Hidden first, so it disappears whatever the status or parse result.
							mProgress.setVisibility(View.GONE);
							try
								{
									if (status.getCode() == 200)
										{
											JSONObject jsonObject = null;
											try
												{
													jsonObject = new JSONObject(object);
												}
											catch (JSONException e)
												{
													// A body that fails to parse is tried once more
													// without its first character; a second failure is
													// caught below.
													jsonObject = new JSONObject(object.substring(1));
												}
											if (jsonObject != null && "0".equals(jsonObject.getString("code")))
												{
													String jsonStr = jsonObject.getString("data");
													if (jsonStr != null && !jsonStr.equals(""))
														{
															// Replaces the whole list; a non-200 status, a code
															// other than 0 or empty data leaves the list as it
															// was, with no message.
															mTypes = LeaveType.json2List(jsonStr);
															mAdapter.notifyDataSetChanged();
														}
												}
										}
								}
							catch (JSONException e)
								{
									e.printStackTrace();
								}
						}
				});
			}

		void debug(String msg)
			{
				if (!DEBUG)
					return;
				Log.i(TAG, msg);
			}
	}
