/*
 * Renders the question list rows with avatar, name, content, favourite count, answer count, date
 * and a collect icon that reflects is_fav. Tapping collect flips the favourite state at once and
 * posts the question id to the collect endpoint. In normal mode a non-zero server code flips it
 * back. After setCanCollect(false), which is favourites mode, the count is hidden and the tapped
 * entry is dropped from the list once the request completes. Tapping reply opens QNewORCommentAct
 * in answer mode with plain startActivity, so nothing is returned to this screen.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.RichtextParse;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QListAdapter extends BaseAdapter {
	Context context;
	List<QuestionBean> listDatas;
	/**
	 * True by default; false switches binding and the collect callback into favourites-list
	 * behaviour.
	 */
	private boolean isCanCollect = true;

	QListAdapter(Context context, List<QuestionBean> listDatas) {
		this.context = context;
		this.listDatas = listDatas;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context)
					.inflate(R.layout.question_list_item, null);
		}
		AQuery aq = new AQuery(contentView);
		QuestionBean question = (QuestionBean) getItem(position);
		String avator = question.getAvatar();
		// Relative avatar paths get the server base address; getAvatar() must not be null.
		if (!avator.startsWith("http")) {
			avator = HttpAddress.GL_ADDRESS + avator;
		}
		aq.id(R.id.img_avator).image(avator, true, true, 60,
				R.drawable.user_default_avator);
		aq.id(R.id.txt_name).text(question.getMember_name());
		aq.id(R.id.txt_content).text(RichtextParse.formatContentNoClick(question.getContent(), context));
		// The + "" makes text() show the number instead of treating the int as a string resource
		// id.
		aq.id(R.id.txt_collectnum).text(question.getMfav() + "");
		aq.id(R.id.txt_replynum).text(question.getAnswernum() + "");
		aq.id(R.id.txt_date).text(question.getCreate_datetime());
		// is_fav 0 shows the plain collect icon; any other value shows the pressed icon.
		if (question.getIs_fav() == 0) {
			aq.id(R.id.img_collect).image(R.drawable.icon_shouchang);
		} else
			aq.id(R.id.img_collect).image(R.drawable.icon_shouchang_press);
		// In favourites mode the favourite count is not shown.
		if (!isCanCollect) {
			aq.id(R.id.txt_collectnum).visibility(View.GONE);
		}
		setOnclickListener(aq, position);
		return contentView;
	}

	/**
	 * The flag is read on each bind and inside each collect callback, so later binds and responses
	 * follow the new value.
	 */
	public void setCanCollect(boolean isCanCollect) {
		this.isCanCollect = isCanCollect;
	}

	private void setOnclickListener(AQuery aq, final int position) {

		aq.id(R.id.bt_collect).clicked(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Disabled until the response arrives to block overlapping requests; in favourites
				// mode the callback does not re-enable it.
				v.setClickable(false);
				// Kept final so the favourites-mode callback can remove this exact object.
				final QuestionBean bean = listDatas.get(position);
				// Optimistic toggle: an unfavourited question with 7 favourites becomes favourited
				// with 8.
				if (bean.getIs_fav() == 0) {
					bean.setIs_fav(1);
					bean.setMfav(bean.getMfav() + 1);
				} else {
					bean.setIs_fav(0);
					bean.setMfav(bean.getMfav() - 1);
				}
				notifyDataSetChanged();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token", Login_util.getInstance().getToken(context));
				params.put("source", "3");
				params.put("version", "21");
				// The question id is sent under the key message_id.
				params.put("message_id", bean.getQuestion_id());
				AQuery httpAq = new AQuery(v);
				httpAq.ajax(HttpAddress.QUESTION_COLLECT, params, String.class,
						new AjaxCallback<String>() {

							@Override
							public void callback(String url,
									String object_str, AjaxStatus status) {
								// In favourites mode the row is removed whatever the response is,
								// including a failure. The entry that was tapped is removed, wherever
								// it now sits in the list.
								if (!isCanCollect) {
									// in the favourites list the entry is dropped
									listDatas.remove(bean);
									notifyDataSetChanged();
								} else {
									// In normal mode the bean is looked up again by the captured
									// position, which shadows the captured one.
									QuestionBean bean = listDatas.get(position);
									v.setClickable(true);
									// A null body means the request failed; the toggle is kept and
									// a toast is shown.
									if (object_str == null) {
										Toast.makeText(context,
												R.string.error_connect,
												Toast.LENGTH_SHORT).show();
									} else {
										// Strips a byte-order mark so JSONObject can parse the
										// body.
										String s = object_str.replace("\ufeff",
												"");
										JSONObject json_obj;
										try {
											json_obj = new JSONObject(s);
											// A non-zero code undoes the toggle by flipping it
											// again, so 8 goes back to 7, then shows the server
											// message for that code.
											if (json_obj.getInt("code") != 0) {
												if (bean.getIs_fav() == 0) {
													bean.setIs_fav(1);
													bean.setMfav(bean.getMfav() + 1);
												} else {
													bean.setIs_fav(0);
													bean.setMfav(bean.getMfav() - 1);
												}
												ShowServiceMessage
														.Show(context,
																json_obj.getString("code"));
											}
										} catch (Exception e) {
											// Parse errors are only logged, and the toggle stays.
											e.printStackTrace();
										}
									}
									notifyDataSetChanged();
								}
							}
						});
			}
		});

		// Opens the editor in answer mode with the question id, the asker's name for the title and
		// the row position.
		aq.id(R.id.bt_reply).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, QNewORCommentAct.class);
				intent.putExtra("question_id", listDatas.get(position)
						.getQuestion_id());
				intent.putExtra("member_name", listDatas.get(position)
						.getMember_name());
				intent.putExtra("position", position);
				intent.putExtra(QNewORCommentAct.Q_OPERATE_TYPE,
						QNewORCommentAct.Q_OPERATE_ANSWER);
				context.startActivity(intent);
			}
		});
	}

}
