/*
 * Shows one answer together with the question it belongs to and a paged list of comments on that
 * answer, all fetched from one details request keyed by reply_id. onCreate wires the views, then
 * getCommentlist fetches a page and stores answer, question and button state in fields, which
 * initData copies into the list header. The footer click advances offset to load further pages,
 * and a successful return from Relay_Act reloads from offset 0. The like and favourite clicks
 * change their icons at once, send a request, and then set the icons again from save_statue and
 * commend_statue, which flip only when the server returns code 0.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.bean.Q_AnswerBean;
import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.bean.Question_Comment;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//此类为问题列表被点击后题目下的答案
public class Question_Detail extends BaseActivity
{
	ListView mListview;
	Question_Detail_Adapter adapter;
	/**
	 * Backing list shared with the adapter; the loader appends each page to it and clears it only
	 * when offset is 0.
	 */
	List<Question_Comment> listDatas = new ArrayList<Question_Comment>();

	/**
	 * answer, question and btn stay null until the first successful load; the click handlers test
	 * question or btn for null before using them.
	 */
	Q_AnswerBean answer = null;
	Question question = null;
	button btn = null;

	ProgressBar progress;
	ProgressBar progress_foot;
	TextView text_foot;

	View footView;

	TextView title;//Title

	private BitmapUtils mBitmapUtils;

	AQuery aQuery;

	ImageView commentnum_image;//评论按钮
	TextView commend_num;

	ImageView save_tv_image;//收藏按钮
	TextView save;

	ImageView m_fav_image;//答案点赞按钮
	TextView m_fav;

	TextView title_question;//问题标题
	TextView member_name_question;//问题名称
	TextView source_question;//问题来源
	TextView content_answer;//答案内容

	TextView member_name_answer;//答案用户名称
	TextView source_answer;//答案来源
	ImageView member_icon_answer;//答案用户头像
	TextView time_answer;//答案时间

	/**
	 * Stays 0 when the activity is started without an Intent.
	 */
	long reply_id = 0;

	/**
	 * Start index of the last requested page, moved in steps of per_page; a page that fails to
	 * load is taken back off.
	 */
	int offset = 0;
	final int per_page = 10;

	/**
	 * Relay_Act is started with requestCode, and onActivityResult reloads only when it returns
	 * resultCode.
	 */
	final int requestCode = 10002;
	final int resultCode = 10001;

	/**
	 * True while the server state is favourited or liked; set from btn in initData and flipped
	 * only by a successful request.
	 */
	boolean save_statue = false;
	boolean commend_statue = false;

	final int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.question_detail);
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(this);

		Intent intent = this.getIntent();

		if (intent != null)
		{
			// The id read here is used for the first load, every later page load and the reload
			// after a reply.
			reply_id = intent.getExtras().getLong("reply_id");
		}
		init();

		getCommentlist(reply_id, offset);
	}

	public void init()
	{
		commentnum_image = (ImageView) this.findViewById(R.id.commentnum_image);
		save_tv_image = (ImageView) this.findViewById(R.id.save_tv_image);
		m_fav_image = (ImageView) this.findViewById(R.id.m_fav_image);

		commentnum_image.setOnClickListener(listener);
		save_tv_image.setOnClickListener(listener);
		m_fav_image.setOnClickListener(listener);

		commend_num = (TextView) this.findViewById(R.id.commentnum);
		save = (TextView) this.findViewById(R.id.save_tv);
		m_fav = (TextView) this.findViewById(R.id.m_fav);

		title = (TextView) this.findViewById(R.id.title_text);
		mListview = (ListView) this.findViewById(R.id.listview);
		progress = (ProgressBar) this.findViewById(R.id.progress);

		// Must run after mListview is assigned above, because it adds the header and footer to
		// that list.
		initListViewTitle();

		mBitmapUtils = new BitmapUtils(this);

		setTitle("答案");
		setRightButtonListener(R.drawable.icon_xie_xml, new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(Question_Detail.this, Relay_Act.class);
				intent.putExtra("type", 1);

				Bundle bunder = new Bundle();
				bunder.putSerializable("Answer", answer);

				intent.putExtras(bunder);
				startActivityForResult(intent, requestCode);
			}
		});
	}

	/**
	 * Called after every successful page load, so header texts and counters are rewritten each
	 * time. The flags are only ever set to true here: an is_fav or is_commend of 0 leaves the
	 * current flag and icon as they are.
	 */
	public void initData()
	{
		title_question.setText(question.getTitle());
		member_name_question.setText(question.getMember_name());
		source_question.setText(question.getCreatetime() + " 来自" + question.getSource());

		content_answer.setText(answer.getContent());
		member_name_answer.setText(answer.getMember_name());
		time_answer.setText(answer.getCreatetime());
		source_answer.setText("来自" + answer.getSource());
		if (answer.getAvatar() != null && !"".equals(answer.getAvatar()))
		{
			// A value that contains http is used as a full URL; anything else is treated as a path
			// and prefixed with GL_ADDRESS. A null or empty avatar shows the default icon.
			if (answer.getAvatar().contains("http"))
			{
				mBitmapUtils.display(member_icon_answer, answer.getAvatar());
			} else
			{
				mBitmapUtils.display(member_icon_answer, HttpAddress.GL_ADDRESS + answer.getAvatar());
			}
		} else
		{
			member_icon_answer.setImageResource(R.drawable.public_user_icon_defalt2);
		}
		commend_num.setText(btn.getReply_num() + "");
		m_fav.setText(btn.getCommendnum() + "");

		if (btn.getIs_fav() == 1)
		{
			save_statue = true;
			save_tv_image.setImageDrawable(getResources().getDrawable(R.drawable.save_press));
		}
		if (btn.getIs_commend() == 1)
		{
			commend_statue = true;
			m_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.praise_press));
		}
	}

	/**
	 * Builds the header that shows the question and answer, and the footer that loads more. Both
	 * are added before setAdapter, which older Android versions require.
	 */
	public void initListViewTitle()
	{
		adapter = new Question_Detail_Adapter(this, listDatas);

		View headView = this.getLayoutInflater().inflate(R.layout.question_detail_title, null);
		title_question = (TextView) headView.findViewById(R.id.title_text_question);
		member_name_question = (TextView) headView.findViewById(R.id.member_name_text_question);
		source_question = (TextView) headView.findViewById(R.id.source_text_question);

		content_answer = (TextView) headView.findViewById(R.id.content_text_answer);
		member_name_answer = (TextView) headView.findViewById(R.id.member_name_text_answer);
		source_answer = (TextView) headView.findViewById(R.id.source_text_answer);
		member_icon_answer = (ImageView) headView.findViewById(R.id.member_icon_image_answer);
		time_answer = (TextView) headView.findViewById(R.id.time_question_detail_title);

		mListview.addHeaderView(headView);

		footView = Question_Detail.this.getLayoutInflater().inflate(R.layout.listview_footer, null);
		progress_foot = (ProgressBar) footView.findViewById(R.id.list_footer_progress);
		text_foot = (TextView) footView.findViewById(R.id.list_footer_txt);
		footView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Example: from offset 10 a click requests offset 20. If that request returns
				// nothing, the loader sets offset back to 10, so the next click asks for 20 again.
				progress_foot.setVisibility(View.VISIBLE);
				text_foot.setText("正在加载...");
				offset += per_page;
				getCommentlist(reply_id, offset);
			}
		});
		mListview.addFooterView(footView);

		mListview.setAdapter(adapter);
	}

	//各种点击事件
	View.OnClickListener listener = new View.OnClickListener()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v)
		{
			// Views are matched by identity against the three images wired in init.
			if (v == save_tv_image)
			{
				if (question != null)
				{
					if (!save_statue)
					{
						save_tv_image.setImageDrawable(getResources().getDrawable(R.drawable.save_press));
						// The question id is sent as message_id with type 1. The icon changes
						// before the reply arrives, and the callback sets it again from
						// save_statue.
						getFAV(HttpAddress.FAV_DO, question.getQuestion_id(), question.getQuestion_id(), 1);
					} else
					{
						save_tv_image.setImageDrawable(getResources().getDrawable(R.drawable.save));
						getFAV(HttpAddress.CANCEL_FAV, question.getQuestion_id(), question.getQuestion_id(), 1);
					}
				}
			} else if (v == commentnum_image)
			{
				Intent intent = new Intent(Question_Detail.this, Relay_Act.class);
				intent.putExtra("type", 1);

				Bundle bunder = new Bundle();
				bunder.putSerializable("Answer", answer);

				intent.putExtras(bunder);
				startActivityForResult(intent, requestCode);

			} else if (v == m_fav_image)
			{
				if (btn != null)
				{
					// The like count and icon change at once. Liking sends the answer id as
					// reply_id with type 0, and unliking sends it as message_id with type 1.
					if (commend_statue)
					{
						m_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.praise));
						btn.setCommendnum(btn.getCommendnum() - 1);
						m_fav.setText(btn.getCommendnum() + "");
						Commend(HttpAddress.CANCEL_COMMEND, 0, answer.getReply_id(), 1);

					} else
					{
						m_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.praise_press));
						btn.setCommendnum(btn.getCommendnum() + 1);
						m_fav.setText(btn.getCommendnum() + "");
						Commend(HttpAddress.COMMEND_DO, answer.getReply_id(), 0, 0);
					}

				}
			}
		}
	};

	//点赞/取消点赞
	private void Commend(String get_url, long reply_id, long message_id, int type)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("reply_id", reply_id);
		params.put("message_id", message_id);
		params.put("type", type);
		aQuery.ajax(get_url, params, String.class, new AjaxCallback<String>()
		{

			public void callback(String url, String object_str, AjaxStatus status)
			{
				if (object_str == null)
				{
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
				} else
				{
					Log.e("========赞========", object_str);
					JSONObject json_obj;
					try
					{
						try
						{
							json_obj = new JSONObject(object_str);
						} catch (Exception e)
						{
							// Handles a reply with one extra character before the JSON: the first
							// character is dropped and the rest is parsed again. If that also
							// fails, the outer catch only prints the stack trace.
							json_obj = new JSONObject(object_str.substring(1));
						}
						int code = json_obj.getInt("code");
						if (code == 0)
						{
							Toast.makeText(getActivity(), getString(R.string.operation_seccess), Toast.LENGTH_SHORT)
									.show();
							// The flag changes only on code 0. A failed or missing reply leaves it
							// unchanged, and the icon below is then set back to match it.
							commend_statue = !commend_statue;
						} else
						{
							ShowServiceMessage.Show(getActivity(), getString(R.string.operation_failed));
						}

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// Runs for every reply, including a null one, so the icon always ends up matching
				// commend_statue.
				if (commend_statue)
				{
					m_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.praise_press));
				} else
				{
					m_fav_image.setImageDrawable(getResources().getDrawable(R.drawable.praise));
				}
			}
		});
	}

	//收藏/取消收藏
	private void getFAV(String get_url, long question_id, long message_id, int type)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("message_id", message_id);
		params.put("type", type);
		aQuery.ajax(get_url, params, String.class, new AjaxCallback<String>()
		{

			public void callback(String url, String object_str, AjaxStatus status)
			{
				if (object_str == null)
				{
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
				} else
				{
					Log.e("========收藏/取消收藏========", object_str);
					JSONObject json_obj;
					try
					{
						try
						{
							json_obj = new JSONObject(object_str);
						} catch (Exception e)
						{
							json_obj = new JSONObject(object_str.substring(1));
						}
						int code = json_obj.getInt("code");
						if (code == 0)
						{
							Toast.makeText(getActivity(), getString(R.string.operation_seccess), Toast.LENGTH_SHORT)
									.show();
							// Same rule as for likes: only code 0 changes save_statue, and the
							// icon below follows the flag.
							save_statue = !save_statue;
						} else
						{
							ShowServiceMessage.Show(getActivity(), getString(R.string.operation_failed));
						}

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				if (save_statue)
				{
					save_tv_image.setImageDrawable(getResources().getDrawable(R.drawable.save_press));
				} else
				{
					save_tv_image.setImageDrawable(getResources().getDrawable(R.drawable.save));
				}
			}
		});
	}
	
	//获取答案详情及评论列表
	private void getCommentlist(long reply_id, final int offset)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("reply_id", reply_id);
		params.put("offset", offset);
		params.put("per_page", per_page);
		aQuery.ajax(HttpAddress.ANSWER_DETAILS, params, String.class, new AjaxCallback<String>()
		{

			public void callback(String url, String object_str, AjaxStatus status)
			{
				if (object_str == null)
				{
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					progress.setVisibility(View.GONE);
					// The offset is rolled back only if no newer request has moved the field. For
					// example, a reload that has already reset it to 0 is left alone. A failure on
					// the first page (offset 0) just hides the spinner.
					if (offset > 0 && Question_Detail.this.offset == offset)
					{
						Question_Detail.this.offset = offset - per_page;
						progress_foot.setVisibility(View.GONE);
						text_foot.setText("点击加载更多");
					}
				} else
				{
					Log.e("========答案评论列表(答案详情)========", object_str);
					JSONObject json_obj;
					try
					{
						try
						{
							json_obj = new JSONObject(object_str);
						} catch (Exception e)
						{
							json_obj = new JSONObject(object_str.substring(1));
						}
						int code = json_obj.getInt("code");
						if (code == 0)
						{
							// Uses the field rather than the parameter, so a reload that reset
							// offset to 0 clears the old comments before the fresh page is added.
							if (Question_Detail.this.offset == 0)
							{
								listDatas.clear();
							}
							JSONObject json_data = null;
							try
							{
								json_data = json_obj.getJSONObject("data");
							} catch (JSONException e)
							{
								e.printStackTrace();
							}

							// The answer, question and button state arrive with every page and
							// replace the earlier objects each time.
							JSONObject json_answer = json_data.getJSONObject("answer");
							answer = getAnswer(json_answer);

							JSONObject json_question = json_data.getJSONObject("question");
							question = getQuestion(json_question);

							JSONObject json_btn = json_data.getJSONObject("button");
							btn = getbutton(json_btn);

							JSONArray json_reply_list = json_data.getJSONArray("reply_list");

							// An empty page removes the footer, so nothing more can be loaded.
							// Otherwise the footer is reset from its loading state.
							if (json_reply_list.length() <= 0)
							{
								mListview.removeFooterView(footView);
							} else
							{
								progress_foot.setVisibility(View.GONE);
								text_foot.setText("点击加载更多");
							}

							Question_Comment listItemData;
							for (int i = 0; i < json_reply_list.length(); i++)
							{
								// A comment that fails to parse is skipped with a stack trace, and
								// the rest of the page is still added.
								try
								{
									listItemData = getComment(json_reply_list.getJSONObject(i));
									listDatas.add(listItemData);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							}

							initData();

							progress.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else
						{
							ShowServiceMessage.Show(getActivity(), getString(R.string.operation_failed));
							progress.setVisibility(View.GONE);
						}

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Each parser fills fields in key order. When a key is missing, the exception is caught and
	 * the object is returned with the earlier fields set and the rest at their defaults.
	 */
	public Question getQuestion(JSONObject jsonobject)
	{
		Question question = new Question();
		try
		{
			question.setTitle(jsonobject.getString("title"));
			question.setMember_name(jsonobject.getString("member_name"));
			question.setCreatetime(jsonobject.getString("createtime"));
			question.setSource(jsonobject.getString("source"));
			question.setQuestion_id(jsonobject.getLong("question_id"));
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return question;
	}

	public Q_AnswerBean getAnswer(JSONObject jsonobject)
	{
		Q_AnswerBean answer = new Q_AnswerBean();
		try
		{
			answer.setReply_id(jsonobject.getLong("reply_id"));
			answer.setContent(jsonobject.getString("content"));
			answer.setCreatetime(jsonobject.getString("createtime"));
			answer.setSource(jsonobject.getString("source"));
			answer.setCommendnum(jsonobject.getLong("commendnum"));
			answer.setReply_num(jsonobject.getLong("reply_num"));
			answer.setAvatar(jsonobject.getString("avatar"));
			answer.setMember_name(jsonobject.getString("member_name"));
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return answer;
	}

	public Question_Comment getComment(JSONObject jsonobject)
	{
		Question_Comment comment = new Question_Comment();
		try
		{
			comment.setAvatar(jsonobject.getString("avatar"));
			comment.setCommendnum(jsonobject.getLong("commendnum"));
			comment.setCompany_id(jsonobject.getLong("company_id"));
			comment.setContent(jsonobject.getString("content"));
			comment.setCreatetime(jsonobject.getString("createtime"));
			comment.setImages(jsonobject.getString("images"));
			comment.setMember_id(jsonobject.getLong("member_id"));
			comment.setMember_name(jsonobject.getString("member_name"));
			comment.setParent_id(jsonobject.getLong("parent_id"));
			comment.setParent_reply_id(jsonobject.getLong("parent_reply_id"));
			comment.setQuestion_id(jsonobject.getLong("question_id"));
			comment.setReply_id(jsonobject.getLong("reply_id"));
			comment.setReply_num(jsonobject.getLong("reply_num"));
			comment.setSource(jsonobject.getString("source"));
			comment.setStatus(jsonobject.getInt("status"));
			// Catches Exception rather than only JSONException, so any failure after the first
			// setter still yields a partly filled comment.
			comment.setTitle(jsonobject.getString("title"));

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return comment;
	}

	/**
	 * Reads the viewer's own counters and flags from the button object of the details reply.
	 */
	public button getbutton(JSONObject jsonoject)
	{
		button btn = new button();
		try
		{
			btn.setCommendnum(jsonoject.getLong("commendnum"));
			btn.setIs_commend(jsonoject.getInt("is_commend"));
			btn.setIs_fav(jsonoject.getInt("is_fav"));
			btn.setReply_num(jsonoject.getLong("reply_num"));
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return btn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 判断从哪个页面跳转过来
		if (requestCode == this.requestCode)
		{
			// 判断从哪个页面带参数过来
			if (resultCode == this.resultCode)
			{
				// The reply count goes up by one locally, and offset is reset to 0 so the reload
				// replaces the list instead of appending to it.
				btn.setReply_num(btn.getReply_num() + 1);
				commend_num.setText(btn.getReply_num() + "");
				offset = 0;
				progress.setVisibility(View.VISIBLE);
				getCommentlist(reply_id, offset);
			}
		}
	}

	/**
	 * Holds the reply and like counts together with the viewer's flags. is_commend and is_fav are
	 * tested only against 1, which means liked or favourited.
	 */
	class button
	{
		long reply_num;
		long commendnum;
		int is_commend;
		int is_fav;

		public int getIs_fav()
		{
			return is_fav;
		}

		public void setIs_fav(int is_fav)
		{
			this.is_fav = is_fav;
		}

		public long getReply_num()
		{
			return reply_num;
		}

		public void setReply_num(long reply_num)
		{
			this.reply_num = reply_num;
		}

		public long getCommendnum()
		{
			return commendnum;
		}

		public void setCommendnum(long commendnum)
		{
			this.commendnum = commendnum;
		}

		public int getIs_commend()
		{
			return is_commend;
		}

		public void setIs_commend(int is_commend)
		{
			this.is_commend = is_commend;
		}
	}
}
