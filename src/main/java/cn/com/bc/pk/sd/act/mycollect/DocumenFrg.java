/*
 * Lists the user's collected documents in a pull-to-refresh list, paged ten at a time, and lets
 * each one be opened or removed from the collection. The adapter shares mDocList and reports star
 * taps through mHandler; handleMessage passes the row position to enSure. enSure asks for
 * confirmation, then shows a waiting dialog and calls cancelCollect. cancelCollect posts the
 * removal and, when the reply is "success", deletes the row locally. Pull-down loads from offset
 * 0, and pull-up loads from the number of rows already held.
 */
package cn.com.bc.pk.sd.act.mycollect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.bc.pk.sd.bean.Document;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档
 */
public class DocumenFrg extends Fragment {
	private final String Tag = "DocumenFrg";

	/**
	 * Collection type code, sent as thetype when listing and as type when cancelling, so both
	 * requests refer to the same kind of collection.
	 */
	private int REQ_DOCUMENT = 2;

	private PullToRefreshListView mDocLV = null;

	private List<Document> mDocList = new ArrayList<Document>();

	private static final int ITEM_NUMBER = 10;

	private AQuery mAQuery = null;

	private Adp_DocumentFrg mDocAdapter = null;

	/**
	 * Built in initHandler and passed to the adapter when the adapter is constructed.
	 */
	private Handler mHandler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAQuery = new AQuery(getActivity());

		View v = inflater.inflate(R.layout.documen, container, false);

		mDocLV = (PullToRefreshListView) v.findViewById(R.id.document_listview);

		initListener();
		// initHandler must run before the adapter is created below, because the adapter keeps the
		// mHandler value it receives at construction.
		initHandler();
		if (null == mDocAdapter) {
			mDocAdapter = new Adp_DocumentFrg(getActivity(), mDocList, mHandler);

			mDocLV.setAdapter(mDocAdapter);
			mDocLV.setRefreshing();
		}

		return v;
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {

			// msg.what carries the row position set by the adapter's click listener.
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// 传递点击事件
				enSure(msg.what);
			}

		};
	}

	private void initListener() {
		mDocLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				reqDocumentData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up asks for the rows after those already held; with 20 rows held, the
				// offset is 20.
				reqDocumentData(mDocList.size());
			}
		});
		// 文档单条点击监听
		mDocLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// listview有个头位置是1 所以减一
				String url = mDocList.get(position - 1).getPath();
				// A relative path is resolved against the server base address; a path that already
				// starts with "http" is used unchanged.
				if (!url.startsWith("http")) {
					url = HttpAddress.GL_ADDRESS + url;
				}
				// The download is handed off by an implicit action string; some installed activity
				// must declare that action, or startActivity throws ActivityNotFoundException.
				Intent intent = new Intent("cn.com.pelrovio.projectk.docDownLoad");
				intent.putExtra("DownLoadUrl", url);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取我的文档收藏
	 * 
	 * @param offset 起始位置
	 */
	public void reqDocumentData(final int offset) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("thetype", REQ_DOCUMENT);
		params.put("offset", offset);
		params.put("per_page", ITEM_NUMBER);

		mAQuery.ajax(HttpAddress.MYCOLLECT_QA_DOC, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);

				// The mode is reset to both directions before parsing, so a failed response still
				// leaves pull-up available; the success branch may narrow it.
				mDocLV.setMode(PullToRefreshBase.Mode.BOTH);
				mDocLV.onRefreshComplete();
				if (null == json) {
					Toast.makeText(DocumenFrg.this.getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject datas = new JSONObject(json);

						int code = datas.getInt("code");
						if (code != 0) {
							ShowServiceMessage.Show(DocumenFrg.this.getActivity(), datas.getString("code"));

						} else {
							Gson gson = new Gson();
							List<Document> list = gson.fromJson(datas.getString("data"), new TypeToken<List<Document>>() {
							}.getType());

							// Offset 0 marks a pull-down, so the old rows are dropped before the
							// first page is added.
							if (offset == 0) {
								mDocList.clear();
							}
							if (null != list) {
								if (list.size() != 0) {
									mDocList.addAll(list);
								}
							}
							// For example, with 10 rows held, a page of 3 gives 13 rows and a
							// short page, so pull-up is turned off; a full page of 10 keeps both
							// directions.
							if (mDocList.size() < ITEM_NUMBER || list == null || list.size() < ITEM_NUMBER) {
								mDocLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							mDocAdapter.notifyDataSetChanged();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * 取消收藏
	 */
	private void cancelCollect(final int itemId, final Dialog dialog) {

		// itemId is the row position from the adapter; the request is sent only when the list size
		// is at least that value.
		if (mDocList.size() >= itemId) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			params.put("source", "3");
			// The server identifies the collected item by the document's attachment id, sent under
			// message_id.
			params.put("message_id", mDocList.get(itemId).getAttachment_id());
			params.put("type", REQ_DOCUMENT);
			mAQuery.ajax(HttpAddress.MYCOLLECT_CANCEL, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String json, AjaxStatus status) {
					super.callback(url, json, status);

					// The waiting dialog is closed first on every reply, including the null reply
					// from a failed connection.
					dialog.dismiss();
					if (null == json) {
						Toast.makeText(DocumenFrg.this.getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject datas = new JSONObject(json);

							int code = datas.getInt("code");
							if (code != 0) {
								ShowServiceMessage.Show(DocumenFrg.this.getActivity(), datas.getString("code"));
							} else {
								String result = datas.getString("data");
								// Only a data value of "success" removes the row; any other value
								// leaves the list unchanged and shows no message.
								if ("success".equals(result.trim())) {
									Toast.makeText(DocumenFrg.this.getActivity(), "删除数据成功!", Toast.LENGTH_SHORT).show();

									// remove(int) drops by index, which is the same position the
									// user tapped.
									mDocList.remove(itemId);
									mDocAdapter.notifyDataSetChanged();
								}

							}
						} catch (Exception e) {
							// Any exception raised while parsing the reply or updating the list
							// shows this failure toast.
							Toast.makeText(DocumenFrg.this.getActivity(), "删除数据失败,请稍后再试...", Toast.LENGTH_SHORT).show();
						}

					}
				}
			});
		}

	}

	/**
	 * Confirmation step between the star tap and the network call; only the OK button goes on to
	 * cancelCollect.
	 */
	private void enSure(final int itemId) {

		final M_Dialog dialg = new M_Dialog(getActivity());
		dialg.setTitle("温馨提示");
		dialg.setMessage("您确认要取消该收藏吗?");
		dialg.setOK(R.string.determine, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				dialg.dismiss();
				// The waiting dialog is shown before the request starts and is passed along so the
				// callback can dismiss it.
				cancelCollect(itemId, waitDialog());

			}
		});
		dialg.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				dialg.dismiss();
			}
		});
		dialg.show();
	}

	private M_Dialog waitDialog() {

		// No buttons are set on this dialog; it stays open until the callback in cancelCollect
		// dismisses it.
		M_Dialog dialg = new M_Dialog(getActivity());
		dialg.setTitle("温馨提示");
		dialg.setMessage("正在取消该收藏,请稍后...");
		dialg.show();
		return dialg;
	}

}
