/*
 * Builds a ListView of comments for one report, fetches the existing comments when constructed,
 * and posts new ones. The constructor creates the list and adapter, then sends the comment-list
 * request; its callback appends the reversed results to listData, writes the count into the
 * activity's counter view and paints an empty-state image when there are none. publishNewComment
 * adds a local row before posting, then sets that row's send flag from the reply; the adapter
 * shows a resend control on failed rows, which calls publishNewComment again with the same index.
 * loadData stores the mapped comment type and report id that posting reuses, and setSlidingDrawer
 * must be called before a swipe reaches the touch listener.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日周汇报 - 评论/反馈的View
 * 
 */
public class DayWeekCommentView {
	/**
	 * Set only through setSlidingDrawer; the swipe handler calls close() on it, so it must be set
	 * before the list receives a quick right swipe.
	 */
	private SlidingDrawer mDrawer;
	private ListView mLvComment;
	private Activity act;
	/**
	 * Shared by the adapter, the load callback and publishNewComment; row positions here are the
	 * indexes a resend uses.
	 */
	private List<DayWeekCommentBean> listData = new ArrayList<DayWeekCommentBean>();
	private CommentAdapter adapter;
	private AQuery mAq;
	/**
	 * Position of the latest row bound in getView that showed a time header; each later row
	 * compares its time against this row.
	 */
	private int showTimeIndex = 0;
	/**
	 * 反馈类型 0 - 日报 1 - 周报
	 */
	private int commentType;
	private int report_id;

	/**
	 * commentType is passed unmapped; loadData converts it before storing it.
	 */
	public DayWeekCommentView(Activity act, int commentType, int report_id) {
		this.act = act;
		mAq = new AQuery(act);
		initWidget();
		loadData(commentType, report_id);
	}

