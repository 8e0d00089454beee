/*
 * List adapter for one day's check-in records, drawn as a vertical timeline with a photo thumbnail
 * per record. setItems replaces the record set and tells the owning CheckRecordDetailFragment to
 * show the list, the progress view or the no-data view. It uses the CheckRecordFragment's loaded
 * days to tell an empty day from one still loading. Each row shows the record's time and address,
 * and tapping a photo opens GalleryActivity with that one image.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashSet;

public class CheckRecordDetailsListAdapter extends BaseAdapter {
    private CheckRecordDetailFragment mFragment;
    private CheckRecordFragment mScheduleFragment;
    private Context mContext;
    /**
     * Rows come from a HashSet, so they appear in the set's iteration order rather than the order
     * they were added. Records that are equal by the bean's equality appear once.
     */
    private HashSet<CheckRecordBean> mSchedules = Sets.newHashSet();
    private String mDate;
    private DateTime mTime;

    public CheckRecordDetailsListAdapter(Context context, CheckRecordDetailFragment fragment, CheckRecordFragment scheduleFragment) {
        this.mContext = context;
        this.mFragment = fragment;
        // The context must be a ClockingAct, or this cast throws ClassCastException.
        ClockingAct clockingAct = (ClockingAct)context;
        this.mScheduleFragment = scheduleFragment;
    }

    @Override
    public int getCount() {
        // setItems may store null, which counts as an empty list.
        return mSchedules == null ? 0 : mSchedules.size();
    }

    @Override
    public CheckRecordBean getItem(int position) {
        // Each call copies the set into a new array and indexes it, so a position maps to the
        // set's iteration order.
        return (CheckRecordBean) mSchedules.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.checkrecord_list_item, null);
        }
        final ImageView circle = (ImageView) ViewHolderUtils.get(convertView, R.id.circle);
        final View topLine = ViewHolderUtils.get(convertView, R.id.top_line);
        final View bottomLine = ViewHolderUtils.get(convertView, R.id.bottom_line);
        final TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
        final TextView txtTitle = ViewHolderUtils.get(convertView, R.id.title);
        final ImageView imgCheckAddress = ViewHolderUtils.get(convertView, R.id.img_checkaddress);

        CheckRecordBean schedule = getItem(position);

        circle.setImageResource(R.drawable.circle_hollow);
        txtDate.setText(schedule.getCheckin_time_format());

        txtTitle.setText(schedule.getAddress());

        //照片
        if (!Strings.isNullOrEmpty(schedule.getImg_url())) {
            String url;
            // A URL that contains "http" is used unchanged. Any other value is treated as a path
            // and prefixed with the server address.
            if (schedule.getImg_url().contains("http")) {
                url = schedule.getImg_url();
            } else {
                url = HttpAddress.GL_ADDRESS + schedule.getImg_url();
            }
            BaseApplication.getImageLoader().displayImage(url, imgCheckAddress,
                    BaseApplication.getImageOptions(R.drawable.app_panel_pic_icon_));
            imgCheckAddress.setOnClickListener(new PhotoClickListener(url));
            imgCheckAddress.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the thumbnail's space in the layout.
            imgCheckAddress.setVisibility(View.INVISIBLE);
        }

        // For the connector lines, the first row hides its top line and the last row hides its
        // bottom line, so a single row hides both. A recycled view has both lines set again for
        // its new position.
        if (getCount() <= 1) {
            topLine.setVisibility(View.INVISIBLE);
            bottomLine.setVisibility(View.INVISIBLE);
        }
        if (position == 0) {
            topLine.setVisibility(View.INVISIBLE);
        } else {
            topLine.setVisibility(View.VISIBLE);
        }
        if (position == getCount() - 1) {
            bottomLine.setVisibility(View.INVISIBLE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setItems(HashSet<CheckRecordBean> schedules, String date) {
        mSchedules = schedules;
        mDate = date;
        // A null or empty set shows no-data only when the date is already in the record fragment's
        // mLoadedDays. Otherwise the day is taken as still loading and the progress view is shown.
        if (mSchedules == null || mSchedules.size() == 0) {
            if (mScheduleFragment.mLoadedDays.contains(mDate)) {
                showNoData();
            } else {
                showProgress();
            }
        } else {
            showListView();
        }
    }

    protected void showListView() {
        mFragment.showListView();
    }

    protected void showProgress() {
        mFragment.showProgress();
    }

    protected void showNoData() {
        mFragment.showNoData();
    }

    /**
     * Holds its row's resolved URL, so a tap opens that same image.
     */
    class PhotoClickListener implements View.OnClickListener {

        private String url;

        public PhotoClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            checkPhoto(url);
        }
    }

    private void checkPhoto(String url) {
        Intent intent = new Intent(mContext, GalleryActivity.class);
        // GalleryActivity receives a one-element list under "img_list".
        ArrayList<String> imgList = Lists.newArrayList(url);
        intent.putExtra("img_list", imgList);
        mContext.startActivity(intent);
    }
}
