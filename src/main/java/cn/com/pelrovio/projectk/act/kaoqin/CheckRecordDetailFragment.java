/*
 * Fragment holding a list of check-in records, with a progress view and a no-data view shown over
 * it. An adapter set before the view exists is attached when the view is inflated.
 * CheckRecordDetailsListAdapter calls the show methods.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

public class CheckRecordDetailFragment extends Fragment {
    private View mRootView;
    private View mNoDataView;
    private View mProgressView;
    private ListView mListView;
    private TextView mTxtTitle;
    private CheckRecordDetailsListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.detail_layout, null);
        mNoDataView = mRootView.findViewById(R.id.nodata);
        mProgressView = mRootView.findViewById(R.id.progress);
        mListView = (ListView) mRootView.findViewById(R.id.listview);
        // setAdapter only stores the adapter, so it is attached here. An adapter set after this
        // point is not attached by this class.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void showListView() {
        // Each show method does nothing until onCreateView has found the views. Only the overlay
        // views change; the list view's own visibility is never set here.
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

    public void setAdapter(CheckRecordDetailsListAdapter adapter) {
        this.mAdapter = adapter;
    }
}
