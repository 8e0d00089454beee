/*
 * Abstract base Activity for finance approval forms: it either shows an existing approval record
 * read-only or prepares an empty form, and supplies the shared loading, lookup and upload helpers
 * that subclasses call. onCreate picks the mode from the ApvStatueBean intent extra, then starts
 * AQuery requests whose callbacks fill the shared groups, feeType and mDepartmentListd lists and
 * insert rows into the ListenerBlocker container. The lookup helpers translate between ids and
 * display names using those lists, so they return their fallback values until the responses have
 * arrived. Image submission runs as a chain: uploadPhoto compresses and sends one image, then
 * calls itself for the next, and calls submitData after the last.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.SDCardUtils;
import cn.com.pelrovio.projectk.act.document_center.ShowPDF;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.micro_chat.MicroSubmitStatus;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.pubv.imageselector2.MultiImageSelectorActivity;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Produce;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate looks up main_view right after super.onCreate returns, so the layout holding that
 * ListenerBlocker must already be set by then.
 */
public abstract class FinanceBaseAct extends BaseActivity {
    final String extra_file = "extra_file";
    /**
     * Request code passed to startActivityForResult by startSelectImage; a result handler tells
     * the image picker's reply apart by this value.
     */
    final int selectImage = 1;
    FinanceGridImageAdapter mPhotoGridAdapter;
    /**
     * Form root: the project row and the loading placeholder are inserted at index 0, the status
     * history is appended at the end, and setBlock is applied only in view mode.
     */
    ListenerBlocker contentView;
    ApvStatueBean bean;
    ApvProcessListBean listbean;
    ListItemDialog listDialog;
    AQuery mAq;
    private ProgressDialog mProgressDialog;
    TextView textProjectName;
    private List<Contacts_Group> groups = new ArrayList();
    ProgressBar projectProgess;
    /**
     * Sent as project_id; 0 means no project, both at start and after the last dialog item is
     * picked.
     */
    private int projectID = 0;
    ListItemDialog feeTypeListDialog;
    /**
     * Filled by parseJson and read by showFeeTypeList, feeNameToId and idToFeeName.
     */
    protected List<Fee_Type> feeType = new ArrayList();
    TextView feeTypeTv;
    /**
     * Filled by paseJsonStrs and read by idToDepartname.
     */
    List<DepartBean1> mDepartmentListd = new ArrayList();
    public static View imgSelectView = null;
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Each concrete subclass must implement this callback taking a JSONObject.
     */
    public abstract void onDetialSendBack(JSONObject object);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
        this.mAq = new AQuery(getActivity());
        // A present ApvStatueBean extra selects view mode for an existing record; without it the
        // screen is a new, empty form.
        this.listbean = (ApvProcessListBean) getIntent().getSerializableExtra("ApvProcessListBean");
        this.bean = (ApvStatueBean) getIntent().getSerializableExtra("ApvStatueBean");
        if (this.bean != null) {
            // View mode: block the form, show the full-height placeholder, then load the record;
            // the placeholder is removed in the detail callback.
            this.contentView.setBlock();
            addProgress();
            getProcessDetial();
            // The title is filled from the server response and cannot be edited in this mode.
            this.mAq.id(R.id.title_edi_text).enabled(false);
        } else {
            // New mode: the project row starts with the no-project label and a visible spinner
            // until getGroups answers.
            addProjectItem(getString(R.string.no_project_team));
            getGroups();
        }
        // Both lists are requested in either mode, even when the intent already carries them.
        getFeeType();
        getDepartment();
        List<Fee_Type> feetype = (List) getIntent().getSerializableExtra("feeType");
        List<DepartBean1> mDepartmentListd = (List) getIntent().getSerializableExtra("mDepartmentListd");
        // Intent lists replace the fields only when both are present. The responses to the
        // requests started just above later clear and refill whichever list objects the fields
        // hold at that time, so server data replaces the intent data once those requests succeed.
        if (feetype != null && mDepartmentListd != null) {
            this.feeType = feetype;
            this.mDepartmentListd = mDepartmentListd;
        }
        this.mAq.id(R.id.title_edi_text).visibility(View.VISIBLE);
    }

    private void initWidget() {
        this.contentView = (ListenerBlocker) findViewById(R.id.main_view);
    }

    /**
     * Inserts the project row at index 0, so it sits above the other form rows. A non-empty name
     * on an existing record means the value is already known, so the spinner is hidden at once.
     */
    private void addProjectItem(String projectName) {
        View projectView = getLayoutInflater().inflate(R.layout.approvalprocess_finance_item, null);
        TextView txtKye = (TextView) projectView.findViewById(R.id.approvalprocessitem_txt_itemkey);
        txtKye.setText(getString(R.string.subordinate_project_));
        this.textProjectName = (TextView) projectView.findViewById(R.id.approvalprocessitem_txt_itemvalue);
        this.textProjectName.setText(projectName);
        this.projectProgess = (ProgressBar) projectView.findViewById(R.id.approvalprocessitem_progress);
        if (this.bean != null && !projectName.equals("")) {
            this.projectProgess.setVisibility(View.GONE);
        }
        // Taps are ignored while the spinner shows. In new mode the getGroups callback hides it
        // whether the request succeeds or not, and an empty groups list then gives a toast instead
        // of the dialog.
        this.textProjectName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FinanceBaseAct.this.projectProgess.getVisibility() == View.GONE) {
                    if (FinanceBaseAct.this.groups.size() == 0) {
                        Toast.makeText(FinanceBaseAct.this.getActivity(), FinanceBaseAct.this.getString(R.string.not_found_corresponding_project_team), Toast.LENGTH_SHORT).show();
                    } else {
                        FinanceBaseAct.this.showProjectList();
                    }
                }
            }
        });
        this.contentView.addView(projectView, 0);
    }

    /**
     * Loading placeholder for view mode, tagged so removeProgress can find it again.
     */
    private void addProgress() {
        View progress = getLayoutInflater().inflate(R.layout.approvalprocess_finances_progress, null);
        progress.setTag("progress");
        // Height is the second entry of GlobalVar.getSCREEN less 50 times GlobalVar.getPx, cast to
        // int; for example 1920 and 3.0 give 1920 - 150 = 1770.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (GlobalVar.getSCREEN(getActivity())[1] - (50.0f * GlobalVar.getPx(getActivity()))));
        this.contentView.addView(progress, 0, lp);
    }

    private void removeProgress() {
        View progress = this.contentView.findViewWithTag("progress");
        // The container's height is set to WRAP_CONTENT before the placeholder goes, so it sizes
        // to its remaining rows.
        this.contentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.contentView.removeView(progress);
    }

    /**
     * Builds a new map on each call, with the title and projectID as they are at call time;
     * uploadPhoto adds the file entry to it before sending.
     */
    public Map<String, Object> getRequestparams() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", Login_util.getInstance().getToken(this));
        params.put("source", "3");
        params.put("version", "21");
        params.put("title", this.mAq.id(R.id.title_edi_text).getText().toString());
        params.put("project_id", Integer.valueOf(this.projectID));
        return params;
    }

    private void showProjectList() {
        // The dialog and its items are built once, from groups as it is at the first tap; later
        // changes to groups do not appear in it.
        if (this.listDialog == null) {
            this.listDialog = new ListItemDialog(getActivity());
            this.listDialog.setTitle(getString(R.string.please_select_project));
            // One extra slot holds the no-project entry, so with two groups items has length 3 and
            // position 2 selects that entry.
            String[] items = new String[this.groups.size() + 1];
            for (int i = 0; i < this.groups.size(); i++) {
                items[i] = this.groups.get(i).getName();
            }
            items[items.length - 1] = getString(R.string.no_project_team);
            this.listDialog.setItems(items, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A position equal to groups.size() is the trailing no-project item and resets
                    // projectID to 0.
                    if (position != FinanceBaseAct.this.groups.size()) {
                        FinanceBaseAct.this.projectID = FinanceBaseAct.this.groups.get(position).getId();
                        FinanceBaseAct.this.textProjectName.setText(FinanceBaseAct.this.groups.get(position).getName());
                    } else {
                        FinanceBaseAct.this.projectID = 0;
                        FinanceBaseAct.this.textProjectName.setText(FinanceBaseAct.this.getString(R.string.no_project_team));
                    }
                    FinanceBaseAct.this.listDialog.dismiss();
                }
            });
        }
        this.listDialog.show();
    }

    /**
     * Loads the project list for the selection dialog; onCreate sends it only in new mode.
     */
    private void getGroups() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        this.mAq.ajax(HttpAddress.PROJECT_PROJECTNAMES, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object_str, AjaxStatus status) {
                // The spinner is hidden first, for any response, so taps on the project row work
                // even after a failure.
                FinanceBaseAct.this.projectProgess.setVisibility(View.GONE);
                if (object_str != null) {
                    JSONObject object;
                    try {
                        object = new JSONObject(object_str);
                    } catch (JSONException e) {
                        // retry without a leading character the server may prepend
                        try {
                            object = new JSONObject(object_str.substring(1));
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            return;
                        }
                    }
                    try {
                        // A non-zero code shows the server message and leaves groups as it was.
                        if (object.getInt("code") != 0) {
                            ShowServiceMessage.Show(FinanceBaseAct.this.getActivity(), object.getString("code"));
                            return;
                        }
                        JSONArray jsons = object.getJSONArray("data");
                        // Cleared before filling; a JSON error partway through the array leaves
                        // only the groups read so far.
                        FinanceBaseAct.this.groups.clear();
                        for (int i = 0; i < jsons.length(); i++) {
                            JSONObject job = jsons.getJSONObject(i);
                            Contacts_Group group = new Contacts_Group();
                            group.setId(job.getInt("project_id"));
                            group.setName(job.getString("project_name"));
                            FinanceBaseAct.this.groups.add(group);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads the existing record in view mode; it dereferences bean, so onCreate calls it only when
     * that extra is present.
     */
    private void getProcessDetial() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        String httpaddress = null;
        // A flow_audit_id of 0 selects the approve-info endpoint keyed by flow_action_id; any
        // other value selects the audit-info endpoint keyed by flow_audit_id.
        if (this.bean.getFlow_audit_id() == 0) {
            params.put("flow_action_id", Integer.valueOf(this.bean.getFlow_action_id()));
            httpaddress = HttpAddress.APPROVALPROCESS_APPROVEINFO;
        } else {
            params.put("flow_audit_id", Integer.valueOf(this.bean.getFlow_audit_id()));
            httpaddress = HttpAddress.APPROVALPROCESS_AUDITINFO;
        }
        this.mAq.id(R.id.process_refusedes).visibility(View.GONE);
        this.mAq.ajax(httpaddress, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object_str, AjaxStatus status) {
                // The placeholder is removed for every response, so a failed load leaves an empty
                // form rather than a spinner.
                FinanceBaseAct.this.removeProgress();
                // Only HTTP 200 is parsed; other statuses end here with no message.
                if (status.getCode() == 200) {
                    Log.e("=====APPROVALPROCESS_AUDITINFO===========", object_str);
                    // strip the byte order mark
                    String s = object_str.replace("\ufeff", "");
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.getInt("code") != 0) {
                            ShowServiceMessage.Show(FinanceBaseAct.this.getActivity(), "" + object.getInt("code"));
                        } else {
                            // The callback compares its url with the approve-info address to know
                            // which key holds the record: flow_action_info for that endpoint,
                            // action_info for the audit endpoint.
                            JSONObject detial_job = object.getJSONObject("data").getJSONObject(url.equals(HttpAddress.APPROVALPROCESS_APPROVEINFO) ? "flow_action_info" : "action_info");
                            JSONArray processed = detial_job.getJSONArray("all_content");
                            ArrayList<V_ProcessStatue.CurrentStatueBean> listdatas = new ArrayList<>();
                            for (int i = 0; i < processed.length(); i++) {
                                JSONObject job = processed.getJSONObject(i);
                                V_ProcessStatue.CurrentStatueBean bean = new V_ProcessStatue.CurrentStatueBean();
                                bean.setContent(job.optString("content"));
                                bean.setAdd_date(job.optString("add_date"));
                                // getJSONObject throws when member_id_info is missing, which
                                // aborts the rest of this parse through the catch below.
                                bean.setMember_name(job.getJSONObject("member_id_info").optString("member_name"));
                                bean.setType_id(job.optInt("type_id"));
                                listdatas.add(bean);
                            }
                            // The history view is appended after the rows only when there is at
                            // least one entry.
                            if (listdatas.size() > 0) {
                                V_ProcessStatue processStatue = new V_ProcessStatue(listdatas, FinanceBaseAct.this.getActivity());
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                FinanceBaseAct.this.contentView.addView(processStatue.getMainView(), lp);
                            }
                            List<String> filePaths = new ArrayList<>();
                            JSONObject obj = detial_job.getJSONObject("content");
                            JSONArray filesArrays = obj.optJSONArray("extra_file");
                            if (filesArrays != null) {
                                for (int i = 0; i < filesArrays.length(); i++) {
                                    filePaths.add(filesArrays.getJSONObject(i).getString("file_url"));
                                }
                            }
                            // The project row is added only for a non-empty name, and because bean
                            // is set its spinner is hidden at once.
                            if (!detial_job.getString("project_name").equals("")) {
                                FinanceBaseAct.this.addProjectItem(detial_job.getString("project_name"));
                            }
                            // The title comes from the content object, the same object that holds
                            // extra_file.
                            FinanceBaseAct.this.mAq.id(R.id.title_edi_text).text(detial_job.getJSONObject("content").getString("title"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected ApvStatueBean getApvStatueBean() {
        return this.bean;
    }

    protected ApvProcessListBean getApvProcessListBean() {
        return this.listbean;
    }

    protected ListenerBlocker getListenerBlocker() {
        return this.contentView;
    }

    /**
     * Stores tv so the item listener writes into the latest target, and starts a new fee-type
     * request. The size check just below reads the list as it stands now, so it reflects an
     * earlier response, not this request.
     */
    protected void showFeeTypeList(TextView tv) {
        this.feeTypeTv = tv;
        getFeeType();
        if (this.feeType.size() < 1) {
            Toast.makeText(getActivity(), getString(R.string.load_fail_fee_item), Toast.LENGTH_SHORT).show();
        } else if (this.feeTypeListDialog == null) {
            this.feeTypeListDialog = new ListItemDialog(getActivity());
            this.feeTypeListDialog.setNoTitle();
            String[] items = new String[this.feeType.size()];
            for (int i = 0; i < this.feeType.size(); i++) {
                items[i] = this.feeType.get(i).getDetail_name();
            }
            this.feeTypeListDialog.setItems(items, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    FinanceBaseAct.this.feeTypeTv.setText(FinanceBaseAct.this.feeType.get(position).getDetail_name());
                    FinanceBaseAct.this.feeTypeListDialog.dismiss();
                }
            });
            this.feeTypeListDialog.show();
        } else {
            this.feeTypeListDialog.show();
        }
    }

    /**
     * Loads fee types; a successful response goes to parseJson, and any exception thrown there is
     * caught and printed.
     */
    protected void getFeeType() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        this.mAq.ajax(HttpAddress.GET_FEE_TYPE, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object_str, AjaxStatus status) {
                if (object_str != null) {
                    JSONObject object;
                    try {
                        object = new JSONObject(object_str);
                    } catch (JSONException e) {
                        try {
                            object = new JSONObject(object_str.substring(1));
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            return;
                        }
                    }
                    try {
                        if (object.getInt("code") != 0) {
                            ShowServiceMessage.Show(FinanceBaseAct.this.getActivity(), object.getString("code"));
                        } else {
                            try {
                                FinanceBaseAct.this.parseJson(object);
                            } catch (Exception er) {
                                er.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The all_category value is read as text and taken apart by hand. For example
     * {"3":"Travel","5":"Meals"} loses its quotes and braces, becoming 3:Travel,5:Meals, then
     * splits on commas and colons into ids 3 and 5 with names Travel and Meals.
     */
    private void parseJson(JSONObject object) {
        try {
            String data = object.getString("data");
            JSONObject obj = new JSONObject(data);
            String category = obj.getString("all_category");
            String category2 = category.replace("\"", "");
            if (category2.contains("{")) {
                category2 = category2.replace("{", "").replace("}", "");
            }
            String[] sa = category2.split(",");
            // feeType is cleared only after the text has been read; a failure before this line
            // keeps the old list.
            this.feeType.clear();
            for (int i = 0; i < sa.length; i++) {
                // Pieces without a colon are skipped; for a piece with several colons only the
                // text between the first two becomes the name.
                if (sa[i].contains(":")) {
                    String[] s = sa[i].split(":");
                    Fee_Type feeT = new Fee_Type();
                    feeT.setDetail_category_id(s[0]);
                    feeT.setDetail_name(s[1]);
                    this.feeType.add(feeT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the department list with department_id 0; unlike the other requests it sends no
     * version.
     */
    protected void getDepartment() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("department_id", "0");
        params.put("source", "3");
        this.mAq.ajax(HttpAddress.DEPARTMENT, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object_str, AjaxStatus status) {
                // Every response, including a null one, goes to paseJsonStrs.
                FinanceBaseAct.this.paseJsonStrs(object_str);
            }
        });
    }

    /**
     * A null body shows the connection-error toast and leaves the list as it was.
     */
    private void paseJsonStrs(String object_str) {
        if (object_str == null) {
            Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(object_str);
        } catch (JSONException e) {
            try {
                object = new JSONObject(object_str.substring(1));
            } catch (JSONException e2) {
                e2.printStackTrace();
                return;
            }
        }
        try {
            if (object.getInt("code") != 0) {
                ShowServiceMessage.Show(getActivity(), object.getString("code"));
            } else {
                Cakecontrol.setMembersCake(getActivity(), object_str, 1);
                JSONArray jsons = object.getJSONArray("data");
                Gson gson = new Gson();
                // Gson maps each element of data to a DepartBean1; the field's list object is then
                // cleared and refilled in place rather than replaced.
                List<DepartBean1> listdata = (List) gson.fromJson(jsons.toString(), new TypeToken<List<DepartBean1>>() {
                }.getType());
                this.mDepartmentListd.clear();
                this.mDepartmentListd.addAll(listdata);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by display name; the first match wins and an unknown name gives "-1".
     */
    String feeNameToId(String money_more_other) {
        for (int i = 0; i < this.feeType.size(); i++) {
            if (this.feeType.get(i).getDetail_name().equals(money_more_other)) {
                return this.feeType.get(i).getDetail_category_id();
            }
        }
        return "-1";
    }

    /**
     * Reverse of feeNameToId, matching by category id; an unknown id gives "0", not "-1".
     */
    String idToFeeName(String money_more_other) {
        for (int i = 0; i < this.feeType.size(); i++) {
            if (this.feeType.get(i).getDetail_category_id().equals(money_more_other)) {
                return this.feeType.get(i).getDetail_name();
            }
        }
        return "0";
    }

    /**
     * Turns a comma-separated id list into names: with departments 3 Sales and 7 Audit, "3, 7"
     * gives "Sales,Audit". Ids are trimmed, unknown ids are skipped, output follows input order,
     * and no match gives an empty string.
     */
    String idToDepartname(String mDepartment) {
        String[] str = mDepartment.split(",");
        String depart = "";
        for (int i = 0; i < str.length; i++) {
            for (int j = 0; j < this.mDepartmentListd.size(); j++) {
                if (str[i].toString().trim().equals(this.mDepartmentListd.get(j).getDepartment_id() + "")) {
                    depart = depart + this.mDepartmentListd.get(j).getDepartment_name() + ",";
                }
            }
        }
        // Drops the trailing comma added after the last name.
        if (depart.contains(",")) {
            depart = depart.substring(0, depart.length() - 1);
        }
        return depart;
    }

    /**
     * Appends to str each department id from the SortModel set stored under departmentId, each
     * followed by a comma; with no set or an empty one str comes back unchanged. HashSet order is
     * unspecified, so the id order can vary between calls.
     */
    String getDepartmentId(String departmentId, String str, HashMap<String, Object> departMap) {
        HashSet<SortModel> s = (HashSet) departMap.get(departmentId);
        if (s != null && s.size() > 0) {
            Iterator<SortModel> ite = s.iterator();
            while (ite.hasNext()) {
                str = str + ite.next().getDepartment_id() + ",";
            }
        }
        return str;
    }

    /**
     * Drops the final character whenever the string contains any comma: "3,5," becomes "3,5". A
     * string with no comma, including an empty one, is returned as is.
     */
    String removeComma(String str) {
        if (str.contains(",")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Otto producer that returns a fresh plain Object on each call.
     */
    @Produce
    public Object produceChangeEvent() {
        return new Object();
    }

    /**
     * True only when v has the given id and the event's x and y lie strictly inside v's window
     * bounds from getLocationInWindow; points on the edges count as outside.
     */
    public boolean isClickInLinearLayout(View v, MotionEvent m, int id) {
        boolean isIn = false;
        if (v != null && v.getId() == id) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (m.getX() > left && m.getX() < right && m.getY() > top && m.getY() < bottom) {
                isIn = true;
            }
        }
        return isIn;
    }

    /**
     * Formats to two decimals by cutting, not rounding: "12.345" gives "12.34", "12.3" gives
     * "12.30", "12." gives "12" because split drops the empty tail, "1.2.3" gives "1", and text
     * without a dot is unchanged.
     */
    String setFeeDetailPoint(String str) {
        String s = str;
        if (s.contains(".")) {
            String[] sArarry = s.split("\\.");
            if (sArarry.length == 2) {
                if (sArarry[1].length() >= 2) {
                    s = sArarry[0] + "." + sArarry[1].substring(0, 2);
                } else if (sArarry[1].length() == 1) {
                    s = sArarry[0] + "." + sArarry[1] + "0";
                }
            } else {
                s = sArarry[0];
            }
        }
        return s;
    }

    /**
     * Keeps the field as a fixed two-decimal amount in which typed digits shift in from the right.
     */
    void editTextChangeListener(final EditText e) {
        e.addTextChangedListener(new TextWatcher() {
            boolean isChanged = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires afterTextChanged again; isChanged makes that nested call do
                // nothing, and it is reset once the selection is set.
                if (!this.isChanged) {
                    String str = s.toString();
                    this.isChanged = true;
                    // remove the last decimal point, then put it back before the last two digits
                    String cuttedStr = str;
                    int i = str.length() - 1;
                    while (true) {
                        if (i < 0) {
                            break;
                        }
                        char c = str.charAt(i);
                        if ('.' != c) {
                            i--;
                        } else {
                            cuttedStr = str.substring(0, i) + str.substring(i + 1);
                            break;
                        }
                    }
                    // Traces: typing 5 after "12.34" gives "12345" and then "123.45"; deleting
                    // from "12.34" leaves "12.3", which becomes "1.23"; an empty field becomes
                    // "0", is padded to "00", and shows ".00".
                    if (cuttedStr.length() == 0) {
                        cuttedStr = "0";
                    }
                    // Only one zero is appended, so a one-character string such as "5" becomes
                    // "50" and shows ".50".
                    if (cuttedStr.length() < 3) {
                        cuttedStr = cuttedStr + "0";
                    }
                    e.setText((cuttedStr.substring(0, cuttedStr.length() - 2) + "." + cuttedStr.substring(cuttedStr.length() - 2)));
                    // Moves the cursor to the end, since setText places it at the start.
                    e.setSelection(e.length());
                    this.isChanged = false;
                }
            }
        });
    }

    /**
     * Returns its argument unchanged; uploadPhoto calls it directly to get the status it posts on
     * the bus.
     */
    @Produce
    public Enum changeEvent(MicroSubmitStatus status) {
        return status;
    }

    /**
     * Files at or below 512000 bytes are left alone. Larger ones are decoded at a reduced size,
     * saved with quality 75 in the upload folder under the same file name, and the list entry at
     * index is replaced by the copy's path.
     */
    protected void compressPhoto(int index, ArrayList<String> mSelectPath) throws IOException {
        File uploadPhoto = new File(mSelectPath.get(index));
        if (uploadPhoto.length() > 512000L) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions into outWidth and outHeight, without decoding
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mSelectPath.get(index), options);
            int maxWidth = 1024;
            int maxHeight = 1600;
            options.inJustDecodeBounds = false;
            // Width is checked first; height sets the sample size only when the width is within
            // 1024. Example: 4000 by 3000 gives 4000 / 1024 = 3 by integer division, so
            // inSampleSize is 3; 1000 by 2000 gives 2000 / 1600 = 1. An image within both limits
            // is still re-saved at full size.
            if (options.outWidth > maxWidth) {
                int widthScale = new BigDecimal(options.outWidth / maxWidth).setScale(0, 4).intValue();
                options.inSampleSize = widthScale;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            } else if (options.outHeight > maxHeight) {
                int heightScale = new BigDecimal(options.outHeight / maxHeight).setScale(0, 4).intValue();
                options.inSampleSize = heightScale;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            Bitmap scaleBitmap = ImageUtils.getBitmapByPath(mSelectPath.get(index), options);
            // If decoding gives null, the original path stays in the list and that file is
            // uploaded unchanged.
            if (scaleBitmap != null) {
                String[] pathArray = mSelectPath.get(index).split(File.separator);
                // The copy keeps the original's file name, taken as the last segment after
                // File.separator.
                String savePath = SDCardUtils.getUploadPhotoFolderPath() + pathArray[pathArray.length - 1];
                ImageUtils.saveImageToSD(savePath, scaleBitmap, 75);
                mSelectPath.set(index, savePath);
            }
        }
    }

    /**
     * Creates the dialog once; if it is already showing, it is dismissed and shown again with the
     * new message.
     */
    public void showProgress(String message) {
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(this);
            this.mProgressDialog.setProgressStyle(0);
            this.mProgressDialog.setMessage(message);
            this.mProgressDialog.setIndeterminate(false);
            // Cancelable is set only when the dialog is created, so whichever of showProgress and
            // showProgressNoCancel runs first fixes it for this activity.
            this.mProgressDialog.setCancelable(true);
        }
        this.mProgressDialog.setMessage(message);
        if (this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
        this.mProgressDialog.show();
    }

    public void hideProgress() {
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
    }

    /**
     * Unlike showProgress, an open dialog only has its message updated and is not shown again.
     */
    public void showProgressNoCancel(String message) {
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(this);
            this.mProgressDialog.setProgressStyle(0);
            this.mProgressDialog.setIndeterminate(false);
            this.mProgressDialog.setCancelable(false);
        }
        this.mProgressDialog.setMessage(message);
        if (!this.mProgressDialog.isShowing()) {
            this.mProgressDialog.show();
        }
    }

    /**
     * Changes the text only while the dialog is visible; otherwise the message is dropped.
     */
    public void setProgressMessage(String message) {
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.setMessage(message);
        }
    }

    /**
     * Adds one tappable row per entry of extra_file_json to addNewFileLay, with file_name as its
     * text and an icon chosen from its extension. The context must be an Activity because of the
     * cast. An exception stops the loop, keeping the rows already added.
     */
    void initImages(LinearLayout addNewFileLay, final JSONArray extra_file_json, final Context aq) {
        try {
            for (int i = 0; i < extra_file_json.length(); i++) {
                final JSONObject job = extra_file_json.getJSONObject(i);
                String file_name = job.getString("file_name");
                View child = ((Activity) aq).getLayoutInflater().inflate(R.layout.finance_file_new_layout, null);
                TextView tv = (TextView) child.findViewById(R.id.finance_add_name_text);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String paht_img = null;
                        try {
                            paht_img = job.getString("file_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Relative urls get the HttpAddress.GL_ADDRESS prefix, while a url
                        // starting with http is used as given; the file is then opened in ShowPDF
                        // with file_read 0.
                        if (!paht_img.startsWith("http")) {
                            paht_img = HttpAddress.GL_ADDRESS + paht_img;
                        }
                        Intent intent = new Intent(FinanceBaseAct.this.getActivity(), ShowPDF.class);
                        intent.putExtra("url", paht_img);
                        intent.putExtra("file_read", 0);
                        FinanceBaseAct.this.startActivity(intent);
                    }
                });
                setIcons(file_name, tv);
                tv.setText(file_name);
                addNewFileLay.addView(child);
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Uploads mSelectPath[index]. The callback stores the server's file_id, file_name and file_url
     * in mUploadPhotoPath and calls this again for index + 1, so images go up one at a time in
     * list order. Start with index 0 and an empty result list; a failure at any step hides the
     * dialog and stops the chain, keeping the results gathered so far.
     */
    void uploadPhoto(final int index, final ArrayList<String> mSelectPath, final ArrayList<Map<String, String>> mUploadPhotoPath) {
        BusProvider.getInstance().post(changeEvent(MicroSubmitStatus.UPLOAD));
        // index is zero-based, so the first of three images shows "0/3".
        showProgress(index + "/" + mSelectPath.size() + " 上传图片中...");
        Map<String, Object> params = getRequestparams();
        try {
            // Compression may replace the path at index, so the file is read from the list only
            // afterwards; an IOException is printed and the current path is sent.
            compressPhoto(index, mSelectPath);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        params.put("file", new File(mSelectPath.get(index)));
        this.mAq.ajax(HttpAddress.UPLOAD_IMAGE_FINANCE, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object_str, AjaxStatus status) {
                // ProgressBar_util's dialog is stopped separately from mProgressDialog, which
                // stays up while the chain continues.
                ProgressBar_util.stopProgressDialog();
                if (status.getCode() == 200) {
                    Log.i("=======APPROVALPROCESS_CREAT========", object_str);
                    JSONObject object;
                    try {
                        object = new JSONObject(object_str);
                    } catch (JSONException e) {
                        try {
                            object = new JSONObject(object_str.substring(1));
                        } catch (JSONException e2) {
                            FinanceBaseAct.this.hideProgress();
                            e2.printStackTrace();
                            return;
                        }
                    }
                    try {
                        if (object.getInt("code") != 0) {
                            FinanceBaseAct.this.hideProgress();
                            ShowServiceMessage.Show(FinanceBaseAct.this.getActivity(), "" + object.getInt("code"));
                            return;
                        }
                        Map<String, String> map = new HashMap<>();
                        JSONObject jobData = object.getJSONObject("data");
                        String file_id = jobData.getString("file_id");
                        String file_name = jobData.getString("file_name");
                        String file_url = jobData.getString("file_url");
                        map.put("file_id", file_id);
                        map.put("file_name", file_name);
                        map.put("file_url", file_url);
                        mUploadPhotoPath.add(map);
                        // upload the next image, or submit once all are uploaded
                        if (index < mSelectPath.size() - 1) {
                            FinanceBaseAct.this.uploadPhoto(index + 1, mSelectPath, mUploadPhotoPath);
                        } else {
                            FinanceBaseAct.this.hideProgress();
                            FinanceBaseAct.this.submitData();
                        }
                    } catch (JSONException e) {
                        FinanceBaseAct.this.hideProgress();
                        e.printStackTrace();
                    }
                    return;
                }
                // Reached only for a non-200 status: the chain stops with a retry toast.
                FinanceBaseAct.this.hideProgress();
                Toast.makeText(FinanceBaseAct.this.getActivity(), FinanceBaseAct.this.getString(R.string.network_request_failed_later_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * At most nine images, with the current selection preselected.
     */
    void startSelectImage(ArrayList<String> mSelectPath, Context context) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 9);
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, selectImage);
        overridePendingTransition(R.anim.translate_from_bottom_in, R.anim.alpha_out);
    }

    /**
     * Suffix checks are case-sensitive, so "REPORT.PDF" gets the generic file icon, as do names
     * ending in none of the listed extensions.
     */
    void setIcons(String fileName, View view) {
        Drawable draw;
        getResources().getDrawable(R.drawable.icon_excel);
        if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
            draw = getResources().getDrawable(R.drawable.icon_excel);
        } else if (fileName.endsWith("txt")) {
            draw = getResources().getDrawable(R.drawable.icon_txt);
        } else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
            draw = getResources().getDrawable(R.drawable.icon_word);
        } else if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
            draw = getResources().getDrawable(R.drawable.icon_ppt);
        } else if (fileName.endsWith("pdf")) {
            draw = getResources().getDrawable(R.drawable.icon_pdf);
        } else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName.endsWith("png") || fileName.endsWith("bmp") || fileName.endsWith("gif")) {
            draw = getResources().getDrawable(R.drawable.icon_pic);
        } else {
            draw = getResources().getDrawable(R.drawable.icon_file);
        }
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
        // size first; view must be a TextView for the cast below.
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        ((TextView) view).setCompoundDrawables(draw, null, null, null);
    }

    /**
     * Empty here; uploadPhoto calls it once the last image has been stored.
     */
    void submitData() {
    }

    /**
     * Logs msg at error level under the tag passed as log.
     */
    void debug(String log, String msg) {
        Log.e(log, msg);
    }

    /**
     * Non-static inner holder for an image uri and a thumbnail, so creating one needs a
     * FinanceBaseAct instance.
     */
    public class ImagePath {
        String img_uri;
        String thumb;

        public ImagePath() {
        }

        public String getImg_uri() {
            return this.img_uri;
        }

        public void setImg_uri(String img_uri) {
            this.img_uri = img_uri;
        }

        public String getThumb() {
            return this.thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
