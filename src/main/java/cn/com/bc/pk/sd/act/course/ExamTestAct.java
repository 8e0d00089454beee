/*
 * Runs a timed multiple-choice exam. Each question of the Exam passed in the intent becomes one
 * ViewPager page of tappable option views. Each tap records the chosen 1-based option indexes, the
 * correctness and the score directly on the Exam.Question objects. The previous and next buttons
 * and page changes keep mPagerPosition in step with the visible page, and the option click handler
 * and checkAnswer use it to find the current question. Submission happens either through the
 * button, once every question has an is_right value, or automatically when the countdown ends; it
 * totals the scores, builds an answer JSON and sends it as a GET query parameter. A successful
 * reply leads to ExamResultAct with the total score and the course id.
 */
package cn.com.bc.pk.sd.act.course;

import cn.com.pelrovio.projectk.util.ComfirmDialogUtil;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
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

/**
 * Setup runs in a fixed order: onCreate reads the extras, initData builds the pages, initListener
 * wires the controls, and startTimer begins the countdown. Pausing and resuming the screen pauses
 * and resumes that countdown.
 */
public class ExamTestAct extends BaseActivity
{

    /**
     * The exam being taken. Its questions are changed in place as options are tapped, and its
     * total and is_pass are set just before submission.
     */
    private Exam mExam;

    @ViewInject(R.id.title_image_l)
    private ImageView mImgBack;

    @ViewInject(R.id.title_text)
    private TextView mTxtTitle;

    @ViewInject(R.id.exam_txt_title)
    private TextView mTxtTestTitle;

    @ViewInject(R.id.course_test_viewpager)
    private ViewPager mViewPager;

    @ViewInject(R.id.course_test_last)
    private Button mBtnLast;

    @ViewInject(R.id.course_test_next)
    private Button mBtnNext;

    @ViewInject(R.id.course_test_submit)
    private Button mBtnSubmit;

    @ViewInject(R.id.exam_txt_time)
    private TextView mTxtTime;

    private TestPagerAdapter mPagerAdapter;

    /**
     * The course id from the "course_id" extra. It is sent with the answers and passed on to the
     * result screen.
     */
    private String mCourseId;

    /**
     * One inflated page per question, in question order. The adapter serves these same instances,
     * so selection backgrounds and tags survive when a page is scrolled away and back.
     */
    private List<View> mViews = new ArrayList<View>();

    /**
     * Maps a question's page index to its option views, so a single-choice tap can clear the other
     * options of the same question.
     */
    private Map<Integer, List<View>> mAnswerMap = new HashMap<Integer, List<View>>();

    /**
     * Index of the page currently shown. It is also used as the index of the current question in
     * the exam list.
     */
    private int mPagerPosition;

    /**
     * Countdown for the exam time limit. It stays null if onCreate returned early, which the
     * lifecycle methods check for.
     */
    private CountDownTimer mTimer;

    @ViewInject(R.id.course_test_item_txt_num)
    private TextView mTxtQuestionNum;

    public ExamTestAct()
    {
        super();
        // The adapter exists before onCreate so initData can attach it; it reads mViews through
        // getCount, so it sees the pages built later.
        mPagerAdapter = new TestPagerAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_test_layout);
        ViewUtils.inject(this);

        Bundle bundle = getIntent().getExtras();
        mExam = (Exam) bundle.getSerializable("exam");
        mCourseId = bundle.getString("course_id");

        // Without an exam or a course id nothing is initialised: the buttons get no listeners and
        // mTimer stays null.
        if (mExam == null || mCourseId == null)
        {
            return;
        }

        initData();

        initListener();

