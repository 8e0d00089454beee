/*
 * Shows a paged, pull-to-refresh list of meetings filtered by a type code (1, 2 or 3; the code's
 * comments call them created, joined and shared) and lets the user act on each meeting. Pull-down
 * loads offset 0 and pull-up loads from the current row count, ten rows per request. When offline,
 * the first page comes instead from a preference cache keyed by type, and each non-empty
 * first-page server response rewrites that cache. resolveJson parses one JSON array into two bean
 * lists, listdatas and mListdatas, which must stay index-aligned because the adapter, item clicks
 * and delete all read both by one position. Row buttons either edit, revoke and delete (type 1) or
 * submit a receipt through a dialog (other types), then patch the row in place; activities started
 * with request code 100 put the list back into refreshing state when they return RESULT_OK.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建的、参与的、分享的会议
 */
@SuppressLint("ValidFragment")
public class MeetingListFragment extends Fragment implements View.OnClickListener
{
    private final static String TAG = "MeetingListFragment";
    private static final boolean DEBUG = true;
    private PullToRefreshListView mListView;
    private Adapter adapter;
    /**
     * Rows parsed as MeetingListItemBean; the adapter's count and getItem come from this list, and
     * its size is the offset used for the next page.
     */
    private List<MeetingListItemBean> listdatas = new ArrayList<MeetingListItemBean>();
    /**
     * The same rows parsed as MeetingListItemBean2, kept at the same indexes as listdatas; every
     * add, clear and remove is done on both, so position n means the same meeting in each.
     */
    private List<MeetingListItemBean2> mListdatas = new ArrayList<MeetingListItemBean2>();
    /**
     * Also sent unchanged as the server's type filter and used in the cache key; a value other
     * than 1, 2 or 3 leaves the title unset and is still sent as is.
     */
    private int type;// 1 我创建的 2我参与的 3分享的
    // 建立会议请求码
    private final int CREAT_MEETTING = 100;

    /**
     * Root of the inflated layout; mAq is bound to it so its id lookups find the title, buttons
     * and list inside this fragment.
     */
    private View mainView;
    private AQuery mAq;

    /**
     * Leaves type at 0; the fragment then depends on onCreateView restoring the type from saved
     * state.
     */
    public MeetingListFragment()
    {

    }

