/*
 * Shows the discussion comments of one task in a pull-to-refresh list, loaded from the server ten
 * at a time. The comments live in mTaskComment, which both the loader and the adapter read: a load
 * with offset 0 replaces its contents, while pulling up requests the next page from the current
 * count and appends it. The task id comes from the "task_id" extra, is sent with every load and is
 * passed to the reply screen. The activity registers on the Otto bus when its variables are set up
 * and unregisters in onDestroy; an Integer event restarts the refresh. Each row shows the author,
 * an optional reply header, rich text content, a relative time and the avatar.
 */
package cn.com.pelrovio.projectk.act.task2;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;
import cn.com.pelrovio.projectk.act.micro_chat.RichtextParse;
import cn.com.pelrovio.projectk.domain.TaskComment;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.json.JSONObject;

public class TaskDiscussListActivity extends LegWorkBaseActivity {
    private PullToRefreshListView mListView;
    /**
     * Single backing list for the adapter; its size is also the offset for the next page.
     */
    private List<TaskComment> mTaskComment = Lists.newArrayList();
    private int mTaskId;
    private HttpUtils mHttpUtils;
    private View mProgressView;
    private ListAdapter mAdapter;
    private View mNoDataView;

    @Override
    protected void initView() {
        mListView = getView(R.id.listview);
        mProgressView = getView(R.id.progress);
        mNoDataView = getView(R.id.nodata_wrapper);
    }

    @Override
    protected void initVariable() {
        mHttpUtils = BaseApplication.getInstance().getHttpUtils();
        // Defaults to 0 when the extra is missing, and that 0 is then sent to the server
        // unchanged.
        mTaskId = getIntent().getIntExtra("task_id", 0);
        // Registering lets refreshData receive bus events; onDestroy undoes it.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void initData() {
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
        // Offset 0 marks a full reload, which clears any held comments on success.
        loadDataFromServer(0);
    }

