/*
 * Builds the content view for one opened folder and fills its list with that folder's children.
 * When the bean already holds children they are shown straight away; otherwise the list is
 * requested from the server and the result is cached back on the bean, so opening the folder again
 * needs no request. Tapping a child opens Document_Detail with that child bean. Nested folders get
 * a Document_list_adp marked isFirstPage false that shares frameLay, and this view's image is
 * handed to that adapter.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Document_list_sub {

    AQuery aq;
    Context context;
    View mainView;
    ListView listview;
    List<Document_bean> listdatas;
    Document_bean bean;
    private ImageView image;
    private int type;
    private FrameLayout frameLay;

    public Document_list_sub(Context context, Document_bean bean, int type, FrameLayout frameLay) {
        this.context = context;
        // This AQuery is built on the context only to run the ajax request below.
        aq = new AQuery(context);
        this.bean = bean;
        this.type = type;
        this.frameLay = frameLay;
        mainView = ((Activity) context).getLayoutInflater().inflate(R.layout.document_parent_sub, null);
        image = (ImageView) mainView.findViewById(R.id.contact_orgizationsub_image);
        listview = (ListView) mainView.findViewById(R.id.contact_orgizationsub_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, Document_Detail.class);
                // listdatas is read when the click happens, so it reflects whichever list was
                // loaded last.
                intent.putExtra("document_bean", listdatas.get(position));
                context.startActivity(intent);
            }
        });
        // Lets code that only holds the list view reach this object.
        listview.setTag(this);
        getDepartment_menbers();
    }

    private void getDepartment_menbers() {
        // A non-null child list counts as already loaded, even when it is empty.
        if (bean.getChildsBeans() != null) {
            listdatas = bean.getChildsBeans();
            // An empty cached list shows a prompt and sets no adapter.
            if (listdatas.size() == 0) {
                Toast.makeText(context, R.string.document_prompt_1, Toast.LENGTH_LONG).show();
            }
            else {
                Document_list_adp addapter = new Document_list_adp(context, listdatas, listview, type, frameLay, false);
                addapter.setImage(image);
                listview.setAdapter(addapter);
            }

        }
        else {
            // The progress dialog is stopped at the start of the callback on every outcome.
            ProgressBar_util.startProgressDialog(context);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("source", "3");
            params.put("token", Login_util.getInstance().getToken(context));
            params.put("type", type);
            params.put("folder_id", bean.getDocuments_id());
            params.put("dir_path", bean.getDir_path());
            aq.ajax(HttpAddress.DOCUMENT_LIST, params, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String object_str, AjaxStatus status) {
                    ProgressBar_util.stopProgressDialog();
                    Log.e("=======DOCUMENT_LIST==========", String.valueOf(object_str));
                    // A null body is treated as a connection error.
                    if (object_str == null) {
                        Toast.makeText(context, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        JSONObject object;
                        try {
                            try {
                                // If parsing fails, it is tried once more without the first
                                // character, such as a leading byte-order mark. An empty body
                                // rethrows to the outer catch, which only logs it.
                                object = new JSONObject(object_str);
                            } catch (JSONException e) {
                                if (object_str.length() == 0) {
                                    throw e;
                                }
                                object = new JSONObject(object_str.substring(1));
                            }
                            // A non-zero code shows the server message and caches nothing, so the
                            // next open requests the list again.
                            if (object.getInt("code") != 0) {
                                ShowServiceMessage.Show(context, object.getString("code"));
                                return;
                            }
                            JSONObject jobj = object.getJSONObject("data");
                            listdatas = Document_bean.str2List(jobj.getString("documents_list"));
                            // Caches the children on the bean so later opens skip the request.
                            bean.setChildsBeans(listdatas);
                            if (listdatas.size() == 0) {
                                // Clears any earlier adapter so stale children are not left on
                                // screen.
                                listview.setAdapter(null);
                                Toast.makeText(context, R.string.document_prompt_1, Toast.LENGTH_LONG).show();
                            }
                            else {
                                Document_list_adp addapter = new Document_list_adp(context, listdatas, listview, type, frameLay, false);
                                addapter.setImage(image);
                                listview.setAdapter(addapter);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Drops the cached children, so the reload always goes to the server.
     */
    public void notifyDataSetChanged() {
        bean.setChildsBeans(null);
        getDepartment_menbers();

    }

    public View getContentView() {
        return mainView;
    }

}