        startTimer();

    }

    private void initListener()
    {
        mImgBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ExamTestAct.this.finish();
            }
        });

        // onPageSelected does not fire for the first page, so initData sets the initial button
        // state and progress text. This listener takes over from the first page change onward.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                debug("position = " + position);
                mPagerPosition = position;
                // On the last page the next button gives way to submit. For example, with 5
                // questions, position 4 shows submit and positions 0 to 3 show next.
                if (position == mPagerAdapter.getCount() - 1)
                {
                    mBtnNext.setVisibility(View.GONE);
                    mBtnSubmit.setVisibility(View.VISIBLE);
                }
                else
                {
                    mBtnNext.setVisibility(View.VISIBLE);
                    mBtnSubmit.setVisibility(View.GONE);
                }

                // Counts questions with at least one recorded option to refresh the progress text;
                // 3 answered out of 10 gives "已经完成3/10题".
                int num = 0;
                ArrayList<Exam.Question> questions = mExam.getExam_list();
                for (int j = 0; j < questions.size(); j++)
                {
                    if (questions.get(j).getResults() != null && questions.get(j).getResults().size() > 0)
                    {
                        num = num + 1;
                    }
                }

                mTxtQuestionNum.setText("已经完成" + num + "/" + mExam.getExam_list().size() + "题");

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        mBtnLast.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The pre-decrement updates mPagerPosition at once; onPageSelected then sets it
                // again to the same value.
                if (mPagerPosition != 0)
                {
                    mViewPager.setCurrentItem(--mPagerPosition, true);
                }
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Stops movement past the last page, whose index is getCount() - 1.
                if (mPagerPosition != mPagerAdapter.getCount() - 1)
                {
                    mViewPager.setCurrentItem(++mPagerPosition, true);
                }
            }
        });

        /**
         * 试题提交按钮点击事件
         */
        mBtnSubmit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // checkFrom lets submission go ahead only when every question has a non-null
                // is_right. The option handler sets is_right only after results holds at least one
                // index, so getResults() below is not null on this path.
                if (checkFrom())
                {
                    final JSONObject jsonObject = new JSONObject();
                    try
                    {
                        // calculate score
                        calculateScore();

                        // The total and pass flag are computed before the confirmation dialog, so
                        // they are written onto mExam and into the JSON even if the user never
                        // confirms.
                        jsonObject.put("course_id", mCourseId);
                        jsonObject.put("exam_id", mExam.getExam_id());
                        jsonObject.put("is_pass", mExam.getIs_pass());
                        jsonObject.put("total", mExam.getTotal());
                        JSONArray answerList = new JSONArray();
                        for (int i = 0; i < mExam.getExam_list().size(); i++)
                        {
                            Exam.Question question = mExam.getExam_list().get(i);
                            JSONObject answer = new JSONObject();
                            answer.put("test_id", question.getTest_id());
                            answer.put("is_right", question.getIs_right());
                            answer.put("score", question.getScore());
                            // Joins the chosen option indexes in the order they were tapped; for
                            // example, results [3, 1] becomes "3,1".
                            StringBuilder sb = new StringBuilder();
                            for (int j = 0; j < question.getResults().size(); j++)
                            {
                                sb.append(question.getResults().get(j));
                                if (j != question.getResults().size() - 1)
                                {
                                    sb.append(",");
                                }
                            }
                            answer.put("answer", sb.toString());

                            answerList.put(answer);
                        }
                        jsonObject.put("answer_list", answerList);

                        // Nothing is sent until the user confirms. The JSON string built above is
                        // reused as is for the request.
                        ComfirmDialogUtil.showDialogListener(ExamTestAct.this, "你确认提交吗?", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                debug("send ---> " + jsonObject.toString());
                                submit(jsonObject.toString());
                            }
                        });

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }

            // Sums the per-question scores set by the option handler and marks the exam passed
            // when the sum reaches pass_score. For example, scores 10, 0 and 10 with pass_score 20
            // give total 20 and is_pass 1, while pass_score 25 gives is_pass 0.
            private void calculateScore()
            {
                ArrayList<Exam.Question> questions = mExam.getExam_list();
                int totalScore = 0;
                for (Exam.Question question : questions)
                {
                    totalScore += question.getScore();

                }
                mExam.setTotal(totalScore);

                if (totalScore >= mExam.getPass_score())
                {
                    mExam.setIs_pass(1);
                }
                else
                {
                    mExam.setIs_pass(0);
                }

            }

        });
    }

    /**
     * Sends the answer JSON as the "json_answer" query parameter of a GET request, together with
     * the token. A progress dialog stays up until either callback runs.
     */
    private void submit(String answer)
    {
        ProgressBar_util.startProgressDialog(this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", HttpAddress.TOKEN);
        params.addQueryStringParameter("json_answer", answer);

        mHttpUtils.configDefaultHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.GET, HttpAddress.EXAM_ANSWER, params, new RequestCallBack<String>()
        {

            @Override
            public void onFailure(HttpException error, String msg)
            {
                ProgressBar_util.stopProgressDialog();
                Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info)
            {
                debug("result = " + info.result);
                debug("cache = " + info.resultFormCache);
                debug("reasonPhrase = " + info.reasonPhrase);
                ProgressBar_util.stopProgressDialog();
                // A reply is usable when the status is 200 or when it came from the cache;
                // anything else shows the connection error toast.
                if (info == null || (info.statusCode != 200 && !info.resultFormCache))
                {
                    Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (info.result == null)
                    {
                        Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        try
                        {
                            JSONObject result = new JSONObject(info.result);
                            // A non-zero "code" in the body is passed to ShowServiceMessage as a
                            // string for display. Only code 0 is treated as success.
                            if (result.getInt("code") != 0)
                            {
                                ShowServiceMessage.Show(getActivity(), result.getString("code"));
                            }
                            else
                            {
                                ComfirmDialogUtil.showDialogForConfirm(ExamTestAct.this, "考试提交成功", "关闭", new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // The result screen gets the score under "score" and the
                                        // course id under "course". This screen then finishes, so
                                        // back navigation does not return to the exam.
                                        Intent intent = new Intent(ExamTestAct.this, ExamResultAct.class);
                                        intent.putExtra("score", mExam.getTotal());
                                        intent.putExtra("course", mCourseId);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }
                        catch (JsonSyntaxException e)
                        {
                            e.printStackTrace();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Walks the questions in order and stops at the first one whose is_right is null, showing a
     * single toast and returning false. An empty question list returns true.
     */
    private boolean checkFrom()
    {
        boolean flag = true;
        List<Exam.Question> questions = mExam.getExam_list();
        for (Exam.Question question : questions)
        {
            debug("test_id = " + question.getTest_id() + ", is_right = " + question.getIs_right());
            if (question.getIs_right() == null)
            {
                Toast.makeText(this, "亲，你还有其他问题没有回答", Toast.LENGTH_LONG).show();
                flag = false;
                break;
            }
        }
        return flag;
    }

    private void initData()
    {
        mTxtTitle.setText("考试");
        mTxtTestTitle.setText(mExam.getContent());

        // An exam without questions leaves the pager without an adapter and the progress text
        // unset.
        if (mExam == null || mExam.getExam_list() == null || mExam.getExam_list().size() == 0)
        {
            return;
        }

        mViews = getViews();
        mViewPager.setAdapter(mPagerAdapter);
        // With a subjectnum of at most one, the first page is also the last. Because
        // onPageSelected does not run for the first page, the submit button is shown here instead.
        if (mExam.getSubjectnum() <= 1)
        {
            mBtnNext.setVisibility(View.GONE);
            mBtnSubmit.setVisibility(View.VISIBLE);
        }

        // Progress starts at zero answered. Later updates come from page changes and option taps.
        mTxtQuestionNum.setText("已经完成0/" + mExam.getExam_list().size() + "题");
    }

    /**
     * Builds one page per question. The title carries the question's 1-based number and a
     * single-choice (status 0) or multiple-choice tag. Each option view keeps its 1-based index in
     * a hidden TextView, which the click handler reads back as the answer key.
     */
    private List<View> getViews()
    {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < mExam.getExam_list().size(); i++)
        {
            Exam.Question question = mExam.getExam_list().get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.course_test_item, null);
            TextView questionTitle = (TextView) view.findViewById(R.id.course_item_txt_question);
            LinearLayout questionWrapper = (LinearLayout) view.findViewById(R.id.course_test_item_question_wrapper);
            questionTitle.setText((i + 1) + "." + question.getTitle() + (question.getStatus() == 0 ? "(单选)" : "(多选)"));

            List<View> answers = new ArrayList<View>();
            for (int j = 0; j < question.getAnswers().length; j++)
            {
                View optView = LayoutInflater.from(this).inflate(R.layout.exam_item_question_item, null);
                answers.add(optView);
                addListener(optView);
                TextView option = (TextView) optView.findViewById(R.id.exam_item_question_item_item_txt);
                TextView hidden = (TextView) optView.findViewById(R.id.exam_item_question_item_hidden);
                option.setText(question.getAnswers()[j] + "");
                // The hidden index is what gets stored and compared, not the option text; the
                // second option stores 2 and matches an answer string of "2".
                hidden.setText((j + 1) + "");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 10, 0, 10);
                questionWrapper.addView(optView, layoutParams);
            }
            // The map key equals the page index i, which is how mPagerPosition later finds the
            // option views of the current page.
            mAnswerMap.put(i, answers);
            views.add(view);
        }
        return views;

    }

    /**
     * 添加选项点击事件
     * 
     * @param view
     */
    private void addListener(final View view)
    {
        // A view's tag is its selection flag: null means unselected and "selected" means chosen.
        // Every change applies to the question at mPagerPosition, so it relies on the tapped
        // option belonging to the page currently shown.
        view.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // single question sigle answer, other options can not be selected
                if (mExam.getExam_list().get(mPagerPosition).getStatus() == 0)
                {
                    // For a single-choice question the other options of this page are cleared
                    // first, so at most one option is tagged selected.
                    List<View> otherViews = mAnswerMap.get(mPagerPosition);
                    for (View otherView : otherViews)
                    {
                        if (otherView != v)
                        {
                            otherView.setBackgroundResource(R.drawable.answer_item_bg_normal);
                            otherView.setTag(null);
                        }
                    }
                }

                // get selected option
                TextView hidden = (TextView) v.findViewById(R.id.exam_item_question_item_hidden);
                // Reads the 1-based option index stored by getViews.
                int index = Integer.valueOf(hidden.getText().toString());

                Exam.Question question = mExam.getExam_list().get(mPagerPosition);

                // set current view selected status
                if (v.getTag() == null)
                {
                    v.setBackgroundResource(R.drawable.answer_item_bg_pressed);
                    v.setTag("selected");

                    // The results list is created on first use, so a question nobody has touched
                    // keeps a null list.
                    if (question.getResults() == null)
                    {
                        question.setResults(new LinkedList<Integer>());
                    }
                    // single question sigle answer
                    if (question.getStatus() == 0)
                    {
                        // A single-choice answer replaces any earlier one. It is right when the
                        // index text equals the answer string exactly: tapping option 3 with
                        // answer "3" gives is_right "1" and the full subject score, and anything
                        // else gives "0" and 0 points.
                        question.getResults().clear();
                        question.getResults().add(index);
                        if (hidden.getText().toString().equals(question.getAnswer()))
                        {
                            question.setIs_right("1");
                            question.setScore(question.getSubject_score());
                        }
                        else
                        {
                            question.setIs_right("0");
                            question.setScore(0);
                        }

                    }
                    else
                    {
                        // Multiple-choice results grow with each tap and are regraded as a whole
                        // by checkAnswer. The subject score is earned only when the complete set
                        // matches.
                        question.getResults().add(index);
                        question.setIs_right(checkAnswer());
                        if ("1".equals(question.getIs_right()))
                        {
                            question.setScore(question.getSubject_score());

                        }
                        else
                        {
                            question.setScore(0);
                        }
                    }

                }
                else
                {
                    v.setBackgroundResource(R.drawable.answer_item_bg_selector);
                    v.setTag(null);
                    if (question.getResults() == null)
                    {
                        question.setResults(new LinkedList<Integer>());
                    }
                    // single question sigle answer
                    if (question.getStatus() == 0)
                    {
                        // Deselecting the only single-choice answer puts the question back to
                        // unanswered (is_right null), so checkFrom blocks submission until it is
                        // answered again. The progress text is refreshed here, and the method
                        // returns before the auto-advance below.
                        question.setIs_right(null);
                        question.setScore(0);
                        question.getResults().remove(new Integer(index));
                        int num = 0;
                        ArrayList<Exam.Question> questions = mExam.getExam_list();
                        for (int i = 0; i < questions.size(); i++)
                        {
                            if (questions.get(i).getResults() != null && questions.get(i).getResults().size() > 0)
                            {
                                num = num + 1;
                            }
                        }

                        mTxtQuestionNum.setText("已经完成" + num + "/" + mExam.getExam_list().size() + "题");
                        return;
                    }
                    else
                    {
                        if (question.getResults() != null)
                        {
                            // new Integer(index) makes remove drop the matching value rather than
                            // the element at that position. checkAnswer then returns null when
                            // nothing is left, which marks the question unanswered again.
                            question.getResults().remove(new Integer(index));
                            question.setIs_right(checkAnswer());
                            if ("1".equals(question.getIs_right()))
                            {
                                question.setScore(question.getSubject_score());
                            }
                            else
                            {
                                question.setScore(0);
                            }
                        }
                    }
                }

                // After a single-choice tap the pager moves to the next page automatically, except
                // on the last page.
                if (question.getStatus() == 0)
                {
                    // single question sigle answer
                    if (mPagerPosition != mPagerAdapter.getCount() - 1)
                    {
                        mViewPager.setCurrentItem(mPagerPosition + 1, true);
                    }

                }

                // Recounts answered questions for the progress text, since this tap may have
                // filled or changed the results of the current question.
                int num = 0;
                for (int i = 0; i < mExam.getExam_list().size(); i++)
                {

                    ArrayList<Exam.Question> questions = mExam.getExam_list();
                    if (questions.get(i).getResults() != null && questions.get(i).getResults().size() > 0)
                    {
                        num = num + 1;
                    }
                }
                mTxtQuestionNum.setText("已经完成" + num + "/" + mExam.getExam_list().size() + "题");
            }
        });
    }

    /**
     * Grades the current question's results against its comma-separated answer. It returns null
     * when nothing is chosen and "0" when the counts differ; otherwise it returns "1" only if
     * every answer index is among the results. For example, answer "1,3" gives "1" for results [3,
     * 1], "0" for [1, 2], and "0" for [1] through the size check.
     */
    private String checkAnswer()
    {
        LinkedList<Integer> results = mExam.getExam_list().get(mPagerPosition).getResults();
        if (results == null || results.size() == 0)
        {
            return null;
        }
        // Each answer part is parsed with Integer.valueOf, so the stored answer must hold plain
        // integers such as "2,4".
        String[] answers = mExam.getExam_list().get(mPagerPosition).getAnswer().split(",");
        if (results.size() != answers.length)
        {
            return "0";
        }
        List<Integer> tempList = new ArrayList<Integer>();
        for (int i = 0; i < answers.length; i++)
        {
            String answer = answers[i];
            tempList.add(Integer.valueOf(answer));
        }

        if (results.containsAll(tempList))
            return "1";
        else
            return "0";
    }

    /**
     * Serves the prebuilt pages in mViews. Each page object is its own view, so isViewFromObject
     * is an identity check and destroyItem only detaches the view from the pager.
     */
    class TestPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(mViews.get(position));
        }

    }

    /**
     * A time limit of 0 minutes is replaced with 45 before the countdown starts. For example, 45
     * minutes becomes 45 * 60 * 1000 = 2,700,000 ms, with a tick every 1000 ms.
     */
    private void startTimer()
    {
        if (mExam.getExam_time() == 0)
        {
            mExam.setExam_time(45);
        }
        mTimer = new MyCountDown(mExam.getExam_time() * 60 * 1000, 1000);
        mTimer.start();
    }

    class MyCountDown extends CountDownTimer
    {

        public MyCountDown(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Shows whole minutes and leftover seconds, so 125,000 ms remaining reads "2:5". Under one
         * minute only the seconds are shown, so 42,000 ms reads "42".
         */
        @Override
        public void onTick(long millisUntilFinished)
        {
            if ((millisUntilFinished / (60 * 1000)) == 0)
            {
                mTxtTime.setText("考试剩余时间：" + (millisUntilFinished % (60 * 1000)) / (1000));
            }
            else
            {
                mTxtTime.setText("考试剩余时间：" + (millisUntilFinished / (60 * 1000)) + ":" + (millisUntilFinished % (60 * 1000)) / (1000));
            }
        }

        /**
         * Time-up submission skips both the confirmation and the all-answered check. Unanswered
         * questions are left out of answer_list, and if none were answered nothing is sent and the
         * result screen opens directly with the computed total.
         */
        @Override
        public void onFinish()
        {
            mTxtTime.setText("考试剩余时间：" + 0);
            final JSONObject jsonObject = new JSONObject();
            try
            {
                // calculate score
                calculateScore();

                jsonObject.put("course_id", mCourseId);
                jsonObject.put("exam_id", mExam.getExam_id());
                jsonObject.put("is_pass", mExam.getIs_pass());
                jsonObject.put("total", mExam.getTotal());
                JSONArray answerList = new JSONArray();
                for (int i = 0; i < mExam.getExam_list().size(); i++)
                {
                    Exam.Question question = mExam.getExam_list().get(i);
                    if (question.getResults() == null || question.getResults().size() == 0)
                    {
                        continue;
                    }
                    JSONObject answer = new JSONObject();
                    answer.put("test_id", question.getTest_id());
                    answer.put("is_right", question.getIs_right());
                    answer.put("score", question.getScore());
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < question.getResults().size(); j++)
                    {
                        sb.append(question.getResults().get(j));
                        if (j != question.getResults().size() - 1)
                        {
                            sb.append(",");
                        }
                    }

                    answer.put("answer", sb.toString());
                    answerList.put(answer);
                }
                if (answerList.length() != 0)
                {
                    jsonObject.put("answer_list", answerList);
                    submit(jsonObject.toString());
                }
                else
                {
                    Intent intent = new Intent(ExamTestAct.this, ExamResultAct.class);
                    intent.putExtra("score", mExam.getTotal());
                    intent.putExtra("course", mCourseId);
                    startActivity(intent);
                    finish();
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        /**
         * Totals the scores the same way as the submit button's calculateScore: the sum of
         * question scores is compared with pass_score to set total and is_pass.
         */
        private void calculateScore()
        {
            ArrayList<Exam.Question> questions = mExam.getExam_list();
            int totalScore = 0;
            for (Exam.Question question : questions)
            {
                totalScore += question.getScore();

            }
            mExam.setTotal(totalScore);

            if (totalScore >= mExam.getPass_score())
            {
                mExam.setIs_pass(1);
            }
            else
            {
                mExam.setIs_pass(0);
            }

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("zj", "onResume");
        // the timer is not started when the exam data is missing
        if (mTimer != null)
        {
            // Resumes the countdown that onPause paused.
            mTimer.resume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("zj", "onPause");
        // The countdown is paused whenever the screen leaves the foreground and resumed in
        // onResume.
        if (mTimer != null)
        {
            mTimer.pause();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mTimer != null)
        {
            // Cancels the countdown started in startTimer when the screen is destroyed.
            mTimer.cancel();
        }
    }
}
