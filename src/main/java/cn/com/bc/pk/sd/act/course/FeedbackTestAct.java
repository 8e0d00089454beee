/*
 * Shows the questions of a Feedback one per ViewPager page, records the options the user taps into
 * each Question's results list, and submits all the answers as JSON. onCreate reads the Feedback
 * and course id from the extras, builds one page per question with its option rows, then wires
 * navigation and submit. The handlers share mPagerPosition, which picks the Question and option
 * rows a tap affects. Each Question's results list is both the selection state and the data that
 * gets submitted. On submit the code checks that every question has at least one answer, builds a
 * JSON object with course_id, feedback_id and answer_list, asks for confirmation, and then sends
 * it.
 */
package cn.com.bc.pk.sd.act.course;

import cn.com.pelrovio.projectk.util.ComfirmDialogUtil;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.course.Feedback.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 反馈表的测试
 *
 */
public class FeedbackTestAct extends BaseActivity {

    @ViewInject(R.id.title_text)
    private TextView mTxtTitle;
    @ViewInject(R.id.title_image_l)
    private ImageView mImgBack;
    @ViewInject(R.id.exam_txt_title)
    private TextView mTxtTestTitle;
    @ViewInject(R.id.course_test_item_txt_num)
    private TextView mTxtQuestionNum;
    @ViewInject(R.id.course_test_viewpager)
    private ViewPager mViewPager;
    @ViewInject(R.id.course_test_last)
    private Button mBtnLast;
    @ViewInject(R.id.course_test_submit)
    private Button mBtnSubmit;
    @ViewInject(R.id.course_test_next)
    private Button mBtnNext;


    /**
     * Holds one inflated page per question in feedback_list order, so a page index equals a
     * question index; the adapter serves these views directly.
     */
    private List<View> mViews = new ArrayList<View>();
    /**
     * Maps each question index to its option row views, so a single-choice tap can reset the other
     * rows on that page.
     */
    private Map<Integer, List<View>> mAnswerMap = new HashMap<>();

    private String mCourseId;
    private Feedback mFeedback;

    /**
     * Tracks the ViewPager's current page. It is set in onPageSelected and by the Last and Next
     * buttons, and option listeners use it to find the question being answered.
     */
    private int mPagerPosition;
    private TestPagerAdapter mPagerAdapter = new TestPagerAdapter();

