/*
 * A single editor screen for asking a question, answering one or commenting on an answer, chosen
 * by the Q_OPERATE_TYPE extra. getOrperateType runs twice. In onCreate, with null, it sets the
 * title and hides the category picker for answers and comments. In submitContent it adds the
 * parameters for that mode. Ask mode offers a category dialog, and every mode can insert @mentions
 * from the member picker. On server code 0, comment and answer modes return a locally built
 * QuestionBean with the current user's name and avatar, ask mode returns RESULT_OK with no data,
 * and the screen finishes.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QNewORCommentAct extends BaseActivity {
    /**
     * Request code for the member picker, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_MEMBER_LIST = 0;
    /**
     * Intent extra key and its values. The default of 0 matches no mode, so no title is set and
     * only the content and common fields are submitted.
     */
    public static final String Q_OPERATE_TYPE = "Q_OPERATE_TYPE";
    public static final int Q_OPERATE_ANSWER = 1;
    public static final int Q_OPERATE_COMMENT = 2;
    public static final int Q_OPERATE_ASK = 110;
    private AQuery mAq;
    private EditText mEditText;
    private int orperateType = 0;
    /**
     * 0 means no category is chosen; tapping the title in ask mode resets it to 0.
     */
    private int selectcategoryID = 0;
    List<CategoryBean> cateGorys;
    ListItemDialog listDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.question_neworcomment);
        super.onCreate(savedInstanceState);
        mAq = new AQuery(getActivity());
        orperateType = getIntent().getIntExtra(Q_OPERATE_TYPE, 0);
        initWidget();
        // Null selects the title-setup pass of getOrperateType.
        getOrperateType(null);
    }

    private void initWidget() {
        mEditText = (EditText) findViewById(R.id.edt_content);
        setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitContent();
            }
        });
    }

    /**
     * Dispatches by view id: the category icon opens the category list, and the @ icon opens the
     * member picker.
     */
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.img_category:
                // Categories are fetched on first use and reused afterwards unless the list is
                // empty.
                if (cateGorys == null || cateGorys.size() == 0)
                    cateGorys = QuestionMainAct.getCategorys(getActivity());
                // Item i in the dialog corresponds to cateGorys.get(i), which the click handler
                // relies on to map position to category.
                String[] items = new String[cateGorys.size()];
                for (int i = 0; i < cateGorys.size(); i++) {
                    CategoryBean bean = cateGorys.get(i);
                    items[i] = bean.getCategory_name();
                }
                listDialog = new ListItemDialog(getActivity());
                listDialog.setTitle(getString(R.string.question_txt_6));
                listDialog.setItems(items, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen id is sent as category_id on submit, and the title shows the
                        // category name so the user sees the choice.
                        selectcategoryID = cateGorys.get(position).getCategory_id();
                        setTitle(cateGorys.get(position).getCategory_name());
                        listDialog.dismiss();
                    }
                });
                listDialog.show();
                break;
            case R.id.img_alt:
                Intent intent = new Intent(getActivity(), ActMemberSelect.class);
                // Multi-choice picker; the selection comes back under "selectMembers" in
                // onActivityResult.
                intent.putExtra("isMultiChoice", true);
                startActivityForResult(intent, REQUEST_CODE_MEMBER_LIST);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MEMBER_LIST:
                    if (data == null)
                        break;
                    // The extra is expected to be a HashSet of SortModel; the cast is unchecked.
                    HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable(
                            "selectMembers");
                    if (memberData != null && memberData.size() != 0) {
                        // HashSet iteration order is unspecified, so several mentions may be
                        // inserted in any order. Each goes in at the current cursor, and types
                        // other than 0, 1 and 2 are skipped.
                        for (SortModel sortModel : memberData) {
                            if (sortModel.getType() == 0) {// 个人
                                mEditText.getText().insert(mEditText.getSelectionStart(),
                                        "@" + sortModel.getMember_name() + " ");
                            } else if (sortModel.getType() == 1) {// 部门
                                mEditText.getText().insert(
                                        mEditText.getSelectionStart(),
                                        "@" + sortModel.getDepartment_name() + "("
                                                + getString(R.string.person_department) + ") ");
                            } else if (sortModel.getType() == 2) {// 组
                                mEditText.getText().insert(
                                        mEditText.getSelectionStart(),
                                        "@" + sortModel.getGroup_name() + "(" + getString(R.string.group)
                                                + ") ");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    private void submitContent() {
        final String content = mEditText.getText().toString();
        // Only an exactly empty string is rejected; whitespace-only text is submitted.
        if (content.equals("")) {
            Toast.makeText(getActivity(), R.string.question_txt_7, Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog is closed in the response callback.
            showProgreessDialog(null);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", Login_util.getInstance().getToken(this));
            params.put("source", "3");
            params.put("version", "21");
            params.put("content", content);
            // Adds question_id, parent_id or category_id depending on the mode.
            getOrperateType(params);
            mAq.ajax(HttpAddress.QUESTION_SUBMIT, params, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String object_str, AjaxStatus status) {
                    // Closed for every response, including a failed request.
                    dismissProgressDialog();
                    // On a null body the screen stays open with the text and shows no message.
                    if (object_str != null) {
                        String s = object_str.replace("\ufeff", "");
                        JSONObject json_obj;
                        try {
                            json_obj = new JSONObject(s);
                            // Only code 0 finishes the screen; other codes and parse errors leave
                            // the user's text in place.
                            if (json_obj.getInt("code") == 0) {
                                Intent intent = new Intent();
                                // Comment result: the position from the launching intent is echoed
                                // back so the caller can place the new comment. Reply and question
                                // ids are not set here.
                                if (orperateType == Q_OPERATE_COMMENT) {
                                    QuestionBean bean = new QuestionBean();
                                    bean.setMember_name(GlobalVar.UserInfo.member_name);
                                    // The creation time is a display string, not a timestamp from
                                    // the server.
                                    bean.setCreate_datetime(getString(R.string.question_txt_8));
                                    bean.setContent(content);
                                    bean.setAvatar(GlobalVar.UserInfo.avatar);
                                    intent.putExtra("position", getIntent().getIntExtra("position", 0));
                                    intent.putExtra("QuestionBean", bean);
                                    setResult(RESULT_OK, intent);
                                } else if (orperateType == Q_OPERATE_ANSWER) {
                                    QuestionBean bean = new QuestionBean();
                                    bean.setMember_name(GlobalVar.UserInfo.member_name);
                                    // The new reply id comes from the response "id". If it is
                                    // missing, getInt throws, the exception is caught, and the
                                    // screen stays open.
                                    bean.setReply_id(json_obj.getInt("id"));
                                    bean.setQuestion_id(getIntent().getIntExtra("question_id", 0));
                                    bean.setCreate_datetime(getString(R.string.question_txt_8));
                                    bean.setAvatar(GlobalVar.UserInfo.avatar);
                                    bean.setContent(content);
                                    intent.putExtra("QuestionBean", bean);
                                    setResult(RESULT_OK, intent);
                                } else {
                                    // Ask mode returns no data.
                                    setResult(RESULT_OK);
                                }
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /** With null params sets up the title for the operation type; otherwise adds the type's request params. */
    private void getOrperateType(Map<String, Object> params) {
        // Answer and comment titles include the asker or replier name from the intent. Their
        // category icon is hidden because only asking uses a category.
        switch (orperateType) {

            case Q_OPERATE_ANSWER:
                if (params == null) {
                    // In the submit pass, answer mode sends only the question id, defaulting to 0
                    // when the extra is absent.
                    setTitle(getString(R.string.question_txt_3) + "-" + getIntent().getStringExtra("member_name")
                            + getString(R.string.question_txt_1));
                    mAq.id(R.id.img_category).visibility(View.GONE);
                } else
                    params.put("question_id", getIntent().getIntExtra("question_id", 0));
                break;
            case Q_OPERATE_COMMENT:
                if (params == null) {
                    setTitle(getString(R.string.project_txt_1) + "-" + getIntent().getStringExtra("member_name")
                            + getString(R.string.question_txt_3));
                    mAq.id(R.id.img_category).visibility(View.GONE);
                } else {
                    params.put("question_id", getIntent().getIntExtra("question_id", 0));
                    // parent_id is the reply being commented on, taken from the reply_id extra
                    // with a default of 0.
                    params.put("parent_id", getIntent().getIntExtra("reply_id", 0));
                }
                break;
            case Q_OPERATE_ASK:
                // In the submit pass, ask mode sends category_id, which is 0 when nothing was
                // picked.
                if (params == null) {
                    setTitle(getString(R.string.question_txt_1));
                    // Tapping the title clears the category choice and restores the default ask
                    // title.
                    tv_Title.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setTitle(getString(R.string.question_txt_1));
                            selectcategoryID = 0;
                        }
                    });
                } else
                    params.put("category_id", selectcategoryID);
                break;
            // Unknown types change neither the title nor the parameters.
            default:
                break;
        }
    }

}
