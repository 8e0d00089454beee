/*
 * Shows one micro chat post in detail: a header with the author, text, media, images and any
 * forwarded parent post, then a paged list of replies, plus buttons to forward, comment, praise,
 * favorite or delete. The post arrives as a serialized bean in the intent. When the WEILIAO_TYPE
 * extra is not 0, the full post is first fetched by ichat_id and parsed by getChatBean, and only
 * then does initData build the header. initData needs the views from initView, and loadData
 * appends pages of REPLY_SIZE replies using the replyOffset that the footer click and onResume
 * share. Praise and favorite changes appear at once and are reverted by their callbacks on
 * failure, and the updated bean is returned as the activity result.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.previewImg.ActPreViewImage;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: initListener registers the four action buttons, and
 * onClick dispatches on their view ids.
 */
public class Micro_chat_detail extends BaseActivity implements
		OnClickListener {
	private AQuery mAQuery;
	/**
	 * Key for the bean in both the incoming extras and the result intent; onKeyDown writes the
	 * same literal.
	 */
	private final static String EXTRA_KEY = "microChatBean";
	private final static String TAG = "zj";
	private Micro_Chat_bean microChatBean;
	/**
	 * While true, debug() logs messages, including whole response bodies, under TAG.
	 */
	private final static boolean DEBUG = true;
	private Micro_chat_detail_adapter mAdapter;
	/**
	 * Page size for replies. replyOffset grows by this on each footer click, and the footer stays
	 * only while the loaded count is a multiple of it.
	 */
	private final static int REPLY_SIZE = 10;
	/**
	 * Offset sent with each reply request; onResume resets it to 0 when a refresh is requested.
	 */
	private int replyOffset = 0;
	/**
	 * A value of 0 means the intent's bean is shown as it is; any other value makes onCreate fetch
	 * the post from the server first.
	 */
	private int WEILIAO_TYPE = 0;
	/**
	 * Backing list shared with mAdapter. loadData appends to it and onResume clears it, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private ArrayList<Micro_Chat_bean> mReplies = new ArrayList<Micro_Chat_bean>();
	/**
	 * The 'load more' row. It is inflated in initView, and loadData adds it to or removes it from
	 * the list as paging requires.
	 */
	private View mFooterView;
	private ListView mListView;
	private ImageView mImgPraise;
	private ImageView mImgFavories;
	/**
	 * Player for audio attachments. setMediaDataSourse creates a new one for each new path, and
	 * onDestroy releases it.
	 */
	MediaPlayer mMediaPlayer;
	/**
	 * URL last handed to the player. It decides whether a click pauses or resumes the current
	 * track or starts a new source.
	 */
	String currentPlayPath = "";
	/**
	 * Main content view. When the shown post itself forwards another, onClick reads this view's
	 * text as the parent text for forwarding.
	 */
	MyTextViewEx textViewEx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.micro_chat_detail_layout);
		super.onCreate(savedInstanceState);
		setTitle(R.string.micro_chat_detai);
		WEILIAO_TYPE = getIntent().getIntExtra("WEILIAO_TYPE", 0);
		mAQuery = new AQuery(this);

		Bundle bundle = getIntent().getExtras();
		// Without extras, or without a bean under EXTRA_KEY, no view is built and only a
		// connection error toast is shown.
		if (bundle != null) {
			microChatBean = (Micro_Chat_bean) bundle
					.getSerializable(EXTRA_KEY);
			if (microChatBean != null) {
				// The back button returns the bean, with any changed praise, favorite or reply
				// values, to the caller as RESULT_OK.
				setLeftButtonListener(R.drawable.pub_back,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra(EXTRA_KEY, microChatBean);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
				// initView must run first, because setView, initData and initListener all use the
				// list, footer and images it looks up. setView reads the intent's bean, even when
				// the server copy later replaces it.
				initView();
				setView();
				// For type 0 the header is built at once; otherwise getWEILIAODetial builds it
				// after its response arrives.
				if (WEILIAO_TYPE==0) {
					initData(microChatBean);
				}else {
					getWEILIAODetial();
				}
				
				initListener();
				// Clears the pending reply notification for this post, keyed by its ichat_id.
				NotificationUtil.getInstance(this).clearMicroChatReplyNotification(microChatBean.getIchat_id());
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.toast_public_connecterror),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.toast_public_connecterror),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the list header from the bean and starts the first reply load. It inflates and adds a
	 * fresh header each time it runs, and onCreate calls it directly or through getWEILIAODetial,
	 * never both.
	 */
	private void initData(final Micro_Chat_bean microChatBean) {
		// 加载回复
		mAdapter = new Micro_chat_detail_adapter(this, mReplies);

		View headView = getLayoutInflater().inflate(
				R.layout.micro_chat_detail_head, null);
		// The header is added before setAdapter, because ListView on older Android versions
		// rejects addHeaderView once an adapter is set.
		mListView.addHeaderView(headView);
		mListView.setAdapter(mAdapter);
		String menberName = microChatBean.getMember_name(); // 发送者名字
		String date = microChatBean.getCreate_date(); // 时间
		final String content = microChatBean.getContent(); // 发送内容
		final String avater = microChatBean.getAvatar(); // 头像

		// 发送者名字
		mAQuery.id(R.id.micro_chat_detail_head_membername)
				.text(menberName);
		// 时间
		mAQuery.id(R.id.micro_chat_detail_head_create_date)
				.text(date);
		// 发送来源
		mAQuery.id(R.id.micro_chat_detail_head_source)
				.text(microChatBean.getSource());
		//地址，只有地址不为空时显示地址一栏
		
		if (!microChatBean.getAddress().equals("")) {
			// The address row is made visible only for a non-empty address; otherwise it keeps its
			// layout visibility.
			mAQuery.id(R.id.micro_chat_address)
			.visibility(View.VISIBLE);
			mAQuery.id(R.id.micro_chat_address)
				.text(microChatBean.getAddress());
		}
		
		
		
		// 评论数
		if (microChatBean.getMreply() != 0)
			mAQuery
					.id(R.id.micro_chat_detail_head_comment_num)
					.visibility(View.VISIBLE);

		// The count label is shown only for a non-zero reply count, but its text is set either
		// way; for example, a count of 3 gives '3 ' followed by the micro_comment string.
		mAQuery
				.id(R.id.micro_chat_detail_head_comment_num).text(microChatBean.getMreply()
				+ " " + getString(R.string.micro_comment));

		// 微聊内容
		textViewEx = (MyTextViewEx) headView
				.findViewById(R.id.micro_chat_detail_head_content);
		// 多媒体信息
		loadMedia(microChatBean, mAQuery.id(R.id.micro_media_lay).getView());
		if (content != null && !content.equals("")) {
			// Content marks spans as <KK...KK>. The two replacements turn these into real tags for
			// Html.fromHtml, so '<KKabcKK>' becomes '<KK>abc</KK>'. Html.fromHtml passes the
			// unknown KK tag to CustomTagHandler.
			String repStr = content.replace("KK>", "</KK>");
			Spanned sp = Html.fromHtml(repStr.replace("<KK", "<KK>"), null,
					new CustomTagHandler());
			debug("sp = " + sp.toString());
			// The text passes through the view in three steps: insertGif on the plain string,
			// RichtextParse.formatContentNoClick on the result, then insertGif again.
			// LinkMovementMethod makes any link spans respond to taps.
			textViewEx.insertGif(sp.toString());
			SpannableString spann = RichtextParse.formatContentNoClick(
					textViewEx.getText(), this);
			textViewEx.setText(spann);
			textViewEx.insertGif(textViewEx.getText());
			textViewEx.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// 头像
		ImageView userhead = (ImageView) headView
				.findViewById(R.id.micro_chat_detail_head_userhead);
		if (avater != null && !avater.equals("")) {
			ImageOptions options = new ImageOptions();
			options.memCache = true;
			options.fileCache = true;
			options.fallback = R.drawable.user_default_avator;
			// Avatar paths without 'http' are treated as relative and prefixed with
			// HttpAddress.GL_ADDRESS. The fallback drawable appears when loading fails.
			if (avater.contains("http")) {
				mAQuery.id(userhead).image(avater, options);
			} else {
				mAQuery.id(userhead)
						.image(HttpAddress.GL_ADDRESS + avater, options);
			}

			userhead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PersonInfoAct.class);
					// The int member_id is compared as a string with the logged-in user's id. A
					// match opens the user's own profile through isME; otherwise the author's id
					// is passed as UserID.
					if((microChatBean.getMember_id()+"").equals(GlobalVar.UserInfo.member_id)){
						intent.putExtra("isME", true);
					}else {
						intent.putExtra("UserID", microChatBean.getMember_id()+"");
					}
					startActivity(intent);
				}
			});
		}

		// 微聊图片
		if (microChatBean.getImages() != null
				&& !microChatBean.getImages().equals("")) {
			// The single-image view and the grid are both passed in; initImages shows one of them
			// depending on how many images the JSON holds.
			initImages(mAQuery.id(R.id.micro_chat_detail_head_image)
					.getImageView(), mAQuery.id(R.id.gridview_imgs)
					.getGridView(), microChatBean.getImages(), mAQuery);
		}

		// 被转发的微聊
		if (microChatBean.getParent() != null
				&& !"".equals(microChatBean.getParent().getContent())) {

			// A forwarded post is shown only when the parent exists and its content is not empty.
			// Its media, images and text fill the child wrapper, which is hidden otherwise.
			Micro_Chat_bean parent = microChatBean.getParent();
			// 多媒体信息
			loadMedia(parent,
					mAQuery.id(R.id.micro_media_p_lay).getView());
			if (parent.getImages() != null && !parent.getImages().equals(""))

				initImages(
						mAQuery.id(R.id.micro_chat_detail_head_child_image)
								.getImageView(),
						mAQuery.id(R.id.gridview_imgs_parent).getGridView(),
						parent.getImages(), mAQuery);

			mAQuery.id(R.id.micro_chat_detail_head_child_wapper)
					.getView().setVisibility(View.VISIBLE);

			MyTextViewEx childContentTextViewEx;
			childContentTextViewEx = (MyTextViewEx) headView
					.findViewById(R.id.micro_chat_detail_head_child_content);
			if (parent.getContent() != null
					&& !"".equals(parent.getContent())) {
				debug("repStr = " + parent.getContent());
				String repStr = parent.getContent()
						.replace("KK>",
								"</KK>");
				Spanned sp = Html.fromHtml(repStr.replace("<KK", "<KK>"),
						null, new CustomTagHandler());
				// Unlike the main content, the parent text goes through insertGif only once,
				// before formatting.
				childContentTextViewEx.insertGif(sp.toString());
				SpannableString spann = RichtextParse.formatContentNoClick(
						childContentTextViewEx.getText(), this);
				childContentTextViewEx.setText(spann);
				childContentTextViewEx.setMovementMethod(LinkMovementMethod
						.getInstance());
			}
		} else {
			mAQuery.id(R.id.micro_chat_detail_head_child_wapper)
					.visibility(View.GONE);
		}
		//加载回复内容
		if(microChatBean.getMreply()>0)
			loadData();
		else {
			mAQuery.id(R.id.progress).visibility(View.GONE);
		}
	}

	/**
	 * Requests one page of replies starting at replyOffset and appends them to mReplies. The
	 * callback first hides the spinner and resets the footer whatever the outcome, so the footer
	 * can be clicked again even after a failed request.
	 */
	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity())); // 用户令牌
		params.put("version", "21"); // 版本号
		params.put("ichat_id", microChatBean.getIchat_id()); // 微聊ID
		params.put("offset", replyOffset); // 从0开始截取
		params.put("source", "3");

		mAQuery.ajax(HttpAddress.MICRO_CHAT_DETAIL, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String jsonStr,
							AjaxStatus status) {
						mAQuery.id(R.id.progress).getView()
								.setVisibility(View.GONE);
						mFooterView.setEnabled(true);
						((TextView) mFooterView
								.findViewById(R.id.list_footer_txt))
								.setText(getResources().getString(
										R.string.micro_listview_loadmore));
						((ProgressBar) mFooterView
								.findViewById(R.id.list_footer_progress))
								.setVisibility(View.GONE);

						debug("code ---> " + status.getCode());

						if (status.getCode() == 200 && jsonStr != null) {
							debug("detail json = " + jsonStr.toString());

							try {
								JSONObject jsonObject;
								// If the body fails to parse, its first character is dropped and
								// parsing is tried again. A second failure reaches the outer
								// catch, which only prints the stack trace; the same pattern
								// appears in the other callbacks.
								try {
									jsonObject = new JSONObject(jsonStr);
								} catch (JSONException e) {
									jsonObject = new JSONObject(jsonStr
											.substring(1));
								}
								// A non-zero code is passed to ShowServiceMessage as a string.
								if (jsonObject.getInt("code") == 0) {
									String replyJsonStr = jsonObject
											.getString("data");
									// An empty string or '[]' means the server has no replies at
									// this offset.
									if (replyJsonStr != null
											&& !"".equals(replyJsonStr)
											&& !"[]".equals(replyJsonStr)) {
										debug("replyJsonStr != null ="
												+ replyJsonStr);
										ArrayList<Micro_Chat_bean> datas = Micro_Chat_bean
												.str2List(replyJsonStr);
										mReplies.addAll(datas);
										// If more replies are loaded than the bean's count, the
										// label and the bean are raised to the loaded size. For
										// example, mreply 5 with 7 loaded shows 7; a smaller
										// loaded size leaves the count unchanged.
										if (mReplies.size() > microChatBean.getMreply()) {
											if (microChatBean.getMreply()!=0)
											mAQuery
													.id(R.id.micro_chat_detail_head_comment_num)
													.visibility(View.VISIBLE);
											mAQuery.id(R.id.micro_chat_detail_head_comment_num).text(
													mReplies.size()+" "
															+ getString(R.string.micro_comment));
											microChatBean.setMreply(mReplies.size());
										}
										mAdapter.notifyDataSetChanged();
										
										// The footer stays only when the total is a multiple of
										// REPLY_SIZE: 20 replies keep it and 23 remove it. When
										// the last page is exactly full, the next click returns
										// empty data and takes the 'no more data' path below.
										if (mReplies.size() % REPLY_SIZE == 0) {
											if (mListView
													.getFooterViewsCount() == 0)
												mListView
														.addFooterView(mFooterView);
										} else {
											if (mListView
													.getFooterViewsCount() != 0)
												mListView
														.removeFooterView(mFooterView);
										}
									} else {
										// Empty data after the first page removes the footer and
										// shows a 'no more data' toast; on the first page nothing
										// is shown.
										if (replyOffset > 0) {
											mFooterView.setVisibility(View.GONE);
											if (mListView
													.getFooterViewsCount() != 0)
												mListView
														.removeFooterView(mFooterView);
											Toast.makeText(
													Micro_chat_detail.this,
													getResources()
															.getString(
																	R.string.micro_reply_no_more_data),
													Toast.LENGTH_LONG).show();
										}
									}
								} else
									ShowServiceMessage.Show(getBaseContext(),
											jsonObject.getString("code"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									Micro_chat_detail.this,
									getResources().getString(
											R.string.toast_public_connecterror),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	/**
	 * Fetches the full post by ichat_id, replaces microChatBean with the parsed copy, then builds
	 * the header from it. A successful response with no data object shows a toast and closes the
	 * activity.
	 */
	private void getWEILIAODetial() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity())); // 用户令牌
		params.put("version", "21"); // 版本号
		params.put("ichat_id", microChatBean.getIchat_id()); // 微聊ID
		params.put("source", "3");

		mAQuery.ajax(HttpAddress.MICRO_CHAT_WEILIAO, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String jsonStr,
							AjaxStatus status) {

						if (status.getCode() == 200 && jsonStr != null) {

							try {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(jsonStr);
								} catch (JSONException e) {
									jsonObject = new JSONObject(jsonStr
											.substring(1));
								}
								Log.i("======MICRO_CHAT_WEILIAO====", jsonStr);
								if (jsonObject.getInt("code") == 0) {
									JSONObject job = jsonObject.optJSONObject("data");
									if (job==null) {
										Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_5, Toast.LENGTH_SHORT).show();
										finish();
										return;
									}
									// From here on, clicks, callbacks and the result intent all
									// use the server copy rather than the intent's bean.
									microChatBean = getChatBean(job);
									initData(microChatBean);
								
								} else {
									ShowServiceMessage.Show(getBaseContext(),
											jsonObject.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									Micro_chat_detail.this,
									getResources().getString(
											R.string.toast_public_connecterror),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Connects the four action buttons to onClick, shows a delete button for the user's own posts,
	 * and handles paging clicks on the footer.
	 */
	private void initListener() {

		mAQuery.id(R.id.micro_chat_detail_forward).clicked(this);
		mAQuery.id(R.id.micro_chat_detail_comment).clicked(this);
		mAQuery.id(R.id.micro_chat_detail_praise).clicked(this);
		mAQuery.id(R.id.micro_chat_detail_collect).clicked(this);
		// 设置删除按钮
		if (Integer.valueOf(GlobalVar.UserInfo.member_id) == microChatBean
				.getMember_id()) // 自己发出的微聊
			setRightButtonListener(R.drawable.icon_del2,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgreessDialog(null);
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("token", Login_util.getInstance()
									.getToken(getActivity()));
							params.put("version", "21");
							params.put("source", "3");
							params.put("ichat_id", microChatBean.getIchat_id()); 
							mAQuery.ajax(HttpAddress.MICRO_CHAT_DELETE, params,
									String.class, new AjaxCallback<String>() {
										@Override
										public void callback(String url,
												String object_str,
												AjaxStatus status) {

											// The progress dialog is dismissed before any outcome
											// is handled, so it closes on success, failure and
											// parse errors alike.
											dismissProgressDialog();
											if (status.getCode() == 200) {
												Log.e("======WEIYOU_DELETE==============",
														object_str);
												try {
													JSONObject object;
													try {
														object = new JSONObject(
																object_str);
													} catch (JSONException e) {
														object = new JSONObject(
																object_str
																		.substring(1));
													}

													// On code 0 the caller receives Delete=1 as the
													// result, so it can drop the post from its list; the
													// toast uses the activity's context after finish has
													// been called.
													if (object.getInt("code") == 0) {
														// 删除成功，进入列表
														Intent intent = new Intent();
														intent.putExtra("Delete",
																1);
														setResult(RESULT_OK,
																intent);
														finish();
														Toast.makeText(
																getActivity(),
																R.string.toast_micro_chat_prompt_6,
																Toast.LENGTH_SHORT)
																.show();
													} else {
														ShowServiceMessage
																.Show(getActivity(), ""
																		+ object.getInt("code"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											} else {
												// A status other than HTTP 200 shows a generic toast
												// and leaves the post in place.
												Toast.makeText(getActivity(),
														R.string.toast_email_1,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						}
					});

		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offset is advanced before the request, so successive clicks ask for offsets
				// 10, 20, 30 and so on. The footer stays disabled until loadData's callback
				// enables it again, which stops a second request for the same page.
				replyOffset += REPLY_SIZE;
				mFooterView.setEnabled(false);
				((TextView) mFooterView.findViewById(R.id.list_footer_txt))
						.setText(getResources().getString(
								R.string.micro_listview_loading));
				((ProgressBar) mFooterView
						.findViewById(R.id.list_footer_progress))
						.setVisibility(View.VISIBLE);

				loadData();
			}
		});
	}

	/**
	 * Shows the bean's praise and favorite flags on the buttons. The drawable id stored as the
	 * view tag is the state that onClick and the callbacks read back, so icon and tag are set
	 * together.
	 */
	private void setView() {
		//点赞了
		if (microChatBean.getIsDiged() == 1) {
			mImgPraise.setImageResource(R.drawable.icon_zan_2_p);
			mImgPraise.setTag(R.drawable.icon_zan_2_p);
			mAQuery.id(R.id.weiliao_detial_praise)
					.text(R.string.micro_praise_cancel);
		}
		//收藏了
		if (microChatBean.getIsFaved() == 1) {
			mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
			mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
			mAQuery.id(R.id.weiliao_detial_faver)
					.text(R.string.micro_fav_cancel);
		}
	}

	/**
	 * Looks up the list and the two toggle images, and inflates the footer without attaching it;
	 * loadData decides when to add it.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.micro_chat_detail_list);
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		mImgPraise = (ImageView) findViewById(R.id.micro_chat_detail_img_praise);
		mImgFavories = (ImageView) findViewById(R.id.micro_chat_detail_img_collect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.micro_chat_detail_forward: {
				String fatherStr = "";
				Micro_Chat_bean bean_parent = microChatBean.getParent();
				// Only a post that forwards another passes its own displayed text as fatherStr;
				// any other post passes an empty string.
				if (bean_parent != null && bean_parent.getContent() != null && !"".equals(bean_parent.getContent()))
				fatherStr = textViewEx.getText().toString();
				MicroChatUtil.startForward(this, microChatBean,fatherStr);
			}
				break;
			case R.id.micro_chat_detail_comment:
				MicroChatUtil.startComment(this, microChatBean);

				break;
			case R.id.micro_chat_detail_praise: {
				Integer tag = (Integer) mImgPraise.getTag();
				// A null tag counts as 0 and falls to the default branch, so a button that setView
				// left untouched starts in the 'not praised' state.
				switch (tag == null ? 0 : tag) {
					case R.drawable.icon_zan_2_p:
						mAQuery.id(R.id.weiliao_detial_praise)
								.text(R.string.micro_praise);
						mImgPraise.setImageResource(R.drawable.icon_zan_2);
						mImgPraise.setTag(R.drawable.icon_zan_2);
						// The count and flag change before the request is sent; PraiseCallback
						// undoes the change if the server reports failure.
						microChatBean.setMdig(microChatBean.getMdig()-1);
						microChatBean.setIsDiged(0);
						praiseCancel();
						break;
	
					default:
						mAQuery.id(R.id.weiliao_detial_praise)
								.text(R.string.micro_praise_cancel);
						mImgPraise
								.setImageResource(R.drawable.icon_zan_2_p);
						mImgPraise.setTag(R.drawable.icon_zan_2_p);
						microChatBean.setMdig(microChatBean.getMdig()+1);
						microChatBean.setIsDiged(1);
						praise();
						break;
				}
			}
				break;

			
			case R.id.micro_chat_detail_collect: {
				Integer tag = (Integer) mImgFavories.getTag();
				// Uses the same tag-driven toggle as praise: the favorited icon id means the click
				// removes the favorite, and anything else, including no tag, adds it.
				switch (tag == null ? 0 : tag) {
					case R.drawable.icon_shoucang_2_p: // 已收藏，点击取消收藏
						mAQuery.id(R.id.weiliao_detial_faver)
								.text(R.string.micro_fav);
						mImgFavories.setImageResource(R.drawable.icon_shoucang_2);
						mImgFavories.setTag(R.drawable.icon_shoucang_2);
						// The optimistic change is made here; FavoritesCallback reverts it when
						// the request fails.
						microChatBean.setMfav(microChatBean.getMfav()-1);
						microChatBean.setIsFaved(0);
						favoritesCancel();
						break;
					default:
						mAQuery.id(R.id.weiliao_detial_faver)
								.text(R.string.micro_fav_cancel);
						mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
						mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
						microChatBean.setMfav(microChatBean.getMfav()+1);
						microChatBean.setIsFaved(1);
						favorites();
						break;
				}
			}
				break;
		}
	}

	/**
	 * Each of the four request senders builds its parameters in an anonymous HashMap subclass,
	 * whose initializer adds the token and ichat_id. It passes them to MicroChatUtil along with
	 * the callback that reverts the shown state on failure.
	 */
	private void favorites() {
		if (microChatBean != null)
			MicroChatUtil
					.getInstance(this)
					.favorites(
							new HashMap<String, Object>() {
								{
									put("token",
											Login_util
													.getInstance()
													.getToken(
															Micro_chat_detail.this
																	.getActivity()));
									put("ichat_id", microChatBean.getIchat_id());
								}
							}, new FavoritesCallback());
	}

	private void favoritesCancel() {
		if (microChatBean != null)
			MicroChatUtil.getInstance(this).favoritesCancel(
					new HashMap<String, Object>() {
						{
							put("token", Login_util.getInstance()
									.getToken(Micro_chat_detail.this.getActivity()));
							put("ichat_id", microChatBean.getIchat_id());
						}
					}, new FavoritesCallback());
	}

	private void praiseCancel() {
		if (microChatBean != null)
			MicroChatUtil.getInstance(this).praiseCancel(
					new HashMap<String, Object>() {
						{
							put("token", Login_util.getInstance()
									.getToken(Micro_chat_detail.this.getActivity()));
							put("ichat_id", microChatBean.getIchat_id());
						}
					}, new PraiseCallback());
	}

	private void praise() {
		if (microChatBean != null)
			MicroChatUtil.getInstance(this).praise(
					new HashMap<String, Object>() {
						{
							put("token", Login_util.getInstance()
									.getToken(Micro_chat_detail.this.getActivity()));
							put("ichat_id", microChatBean.getIchat_id());
						}
					}, new PraiseCallback());
	}

	/**
	 * When another screen has set GlobalVar.MICRO_CHAT_DETAIL_REFRESH, the flag is cleared and the
	 * replies are reloaded from offset 0. The label shows micro_comment followed by mreply + 1, so
	 * 4 shows the text with 5 appended; the bean keeps its count until loadData loads more replies
	 * than that.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (GlobalVar.MICRO_CHAT_DETAIL_REFRESH) {
			GlobalVar.MICRO_CHAT_DETAIL_REFRESH = false;
			replyOffset = 0;
			mReplies.clear();
			mAdapter.notifyDataSetChanged();
			mAQuery.id(R.id.progress).getView().setVisibility(View.VISIBLE);
			if (microChatBean.getMreply()!=0)
			mAQuery
					.id(R.id.micro_chat_detail_head_comment_num)
					.visibility(View.VISIBLE);
			mAQuery.id(R.id.micro_chat_detail_head_comment_num).
			getTextView().setText(getString(R.string.micro_comment)+(microChatBean.getMreply()+1));
			loadData();
		}
	}

	/**
	 * Runs after a favorite or unfavorite request. A null body or a non-zero code flips the shown
	 * state back. If the tag is not the favorited icon it becomes favorited and mfav rises by 1;
	 * otherwise it is cleared and mfav falls by 1. Code 0 keeps the state set in onClick.
	 */
	private class FavoritesCallback extends AjaxCallback<String> {
		@Override
		public void callback(String url, String result, AjaxStatus status) {
			debug("result---> " + result);
			try {
				try {
					JSONObject jsonObject = result == null ? null : new JSONObject(result);
					if (jsonObject == null || jsonObject.getInt("code") != 0) {
						// 请求失败，恢复收藏状态
						Integer tag = (Integer) mImgFavories.getTag();
						if (tag != R.drawable.icon_shoucang_2_p) {
							mAQuery.id(R.id.weiliao_detial_faver)
									.text(R.string.micro_fav_cancel);
							mImgFavories
									.setImageResource(R.drawable.icon_shoucang_2_p);
							mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
							microChatBean.setMfav(microChatBean.getMfav()+1);
							microChatBean.setIsFaved(1);
						} else {
							mAQuery.id(R.id.weiliao_detial_faver)
									.text(R.string.micro_fav);
							mImgFavories
									.setImageResource(R.drawable.icon_shoucang_2);
							mImgFavories.setTag(R.drawable.icon_shoucang_2);
							microChatBean.setMfav(microChatBean.getMfav()-1);
							microChatBean.setIsFaved(0);
						}

					}
				} catch (JSONException e) {
					// A body that fails to parse is parsed again without its first character. The
					// result is not examined, so the state set in onClick remains.
					JSONObject jsonObject = new JSONObject(result.substring(1));
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Does for praise what FavoritesCallback does for favorites. On a null body or a non-zero
	 * code, a tag other than the plain icon_zan_2 returns to 'not praised' with mdig lowered by 1;
	 * otherwise it returns to 'praised' with mdig raised by 1.
	 */
	private class PraiseCallback extends AjaxCallback<String> {
		@Override
		public void callback(String url, String result, AjaxStatus status) {
			debug("result---> " + result);
			try {
				try {
					JSONObject jsonObject = result == null ? null : new JSONObject(result);
					if (jsonObject == null || jsonObject.getInt("code") != 0) {
						// 请求失败，恢复点赞状态
						Integer tag = (Integer) mImgPraise.getTag();
						if (tag != R.drawable.icon_zan_2) {
							mAQuery.id(R.id.weiliao_detial_praise)
									.text(R.string.micro_praise);
							mImgPraise.setImageResource(R.drawable.icon_zan_2);
							mImgPraise.setTag(R.drawable.icon_zan_2);
							microChatBean.setMdig(microChatBean.getMdig()-1);
							microChatBean.setIsDiged(0);
						} else {
							mAQuery.id(R.id.weiliao_detial_praise)
									.text(R.string.micro_praise_cancel);
							mImgPraise
									.setImageResource(R.drawable.icon_zan_2_p);
							mImgPraise.setTag(R.drawable.icon_zan_2_p);
							microChatBean.setMdig(microChatBean.getMdig()+1);
							microChatBean.setIsDiged(1);
						}

					}
				} catch (JSONException e) {
					// As in FavoritesCallback, a reparsed body is not examined, so the praise
					// state set in onClick remains.
					JSONObject jsonObject = new JSONObject(result.substring(1));
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * 把json data字段格式的数据转为一个bean
	 * @param job  data
	 */
	private Micro_Chat_bean getChatBean(JSONObject job){
		// Missing keys become optString's empty string or optInt's 0, and the avatar is set only
		// when non-empty. A nested 'parent' object is parsed recursively, so a forwarded post gets
		// its own bean with any further parents beneath it.
		Micro_Chat_bean bean = new Micro_Chat_bean();
		try {
			if (job.optString("avatar") != null && ! job.optString("avatar").equals(""))
				bean.setAvatar(job.optString("avatar"));
			bean.setNickname(job.optString("nickname"));
			bean.setCompany_id(job.optInt("company_id"));
			bean.setContent(job.optString("content"));
			bean.setCreate_date(job.optString("create_date"));
			bean.setCreate_time(job.optLong("create_time"));
			bean.setIchat_id(job.optInt("ichat_id"));
			bean.setImages(job.optString("images"));
			bean.setIsDiged(job.optInt("isDiged"));
			bean.setIsFaved(job.optInt("isFaved"));
			bean.setMdig(job.optInt("mdig"));
			bean.setMember_id(job.optInt("member_id"));
			bean.setMember_name(job.optString("member_name"));
			bean.setMfav(job.optInt("mfav"));
			bean.setMreply(job.optInt("mreply"));
			bean.setAddress(job.optString("address"));
			bean.setParent_id(job.optInt("parent_id"));
			bean.setSource(job.optString("source"));
			bean.setTransnum(job.optInt("transnum"));
			bean.setViewnum(job.optInt("viewnum"));
			bean.setExpand_type(job.optInt("expand_type"));
			bean.setExpand_id(job.optInt("expand_id"));
			bean.setVote_data(job.optString("vote_data"));
			bean.setMedia(job.optString("media"));
			bean.setMedia_type(job.optInt("media_type"));
			if (job.optJSONObject("parent")!=null) {
				bean.setParent(getChatBean(job.getJSONObject("parent")));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	/**
	 * Logs msg under TAG only while DEBUG is true.
	 */
	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set on every key press, not only back, and the key is then handed to
		// BaseActivity. The extra name is the same literal as EXTRA_KEY.
		Intent intent = new Intent();
		intent.putExtra("microChatBean", microChatBean);
		setResult(RESULT_OK, intent);
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Shows the media row when media_type is not 0: type 2 gets the audio icon and type 1 the
	 * video icon. The label is the content text between the last 《 and the last 》. For audio, a
	 * click first sets the icon: the play icon if this track is playing, and the pause icon
	 * otherwise. Then playMedia is called.
	 */
	private void loadMedia(Micro_Chat_bean bean,View mainView) {
		if (bean.getMedia_type() != 0) {
			mainView.setVisibility(View.VISIBLE);
			ImageView imgV = (ImageView) mainView.findViewById(R.id.micro_media_img);
			TextView txtV = (TextView) mainView.findViewById(R.id.micro_media_txt);
			txtV.setText(parseFases(bean.getContent()));
			if (bean.getMedia_type()==2)
				imgV.setImageResource(R.drawable.icon_audio);
			else  if (bean.getMedia_type()==1)
				imgV.setImageResource(R.drawable.icon_vedio);
			final String VedioUrl = bean.getMedia();
			final int mediaType = bean.getMedia_type();
			mainView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mediaType==2) {
					ImageView imgV = (ImageView) v.findViewById(R.id.micro_media_img);
					// contains is used because currentPlayPath stores the path after GL_ADDRESS
					// may have been prefixed, while VedioUrl can still be relative.
					if (currentPlayPath.contains(VedioUrl)&&mMediaPlayer!=null) {
						if (mMediaPlayer.isPlaying()) {
							imgV.setImageResource(R.drawable.icon_audio_play);
						}else {
							imgV.setImageResource(R.drawable.icon_audio_pause);
						}
					}
					else {
						imgV.setImageResource(R.drawable.icon_audio_pause);
					}	
					}
					playMedia(VedioUrl);
				}
			});
		}else {
			mainView.setVisibility(View.GONE);
		}
	}
/**
 * 多张图片显示
 * @param imgView     单张大图
 * @param gridview	 多张小图
 * @param data	 数据
 * @param aq    图片加载的工具
 */
	private void initImages(final ImageView imgView,final GridView gridview, String data,AQuery aq) {
		List<ImagePath> gridViewDatas = new ArrayList<ImagePath>();

		try {
			// data is a JSON array of objects with images_small and images fields. A parse error
			// only prints the stack trace and leaves both views as the layout has them.
			JSONArray imgsData = new JSONArray(data);
			for (int i = 0; i < imgsData.length(); i++) {
				JSONObject job = imgsData.getJSONObject(i);
				String paht_thumb = job.getString("images_small");
				String paht_img = job.getString("images");
				ImagePath bean = new ImagePath();
				// Relative thumbnail and full-size paths both get HttpAddress.GL_ADDRESS prefixed;
				// paths already starting with http are kept.
				if (!paht_thumb.startsWith("http")) {
					paht_thumb = HttpAddress.GL_ADDRESS + paht_thumb;
				}
				if (!paht_img.startsWith("http")) {
					paht_img = HttpAddress.GL_ADDRESS + paht_img;
				}
				bean.setImg_uri(paht_img);
				bean.setThumb(paht_thumb);
				gridViewDatas.add(bean);
			}
			// Exactly one image uses the large single view; any other count, including zero, uses
			// the grid.
			if (gridViewDatas.size() == 1) {
				gridview.setVisibility(View.GONE);
				imgView.setVisibility(View.VISIBLE);
				Bitmap placeholder = aq.getCachedImage(R.drawable.defalt_bg);
				// Loads the thumbnail with memory and file caching, a target width of 100, and a
				// 1.0 aspect ratio, fading in over the cached default background.
				aq.id(imgView).image(gridViewDatas.get(0).getThumb(), true,
						true, 100, R.drawable.defalt_bg,
						placeholder, AQuery.FADE_IN, 1.0f);
				final String  paht_thumb = gridViewDatas.get(0).getThumb();
				final String  paht_img = gridViewDatas.get(0).getImg_uri();
				aq.id(imgView).clicked(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), ActPreViewImage.class);
						intent.putExtra("bmp_thumb", paht_thumb);
						intent.putExtra("bmp_big", paht_img);
						startActivity(intent);
					}
				});
			} else {
				imgView.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				// Each row is sized as getPx times 250 divided by 3. For example, 4 images need 2
				// rows, so the grid height is 2 row heights plus 5 times getPx.
				int gridViwItemwidth = (int) (GlobalVar.getPx(getActivity()) * 250 / 3);
				int i = 0;
				// This is the ceiling of size / 3: 3 images give 1 row, and 4 to 6 give 2.
				if (gridViewDatas.size() % 3 == 0) {
					i = gridViewDatas.size() / 3;
				} else {
					i = gridViewDatas.size() / 3 + 1;
				}
				gridview.getLayoutParams().height = (int) (gridViwItemwidth * i + 5
						* GlobalVar.getPx(getActivity()));

				GridViewAddapter addapter = new GridViewAddapter(
						gridViewDatas, aq);
				gridview.setAdapter(addapter);
				gridview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped item's thumbnail and full-size URLs are passed to
						// ActPreViewImage, as in the single-image case.
						ImagePath bean = (ImagePath) gridview.getAdapter()
								.getItem(position);
						Intent intent = new Intent();
						intent.setClass(getActivity(), ActPreViewImage.class);
						intent.putExtra("bmp_thumb", bean.getThumb());
						intent.putExtra("bmp_big", bean.getImg_uri());
						startActivity(intent);
					}
				});
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns the text between the last 《 and the last 》; for example, 'a《song》b' gives 'song'.
	 * With no 》, substring throws and the content is returned unchanged; with no 《, the text
	 * before the last 》 is returned.
	 */
	private String parseFases(String content) {
		
		try {
			content = content.substring(content.lastIndexOf("《")+1, content.lastIndexOf("》"));
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Pairs a thumbnail URL with its full-size URL for the grid and the preview screen.
	 */
	public class ImagePath {

		String img_uri;
		String thumb;

		public String getImg_uri() {
			return img_uri;
		}

		public void setImg_uri(String img_uri) {
			this.img_uri = img_uri;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

	}

	/**
	 * Grid adapter over the list built by initImages, using the shared AQuery for loading.
	 */
	private class GridViewAddapter extends BaseAdapter {

		List<ImagePath> gridViewDatas;
		AQuery aq;

		GridViewAddapter(List<ImagePath> gridViewDatas, AQuery aq) {
			this.gridViewDatas = gridViewDatas;
			this.aq = aq;
		}

		@Override
		public int getCount() {
			return gridViewDatas.size();
		}

		@Override
		public ImagePath getItem(int position) {
			return gridViewDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled cell is reused and only its image is replaced, so a cell never keeps
				// an earlier image past this call.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.person_info_incon_bg_addapter_adp, null);
			}
			ImageView mainImage = (ImageView) convertView
					.findViewById(R.id.person_info_bg_download_image);

			ImagePath bean = gridViewDatas.get(position);
			Bitmap placeholder = aq.getCachedImage(R.drawable.defalt_bg);
			// While AQuery reports the grid is scrolling fast, only the placeholder is shown; the
			// real thumbnail, 60 wide and square, loads once scrolling settles.
			if (aq.shouldDelay(position, convertView, parent, bean.getThumb())) {
				aq.id(mainImage).image(placeholder, 0.75f);
			} else {
				aq.id(mainImage).image(bean.getThumb(), true, true,
						60, R.drawable.defalt_bg,
						placeholder, AQuery.FADE_IN, 1.0f);
			}
			return convertView;
		}
	}

	/**
	 * 播放多媒体
	 * @param path
	 */
		@SuppressWarnings("deprecation")
		private void playMedia(String path) {
			// Relative paths get GL_ADDRESS prefixed before the extension check, so
			// currentPlayPath always holds the full URL.
			if (!path.startsWith("http")) {
				path = HttpAddress.GL_ADDRESS + path;
			}
			// Paths ending in mp3, wav, wma or rm, in all-lower or all-upper case, play here. Any
			// other path, such as an mp4 URL, opens VideoViewActivity.
			if (path.endsWith("mp3")||path.endsWith("MP3")||path.endsWith("wav")||path.endsWith("WAV")||path.endsWith("WMA")||path.endsWith("wma")||path.endsWith("RM")||path.endsWith("rm")) {
				// The same path toggles between pause and resume. A different path pauses and
				// releases the existing player and then creates a new one.
				if (currentPlayPath.equals(path)) {									
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					}else {
						mMediaPlayer.start();
					}
				}else if(mMediaPlayer!=null){
					mMediaPlayer.pause();
					mMediaPlayer.release();
					setMediaDataSourse(path);
				}else {
					setMediaDataSourse(path);
				}
				currentPlayPath = path;
			}else {				
				Intent intent  = new Intent();
				intent.putExtra("VedioUrl", path);
				// The name is the text after the last slash, so '.../media/clip.mp4' gives
				// 'clip.mp4'.
				intent.putExtra("VedioName", path.substring(path.lastIndexOf("/")+1));
				intent.setClass(getActivity(), VideoViewActivity.class);
				startActivity(intent);
			}
		}
		
		/**
		 * Shows a toast, creates a new player for path, and starts it once asynchronous
		 * preparation completes. Setup exceptions are only printed, while playback errors show a
		 * toast and return false.
		 */
		@SuppressWarnings("deprecation")
		private void setMediaDataSourse(String path) {
			Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_7, Toast.LENGTH_SHORT).show();
			 mMediaPlayer = new MediaPlayer();
			 mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
				}
			});
			 mMediaPlayer.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(getActivity(), R.string.toast_micro_char_prompt_2, Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			try {
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepareAsync();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onDestroy() {
			// Stops and releases any player so it does not outlive the activity, then clears the
			// field.
			if (mMediaPlayer!=null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer=null;
			}
			
			super.onDestroy();
		}
}