	private void initWidget() {
		mLvComment = new ListView(act);
		Resources res = act.getResources();
		Bitmap bt = BitmapFactory.decodeResource(res, R.drawable.listview_divider);
		BitmapDrawable divider = new BitmapDrawable(bt);
		mLvComment.setDivider(divider);
		mLvComment.setCacheColorHint(res.getColor(R.color.transparent));
		adapter = new CommentAdapter();
		mLvComment.setAdapter(adapter);
		// A quick rightward flick closes the drawer; returning false leaves every event to the
		// ListView, so scrolling and item clicks still work.
		mLvComment.setOnTouchListener(new View.OnTouchListener() {
			long startTime = 0;
			float downX, downY;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startTime = System.currentTimeMillis();
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// Example: down at x=50, up at x=180 after 200 ms with a vertical change of 20
					// gives 130 > 20 and 130 > 100, so the drawer closes; a 400 ms press does not.
					boolean b1 = System.currentTimeMillis() - startTime < 300;// 按下-抬起的时间小于300ms
					boolean b2 = Math.abs(downX - event.getX()) > Math.abs(downY - event.getY());// 水平移动大于垂直移动
					boolean b3 = event.getX() - downX > 100;// 水平向右移动大于100px
					if (b1 && b2 && b3) {
						mDrawer.close();
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Input 1 becomes 0 and 3 becomes 1, for example 3 maps to 1; any other value is sent and
	 * stored unchanged.
	 */
	private void loadData(int commentType, int report_id) {
		if (commentType == 1) {
			commentType = 0;// 日报
		} else if (commentType == 3) {
			commentType = 1;// 周报
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(act));
		params.put("source", "3");
		params.put("type", commentType);// 日报、周报
		params.put("report_id", report_id);
		this.commentType = commentType;
		this.report_id = report_id;
		mAq.ajax(HttpAddress.REPORT_COMMENTLIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				if (str == null) {
					Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					Log.e("=====REPORT_COMMENTLIST=======", str);
					// Removes U+FEFF byte-order marks so JSONObject can parse the reply.
					String s = str.replace("\ufeff", "");
					try {
						JSONObject jobjet = new JSONObject(s);
						// A non-zero code goes to ShowServiceMessage; a JSON error only prints a
						// stack trace and leaves the list unchanged.
						if (jobjet.getInt("code") == 0) {
							Gson gson = new Gson();
							List<DayWeekCommentBean> listData = gson.fromJson(jobjet.getString("data"),
									new TypeToken<List<DayWeekCommentBean>>() {
									}.getType());
							int count = listData != null ? listData.size() : 0;
							if (listData != null) {
								/** 反转服务器返回的顺序 */
								Collections.reverse(listData);
								// Results are appended after any rows already in the list rather
								// than replacing them.
								DayWeekCommentView.this.listData.addAll(listData);
							}
							// The counter shows the number of comments received in this reply, not
							// listData's size.
							new AQuery(act).id(R.id.information_detail_txt_commentnum).text(""+count);
							adapter.notifyDataSetChanged();
							if (count == 0) {//没有数据将显示提示语
								setFailureLoadBg(R.drawable.pub_fauseload_icon, act.getString(R.string.no_feedback));
							}
						} else {
							ShowServiceMessage.Show(act, jobjet.getString("code"));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}

	public View getContentView() {
		return mLvComment;
	}

	public void setSlidingDrawer(SlidingDrawer mDrawer) {
		this.mDrawer = mDrawer;
	}

	/**
	 * 发表评论
	 */
	public void publishNewComment(boolean isReSend, int position, String commentText) {
		// Final so the reply callback can update the same row after the request returns.
		final int listIndex;
		if (!isReSend) {
			//添加到集合
			DayWeekCommentBean bean = new DayWeekCommentBean();
			bean.setAvatar(GlobalVar.UserInfo.avatar);
			bean.setContent(commentText);
			bean.setSendSucess(true);
			bean.setMember_id(Integer.valueOf(GlobalVar.UserInfo.member_id));
			// Stored in seconds to match server times, as getView formats them.
			bean.setCreate_time(System.currentTimeMillis() / 1000);
			listData.add(bean);
			adapter.notifyDataSetChanged();
			new AQuery(act).id(R.id.information_detail_txt_commentnum).text(""+listData.size());
			listIndex = listData.size() - 1;
			// A solid background replaces any empty-state image that setFailureLoadBg drew.
			mLvComment.setBackgroundColor(act.getResources().getColor(R.color.body_bg));
		} else {
			// A resend reuses the existing row at position and adds nothing to the list.
			listIndex = position;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(act));
		params.put("source", "3");
		params.put("to_member_id", 0);
		// Uses the type already mapped by loadData, so it matches the type used to fetch the list.
		params.put("type", commentType);//日报、周报
		params.put("report_id", report_id);
		params.put("content", commentText);
		mAq.ajax(HttpAddress.REPORT_NEWCOMMENT, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				if (str == null) {
					Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					// Marking the row failed makes getView show the resend control for it.
					listData.get(listIndex).setSendSucess(false);
				} else {
					Log.e("=====REPORT_NEWCOMMENT=======", str);
					String s = str.replace("\ufeff", "");
					try {
						JSONObject jobjet = new JSONObject(s);
						if (jobjet.getInt("code") == 0) {
							listData.get(listIndex).setSendSucess(true);
						} else {
							listData.get(listIndex).setSendSucess(false);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// Runs on every path, so the row redraws with its updated flag.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 加载失败的引导页面
	 */
	public void setFailureLoadBg(int drawable, String str) {
		// The empty-state page is drawn into a bitmap at the list's size from its last measure
		// pass, and that bitmap becomes the list's background.
		int height = mLvComment.getMeasuredHeight();
		int width = mLvComment.getMeasuredWidth();
		View v = LayoutInflater.from(act).inflate(R.layout.pub_fauseload_page, null);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		v.setLayoutParams(p);
		TextView txt = (TextView) v.findViewById(R.id.fauseload_txt);
		ImageView img = (ImageView) v.findViewById(R.id.fauseload_img);
		txt.setText(str);
		img.setImageResource(drawable);
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, width, height);
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();
		// Forces the list to fill its parent, so the background covers the whole area even when
		// there are no rows.
		mLvComment.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		mLvComment.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public DayWeekCommentBean getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = act.getLayoutInflater().inflate(R.layout.person_message_addapter, null);
			}
			AQuery aq = new AQuery(convertView);
			DayWeekCommentBean bean = getItem(position);
			String time = DateTools.getFormatTime(bean.getCreate_time());
			// Times are in seconds. Example: if the last header row has time 1000, a row at 2801
			// gets a header (2801 − 1800 = 1001 > 1000), while a row at 2800 hides it.
			if (position == 0) {
				aq.id(R.id.person_message_adapter_send_time_wrapper).visibility(View.VISIBLE);
				aq.id(R.id.person_message_adapter_send_time).text(time);
				showTimeIndex = position;
			} else {
				if (bean.getCreate_time() - 30 * 60 > getItem(showTimeIndex).getCreate_time()) {
					aq.id(R.id.person_message_adapter_send_time_wrapper).visibility(View.VISIBLE);
					aq.id(R.id.person_message_adapter_send_time).text(time);
					showTimeIndex = position;
				} else {
					aq.id(R.id.person_message_adapter_send_time_wrapper).visibility(View.GONE);
				}
			}

			MyTextViewEx mTvContent;
			// The member id is compared as a string. The current user's comments sit on the right
			// with their own avatar; a path containing "sdcard" is decoded from a file, and
			// anything else is loaded by URL at width 50, cached on file only, with the default
			// avatar as fallback.
			if (GlobalVar.UserInfo.member_id.equals(bean.getMember_id() + "")) { // 当前登录用户的发言
				bean.setAvatar(GlobalVar.UserInfo.avatar);
				aq.id(R.id.private_message_left).visibility(View.GONE);
				aq.id(R.id.private_message_right).visibility(View.VISIBLE);
				aq.id(R.id.private_content_right).visibility(View.VISIBLE);
				mTvContent = (MyTextViewEx) aq.id(R.id.private_content_right).getView();
				if (bean.getAvatar().contains("sdcard")) {
					aq.id(R.id.privateletter_right_ima).image(BitmapFactory.decodeFile(bean.getAvatar()));
				} else {
					aq.id(R.id.privateletter_right_ima).image(bean.getAvatar(), false, true, 50,
							R.drawable.user_default_avator);
				}
			} else {//对方的发言
				aq.id(R.id.private_message_left).visibility(View.VISIBLE);
				aq.id(R.id.private_message_right).visibility(View.GONE);
				mTvContent = (MyTextViewEx) aq.id(R.id.private_content_left).getView();
				// Avatar paths without an http prefix are resolved against GL_ADDRESS.
				String s = bean.getAvatar().startsWith("http") ? bean.getAvatar() : HttpAddress.GL_ADDRESS
						+ bean.getAvatar();
				aq.id(R.id.privateletter_left_ima).image(s, false, true, 50, R.drawable.user_default_avator);
			}
			// The KK markers are rewritten into tag form before Html.fromHtml, so CustomTagHandler
			// receives them; only the plain text of the result reaches insertGif.
			Spanned sp = Html.fromHtml(bean.getContent().replace("KK>", "</KK>").replace("<KK", "<KK>"), null,
					new CustomTagHandler());
			mTvContent.insertGif(sp.toString());
			mTvContent.invalidate();
			if (!bean.isSendSucess()) {//显示“发送失败，点击重发”控件
				aq.id(R.id.person_message_adapter_send_failed).visibility(View.VISIBLE);
				// The click resends this row's stored content at the same position; the row stays
				// failed until the reply arrives.
				aq.id(R.id.person_message_adapter_send_failed).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						publishNewComment(true, position, getItem(position).getContent());
					}
				});
			} else {
				aq.id(R.id.person_message_adapter_send_failed).visibility(View.GONE);
			}
			return convertView;
		}

	}

}
