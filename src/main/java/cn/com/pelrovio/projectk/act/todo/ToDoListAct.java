package cn.com.pelrovio.projectk.act.todo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Todo_DoEvent;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办工作
 */
public class ToDoListAct extends BaseActivity
{
    /**
     * Name of the preference file holding the saved order; SPF_FIELD is the key inside it.
     */
    private static final String SPF_TODO_ORDER = "todo_order";
    private static final String SPF_FIELD = "order";
    AQuery aq;
    ToDoListAdp mAdapter;
    DragSortListView mListView;
    DragSortController mController;
    EditText mEdt_new;
    List<Todo_DoEvent> mListdata = new ArrayList<Todo_DoEvent>();
    /**
     * Set by resolveData and checked in onDestroy, so an empty list from a load that never
     * finished cannot overwrite a saved order.
     */
    private boolean mListLoaded = false;

    /**
     * Moves the dragged item inside mListdata. For example, [A,B,C] with drop(0,2) becomes [B,C]
     * after the remove and [B,C,A] after the insert.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            if (from != to)
            {
                Todo_DoEvent bean = mListdata.get(from);
                mListdata.remove(from);
                mListdata.add(to, bean);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Handles a fling on a row according to the row's operate status. Status 0 either deletes the
     * row (when status is 1) or stores the fling direction as the new operate status. Status 2
     * drops the row from the adapter when direction is 0. Status 1 applies the pending "_c" values
     * whose change flags are set. Both of the last two branches then reset the operate status to
     * 0.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener()
    {
        @Override
        public void remove(int which, int direction)
        {
            Todo_DoEvent bean = mAdapter.getItem(which);
            if (bean.getOperateStatue() == 0)
            {
                if (bean.getStatus() == 1)
                {
                    // The row leaves the adapter before the server delete is sent, so the list
                    // updates without waiting for the request.
                    mAdapter.removeItem(which);
                    SetServerChange.deleteEvent(getActivity(), bean.getTodolist_id());
                } else if (direction != 0)
                {
                    // The direction becomes the operate status, so a later fling on the same row
                    // goes to the branch for that value.
                    bean.setOperateStatue(direction);
                }
            }
            else if (bean.getOperateStatue() == 2)
            {
                if (direction == 0)
                {
                    mAdapter.removeItem(which);
                }
                bean.setOperateStatue(0);
            }
            else if (bean.getOperateStatue() == 1)
            {
                if (bean.getIs_importantChange())
                {
                    bean.setIs_important(bean.getIs_important_c());
                }
                if (bean.getIs_urgentChange())
                {
                    bean.setIs_urgent(bean.getIs_urgent_c());
                }
                if (bean.getIs_tip_time())
                {
                    bean.setTip_time(bean.getTip_time_c());
                }
                // The change flags are cleared after the values are copied, so a later fling does
                // not apply them again.
                bean.setIs_importantChange(false);
                bean.setIs_urgentChange(false);
                bean.setIs_tip_time(false);
                bean.setOperateStatue(0);
            }
            // Runs after every branch, including when nothing changed.
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.todo_list);
        super.onCreate(savedInstanceState);
        setTitle(R.string.todo_thing);
        aq = new AQuery(getActivity());
        mEdt_new = (EditText) findViewById(R.id.todo_new);
        mListView = (DragSortListView) aq.id(R.id.todo_list).getView();
        //通过自定义的view类来创建一个拖拽列表
        mController = buildController(mListView);
        // One controller serves as both the float-view manager and the touch listener, so drags
        // and flings both reach it.
        mListView.setFloatViewManager(mController);
        mListView.setOnTouchListener(mController);
        mListView.setDragEnabled(true);
        mListView.setDropListener(onDrop);
        mListView.setRemoveListener(onRemove);
        // Called before the adapter exists. The offline path fills mListdata synchronously here,
        // and the adapter built next receives the filled list. The online path fills it later in
        // the ajax callback.
        getToDoList();
        mAdapter = new ToDoListAdp(mListdata, ToDoListAct.this, mListView);
        mListView.setAdapter(mAdapter);
        setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String content = mEdt_new.getText().toString();

                // Text over 50 characters is ignored without a message; the text watcher greys it
                // out as a hint. Empty text cannot be sent because the button is hidden.
                if (content.length() <= 50)
                {
                    ProgressBar_util.startProgressDialog(getActivity());
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("token", Login_util.getInstance().getToken(getActivity()));
                    // New items are always sent with source "3" and marked both important and
                    // urgent.
                    params.put("source", "3");
                    params.put("is_important", 1);
                    params.put("is_urgent", 1);
                    params.put("content", content);
                    aq.ajax(HttpAddress.TODOLIST_ADD, params, String.class, new AjaxCallback<String>()
                    {
                        @Override
                        public void callback(String url, String object_str, AjaxStatus status)
                        {
                            // The dialog is closed before the response is checked, so it also
                            // closes when the response is null.
                            ProgressBar_util.stopProgressDialog();
                            if (object_str != null)
                            {
                                Log.i("====TODOLIST_ADD===", object_str.toString());
                                try
                                {
                                    JSONObject object;
                                    // If the body does not parse, it is parsed again without its
                                    // first character. A second failure goes to the outer catch
                                    // and is only logged.
                                    try
                                    {
                                        object = new JSONObject(object_str);
                                    }catch (JSONException e)
                                    {
                                        object = new JSONObject(object_str.substring(1));
                                    }

                                    // A non-zero code is shown through ShowServiceMessage, and the
                                    // list is left unchanged.
                                    if (object.getInt("code") != 0)
                                    {
                                        ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
                                        return;
                                    }
                                    Todo_DoEvent bean = new Gson().fromJson(object.getString("data"), Todo_DoEvent.class);
                                    // The created item goes to the top, and the field is cleared
                                    // only after the add succeeds.
                                    mListdata.add(0, bean);
                                    mAdapter.notifyDataSetInvalidated();
                                    mEdt_new.setText("");
                                }catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
        // Starts hidden because the field starts empty.
        aq.id(R.id.title_right).visibility(View.GONE);
        mEdt_new.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.toString().equals(""))
                { aq.id(R.id.title_right).visibility(View.GONE); }
                else
                { aq.id(R.id.title_right).visibility(View.VISIBLE); }
                // The 50-character limit here matches the check in the send handler.
                if (s.toString().length() > 50)
                {
                    mEdt_new.setTextColor(getResources().getColor(R.color.gray));
                }
                else
                {
                    mEdt_new.setTextColor(getResources().getColor(R.color.black));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The order is saved only when the screen is destroyed, so drag changes are lost if the
        // process dies before then. Nothing is saved if the list never loaded.
        if (mListLoaded)
        {
            settoDoOrder(mListdata);
        }
    }

    private void getToDoList()
    {
        // Offline, the last cached server data is used; online, the server is queried and the
        // cache refreshed.
        boolean isNetWorkConnected = NetworkUtils.isNetworkConnected(getActivity());
        if (!isNetWorkConnected)
        {
            String jsonData = CachePreferencesUtils.getCache(getActivity(), "daiban");
            resolveData(jsonData);
        }
        else
        {
            getDataFromServer();
        }
    }

    /**
     * 待办
     */
    public void getDataFromServer()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(ToDoListAct.this));
        params.put("source", "3");
        // Offset 0 with a page size of 100000 fetches the list in a single request.
        params.put("status", -1);
        params.put("offset", 0);
        params.put("per_page", 100000);
        aq.ajax(HttpAddress.TODOLIST, params, String.class, new AjaxCallback<String>()
        {
            @Override
            public void callback(String url, String object_str, AjaxStatus status)
            {
                if (object_str != null)
                {
                    try
                    {
                        JSONObject object;
                        try
                        {
                            object = new JSONObject(object_str);
                        }catch (JSONException e)
                        {
                            object = new JSONObject(object_str.substring(1));
                        }
                        if (object.getInt("code") != 0)
                        {
                            ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
                            return;
                        }
                        String jsonData = object.getString("data");
                        // Only non-empty data replaces the cache, but resolveData still runs on
                        // whatever came back.
                        if (jsonData != null && jsonData.length() != 0)
                        {
                            CachePreferencesUtils.writeCache(getActivity(), "daiban", jsonData);
                        }
                        resolveData(jsonData);
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the drag controller with fling removal and sorting enabled.
     *
     * @param dslv the list to control
     * @return the controller
     */
    public DragSortController buildController(DragSortListView dslv)
    {
        DragSortController controller = new MyDSController(dslv);
        // fling removal
        controller.setRemoveMode(1);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        return controller;
    }

    private class MyDSController extends DragSortController
    {

        DragSortListView mDslv;

        public MyDSController(DragSortListView dslv)
        {
            super(dslv);
            mDslv = dslv;
        }

        @Override
        public View onCreateFloatView(int position)
        {
            // The float view is a fresh row built by the adapter, with no recycled view passed in.
            View v = mAdapter.getView(position, null, mDslv);
            return v;
        }

        @Override
        public void onDestroyFloatView(View floatView)
        {
            //do nothing
        }

        @Override
        public int startDragPosition(MotionEvent ev)
        {
            // For a list 500 px wide, a touch at x=80 is under 100, so the drag-handle hit
            // position is returned. A touch at x=150 returns -1, and no drag starts.
            int res = super.dragHandleHitPosition(ev);
            int width = mDslv.getWidth();
            // dragging only starts from the left fifth of the row
            if ((int) ev.getX() < width / 5)
            {
                return res;
            }
            return -1;
        }
    }

    /**
     * 排序
     *
     * @param mListdata
     */
    private void settoDoOrder(List<Todo_DoEvent> mListdata)
    {
        // Stores the ids in list order joined with "-". For example, ids 7, 3, 9 become "7-3-9";
        // the trailing dash is removed below. An empty list stores an empty string.
        SharedPreferences shpf = getSharedPreferences(SPF_TODO_ORDER, MODE_PRIVATE);
        SharedPreferences.Editor edt = shpf.edit();
        StringBuilder sb = new StringBuilder();
        for (Todo_DoEvent bean : mListdata)
        {
            sb.append(bean.getTodolist_id() + "-");
        }
        if (sb.length() != 0)
        {
            sb.deleteCharAt(sb.length() - 1);
        }
        Log.e("========StringBuilder========", sb.toString());
        edt.putString(SPF_FIELD, sb.toString());
        // commit writes synchronously, so the order is on disk before the activity finishes.
        edt.commit();
    }

    private List<Todo_DoEvent> getOrderedTodo(List<Todo_DoEvent> mListdata)
    {
        // Returns null for fewer than two items, and resolveData then uses the list as loaded.
        if (mListdata.size() < 2)
        {
            return null;
        }
        List<Todo_DoEvent> orderdeTodo = new ArrayList<Todo_DoEvent>();
        SharedPreferences shpf = getSharedPreferences(SPF_TODO_ORDER, MODE_PRIVATE);
        String orderID = shpf.getString(SPF_FIELD, "");
        String[] orderedID = orderID.split("-");
        // An empty stored value splits into one empty string, so with fewer than two stored ids
        // the saved order is not applied.
        if (orderedID == null || orderedID.length < 2)
        {
            return null;
        }
        // Rebuilds the list in the saved id order. Ids with no matching item are skipped.
        for (String id : orderedID)
        {
            for (Todo_DoEvent bean : mListdata)
            {
                if (id.equals(bean.getTodolist_id() + ""))
                {
                    orderdeTodo.add(bean);
                }
            }
        }
        // Items missing from the saved order are put at the front, each before the previous one.
        // For example, saved "7-3" with data [3,5,6,7] first gives [7,3], then [5,7,3], then
        // [6,5,7,3].
        for (Todo_DoEvent bean : mListdata)
        {
            if (!orderdeTodo.contains(bean))
            {
                orderdeTodo.add(0, bean);
            }
        }
        return orderdeTodo;
    }

    public void resolveData(String jsonData)
    {
        List<Todo_DoEvent> list = Todo_DoEvent.json2list(jsonData);
        List<Todo_DoEvent> orderedList = getOrderedTodo(list);
        if (orderedList != null)
        {
            // Items are appended, not replaced, so each call adds to whatever mListdata already
            // holds.
            mListdata.addAll(orderedList);
        }
        else
        {
            mListdata.addAll(list);
        }
        // Marked loaded even when the list is empty, so onDestroy then saves an empty order.
        mListLoaded = true;
        // offline data is resolved before the adapter exists
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

}
