/*
 * Hosts a pull-to-refresh list of extra work records, together with a progress view and an
 * empty-state view. Callers pass in the adapter and item listeners through setters before the view
 * exists. onCreateView reads them once and attaches them to the list, so values set afterwards are
 * stored but not applied to the current view. A pull gesture stamps the last-updated label with
 * the current date and time, then calls OnListviewRefreshListener.onRefresh. The caller ends the
 * spinner with setRefreshComplete.
 */
package cn.com.pelrovio.projectk.act.clocking;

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

public class ExtraWorkListViewFragment extends Fragment
{

    private PullToRefreshListView listView;
    private ExtraWorkListViewAdapter listAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    int position;
    /**
     * Notified on each pull; while it is null, a pull neither updates the label nor calls
     * anything.
     */
    private OnListviewRefreshListener onRefreshListener;

    private View mProgress;
    private View mNoRecord;

    /**
     * @return the onRefreshListener
     */
    public OnListviewRefreshListener getOnRefreshListener()
    {
        return onRefreshListener;
    }

    /**
     * @param onRefreshListener
     *            the onRefreshListener to set
     */
    public void setOnRefreshListener(OnListviewRefreshListener onRefreshListener)
    {
        // Read inside the pull listener at pull time, so unlike the adapter and item listeners it
        // still takes effect when set after onCreateView.
        this.onRefreshListener = onRefreshListener;
    }

    public PullToRefreshListView getListView()
    {
        return listView;
    }

    public ExtraWorkListViewAdapter getListAdapter()
    {
        return listAdapter;
    }

    public void setListAdapter(ExtraWorkListViewAdapter listAdapter)
    {
        // Stored only; it reaches the list when onCreateView runs.
        this.listAdapter = listAdapter;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener()
    {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        // Stored only; onCreateView attaches it to the pull-to-refresh wrapper itself.
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterView.OnItemLongClickListener getOnItemLongClickListener()
    {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener1(
            AdapterView.OnItemLongClickListener onItemLongClickListener)
    {
        // Stored only; onCreateView attaches it to the inner ListView rather than the wrapper.
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void showProgress()
    {
        // These views are found in onCreateView, so before then this and the other show and hide
        // methods do nothing.
        if (mProgress != null)
        {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress()
    {
        if (mProgress != null)
        {
            mProgress.setVisibility(View.GONE);
        }
    }

    public void showNoRecord()
    {
        if (mNoRecord != null)
        {
            mNoRecord.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoRecord()
    {
        if (mNoRecord != null)
        {
            mNoRecord.setVisibility(View.GONE);
        }
    }

    public void hideListview()
    {
        if (this.listView != null)
        {
            this.listView.setVisibility(View.GONE);
        }
    }

    public void showListview()
    {
        if (this.listView != null)
        {
            this.listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view = inflater.inflate(
                R.layout.extra_work_listview_layout, container, false);
        this.listView = (PullToRefreshListView) view
                .findViewById(R.id.extra_work_listview);
        mProgress = view
                .findViewById(R.id.extra_work_listview_progress_wrapper);
        mNoRecord = view.findViewById(R.id.extra_work_listview_nodata);
        // Each attachment is skipped when the matching setter was not called before the view was
        // created.
        if (this.listAdapter != null)
        {
            this.listView.setAdapter(listAdapter);

        }
        if (this.onItemClickListener != null)
        {
            this.listView.setOnItemClickListener(onItemClickListener);
        }
        if (this.onItemLongClickListener != null)
        {
            // Long clicks are set on the inner ListView returned by getRefreshableView.
            this.listView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
        }
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (onRefreshListener != null)
                {
                    // Formats the current time with date, time and abbreviated names, for the
                    // label shown under the pull indicator.
                    String label = DateUtils.formatDateTime(getActivity(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            label);
                    onRefreshListener.onRefresh();
                }
            }
        });
        return view;
    }

    public void setOnRefreshing()
    {
        if (this.listView != null)
        {
            // Puts the list into its refreshing state; the null check covers calls before
            // onCreateView.
            this.listView.setRefreshing();
        }
    }

    public void setRefreshComplete()
    {
        if (this.listView != null)
        {
            // Ends the refreshing state started by a pull or by setOnRefreshing; it must be called
            // after loading or the spinner stays.
            this.listView.onRefreshComplete();
        }
    }

    /**
     * Pull-to-refresh callback; it is package-private, so only classes in this package can
     * implement it.
     */
    interface OnListviewRefreshListener
    {
        public void onRefresh();
    }
}
