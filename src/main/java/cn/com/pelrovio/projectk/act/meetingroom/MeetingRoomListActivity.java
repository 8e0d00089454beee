/*
 * Shows the meeting rooms fetched from the server as a list grouped by the first pinyin letter of
 * each name, with a letter side bar for jumping and a text box for filtering. loadData posts the
 * login token and refills mRooms with the returned rooms. sortData then gives each room its
 * spellings and section letter and sorts the list. filterData matches on those spellings, so it
 * only works well on rooms that have been through sortData. Tapping a row hands that room back to
 * the calling activity as the result and closes this one.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.ClearEditText;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;
import com.example.androidwidgetlibrary.sortlistview.PinyinComparator;
import com.example.androidwidgetlibrary.sortlistview.SideBar;
import com.google.common.collect.Lists;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomListActivity extends LegWorkBaseActivity {

    /**
     * Master list of every loaded room. The same object is given to the adapter in initData and is
     * refilled in place, never replaced.
     */
    private List<MeetingRoom> mRooms = Lists.newArrayList();
    private ListView mListView;
    private HttpUtils mHttpUtils = new HttpUtils();
    private MeetingRoomListAapter mAdapter;
    private View mProgressView;
    private View mNoDataView;
    private ClearEditText mClearEditText;
    private SideBar mSideBar;
    private TextView mDialog;

    /** 中文转换拼音对象 */
    private CharacterParser characterParser;

    private PinyinComparator pinyinComparator;

    @Override
    protected void initView() {
        mListView = (ListView) getView(R.id.listview);
        mProgressView = getView(R.id.progress);
        mNoDataView = getView(R.id.nodata_wrapper);
        mSideBar = (SideBar) getView(R.id.sidebar);
        mDialog = (TextView) getView(R.id.dialog);
        mClearEditText = (ClearEditText) getView(R.id.filter_edit);
        mSideBar.setTextView(mDialog);
    }

    @Override
    protected void initVariable() {
        // 30 * 1000 ms sets a 30-second cache expiry on this activity's HttpUtils instance.
        mHttpUtils.configCurrentHttpCacheExpiry(30 * 1000L);
    }

    /**
     * Requests the room list with the stored login token. Every outcome hides the progress view.
     * The no-data view appears on a network failure or when the data field parses to null; a
     * non-200 status or a non-zero code only produces a message.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(this));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                mProgressView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                Toast.makeText(MeetingRoomListActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mProgressView.setVisibility(View.GONE);
                if (responseInfo.statusCode != 200) {
                    Toast.makeText(MeetingRoomListActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // A non-zero code goes to ShowServiceMessage as a string, and the list
                        // stays as it was.
                        if (!(jsonObject.getInt("code") == 0)) {
                            ShowServiceMessage.Show(MeetingRoomListActivity.this, jsonObject.getString("code"));
                        } else {
                            List<MeetingRoom> rooms = MeetingRoom.json2List(jsonObject.getString("data"));
                            if (null == rooms) {
                                mNoDataView.setVisibility(View.VISIBLE);
                            } else {
                                // Clearing and refilling keeps mRooms the same object the adapter
                                // was built with. Sorting comes before notifyDataSetChanged so the
                                // rows appear already grouped.
                                mRooms.clear();
                                mRooms.addAll(rooms);
                                sortData();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the progress view is already hidden and
                        // the list keeps its earlier contents.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Uses mListView, so this must run after initView. The adapter starts with the empty
        // mRooms until loadData's response arrives.
        mAdapter = new MeetingRoomListAapter(this, mRooms);
        mListView.setAdapter(mAdapter);

        loadData();

    }

    /**
     * Builds each room's search keys from its name: the first-letter spell from GB2Alpha and the
     * full spell from CharacterParser, both upper-cased. The section letter is the first character
     * of the full spell when it falls in A to Z, otherwise "#". For example, a full spell starting
     * with "H" gives "H", and one starting with a digit gives "#".
     */
    private void sortData() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        for (MeetingRoom room : mRooms) {
            room.setFirstSpell(GB2Alpha.getInstance().String2Alpha(room.getRoom_name()).toUpperCase());
            room.setFullSpell(characterParser.getSelling(room.getRoom_name()).toUpperCase());
            String sortString = room.getFullSpell().substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                room.setSortLetters(sortString.toUpperCase());
            } else {
                room.setSortLetters("#");
            }
        }

        // "#" sections sort after letters: for example, "#" against "B" returns 1. Rooms in the
        // same section compare as equal, so the order inside a section is kept.
        Collections.sort(mRooms, new Comparator<MeetingRoom>() {
            @Override
            public int compare(MeetingRoom lhs, MeetingRoom rhs) {
                if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
                    return 0;
                } else if (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")) {
                    return 1;
                } else if (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")) {
                    return -1;
                } else {
                    return lhs.getSortLetters().compareTo(rhs.getSortLetters());
                }
            }
        });
    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the room from the adapter rather than mRooms, because the adapter holds
                // the visible rows and filterData may have narrowed them.
                MeetingRoom room = mAdapter.getItem(position);

                // The Intent only carries the chosen room back under the "room" key with result
                // code 999. finish() then returns to the activity that started this one.
                Intent intent = new Intent(MeetingRoomListActivity.this, CreateRoomActivity.class);
                intent.putExtra("room", room);
                setResult(999, intent);
                finish();

            }
        });

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no room falls in that letter's section, so the list keeps its current
                // position.
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });

        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke against the full mRooms list, not against the
                // previous filter result.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * An empty filter shows all rooms. Otherwise a room is kept when its name contains the text
     * exactly as typed, or when its full or first-letter spell starts with the upper-cased text.
     * For example, typing "hy" matches a room whose first-letter spell begins "HY".
     */
    private void filterData(String filterStr) {
        List<MeetingRoom> filterDateList = new ArrayList<MeetingRoom>();

        if (TextUtils.isEmpty(filterStr)) {
            // With no filter, the list to sort is mRooms itself, so the sort below reorders the
            // master list in place.
            filterDateList = mRooms;
        } else {
            filterDateList.clear();
            for (MeetingRoom sortModel : mRooms) {

                String name = sortModel.getRoom_name();
                String fillSpell = sortModel.getFullSpell();
                String firstSpell = sortModel.getFirstSpell();
                if (name.indexOf(filterStr.toString()) != -1 || fillSpell.startsWith(filterStr.toUpperCase()) || firstSpell.startsWith(filterStr.toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, new Comparator<MeetingRoom>() {
            @Override
            public int compare(MeetingRoom lhs, MeetingRoom rhs) {
                if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
                    return 0;
                } else if (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")) {
                    return 1;
                } else if (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")) {
                    return -1;
                } else {
                    return lhs.getSortLetters().compareTo(rhs.getSortLetters());
                }
            }
        });

        // The adapter receives the filtered list. An empty result shows no rows, and the no-data
        // view is left unchanged here.
        mAdapter.updateListView(filterDateList);
    }

    @Override
    protected void onActionBarLeftClick() {
        finish();
    }

    @Override
    protected void onActionBarRightClick() {

    }

    @Override
    protected void setActionBarTitle(TextView headView) {
        headView.setText(R.string.title_meetingroom_list_title);
    }

    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return R.drawable.icon_btn_confrim_btn_selector;
    }

    @Override
    protected int getContentView() {
        return R.layout.meeting_room_layout;
    }
}
