/*
 * Shows a pull-to-refresh list of documents whose title depends on type and is_favorite. A pull
 * calls getDocumentList for the root, meaning folder 0 and an empty path. Offline, that method
 * reads cached JSON for the type; online, loadDataFromServer posts the request and caches root
 * responses before resovleJson parses "documents_list" into listDocument and installs a new
 * Document_list_adp. Sub-folder views sit as extra children of listviewLay above the root list.
 * The title_right button inspects the topmost of these to pick a Document_bean for the upload
 * screen, and result 101 refreshes either that sub view or the root list.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.CachePreferencesUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Document_list extends Fragment {
	private PullToRefreshListView listview;
	/**
	 * listview的父布局
	 */
	private FrameLayout listviewLay;
	private Document_list_adp adp;
	private List<Document_bean> listDocument = new ArrayList<Document_bean>();
	private AQuery aq;
	private int type;
	private String is_favorite;
	/**
	 * 当前的子目录View的Adapter
	 */
	private Document_list_sub currentSubView;
	public static List<Document_list_sub> SubViews = new ArrayList<Document_list_sub>();

	public Document_list() {
	}

	/**
	 * Type 0 titles the list as my documents, 3 as shared to me (upload hidden), and any other
	 * value as company documents; a non-null is_favorite overrides the title and also hides
	 * upload. The no-arg constructor leaves type 0 and is_favorite null.
	 */
	public Document_list(int type, String is_favorite) {
		this.type = type;
		this.is_favorite = is_favorite;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.document_parent, container, false);
		aq = new AQuery(v);
		if (type == 0) {
			aq.id(R.id.title_document).text(R.string.mydocument);
		} else if (type == 3) {
			aq.id(R.id.title_right).visibility(View.GONE);
			aq.id(R.id.title_document).text(R.string.sharetome);
		} else {
			aq.id(R.id.title_document).text(R.string.company_document);
		}
		if (is_favorite != null) {
			aq.id(R.id.title_right).visibility(View.GONE);
			aq.id(R.id.title_document).text(R.string.my_save_document);
		}

		listview = (PullToRefreshListView) v.findViewById(R.id.listview_document);
		listviewLay = (FrameLayout) v.findViewById(R.id.doc_list_listview_lay);
		aq.id(R.id.back_document).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragActivity) getActivity()).showSlidmenuMenu();
			}
		});
		aq.id(R.id.title_right).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Document_bean bean = null;
				// More than one child means sub-folder views are stacked over the root list, and
				// the last child is the one on top. The bean is the first item of that top list if
				// it has an adapter. Otherwise it comes from the view beneath: the root list's
				// first visible item when exactly two children exist, or else the next sub list's
				// first visible item. With only the root, the bean stays null.
				if (listviewLay.getChildCount() > 1) {
					ListView listv = ((ListView) listviewLay.getChildAt(listviewLay.getChildCount() - 1).findViewById(R.id.contact_orgizationsub_listview));
					currentSubView = (Document_list_sub) listv.getTag();
					if (listv.getAdapter() != null) {
						bean = (Document_bean) listv.getAdapter().getItem(0);
					} else {
						if (listviewLay.getChildCount() == 2) {
							bean = (Document_bean) listview.getRefreshableView().getAdapter().getItem(listview.getRefreshableView().getFirstVisiblePosition());
						} else {
							ListView listv1 = ((ListView) listviewLay.getChildAt(listviewLay.getChildCount() - 2).findViewById(R.id.contact_orgizationsub_listview));
							bean = (Document_bean) listv1.getAdapter().getItem(listv1.getFirstVisiblePosition());
						}
					}
				} else {
					currentSubView = null;
				}

				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("Document_bean", bean);
				intent.setClass(getActivity(), DoucmentUploadAct.class);
				startActivityForResult(intent, 101);
			}

		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), Document_Detail.class);
				// Position is shifted down by one before indexing listDocument, so clicked
				// position 1 opens the first document.
				i.putExtra("document_bean", (Serializable) listDocument.get(position - 1));
				startActivity(i);
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-to-refresh always reloads the root level, the only level that is cached or
				// served from cache.
				getDocumentList(type, 0, "", is_favorite);
			}
		});
		listview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.load_error_txt));
		listview.setAdapter(null);
		// Puts the list into its refreshing state when the view is created; onActivityResult
		// reuses this call to reload the root list.
		listview.setRefreshing();
		return v;

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Matches the request sent by the title_right button; a sub-folder view is only
			// re-notified, while the root list is reloaded from the server or cache.
			case 101:
				if (currentSubView != null)
					currentSubView.notifyDataSetChanged();
				else {
					listview.setRefreshing();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void getDocumentList(final int type, final int folder_id, final String dir_path, String isFav) {
		try {
			if (!NetworkUtils.isNetworkConnected(getActivity())) {
				// Offline, only the root level can be shown, from cache; other folders load
				// nothing here.
				if (folder_id == 0 && "".equals(dir_path)) {
					// The cache key combines a prefix with the type, so type 3 reads "document_3",
					// the same key loadDataFromServer writes.
					String jsonData = CachePreferencesUtils.getCache(getActivity(), "document_" + String.valueOf(type));
					resovleJson(type, jsonData);
				}
			} else {
				loadDataFromServer(type, folder_id, dir_path, isFav);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Handler handler = new Handler(getActivity().getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listview.onRefreshComplete();
				}
			}, 1000);
		}
	}

	public void loadDataFromServer(final int type, final int folder_id, final String dir_path, String isFav) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("type", type);
		params.put("folder_id", folder_id);
		params.put("dir_path", dir_path);
		if (isFav != null) {
			params.put("is_favorite", isFav);
		}
		aq.ajax(HttpAddress.DOCUMENT_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if (status.getCode() == 200 && result != null) {
					listview.onRefreshComplete();
					try {
						JSONObject object = new JSONObject(result);
						// A non-zero code is passed to ShowServiceMessage as a string, and nothing
						// in the list changes.
						if (object.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), "" + object.getInt("code"));
						} else {
							String jsonData = object.getString("data");
							// Only root responses with non-empty data are cached, overwriting the
							// earlier entry for that type.
							if (folder_id == 0 && "".equals(dir_path)) {
								if (jsonData != null && jsonData.length() != 0)
									CachePreferencesUtils.writeCache(getActivity(), "document_" + String.valueOf(type), jsonData);
							}
							resovleJson(type, jsonData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// HTTP failure shows the error background and ends the refresh.
					listview.onRefreshComplete();
					listview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.load_error_txt));
				}
			}
		});

	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void resovleJson(int type, String jsonData) throws JSONException {
		// Completing the refresh before parsing means the indicator stops even if the JSON below
		// throws.
		listview.onRefreshComplete();

		JSONObject object = new JSONObject(jsonData);
		// listDocument is replaced on every load, so item clicks index the list that the new
		// adapter shows.
		listDocument = Document_bean.str2List(object.getString("documents_list"));
		// An empty list shows the no-more-data background; otherwise the normal body colour
		// replaces any failure background.
		if (listDocument.size() == 0) {
			listview.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
		} else {
			listview.setBackgroundColor(getResources().getColor(R.color.body_bg));
		}
		adp = new Document_list_adp(getActivity(), listDocument, listview.getRefreshableView(), type, listviewLay, true);
		listview.setAdapter(adp);
	}

}
