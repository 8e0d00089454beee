/*
 * Shows one page of schedule events in a list backed by a ScheduleDetailsListAdapter handed in
 * through setAdapter. A long press opens the event in EditEventActivity. A tap offers a two-item
 * dialog whose first item edits the event and whose second shares it as plain text. showListView,
 * showProgress and showNoData toggle the progress and empty-state views, and they do nothing until
 * the view has been created.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.schedule2.EditEventActivity;
import cn.com.pelrovio.projectk.act.schedule2.Event;

public class ScheduleDetailFragment extends Fragment {

	
	
	private ScheduleDetailsListAdapter mAdapter;
	private View mProgressView;
	private TextView mTxtTitle;
	private View mNoDataView;
	private View mRootView;
	private ListView mListView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.detail_layout, null);
		mNoDataView = mRootView.findViewById(R.id.nodata);
		mProgressView = mRootView.findViewById(R.id.progress);
		mListView = (ListView) mRootView.findViewById(R.id.listview);
		// setAdapter may be called before this view exists, so the stored adapter is attached
		// here, once the list has been found.
		if(mAdapter != null){
			mListView.setAdapter(mAdapter);
		}
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Event event = mAdapter.getItem(position);
				editSchedule(event);
				// Returning true consumes the long press, so the tap dialog below does not also
				// open.
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new	AlertDialog.Builder(getActivity());
				builder.setTitle("\u64cd\u4f5c");
				builder.setItems(new CharSequence[]{"\u7f16\u8f91","\u5206\u4eab"}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is captured from the tap, and the event is read when a choice
						// is made rather than when the dialog opened.
						Event event = mAdapter.getItem(position);
						if(which == 0){
							editSchedule(event);
						}else if(which == 1){
							shareSchedule(event);
						}
					}
				});
				builder.show();
			}
		});
		return mRootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	public void setAdapter(ScheduleDetailsListAdapter adapter)
	{
		this.mAdapter = adapter;
	}

	protected void showListView() {
		// All three toggles check only mProgressView. Both views are found together in
		// onCreateView, so before it runs these calls change nothing.
		if (mProgressView != null) {
			mProgressView.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.GONE);
		}

	}

	protected void showProgress() {
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
			mNoDataView.setVisibility(View.GONE);
		}
	}

	protected void showNoData() {
		if (mProgressView != null) {
			mProgressView.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 编辑一个日程
	 * @param event
	 */
	private void editSchedule(Event event){
		Intent intent = new Intent(getActivity(), EditEventActivity.class);
		// The whole event goes in as an extra, so Event must match a putExtra overload such as
		// Serializable or Parcelable.
		intent.putExtra("event", event);
		startActivity(intent);
	}
	/**
	 * 分享一个日程
	 * @param event
	 */
	private void shareSchedule(Event event){
		StringBuffer shareContent = new StringBuffer();
		if(event.allDay){
			shareContent.append("(\u5168\u5929)");
			shareContent.append("-");
		}else{
			Time time = new Time();
			// event.start is multiplied by 1000L, treated as seconds and turned into milliseconds
			// in long arithmetic. For example, an event starting at 09:05 produces "(09:05)-"
			// followed by its title.
			time.set(event.start*1000L);
			shareContent.append("(");
			shareContent.append(time.format("%H:%M"));
			shareContent.append(")");
			shareContent.append("-");
		}
		shareContent.append(event.title);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "\u591f\u7528\u5206\u4eab");
		intent.putExtra(Intent.EXTRA_TEXT, shareContent.toString());
		intent.setType("text/plain");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser wraps the send intent and uses the host activity's title as its prompt.
		startActivity(Intent.createChooser(intent, getActivity().getTitle()));
	}
}