    /**
     * Sets which meeting list this instance shows when the host creates the fragment itself.
     */
    public MeetingListFragment(int type)
    {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.approvalprocess_apv_byme, null);
        mAq = new AQuery(mainView);
        // A saved type replaces the constructor value, since a recreated fragment is built with
        // the no-argument constructor and would otherwise have type 0.
        if(savedInstanceState != null)
        {
            this.type = savedInstanceState.getInt("type");
        }
        // Only the title text depends on type here; for 0 or any other value the layout's own
        // title stays.
        if(type == 1)
        {
            mAq.id(R.id.title_text).text(R.string.create_meetings);
        }
        else if(type == 2)
        {
            mAq.id(R.id.title_text).text(R.string.join_meetings);
        }
        else if(type == 3)
        {
            mAq.id(R.id.title_text).text(R.string.share_meetings);
        }
        initWidget();
        return mainView;
    }

    private void initWidget()
    {
        // to_menu opens the host's slide menu and right_button starts meeting creation; both are
        // handled by this fragment's onClick.
        mAq.id(R.id.to_menu).clicked(this);
        mAq.id(R.id.right_button).clicked(this);
        mAq.id(R.id.right_button).visibility(View.VISIBLE);

        mListView = (PullToRefreshListView)mAq.id(R.id.public_listview).getView();
        // Pull-down and pull-up both go through initDatas, which picks the server or the cache.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
                // Shown as the last-updated label of the pull-down header, in the device's
                // abbreviated date and time form.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Offset 0 asks for the first page; the lists are cleared only when that response,
                // or the offline cache, arrives.
                initDatas(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
                // The next page starts after the rows already held: with 20 rows the request asks
                // for offset 20 with per_page 10.
                initDatas(listdatas.size());
            }
        });
        adapter = new Adapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), MeetingDetialAct.class);
                // The position from this listener is one ahead of the adapter index, hence
                // position - 1 for both lists, so tapping position 1 opens the first meeting. The
                // id comes from listdatas and the serialized item from mListdatas, so the two
                // lists must be aligned.
                intent.putExtra("meeting_id", adapter.getItem(position - 1).getMeeting_id());
                intent.putExtra("meeting_item", (Serializable)mListdatas.get(position - 1));
                // Uses the same request code as create, so a RESULT_OK from the detail screen also
                // refreshes the list in onActivityResult.
                startActivityForResult(intent, CREAT_MEETTING);
            }
        });
        // Puts the list into its refreshing state; no direct load is made here, so the first fetch
        // comes through the refresh listener set above.
        mListView.setRefreshing();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView after recreation.
        outState.putInt("type", type);
    }

    private void initDatas(final int offset)
    {
        // 获取网络状态
        boolean isConn = NetworkUtils.isNetworkConnected(getActivity());

        // Offline, the first page falls back to the cached JSON for this type; a later page has
        // nothing to load, so only the spinner is stopped.
        if (!isConn)
        {
            if (offset == 0)
            {
                String jsonData = CachePreferencesUtils.getCache(getActivity(), "meeting_manager_"
                        + String.valueOf(type));
                // Both lists and the adapter are emptied before the cache is parsed, so an empty
                // or missing cache ends in resolveJson's empty-list background rather than old
                // rows.
                listdatas.clear();
                mListdatas.clear();
                adapter.notifyDataSetChanged();
                resolveJson(jsonData);
            }
            else
            {
                mListView.onRefreshComplete();
            }
        }
        else
        {
            getDataFromServer(offset);
        }
    }

    /**
     * 从服务器获取数据
     */
    public void getDataFromServer(final int offset)
    {
        // Every request in this class sends the same token, source and version; this one adds the
        // list type and the paging window.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");

        params.put("type", type);
        params.put("offset", offset);
        // Ten rows per request; pull-up paging builds on this through listdatas.size().
        params.put("per_page", 10);

        mAq.ajax(HttpAddress.MEETING_INDEX, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String str, AjaxStatus status)
                    {
                        // The spinner stops on every outcome; a null body from a connection
                        // failure only shows a toast and keeps the current rows.
                        mListView.onRefreshComplete();
                        if (str == null)
                        {
                            Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        else
                        {
                            // Strips byte-order marks, which would otherwise make JSONObject fail
                            // on the first character.
                            String s = str.replace("\ufeff", "");
                            try
                            {
                                JSONObject jobjet = new JSONObject(s);
                                // A non-zero code leaves the lists untouched and shows the server
                                // message for that code.
                                if (jobjet.getInt("code") == 0)
                                {
                                    String jsonData = jobjet.getString("data");
                                    // The old rows are cleared only for a first-page reload, and only once
                                    // a successful response has arrived. A failed request therefore leaves
                                    // the current list on screen.
                                    if (offset == 0)
                                    {
                                        listdatas.clear();
                                        mListdatas.clear();
                                    }
                                    // Only a non-empty first page is written, so the cache for a
                                    // type is only ever replaced by first-page data.
                                    if (offset == 0 && jsonData != null && jsonData.length() != 0)
                                    {
                                        CachePreferencesUtils.writeCache(getActivity(), "meeting_manager_"
                                                + String.valueOf(type), jsonData);
                                    }
                                    // Appends the parsed rows; for offset 0 the lists were just
                                    // cleared, so this replaces the whole list.
                                    resolveJson(jsonData);
                                }
                                else
                                {
                                    ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
                                }
                            }
                            catch (JSONException e)
                            {
                                // Malformed JSON is only logged; the list stays as it was.
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Binds listdatas rows, reading mListdatas at the same position for the meeting type and for
     * the object handed to the network meeting screen.
     */
    class Adapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return listdatas.size();
        }

        @Override
        public MeetingListItemBean getItem(int position)
        {
            return listdatas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled, so each view whose text or visibility depends on the meeting
            // needs a value set on every path below, or the previous meeting's value shows
            // through.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.meetingmanager_meettinglist_item,
                        null);
            }

            final MeetingListItemBean bean = getItem(position);
            final MeetingListItemBean2 mBean = mListdatas.get(position);
            final int meetType = mBean.getMeeting_type();

            AQuery aq = new AQuery(convertView);
            aq.id(R.id.meeting_title).text(bean.getTitle());

            String date = "";
            // 跨度超过一天时显示完整的开始与结束时间
            if ((bean.getEnd_timetamp() - bean.getStart_timetamp()) > 86400)
            {
                // Timestamps are in seconds (the other branch multiplies by 1000 for Date), so
                // 86400 is one day: start 1000 and end 90000 differ by 89000 and take this branch
                // with two full times, while a span of exactly 86400 takes the short form.
                date = DateTools.getFormatTime(bean.getStart_timetamp()) + "  "
                        + DateTools.getFormatTime(bean.getEnd_timetamp());
            }
            else
            {
                // Short form: one date, the abbreviated weekday in the default locale, then the
                // start and end clock times, e.g. a date, its weekday and 09:00 - 10:30.
                Date startdate = new Date(bean.getStart_timetamp() * 1000l);
                Date enddate = new Date(bean.getEnd_timetamp() * 1000l);
                date += DateTools.getFormatDate(bean.getStart_timetamp() * 1000l);
                date += "  " + new SimpleDateFormat("E").format(startdate);
                date += "  " + new SimpleDateFormat("HH:mm").format(startdate);
                date += " - " + new SimpleDateFormat("HH:mm").format(enddate);
            }
            aq.id(R.id.meeting_date).text(date);
            aq.id(R.id.meeting_participation_way).text(bean.getMeeting_type_name());
            aq.id(R.id.meeting_address).text(bean.getMeeting_address());
            aq.id(R.id.meeting_id).text(bean.getMeeting_code());
            // Member names are joined with '、' and the trailing separator removed, so members A
            // and B give 'A、B'.
            StringBuilder joinPeoplsStr = new StringBuilder();
            if (bean.getMeeting_members_info() != null)
            {
                for (MeetingListItemBean.Members_info member : bean.getMeeting_members_info())
                {
                    joinPeoplsStr.append(member.getMember_name() + "、");
                }
                if (joinPeoplsStr.length() != 0)
                {
                    joinPeoplsStr.deleteCharAt(joinPeoplsStr.length() - 1);
                }
                aq.id(R.id.meeting_participation_people).text(joinPeoplsStr.toString());
            }
            // 视频类型显示加入网络会议 并在加入监听
            if (meetType == 3)
            {
                // Meeting type 3 shows the network-meeting button and binds its click to this
                // row's MeetingListItemBean2.
                aq.id(R.id.join_netWorkMeet).visibility(View.VISIBLE);
                toNetworkMeet(aq, mBean);
            }
            else
            {
                aq.id(R.id.join_netWorkMeet).visibility(View.GONE);
            }

            // Receipt status 0 means undetermined; the answer buttons appear only while the
            // meeting status is still 0.
            if (bean.getReceipt_status() == 0)
            {// 反馈状态未确定
                // status:状态，0=未结束，1=已开始，2=已取消，3=已结束
                if (bean.getStatus() == 0)
                {
                    aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
                    aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
                }
                else
                {// 会议不是未开始的状态
                    aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
                    aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
                }
            }
            else
            {
                // 非未确定状态
                // status:状态，0=未结束，1=已开始，2=已取消，3=已结束
                aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.VISIBLE);
                aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
                // Receipt colours: 1 green, 2 red, 3 light blue; other values set no colour here,
                // but the status name is still shown.
                if (bean.getReceipt_status() == 1)
                {
                    aq.id(R.id.txt_meeting_feedback).textColorId(R.color.centry_green);
                }
                else if (bean.getReceipt_status() == 2)
                {
                    aq.id(R.id.txt_meeting_feedback).textColorId(R.color.red_1);
                }
                else if (bean.getReceipt_status() == 3)
                {
                    aq.id(R.id.txt_meeting_feedback).textColorId(R.color.light_blue);
                }
                aq.id(R.id.txt_meeting_feedback).text(bean.getReceipt_status_name());
            }
            // For type 1 the creator's controls override the receipt controls set above: the three
            // buttons become delete, revoke and edit, and which of them show depends on meeting
            // status.
            if (type == 1)
            {
                aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
                aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
                aq.id(R.id.nojoin).text(R.string.delete);
                aq.id(R.id.undetermined).text(R.string.revoke);
                aq.id(R.id.join).text(R.string.edit);
                if (bean.getStatus() == 0)
                {// 未开始
                    aq.id(R.id.nojoin).visibility(View.VISIBLE);
                    ((View)aq.id(R.id.undetermined).getView().getParent()).setVisibility(View.VISIBLE);
                    ((View)aq.id(R.id.join).getView().getParent()).setVisibility(View.VISIBLE);
                }
                else if (bean.getStatus() == 1)
                {// 否则说明已经开始了，则不显示操作部分
                    // A started meeting hides the whole operation bar.
                    aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
                }
                else if (bean.getStatus() == 2)
                {
                    // status:状态，0=未结束，1=已开始，2=已取消，3=已结束
                    // 已取消（只显示删除按钮）
                    aq.id(R.id.nojoin).visibility(View.VISIBLE);
                    ((View)aq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
                    ((View)aq.id(R.id.join).getView().getParent()).setVisibility(View.GONE);
                    aq.id(R.id.join_netWorkMeet).visibility(View.GONE);
                }
                else
                {
                    // Any other status, including 3 and the -1 set locally after a revoke, keeps
                    // only the delete button.
                    aq.id(R.id.nojoin).visibility(View.VISIBLE);
                    ((View)aq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
                    ((View)aq.id(R.id.join).getView().getParent()).setVisibility(View.GONE);
                }

            }
            else if (type == 3)
            {
                // Shared meetings show neither the receipt status nor the answer buttons.
                aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
                aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
            }
            // status:状态，0=未结束，1=已开始，2=已取消，3=已结束
            if ((bean.getStart_timetamp() * 1000l - System.currentTimeMillis()) > 0
                    && bean.getStatus() == 0)
            {// 准备中
                // Order matters: preparing needs a future start and status 0; in progress covers a
                // time between start and end, or status 1 regardless of time; the third state
                // needs an end not yet passed and a status other than 2; everything else falls to
                // the last state, which also hides the network-meeting button.
                aq.id(R.id.meeting_status).text(R.string.meeting_list_txt1);
                aq.id(R.id.meeting_status).backgroundColorId(R.color.light_blue);
            }
            else if ((((bean.getStart_timetamp() * 1000l - System.currentTimeMillis()) <= 0) && ((bean
                    .getEnd_timetamp() * 1000l - System.currentTimeMillis()) > 0))
                    || bean.getStatus() == 1)
            {// 进行中
                aq.id(R.id.meeting_status).text(R.string.meeting_list_txt2);
                aq.id(R.id.meeting_status).backgroundColorId(R.color.orange);
            }
            // status:状态，0=未结束，1=已开始，2=已取消，3=已结束
            else if (((bean.getEnd_timetamp() * 1000l - System.currentTimeMillis()) >= 0) && bean.getStatus() != 2)
            {
                // A cancelled meeting (status 2) whose start is still ahead fails all three tests
                // and reaches the last branch, whereas a revoked row (status -1) with its end
                // still ahead stops here.
                aq.id(R.id.meeting_status).text(R.string.meeting_list_txt4);
                aq.id(R.id.meeting_status).backgroundColorId(R.color.red_1);
            }
            else
            {
                aq.id(R.id.meeting_status).text(R.string.meeting_list_txt3);
                aq.id(R.id.meeting_status).backgroundColorId(R.color.centry_green);
                aq.id(R.id.join_netWorkMeet).visibility(View.GONE);
            }
            // 加入 未确定 未参加
            aq.id(R.id.join).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The newest bind replaces this listener, so the captured position is the row
                    // currently shown in the recycled view.
                    if (type == 1)
                    {
                        Intent intent = new Intent(getActivity(), MeetingCreatNewAct.class);
                        // Edit reuses the creation screen with the meeting id; a RESULT_OK return
                        // refreshes the list.
                        intent.putExtra("meeting_id", listdatas.get(position).getMeeting_id());
                        startActivityForResult(intent, CREAT_MEETTING);
                    }
                    else
                    {
                        // Receipt codes here are 1 for join, 3 for undetermined and 2 for not
                        // joining, matching feedbackOperate's parameter.
                        feedbackOperate(position, getString(R.string.join), 1);
                    }
                }
            });
            aq.id(R.id.undetermined).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (type == 1)
                    {// 撤销会议
                        revokeMeetting(position);
                    }
                    else
                    {
                        feedbackOperate(position, getString(R.string.undetermined), 3);
                    }
                }
            });
            aq.id(R.id.nojoin).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (type == 1)
                    {// 删除会议
                        deleteMeetting(position);
                    }
                    else
                    {
                        feedbackOperate(position, getString(R.string.nojoin), 2);
                    }
                }
            });
            return convertView;
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.to_menu:
                ((BaseFragActivity)getActivity()).showSlidmenuMenu();
                break;
            case R.id.right_button:
                Intent intent = new Intent(getActivity(), MeetingCreatNewAct.class);
                startActivityForResult(intent, CREAT_MEETTING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every return redraws the current rows; data is only refetched in the branch below.
        adapter.notifyDataSetChanged();
        Activity mContext = getActivity();
        // Create, edit and detail all use request code 100, so any of them returning RESULT_OK
        // puts the list into refreshing state.
        if (resultCode == mContext.RESULT_OK && requestCode == CREAT_MEETTING)
        {
            mListView.setRefreshing();
        }
    }

    /**
     * 撤销会议
     */
    private void revokeMeetting(final int position)
    {
        // Sends the cancel request for the meeting at position; the progress dialog stays up until
        // the callback hides it.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        params.put("meeting_id", listdatas.get(position).getMeeting_id());
        ProgressDialogUtils.showProgress(getString(R.string.operating), getActivity());
        mAq.ajax(HttpAddress.MEETING_CANCEL_DO, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String str, AjaxStatus status)
                    {
                        // Hidden before the body is checked, so a connection failure or server
                        // error does not leave the dialog showing.
                        ProgressDialogUtils.hideProgress();
                        if (str == null)
                        {
                            Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        else
                        {
                            String s = str.replace("\ufeff", "");
                            try
                            {
                                JSONObject jobjet = new JSONObject(s);
                                if (jobjet.getInt("code") == 0)
                                {
                                    // The row is not refetched; status -1 is set locally, which
                                    // getView treats as an unlisted status, leaving only the
                                    // delete button for type 1.
                                    listdatas.get(position).setStatus(-1);
                                    Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT)
                                            .show();
                                    adapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 删除会议
     */
    private void deleteMeetting(final int position)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        params.put("meeting_id", listdatas.get(position).getMeeting_id());
        ProgressDialogUtils.showProgress(getString(R.string.operating), getActivity());
        mAq.ajax(HttpAddress.MEETING_DELETE_DO, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String str, AjaxStatus status)
                    {
                        ProgressDialogUtils.hideProgress();
                        if (str == null)
                        {
                            Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        else
                        {
                            String s = str.replace("\ufeff", "");
                            try
                            {
                                JSONObject jobjet = new JSONObject(s);
                                if (jobjet.getInt("code") == 0)
                                {
                                    Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT)
                                            .show();
                                    // Removes the same index from both lists so they stay aligned
                                    // for the adapter and item clicks.
                                    listdatas.remove(position);
                                    mListdatas.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 提交会议回执（加入、不参加、未确定）
     */
    private void receiptDo(final int position, String content, final int receiptType, final String title)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        // Answers by receipt_id rather than meeting_id; status carries 1, 2 or 3 and content is
        // the text typed in the dialog.
        params.put("receipt_id", listdatas.get(position).getReceipt_id());
        params.put("status", receiptType);
        params.put("content", content);
        ProgressDialogUtils.showProgress(getString(R.string.operating), getActivity());
        mAq.ajax(HttpAddress.MEETING_INVITE_DO, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String str, AjaxStatus status)
                    {
                        ProgressDialogUtils.hideProgress();
                        if (str == null)
                        {
                            Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        else
                        {
                            String s = str.replace("\ufeff", "");
                            try
                            {
                                JSONObject jobjet = new JSONObject(s);
                                if (jobjet.getInt("code") == 0)
                                {
                                    // Updates the row locally with the button title as status name
                                    // and the code as status, so getView shows the matching colour
                                    // without a reload.
                                    listdatas.get(position).setReceipt_status_name(title);
                                    listdatas.get(position).setReceipt_status(receiptType);
                                    adapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 加入、不参加、未确定操作会议 position 点击的item位置 title 加入、不参加、未确定 feedbackType
     * 1:加入,2:不参加,3:未确定
     */
    private void feedbackOperate(final int position, final String title, final int feedbackType)
    {
        // The confirm callback receives the dialog's entered text and forwards it, with the
        // captured position, code and title, to receiptDo.
        ApprovalDialog dialog = new ApprovalDialog(getActivity(), false);
        dialog.setConfirmCallBack(new ApprovalDialog.ConfirmCallBack()
        {
            @Override
            public void clickdo(String str)
            {
                receiptDo(position, str, feedbackType, title);
            }
        });
        dialog.show();
        dialog.mEditText.setHint(R.string.meeting_edit_hint_1);
        dialog.setTitle(title);
    }

    /**
     * Called on every bind of a type 3 row, so a recycled view's button always opens
     * NetworkMeetingActivity with the meeting currently shown.
     */
    private void toNetworkMeet(AQuery aq, final MeetingListItemBean2 bean)
    {
        aq.id(R.id.join_netWorkMeet).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), NetworkMeetingActivity.class);
                intent.putExtra("meeting", bean);
                startActivity(intent);
            }
        });
    }

    void debug(String msg)
    {
        Log.i(TAG, msg);
    }

    public void resolveJson(String jsonData)
    {
        // Stops the spinner here too, because the offline path reaches this method without the
        // server callback.
        mListView.onRefreshComplete();

        Gson gson = new Gson();

        // The same JSON array is parsed twice into the two bean types, giving both lists one entry
        // per element; a null string yields null from Gson, which is treated as empty below.
        List<MeetingListItemBean> listdata = gson.fromJson(jsonData,
                new TypeToken<List<MeetingListItemBean>>()
                {
                }.getType());
        List<MeetingListItemBean2> mListdata = gson.fromJson(jsonData,
                new TypeToken<List<MeetingListItemBean2>>()
                {
                }.getType());
        // No rows: an empty list gets the failure background, otherwise (e.g. pull-up past the
        // last page) only a toast appears and the existing rows stay.
        if (listdata == null || listdata.size() == 0)
        {
            if (listdatas.size() == 0)
            {
                mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.falseload_text));
            }
            else
            {
                Toast.makeText(getActivity(), R.string.falseload_text, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            listdatas.addAll(listdata);
            mListdatas.addAll(mListdata);
            adapter.notifyDataSetChanged();
        }
    }
}
