/*
 * Lists the documents in a project's folder in a pull-to-refresh list, and opens a tapped document
 * in the ShowPDF viewer. When the view is built, the fragment reads the project bean from its
 * arguments, wires the back button, item taps and the refresh listener, then puts the list into
 * its refreshing state. The refresh listener is the only caller of getDocumentList. That method
 * fetches the folder's entries, replaces listDocument and installs a fresh DocumentListAdp. A tap
 * goes to downloadPDF, which looks up the entry by index in listDocument, asks the server for its
 * file URL and starts ShowPDF with that URL and the entry's read flag.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed because the fragment takes its bean through a constructor; the
 * bean is also kept in the arguments, so a fragment the framework recreates with no arguments
 * reads it back in onCreateView.
 */
@SuppressLint("ValidFragment")
public class DocumentFragment extends Fragment {
	/**
	 * A static list, so it is shared by every instance of this fragment and outlives any single
	 * one.
	 */
	public static List<DocumentListSub> SubViews = new ArrayList<DocumentListSub>();
	/**
	 * Replaced on each successful load. downloadPDF indexes into it, so tap positions always refer
	 * to the most recently loaded list.
	 */
	private List<Document_bean> listDocument = new ArrayList<Document_bean>();
	private PullToRefreshListView listview;
	private FrameLayout listviewLay;
	private ProjectListBean bean;
	private AQuery aq;
	private DocumentListAdp adp;

	public DocumentFragment() {
	}

	public DocumentFragment(ProjectListBean bean) {
		super();
		this.bean = bean;
		Bundle args = new Bundle();
		args.putSerializable("bean", bean);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment made with the no-argument constructor must be given arguments holding "bean"
		// before its view is created. getArguments() is dereferenced here without a check.
		bean = (ProjectListBean) getArguments().getSerializable("bean");
		// Inflates against the container without attaching; the framework adds the returned view
		// itself.
		View v = inflater.inflate(R.layout.document_parent, container, false);
		aq = new AQuery(v);
		aq.id(R.id.title_document).text(R.string.document_txt_1);
		listview = (PullToRefreshListView) v
				.findViewById(R.id.listview_document);
		listviewLay = (FrameLayout) v.findViewById(R.id.doc_list_listview_lay);
		aq.id(R.id.back_document).image(R.drawable.pub_back_xml);
		aq.id(R.id.back_document).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		aq.id(R.id.title_right).visibility(View.INVISIBLE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts its header row as position 0. The first document
				// is reported at 1 and maps to index 0 of listDocument.
				downloadPDF(position - 1);
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds an abbreviated date and time label for now, which the header shows as the
				// last-updated text.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Each pull reloads the same folder of the project bean.
				getDocumentList(bean.getFolder_id());
			}
		});
		// Shows the load-failure background until a successful load replaces it.
		listview.setFailureLoadBg(R.drawable.pub_connectfailed,
				getString(R.string.load_error_txt));
		listview.setAdapter(null);
		// The refresh listener is the only loading path, so the first load runs from here.
		listview.setRefreshing();
		return v;
	}

	/** 获取目录列表 */
	public void getDocumentList(final int folder_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		// The request asks for type 1 with an empty dir_path, so only folder_id picks what is
		// listed.
		params.put("type", 1);
		params.put("folder_id", folder_id);
		params.put("dir_path", "");
		aq.ajax(HttpAddress.DOCUMENT_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						// A reply counts only with HTTP 200 and a non-null body. Anything else
						// takes the failure branch below.
						if (status.getCode() == 200 && result != null) {
							// Refresh is ended on both paths; the failure branch also swaps the
							// background.
							listview.onRefreshComplete();
							try {
								JSONObject object = new JSONObject(result);
								if (object.getInt("code") != 0) {
									// A nonzero server code is shown as a message. The current
									// adapter and list stay unchanged.
									ShowServiceMessage.Show(getActivity(), ""
											+ object.getInt("code"));
								} else {
									JSONObject jobj = object
											.getJSONObject("data");
									listDocument = Document_bean.str2List(jobj
											.getString("documents_list"));
									// An empty folder gets the "no more data" background;
									// otherwise the plain body colour is set. An adapter is
									// installed in both cases.
									if (listDocument.size() == 0) {
										listview.setFailureLoadBg(
												R.drawable.pub_fauseload_icon,
												getString(R.string.no_more_data));
									} else {
										listview.setBackgroundColor(getResources().getColor(R.color.body_bg));
									}
									// A new adapter is built on every load, with type 1 and
									// isFirstPage true. Any rows expanded in the old adapter are
									// not carried over.
									adp = new DocumentListAdp(
											getActivity(), listDocument,
											listview
													.getRefreshableView(), 1,
											listviewLay, true);
									listview.setAdapter(adp);
								}
							} catch (JSONException e) {
								// Parse errors are only printed. The refresh has already been
								// ended above.
								e.printStackTrace();
							}
						} else {
							listview.onRefreshComplete();
							listview.setFailureLoadBg(
									R.drawable.pub_connectfailed,
									getString(R.string.load_error_txt));
						}
					}
				});
	}

	/** 通过文档ID 获取PDF链接 */
	public void downloadPDF(final int position) {
		// The progress dialog is hidden first thing in the callback, on every reply path, success
		// or failure.
		ProgressDialogUtils.showProgress(getString(R.string.loading),
				getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		// position must be a valid index into listDocument. An out-of-range tap throws here,
		// before any request is sent.
		params.put("documents_id", listDocument.get(position)
				.getDocuments_id());
		aq.ajax(HttpAddress.DOCUMENT_DOWNLOAD, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						ProgressDialogUtils.hideProgress();
						if (status.getCode() == 200 && result != null) {
							Log.i("downloadPDF", result);
							// Strips any U+FEFF byte-order-mark characters, which would otherwise
							// stop JSONObject from finding the opening brace.
							String s = result.replace("\uFEFF", "");
							try {
								JSONObject jsonObject = new JSONObject(s);
								if (jsonObject.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(), ""
											+ jsonObject.getInt("code"));
								} else {
									JSONObject jsonData = jsonObject
											.getJSONObject("data");
									Intent intent = new Intent(getActivity(),
											ShowPDF.class);
									intent.putExtra("url", jsonData
											.getString("file_url"));
									// The viewer also gets the list entry's file_read value, taken
									// from the local list rather than from this reply.
									intent.putExtra("file_read", listDocument
											.get(position).getFile_read());
									startActivity(intent);
								}
							} catch (Exception e) {
								Log.getStackTraceString(e);
							}
						} else {
							// A non-200 status or a null body shows only a short connection-error
							// toast.
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
