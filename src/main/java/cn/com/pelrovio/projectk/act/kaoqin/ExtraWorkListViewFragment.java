/*
 * A Fragment that shows a pull-to-refresh list together with a progress view and a no-record view.
 * The owner is expected to supply the adapter and the click and long-click listeners before
 * onCreateView runs, because that method applies only what is set at that moment. The refresh
 * callback is different: it is looked up when the gesture happens, so it can be set at any time. A
 * pull stamps the header's last-updated label and calls the owner's OnListviewRefreshListener, and
 * the owner ends the animation with setRefreshComplete. The show and hide helpers do nothing until
 * the view exists.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 加班申请的List的Fragment
 * 
 */
public class ExtraWorkListViewFragment extends Fragment {
    // 列表的数据
    private ExtraWorkListViewAdapter listAdapter;
    // 列表控件
    private PullToRefreshListView listView;
    // 列表的点击事件
    private AdapterView.OnItemClickListener onItemClickListener;
    // 列表的长按事件
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    // 下拉刷新
    private OnListviewRefreshListener onRefreshListener;
    // 进度条
    private View mProgress;
    // 无记录
    private View mNoRecord;
    // 位置
    int position;

    public OnListviewRefreshListener getOnRefreshListener() {
	return onRefreshListener;
    }

    public void setOnRefreshListener(
	    OnListviewRefreshListener onRefreshListener) {
	this.onRefreshListener = onRefreshListener;
    }

    public PullToRefreshListView getListView() {
	return listView;
    }

    public ExtraWorkListViewAdapter getListAdapter() {
	return listAdapter;
    }

    public void setListAdapter(ExtraWorkListViewAdapter listAdapter) {
	this.listAdapter = listAdapter;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
	return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
	this.onItemClickListener = onItemClickListener;
    }

    public AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
	return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(
	    AdapterView.OnItemLongClickListener onItemLongClickListener) {
	this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setPosition(int position) {
	this.position = position;
    }

    /**
     * mProgress, mNoRecord and listView are assigned only in onCreateView, so these null checks
     * make calls made before that point silent no-ops.
     */
    public void showProgress() {
	if (mProgress != null) {
	    mProgress.setVisibility(View.VISIBLE);
	}
    }

    public void hideProgress() {
	if (mProgress != null) {
	    mProgress.setVisibility(View.GONE);
	}
    }

    public void showNoRecord() {
	if (mNoRecord != null) {
	    mNoRecord.setVisibility(View.VISIBLE);
	}
    }

    public void hideNoRecord() {
	if (mNoRecord != null)
	    mNoRecord.setVisibility(View.GONE);
    }

    public void hideListview() {
	if (listView != null) {
	    listView.setVisibility(View.GONE);
	}
    }

    public void showListview() {
	if (listView != null) {
	    listView.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// The layout is inflated with attachToRoot set to false because the FragmentManager adds the
	// returned view to its container itself.
	View view = inflater.inflate(R.layout.extra_work_listview_layout,
		container, false);
	listView = (PullToRefreshListView) view
		.findViewById(R.id.extra_work_listview);
	View progress = view
		.findViewById(R.id.extra_work_listview_progress_wrapper);
	View noRecord = view.findViewById(R.id.extra_work_listview_nodata);
	mProgress = progress;
	mNoRecord = noRecord;
	// An adapter set after this point is stored in the field but never reaches this ListView.
	if (listAdapter != null) {
	    listView.setAdapter(listAdapter);
	}

	if (onItemClickListener != null) {
	    listView.setOnItemClickListener(onItemClickListener);
	}
	if (onItemLongClickListener != null) {
	    // The long-click listener goes on the inner ListView obtained through getRefreshableView,
	    // while the item-click listener is set on the pull-to-refresh wrapper.
	    listView.getRefreshableView().setOnItemLongClickListener(
		    onItemLongClickListener);
	}

	// This listener is installed on every view creation. If no OnListviewRefreshListener is set
	// when the gesture happens, the label is not updated and the owner is not called.
	listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	    @Override
	    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (onRefreshListener != null) {
		    // The label shows the current date and time, abbreviated and formatted for the user's
		    // locale.
		    String label = DateUtils.formatDateTime(getActivity(),
			    System.currentTimeMillis(),
			    DateUtils.FORMAT_SHOW_TIME
				    | DateUtils.FORMAT_SHOW_DATE
				    | DateUtils.FORMAT_ABBREV_ALL);
		    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
			    label);
		    onRefreshListener.onRefresh();
		}
	    }
	});
	return view;
    }

    public void setOnRefreshing() {
	if (listView != null) {
	    listView.setRefreshing();
	}
    }

    /**
     * Ends the refreshing state and hides the pull header. The owner calls it once its reload
     * finishes.
     */
    public void setRefreshComplete() {
	if (listView != null) {
	    listView.onRefreshComplete();
	}
    }

    /**
     * A package-private callback through which the owner learns that the user pulled to refresh.
     */
    interface OnListviewRefreshListener {
	void onRefresh();
    }
}
