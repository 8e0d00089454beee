/*
 * Shows one announcement: title, publisher and date come from the bean passed in by NoticeAct, and
 * the HTML body is fetched by announce_id. The network callback stores the body in Content and
 * signals the Handler, which stops the progress dialog and loads the HTML into the WebView. Links
 * open inside the same WebView, and after every page load script is injected so tapping an image
 * navigates to its source. The back key walks that history and then restores the announcement
 * body.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class NoticeDetialAct extends BaseActivity {
	public static final int NOTICE_DETIAL_APP_ID = 1000;
	WebView webV;
	String Content;
	AQuery aq;
	/**
	 * Set by the back key and consumed once by onPageFinished, so the history is cleared only
	 * after the reloaded body.
	 */
	boolean clearHistoryOnLoad = false;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.notice_detial);
		super.onCreate(arg0);
		setTitle(R.string.main_center_notice);
		aq = new AQuery(this);

		// The NoticeBean extra is required. When it carries no member info, the publisher comes
		// from the sendMemberName extra.
		Noticeslist_bean bean = (Noticeslist_bean) getIntent().getSerializableExtra("NoticeBean");
		aq.id(R.id.notice_detial_title).getTextView().setText(bean.getTitle());
		if (bean.getMember_id_info() == null) {
			aq.id(R.id.notice_detial_publisher).text(getString(R.string.notice_publisher) + ":" + getIntent().getStringExtra("sendMemberName"));
		} else {
			aq.id(R.id.notice_detial_publisher).text(getString(R.string.notice_publisher) + ":" + bean.getMember_id_info().getMember_name());
		}
		aq.id(R.id.notice_detial_time).getTextView().setText(bean.getCreate_date());

		webV = (WebView) findViewById(R.id.notice_detial_content);

		webV.getSettings().setDefaultTextEncodingName("UTF-8");
		webV.getSettings().setJavaScriptEnabled(true);

		webV.setWebViewClient(new MyWebViewClient());

		webV.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are handed to whatever app handles ACTION_VIEW for the URL, not saved
				// by the WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				NoticeDetialAct.this.startActivity(intent);

			}
		});
		webV.requestFocus();
		// The dialog stays up until the Handler receives a message. Every path in getNoitifyDetial
		// sends one, including code 0 on errors.
		ProgressBar_util.startProgressDialog(this);
		getNoitifyDetial(bean.getAnnounce_id());
		
		NotificationUtil ntf = NotificationUtil.getInstance(this);
		ntf.clearGongGaoNotification();
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps navigation in this WebView and
			// builds the history the back key uses.
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (clearHistoryOnLoad) {
				clearHistoryOnLoad = false;
				view.clearHistory();
			}
			// Injected after every page so images on each newly loaded page also become clickable.
			addImageClickListner();

		}
	}

	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，函数的功能是在图片点击的时候在当前WebView中打开图片的url
		webV.loadUrl("javascript:(" + "function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    { " + "          window.location.href = this.src;  " + "    }  " + "}" + "})()");
	}

	public class JavascriptInterface {
		public void openImage(String img) {
			webV.loadUrl(img);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Going back reloads the stored Content as HTML and flags a history clear. After that load
		// finishes, canGoBack is false, so the next back press leaves the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webV.canGoBack()) {
			clearHistoryOnLoad = true;
			webV.goBack();
			webV.loadDataWithBaseURL("", Content, "text/html", "UTF-8", "");
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs on the main thread. Message 1 shows the content, 4 and 5 show toasts, and any other
	 * value only stops the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressBar_util.stopProgressDialog();
			switch (msg.what) {
			case 1:
				webV.loadDataWithBaseURL("", Content, "text/html", "UTF-8", "");
				break;
			case 4:
				Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), R.string.toast_login_loginfalse, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		};
	};

	private void getNoitifyDetial(String announce_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("announce_id", announce_id);
		aq.ajax(HttpAddress.ANNOUCE_CONTENT, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object_str, AjaxStatus status) {

				if (object_str == null) {
					handler.sendEmptyMessage(4);
				} else {
					try {
						JSONObject object = null;
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							// Same one-character-trimmed retry as the list screen. A second
							// failure lands in the catch below.
							object = new JSONObject(object_str.substring(1));
						}

						if (object != null) {
							if (object.getInt("code") == 0) {
								Log.i("zj", object.getJSONObject("data").toString());
								JSONObject obj = object.getJSONObject("data");
								// Content is set before the message is sent, so the Handler and
								// the back key read the fetched body.
								Content = obj.getString("content");
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
								ShowServiceMessage.Show(getActivity(), (object.getInt("code") + ""));

							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}
		});

	}
}