    // ==============================生命周期================================================//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_test_layout);
        ViewUtils.inject(this);
        // initVariable must run first, because initData reads mFeedback.
        initVariable();
        initData();
        initListener();
    }

    // ==============================初始化================================================//
    private void initListener() {
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                debug("position = " + position);
                mPagerPosition = position;

                // On the last page the Next button is replaced by Submit.
                if (position == mPagerAdapter.getCount() - 1) {
                    mBtnNext.setVisibility(View.GONE);
                    mBtnSubmit.setVisibility(View.VISIBLE);
                } else {
                    mBtnNext.setVisibility(View.VISIBLE);
                    mBtnSubmit.setVisibility(View.GONE);
                }

                // Counts questions that have at least one chosen option; 2 answered out of 5 shows
                // "已经完成2/5题".
                int finishNum = 0;
                ArrayList<Question> questionList = mFeedback.getFeedback_list();
                for (int i = 0; i < questionList.size(); i++) {
                    Question question = questionList.get(i);
                    if (question.getResults() != null && question.getResults().size() > 0) {
                        finishNum++;
                    }
                }

                mTxtQuestionNum.setText("已经完成" + finishNum + "/" + mFeedback.getFeedback_list().size() + "题");
            }
        });
        mBtnLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPagerPosition != 0) {
                    // The pre-decrement updates mPagerPosition before the move; onPageSelected
                    // then stores the same value.
                    mViewPager.setCurrentItem(--mPagerPosition, true);
                }
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPagerPosition != mPagerAdapter.getCount() - 1) {
                    mViewPager.setCurrentItem(++mPagerPosition, true);
                }
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkFrom passes, every results list is non-null and non-empty, so the loop
                // below can read them directly.
                if (checkFrom()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("course_id", mCourseId);
                        jsonObject.put("feedback_id", mFeedback.getFeedback_id());
                        JSONArray answerArray = new JSONArray();
                        for (int i = 0; i < mFeedback.getFeedback_list().size(); i++) {
                            Question question = mFeedback.getFeedback_list().get(i);
                            JSONObject one = new JSONObject();
                            one.put("stem_id", question.getStem_id());

                            // Option numbers are joined with commas in the order they were chosen;
                            // tapping option 3 and then option 1 on a multiple-choice question
                            // gives "3,1".
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; j < question.getResults().size(); j++) {
                                builder.append(question.getResults().get(j));
                                if (j != question.getResults().size() - 1) {
                                    builder.append(",");
                                }
                            }
                            one.put("answer", builder.toString());
                            answerArray.put(one);
                        }
                        jsonObject.put("answer_list", answerArray);
                        // The JSON is built first; the request is sent only when the user confirms
                        // the dialog.
                        ComfirmDialogUtil.showDialogListener(FeedbackTestAct.this, "你确认提交吗?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit(jsonObject.toString());
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void submit(String answerJson) {
        ProgressBar_util.startProgressDialog(FeedbackTestAct.this);
        RequestParams params = new RequestParams();
        // This request uses the HttpAddress.TOKEN constant as its token.
        params.addQueryStringParameter("token", HttpAddress.TOKEN);
        // The whole answer JSON travels as a single query-string parameter of a GET.
        params.addQueryStringParameter("json_answer", answerJson);
        // Sets the default cache expiry of the shared mHttpUtils to zero, which also applies to
        // later requests made through it.
        mHttpUtils.configDefaultHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.GET, HttpAddress.FEEDBACK_ANSWER, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ProgressBar_util.stopProgressDialog();
                Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ProgressBar_util.stopProgressDialog();
                debug("result = " + responseInfo.result);
                debug("cache = " + responseInfo.resultFormCache);
                debug("reasonPhrase = " + responseInfo.reasonPhrase);
                if (responseInfo == null || (responseInfo.statusCode != 200 && !responseInfo.resultFormCache)) {
                    Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                } else {
                    if (responseInfo.result == null) {
                        Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            int code = json.getInt("code");
                            if (code != 0) {
                                ShowServiceMessage.Show(getActivity(), json.getString("code"));
                            } else {
                                // On success, closing the dialog also finishes this screen.
                                ComfirmDialogUtil.showDialogForConfirm(FeedbackTestAct.this,
                                        "反馈表提交成功", "关闭", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Stops at the first question whose results are null or empty, shows a toast and returns
     * false.
     */
    private boolean checkFrom() {
        List<Question> questionList = mFeedback.getFeedback_list();
        for (Question q : questionList) {
            if (q.getResults() == null || q.getResults().size() == 0) {
                Toast.makeText(this, "亲，你还有其他问题没有回答", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    private void initData() {
        mTxtTitle.setText("反馈表");
        // mFeedback is null when the "feedback" extra is missing, so the title is left empty
        // in that case.
        mTxtTestTitle.setText("" + (mFeedback == null ? "" : mFeedback.getContent()));
        // Pages are built only when the form has at least one question; otherwise the pager gets
        // no adapter.
        if (mFeedback != null && mFeedback.getFeedback_list() != null && mFeedback.getFeedback_list().size() != 0) {
            mViews = getViews();
            mViewPager.setAdapter(mPagerAdapter);
            // This checks the server-sent subjectnum, not the list size. The page listener is not
            // registered until initListener runs, so the Next/Submit swap for a single question
            // has to be done here.
            if (mFeedback.getSubjectnum() <= 1) {
                mBtnNext.setVisibility(View.GONE);
                mBtnSubmit.setVisibility(View.VISIBLE);
            }
            mTxtQuestionNum.setText("已经完成0/" + mFeedback.getFeedback_list().size() + "题");
        }
    }

    private List<View> getViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < mFeedback.getFeedback_list().size(); i++) {
            Question question = mFeedback.getFeedback_list().get(i);
            // Inflated with no parent; option rows get explicit LayoutParams when they are added
            // below.
            View view = LayoutInflater.from(this).inflate(R.layout.course_test_item, null);
            TextView txtQuestionTitle = ((TextView) view.findViewById(R.id.course_item_txt_question));
            LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.course_test_item_question_wrapper);
            //设置标题
            txtQuestionTitle.setText((i + 1) + "." + question.getTitle() + (question.getStatus() == 0 ? "(单选)" : "(多选)"));
            //设置选择项
            List<View> answerList = new ArrayList<>();
            for (int k = 0; k < question.getOpt().length; k++) {
                View answerItem = LayoutInflater.from(this).inflate(R.layout.course_test_item_question_item, null);
                answerList.add(answerItem);
                addListener(answerItem);
                TextView txtAnswerContent = (TextView) answerItem.findViewById(R.id.course_test_item_question_item_txt);
                TextView txtHidden = (TextView) answerItem.findViewById(R.id.course_test_item_question_item_hidden);
                txtAnswerContent.setText("" + question.getOpt()[k]);
                // The hidden text stores the option's 1-based number, and the click listener
                // parses it back; for example, the third option records 3.
                txtHidden.setText("" + (k + 1));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 0, 10);
                wrapper.addView(answerItem, params);
            }
            // The key i matches the page index, which the click listener looks up through
            // mPagerPosition.
            mAnswerMap.put(i, answerList);
            views.add(view);
        }
        return views;
    }

    /**
     * 添加答案的监听
     */
    private void addListener(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Question> questionList = mFeedback.getFeedback_list();
                // A tap is matched to a question by mPagerPosition, not by the page the row
                // belongs to.
                Question question = questionList.get(mPagerPosition);
                //单选
                if (questionList.get(mPagerPosition).getStatus() == 0) {
                    List<View> answerList = mAnswerMap.get(mPagerPosition);
                    for (View view : answerList) {
                        if (view != v) {
                            view.setBackgroundResource(R.drawable.answer_item_bg_normal);
                            view.setTag(null);
                        }
                    }
                }
                TextView txtHidden = (TextView) v.findViewById(R.id.course_test_item_question_item_hidden);
                int orderNum = Integer.valueOf(txtHidden.getText().toString());
                //未选中
                if (v.getTag() == null) {
                    v.setBackgroundResource(R.drawable.answer_item_bg_pressed);
                    v.setTag("selected");
                    if (question.getResults() == null) {
                        question.setResults(new LinkedList<Integer>());
                    }
                    // A single-choice question replaces its list with the new number, while a
                    // multiple-choice question appends it.
                    if (question.getStatus() == 0) {
                        question.getResults().clear();
                        question.getResults().add(orderNum);
                    } else {
                        question.getResults().add(orderNum);
                    }
                } else {
                    v.setBackgroundResource(R.drawable.answer_item_bg_selector);
                    v.setTag(null);
                    if (question.getResults() == null) {
                        question.setResults(new LinkedList<Integer>());
                    }

                    // Deselecting a single-choice option updates the count and returns early, so
                    // the pager does not advance.
                    if (question.getStatus() == 0) {
                        // The boxed Integer makes this call List.remove(Object), which removes by
                        // value; an int argument would remove by index.
                        question.getResults().remove(new Integer(orderNum));
                        int finishNum = 0;
                        for (int i = 0; i < questionList.size(); i++) {
                            if (questionList.get(i).getResults() != null && questionList.get(i).getResults().size() > 0) {
                                finishNum++;
                            }
                        }
                        mTxtQuestionNum.setText("已经完成" + finishNum + "/" + questionList.size() + "题");
                        return;
                    } else {
                        if (question.getResults() != null) {
                            question.getResults().remove(new Integer(orderNum));
                        }
                    }
                }

                // After a single-choice selection the pager moves on to the next question, except
                // on the last page.
                if (question.getStatus() == 0) {
                    if (FeedbackTestAct.this.mPagerPosition != mPagerAdapter.getCount() - 1) {
                        mViewPager.setCurrentItem(mPagerPosition + 1, true);
                    }
                }

                // The count is redone here because a multiple-choice tap or a tap on the last page
                // causes no page change, so onPageSelected does not run.
                int finishNum = 0;
                for (int i = 0; i < questionList.size(); i++) {
                    if (questionList.get(i).getResults() != null && questionList.get(i).getResults().size() > 0) {
                        finishNum++;
                    }
                }
                mTxtQuestionNum.setText("已经完成" + finishNum + "/" + questionList.size() + "题");
            }
        });
    }

    @SuppressLint("NewApi")
    private void initVariable() {
        // With no extras, mFeedback stays null and initData builds no pages.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {//参数有误
            Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
        } else {
            // Passed by FeedbackAct as a Serializable extra.
            mFeedback = (Feedback) bundle.getSerializable("feedback");
            mCourseId = bundle.getString("course_id", null);
            if (mFeedback != null && mCourseId == null) {
            }
        }
    }

    // ==============================适配器,内部类================================================//
    class TestPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // mViews is filled in initData before the adapter is set, so the count is final by
            // then.
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page views themselves serve as the adapter's key objects.
            return view == object;
        }

        /**
         * Adds the prebuilt page instead of inflating a new one, so selection highlights survive
         * when a page is recreated.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }

        /**
         * The view is detached but stays in mViews for reuse.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews.get(position));
        }
    }

}