    /**
     * offset is the number of comments already held, and perpage is fixed at ten; for example,
     * with 20 comments loaded a pull-up sends offset 20.
     */
    public void loadDataFromServer(final int offset) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(this));
        params.addBodyParameter("task_id", String.valueOf(mTaskId));
        params.addBodyParameter("offset", String.valueOf(offset));
        params.addBodyParameter("perpage", "10");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.TASK_V3_GET_COMMENTS, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(TaskDiscussListActivity.this, getResources().getString(R.string.error_connect),
                        Toast.LENGTH_LONG).show();
                // Both callbacks stop the refresh indicator and hide the progress view, so neither
                // outcome leaves the list spinning.
                mListView.onRefreshComplete();
                mProgressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                mListView.onRefreshComplete();
                mProgressView.setVisibility(View.GONE);
                try {
                    if (stringResponseInfo.result == null) {
                        // A null body is turned into an exception so it reaches the catch below
                        // and shows the same connection error toast.
                        throw new NullPointerException();
                    }
                    JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                    if (jsonObject.getInt("code") != 0) {
                        // A nonzero code is handed to ShowServiceMessage as text, and the held
                        // list is left unchanged.
                        ShowServiceMessage.Show(TaskDiscussListActivity.this, "" + jsonObject.getInt("code"));
                    } else {
                        Log.i("zj", "getComment=" + jsonObject.getString("data"));
                        List<TaskComment> list = TaskComment.json2List(jsonObject.getString("data"));
                        // An empty page only shows the no-more-data toast and then falls through,
                        // so a reload that returns nothing still clears the list below.
                        if (list == null || list.size() == 0 || "[]".equals(jsonObject.getString("data"))) {
                            Toast.makeText(TaskDiscussListActivity.this, R.string.no_more_data, Toast.LENGTH_LONG).show();
                        }
                        if (offset == 0) {
                            // Clearing on offset 0 makes a pull-down replace the list instead of
                            // appending duplicates.
                            mTaskComment.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        mTaskComment.addAll(list);

                        // When the list is empty the adapter is not notified here; a reload has
                        // already notified it after clearing.
                        if (mTaskComment == null || mTaskComment.size() == 0) {
                            // The empty placeholder shows whenever no comments are held, whether
                            // on the first load or after a reload.
                            mNoDataView.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataView.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing code or data key, ends here with the
                    // connection error toast.
                    Toast.makeText(TaskDiscussListActivity.this, getResources().getString(R.string.error_connect),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(TaskDiscussListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新上次刷新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down reloads from the first page.
                loadDataFromServer(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(TaskDiscussListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新上次刷新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-up asks for the page after the comments already held.
                loadDataFromServer(mTaskComment.size());
            }
        });
    }

    @Override
    protected void onActionBarLeftClick() {
        finish();
    }

    @Override
    protected void onActionBarRightClick() {
        // 回复点击事件
        Intent intent = new Intent(this,TaskReplyActivity.class);
        // Only the task id is sent, so this opens a reply to the task rather than to one member.
        intent.putExtra("task_id", mTaskId);
        startActivity(intent);
    }

    @Override
    protected void setActionBarTitle(TextView headView) {

        headView.setText("讨论");
    }

    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return R.drawable.pub_add;
    }

    @Override
    protected int getContentView() {
        return R.layout.task_discuss;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Formats a millisecond timestamp relative to now. Under one minute gives "刚刚", and under one
     * hour gives whole minutes: 330000 ms ago gives 330000 / 60000 = 5 and "5分钟前". Older times are
     * printed as yyyy-MM-dd HH:mm in a fixed UTC+8 offset, whatever the device zone. A timestamp
     * in the future makes delta negative, which counts as under one minute.
     */
    public String getDateString(long mse) {
        long delta = System.currentTimeMillis() - mse;
        String sTime = null;
        if (delta < 1L * 60 * 1000) {
            System.out.println("刚刚");
            sTime = "刚刚";
        } else {
            if (delta >= 1L * 60 * 1000 && delta < 60L * 60 * 1000) {
                delta = delta / 60000L;
                sTime = delta + "分钟前";
            } else {
                sTime = new LocalDateTime(mse, DateTimeZone.forOffsetHours(8)).toString("yyyy-MM-dd HH:mm");
            }
        }
        return sTime;
    }


    @Subscribe
    public void refreshData(Integer position) {
        // The Integer argument is not used; any such event just puts the list into its refreshing
        // state.
        mListView.setRefreshing();
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTaskComment == null ? 0 : mTaskComment.size();
        }

        @Override
        public TaskComment getItem(int position) {
            return mTaskComment.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(TaskDiscussListActivity.this).inflate(R.layout.task_discuss_list_item
                        , parent, false);
            }
            ImageView imgAvatar = ViewHolderUtils.get(convertView, R.id.img_avatar);
            ImageView imgReply = ViewHolderUtils.get(convertView, R.id.img_replay);
            TextView txtMemberName = ViewHolderUtils.get(convertView, R.id.txt_membername);
            TextView txtToMemberName = ViewHolderUtils.get(convertView, R.id.txt_to_member_name);
            MyTextViewEx txtContent = ViewHolderUtils.get(convertView, R.id.txt_content);
            TextView txtDate = ViewHolderUtils.get(convertView, R.id.txt_date);

            // Stays empty for comments that are not replies.
            String replyHead="";
            final TaskComment comment = getItem(position);
            // A to_member_id of 0 means a top-level comment; otherwise the content gets a prefix
            // such as "A回复B：" for author A replying to B. Both branches put the author's name in
            // txtToMemberName.
            if(comment.getTo_member_id()==0){
                txtToMemberName.setText(comment.getMember_name());
            }else{
                txtToMemberName.setText(comment.getMember_name());
                replyHead+=comment.getMember_name()+"回复"+comment.getTo_member_name()+"：";

            }
            txtMemberName.setText(comment.getMember_name());

            // Tag markers are rewritten before parsing: "<KKxKK>" first becomes "<KKx</KK>" and
            // then "<KK>x</KK>", an element that Html.fromHtml hands to CustomTagHandler.
            Spanned sp = Html.fromHtml((replyHead+comment.getContent()).replace("KK>", "</KK>").replace("<KK", "<KK>"), null,
                    new CustomTagHandler());

            // toString keeps only the text of sp, dropping any spans the parse produced.
            txtContent.insertGif(sp.toString());
            SpannableString spann = RichtextParse.formatContentNoClick(txtContent.getText(), TaskDiscussListActivity.this);
            txtContent.setText(spann);

            txtContent.insertGif(txtContent.getText());
            // create_time is in seconds; multiplying by 1000L turns it into a long count of
            // milliseconds for getDateString.
            txtDate.setText(getDateString(comment.getCreate_time() * 1000L));
            // 异步网络加载图片
            if (comment.getAvatar().contains("http")) {
                BaseApplication.getImageLoader().displayImage(comment.getAvatar(), imgAvatar, BaseApplication.getImageOptions(R.drawable.user_default_avator));
            } else {
                BaseApplication.getImageLoader().displayImage(HttpAddress.GL_ADDRESS + comment.getAvatar(), imgAvatar, BaseApplication.getImageOptions(R.drawable.user_default_avator));
            }
            // Visibility is set in both branches because rows are recycled, so a reused view never
            // shows the previous comment's reply button.
            if(comment.isCan_reply()){
                imgReply.setVisibility(View.VISIBLE);
                imgReply.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TaskDiscussListActivity.this,TaskReplyActivity.class);
                        intent.putExtra("task_id", mTaskId);
                        // The comment's author becomes the member being replied to.
                        intent.putExtra("member_id", comment.getMember_id());
                        startActivity(intent);

                    }
                });
            }else{
                imgReply.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
