/*
 * Shows a paged, pull-to-refresh list of questions fetched from HttpAddress.QUESTIONS_INDEX, ten
 * per page with type 2, and opens a detail screen when a row is tapped. onViewCreated first calls
 * initData, which builds the adapter over the shared listDatas and starts a refresh, then
 * initListener, which makes pull-down reload from offset 0 and pull-up advance offset by one page.
 * getGroups posts the request, and its callback parses the JSON, converts each entry with getBean,
 * and either replaces or extends listDatas before notifying the adapter. The offset field is the
 * paging state shared by the listeners and the callback.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精华问答
 * 
 */
public class EssenceQuestion extends Fragment {

    /**
     * Index of the first item of the last page requested; 0 means the list is being reloaded from
     * the start, and each pull-up adds per_page.
     */
    private int offset = 0;
    /**
     * per_page is both the page size sent to the server and the step for offset; type is sent
     * unchanged as the "type" parameter.
     */
    final int per_page = 10, type = 2;

    View viewMain;

    PullToRefreshListView mListView;

    /**
     * The adapter holds this same list, so changes made here show once notifyDataSetChanged is
     * called.
     */
    List<Question> listDatas = new ArrayList<Question>();
    EssenceQuestionAdapter questionAdapter;
    
    AQuery mAQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewMain = inflater.inflate(R.layout.essencequestion, container, false);
        return viewMain;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initListener dereferences mListView, which initData assigns, so this order is required.
        initData();
        initListener();
    }

    public void initData() {
    	mAQuery = new AQuery(getActivity());
        mListView = (PullToRefreshListView) viewMain.findViewById(R.id.essencequestion_listview);

        questionAdapter = new EssenceQuestionAdapter(getActivity(), listDatas);
        mListView.setAdapter(questionAdapter);
        
        // 下拉刷新时,立刻显示刷新界面,调用设置刷新时间的方法,获取服务器数据
        mListView.setRefreshing();
    }

    public void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts at the first page, and the callback clears the old
                // rows because offset is then 0.
                offset = 0;
                getGroups(offset);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-up moves to the next page before requesting it, e.g. from 10 to 20; if the
                // request fails, the callback steps the offset back.
                offset = offset + per_page;
                getGroups(offset);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            	Intent intent = new Intent();
                intent.setClass(getActivity(), Question_And_Answerdetail.class);
                // The detail screen receives type 2 and the tapped Question as a Serializable
                // extra.
                intent.putExtra("type", 2);
                Bundle bundler = new Bundle();
                // position - 1 converts the list position to the adapter index, because the
                // pull-to-refresh list places one row ahead of the adapter's items.
                bundler.putSerializable("Question", (Question)questionAdapter.getItem(position-1));
                intent.putExtras(bundler);
                startActivity(intent);
            }
        });

    }

    /**
     * The parameter is final so the callback can compare it with the field, which may have moved
     * if another pull happened while this request was running.
     */
    private void getGroups(final int offset) {
        Map<String, Object> params = new HashMap<String, Object>();
        
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("type", type);
        params.put("offset", offset);
        params.put("per_page", per_page);
        mAQuery.ajax(HttpAddress.QUESTIONS_INDEX, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                // The refresh state ends before any checks, so the spinner stops on every outcome,
                // including failure and bad JSON.
                mListView.setMode(PullToRefreshBase.Mode.BOTH); // 恢复上下都能刷新模式
                mListView.onRefreshComplete();

                // A null body means the request failed; the offset advanced on pull-up is
                // stepped back, so the next pull-up asks for the same page.
                if (object == null) {
                    // The step back applies only while the field still holds this request's
                    // offset, so a newer pull that has already reset it is not undone. For
                    // example, a failed pull-up at 20 leaves the field at 10, while a failed
                    // reload at 0 changes nothing.
                    if (offset > 0 && EssenceQuestion.this.offset == offset) {
                        EssenceQuestion.this.offset -= per_page;
                    }
                    Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Log.e("========精华问答列表========", object);
                    try {
                        JSONObject json_obj ;
                        try {
							json_obj = new JSONObject(object);
						} catch (Exception e) {
							// If the body does not parse, one retry drops its first character and
							// parses the rest; a second failure goes to the outer catch and the
							// rows are not touched.
							json_obj = new JSONObject(object.substring(1));
						}

                        // Any code other than 0 shows a failure message and keeps the current
                        // rows.
                        if (json_obj.getInt("code") != 0) {
                            ShowServiceMessage.Show(getActivity(), getString(R.string.operation_failed));
                            return;
                        }

                       
                        // A missing "data" array leaves json_data null; the loop's length call
                        // then throws into the outer catch, so notifyDataSetChanged is not
                        // reached.
                        JSONArray json_data = null;
                        try {
                            json_data = json_obj.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                         
                        // The field is checked rather than the request's offset, so a reload
                        // clears old rows before the new page is added, while pull-up pages are
                        // appended.
                        if(EssenceQuestion.this.offset == 0){
                        	 listDatas.clear();
                        }

                        for (int i = 0; i < json_data.length(); i++) {
                            try {
                                // An element that is not an object is skipped, and the remaining
                                // elements still load.
                                listDatas.add(getBean(json_data.getJSONObject(i)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        questionAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Builds a Question from one JSON entry. Fields are read in order, and the first missing or
     * mistyped one throws into the outer catch: fields before it are set, the rest keep the
     * Question's defaults, and the answer is not parsed. The bean is returned either way. When
     * present, "answer" becomes a string-keyed map that the adapters read for keys such as
     * content, createtime, source, member_name, avatar and commendnum.
     */
    public static Question getBean(JSONObject jsonobject) {
        Question question = new Question();

        try {
            question.setQuestion_id(jsonobject.getLong("question_id"));
            question.setCompany_id(jsonobject.getLong("company_id"));
            question.setMember_id(jsonobject.getLong("member_id"));
            question.setTitle(jsonobject.getString("title"));
            question.setContent(jsonobject.getString("content"));
            question.setCommendnum(jsonobject.getLong("commendnum"));
            question.setAnswernum(jsonobject.getLong("answernum"));
            question.setThetype(jsonobject.getInt("thetype"));
            question.setStatus(jsonobject.getInt("status"));
            question.setSource(jsonobject.getString("source"));
            question.setCreatetime(jsonobject.getString("createtime"));
            question.setAvatar(jsonobject.getString("avatar"));
            question.setMember_name(jsonobject.getString("member_name"));
            question.setCreate_datetime(jsonobject.getString("create_datetime"));
            question.setIs_essence(jsonobject.getInt("is_essence"));
            question.setMfav(jsonobject.getLong("mfav"));
            question.setParent_id(jsonobject.getLong("parent_id"));
            question.setUpdatetime(jsonobject.getLong("updatetime"));
            question.setIs_fav(jsonobject.getInt("is_fav"));

            // A missing or non-object "answer" is caught here, so the question fields still stand
            // and no answer is set; a missing key inside the answer stops the map before
            // setAnswer, which also leaves the answer unset.
            JSONObject json_answer = null;
            try {
                json_answer = jsonobject.getJSONObject("answer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (json_answer != null) {
                HashMap<String, Object> hashmap = new HashMap<String, Object>();
                hashmap.put("reply_id", json_answer.getLong("reply_id"));
                hashmap.put("company_id", json_answer.getLong("company_id"));
                hashmap.put("member_id", json_answer.getLong("member_id"));
                hashmap.put("parent_id", json_answer.getLong("parent_id"));
                hashmap.put("parent_reply_id", json_answer.getLong("parent_reply_id"));
                hashmap.put("title", json_answer.getString("title"));
                hashmap.put("question_id", json_answer.getLong("question_id"));
                hashmap.put("content", json_answer.getString("content"));
                hashmap.put("images", json_answer.getString("images"));
                hashmap.put("source", json_answer.getString("source"));
                hashmap.put("status", json_answer.getInt("status"));
                hashmap.put("commendnum", json_answer.getLong("commendnum"));
                hashmap.put("reply_num", json_answer.getLong("reply_num"));
                hashmap.put("createtime", json_answer.getString("createtime"));
                hashmap.put("avatar", json_answer.getString("avatar"));
                hashmap.put("member_name", json_answer.getString("member_name"));
                hashmap.put("create_datetime", json_answer.getString("create_datetime"));
                question.setAnswer(hashmap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return question;
    }

}
