/*
 * Builds the view for one document folder: the constructor inflates the layout, routes row taps to
 * downloadPDF and loads the folder's entries through getDepartment_menbers. Loaded entries are
 * cached on the bean as its children, so a bean that already has children fills the list without a
 * request. notifyDataSetChanged clears that cache to force a reload. downloadPDF reads the same
 * listdatas field by row position, asks the server for the file's address and opens ShowPDF with
 * it.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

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
import cn.com.pelrovio.projectk.act.document_center.ShowPDF;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListSub {
	Context context;
	List<Document_bean> listdatas;
	Document_bean bean;
	ListView listview;
	AQuery aq;
	View mainView;
	private int type;
	private FrameLayout frameLay;
	private ImageView image;
	/**
	 * The first load starts at once, so the caller gets a view whose list fills in when the
	 * request returns. type is sent with each list request and handed to the row adapter. context
	 * must be an Activity because its layout inflater is used.
	 */
	public DocumentListSub(Context context, Document_bean bean,int type,FrameLayout frameLay) {
		this.context = context;
		aq = new AQuery(context);
		this.bean = bean;
		this.type = type;
		this.frameLay = frameLay;
		mainView = ((Activity)context).getLayoutInflater().inflate(R.layout.document_parent_sub, null);
		image = (ImageView) mainView.findViewById(R.id.contact_orgizationsub_image);
		listview = (ListView) mainView
				.findViewById(R.id.contact_orgizationsub_listview);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes listdatas directly, which matches the rows because the adapter
				// is built from that same list.
				downloadPDF(position);
			}
		});
		// The tag lets code that holds only the list view reach this object, for example to call
		// notifyDataSetChanged.
		listview.setTag(this);

		getDepartment_menbers();

	}

	// 获取文档列表
	private void getDepartment_menbers() {
		// A null child list means the folder is not yet loaded; an empty list means it was loaded
		// with no documents, and that skips the request.
		if (bean.getChildsBeans() == null) {
			ProgressDialogUtils.showProgress(context.getString(R.string.loading), context);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("source", "3");
			params.put("token", Login_util.getInstance().getToken(context));
			params.put("type", type);
			params.put("folder_id",  bean.getDocuments_id());
			params.put("dir_path",  bean.getDir_path());
			aq.ajax(HttpAddress.DOCUMENT_LIST, params, String.class, new AjaxCallback<String>(){
				public void callback(String url, String object, AjaxStatus status) {
					ProgressDialogUtils.hideProgress();
					if(object==null){
						Toast.makeText(context, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}else{
						JSONObject jobj;
						try {
							try {
								jobj = new JSONObject(object);
							} catch (JSONException e) {
								// If the body doesn't parse, it is parsed again without its first
								// character; a second failure reaches the outer catch and leaves
								// the list as it was.
								jobj = new JSONObject(object.substring(1));
							}
							if (jobj.getInt("code") != 0) {
								ShowServiceMessage.Show(context,jobj.getString("code"));
								return;
							}
							jobj = jobj.getJSONObject("data");
							listdatas = Document_bean.str2List(jobj.getString("documents_list"));
							// Caching the result on the bean is what lets a later load for the
							// same bean take the else branch below.
							bean.setChildsBeans(listdatas);
							
							// With an empty result the list view's adapter is removed, so after a
							// refresh no rows from the earlier result stay visible.
							if(listdatas.size() == 0){
								listview.setAdapter(null);
								Toast.makeText(context, R.string.document_prompt_1, Toast.LENGTH_LONG).show();
							}else{
								DocumentListAdp addapter = new DocumentListAdp(context, listdatas, listview,DocumentListSub.this.type, frameLay,false);
								addapter.setImage(image);
								listview.setAdapter(addapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
			});
		} else {
			// Unlike the request path, an empty cached list leaves any existing adapter in place
			// and only shows the prompt.
			listdatas =  bean.getChildsBeans();
			if(listdatas.size() == 0){
				Toast.makeText(context, R.string.document_prompt_1, Toast.LENGTH_LONG).show();
			}else{
				DocumentListAdp addapter = new DocumentListAdp(context, listdatas, listview,type, frameLay,false);
				addapter.setImage(image);
				listview.setAdapter(addapter);
			}
		}

	}
	
	public void notifyDataSetChanged(){
		// Clearing the cache first forces the request branch; without it the old children would be
		// shown again.
		bean.setChildsBeans(null);
		getDepartment_menbers();
	}

	public View getContentView() {
		return mainView;
	}
	
	
	public void downloadPDF(final int position){
		ProgressDialogUtils.showProgress(context.getString(R.string.loading), context);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(context));
		// This entry is read when the request is sent; the callback below reads listdatas at the
		// same position again for the read flag.
		params.put("documents_id", listdatas.get(position).getDocuments_id());
		aq.ajax(HttpAddress.DOCUMENT_DOWNLOAD, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				ProgressDialogUtils.hideProgress();
				if(status.getCode() == 200 && result != null){
					Log.i("downloadPDF", result);
					// Every U+FEFF byte-order mark character is removed from the body before it is
					// parsed.
					String resultStr = result.replace("\uFEFF", "");
					try {
						JSONObject jsonObject = new JSONObject(resultStr);
						if (jsonObject.getInt("code") != 0) {
							// On a nonzero code the code is passed on as a string and no screen is
							// opened.
							ShowServiceMessage.Show(context,""+ jsonObject.getInt("code"));
						}else{
							JSONObject jsonData = jsonObject.getJSONObject("data");
							Intent intent = new Intent(context, ShowPDF.class);
							intent.putExtra("url", jsonData.getString("file_url"));
							intent.putExtra("file_read", listdatas.get(position).getFile_read());
							context.startActivity(intent);
						}
					} catch (Exception e) {
						Log.getStackTraceString(e);
					}
				}else{
					Toast.makeText(context, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
