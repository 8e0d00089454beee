/*
 * Shows one micro-chat post that carries a vote: the post header, the vote options, and a paged
 * list of replies. onCreate takes the post bean from the intent extras. When WEILIAO_TYPE is 0 it
 * renders that bean at once; otherwise getWEILIAODetial fetches the post again and renders the
 * rebuilt bean. initData builds the list header, parses the post's vote_data into mVote, adds one
 * row per option to mOptLayout, then loads replies through loadData, with the footer view
 * advancing the offset. Voting, praise, favorite and delete each post to the server with AQuery
 * and update state held in mVote, microChatBean and the icon tags, and the bean goes back to the
 * caller as the activity result.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the forward, comment, praise and collect buttons registered in
 * initListener; onClick dispatches on the view id.
 */
public class Micro_VoteDetail extends BaseActivity implements OnClickListener{
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	/**
	 * Bound to the activity, so id() lookups search the whole content view rather than a single
	 * row.
	 */
	private AQuery mAQuery;
	private Micro_Chat_bean microChatBean;
	private ListView mListView;
	private Micro_chat_detail_adapter mAdapter;
	private View mFooterView;
	/**
	 * Step added to replyOffset on each footer click; loadData also treats a reply count that is a
	 * whole multiple of it as a sign that another page may exist.
	 */
	private static final int REPLY_SIZE = 10;
	/**
	 * Offset sent with each reply request; onResume resets it to 0 when a refresh is pending.
	 */
	private int replyOffset = 0;
	private static final String EXTRA_KEY = "microChatBean";
	/**
	 * 0 means the passed bean is complete and is rendered directly; any other value makes onCreate
	 * reload the post from the server first.
	 */
	private int WEILIAO_TYPE = 0;
	private ImageView mImgPraise;
	private ImageView mImgFavories;
	/**
	 * Backing list shared with mAdapter; loadData appends to it, onResume clears it, and its size
	 * becomes the shown reply count.
	 */
	private ArrayList<Micro_Chat_bean> mReplies = new ArrayList<Micro_Chat_bean>();
	MyTextViewEx textViewEx;
	/**
	 * Set by parseVoteDetail and then read by the option rows, the vote button and
	 * parseVoteResultData, so those all need parseVoteDetail to have run first.
	 */
	private Vote mVote = null;
	/**
	 * Holds one inflated row per vote option; child index i matches optionsList index i, which the
	 * row click handler relies on.
	 */
	private LinearLayout mOptLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.micro_votedetail);
		super.onCreate(savedInstanceState);
		setTitle(R.string.micro_votedetail);
		WEILIAO_TYPE = getIntent().getIntExtra("WEILIAO_TYPE", 0);
		mAQuery = new AQuery(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			microChatBean = (Micro_Chat_bean) bundle.getSerializable(EXTRA_KEY);
			// A missing bean only shows the connection-error toast; the activity stays open and
			// none of the views are set up.
			if(microChatBean == null) {
				Toast.makeText(this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
			} else {
				initView();
				// Type 0 hides the progress layout and renders now; otherwise the progress layout
				// stays until getWEILIAODetial gets code 0.
				if(WEILIAO_TYPE == 0){
					mAQuery.id(R.id.pub_progress_lay).visibility(View.GONE);
					initData(microChatBean);
				}else{
					getWEILIAODetial();
				}
				// Runs right away on both paths, so on the reload path it reads the intent's bean
				// before the server copy replaces microChatBean.
				initListener();
				NotificationUtil.getInstance(this).clearMicroChatReplyNotification(microChatBean.getIchat_id());
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Wires the vote button and then parses the vote data; the listener reads mVote only when
	 * clicked, after parseVoteDetail has filled it.
	 */
	private void initVoteOpt(Micro_Chat_bean bean){
		
	    mAQuery.id(R.id.toupiao_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's current label picks the action: the vote label submits, the voted
				// label shows a toast, and any other label, such as vote over, does nothing.
				String text = mAQuery.id(R.id.toupiao_btn).getText().toString();
				if (getResources().getString(R.string.vote).equals(text)) {
					// Checked option ids are joined with "||": each id is prefixed with the
					// separator and the first two characters are cut off, so ids 5 and 8 give
					// "||5||8" and then "5||8". Nothing is sent when no option is checked.
					String idsStr = "";
					if (mVote.optionsList != null) {
						for (VoteOption bean : mVote.optionsList) {
							if (bean.isCheck()) {
								idsStr += "||" + bean.getVote_option_id();
							}
						}
						if (!idsStr.equals("")) {
							idsStr = idsStr.substring(2);
							showProgreessDialog("");
							userVote(idsStr);
						}
					}
				} else if (getResources().getString(R.string.voted).equals(text)) {
					Toast.makeText(getActivity(), R.string.voted,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		parseVoteDetail(bean.getVote_data());
	}
	/**
	 * Posts the joined option ids for mVote.vote_id. On success the button is disabled and greyed,
	 * and the returned info object goes to parseVoteResultData, which redraws the rows with
	 * counts.
	 */
	private void userVote(String option_ids) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("vote_id", mVote.vote_id);
		params.put("option_ids", option_ids);
		
		mAQuery.ajax(HttpAddress.VOTE, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String jsonStr,
							AjaxStatus status) {
						// The dialog shown by the click handler is dismissed on every outcome,
						// success or failure.
						dismissProgressDialog();
						mAQuery.id(R.id.vote_layout_option).visibility(View.VISIBLE);
						if (status.getCode() == 200 && jsonStr != null) {
							debug("detail json = " + jsonStr.toString());
							JSONObject jsonObject;
							try {
								// If the body does not parse, one leading character is dropped and
								// parsing is retried; a second failure falls to the outer catch
								// and is only printed. The other server callbacks use the same
								// retry.
								try {
									jsonObject = new JSONObject(jsonStr);
								} catch (JSONException e) {
									jsonObject = new JSONObject(jsonStr
											.substring(1));
								}
								// Code 0 is success; any other code is passed on as a string to
								// ShowServiceMessage.
								if (jsonObject.getInt("code") == 0) {
									mAQuery.id(R.id.toupiao_btn).clickable(false);
									
									mAQuery.id(R.id.toupiao_btn).backgroundColor(getResources().getColor(R.color.deep_gray));
									mAQuery.id(R.id.toupiao_btn).text(R.string.voted);
									String replyJsonStr = jsonObject
											.getString("info");
									parseVoteResultData(replyJsonStr);
								} else {
									ShowServiceMessage.Show(getBaseContext(),
											jsonObject.getString("code"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									Micro_VoteDetail.this,
									getResources()
											.getString(
													R.string.toast_public_connecterror),
									Toast.LENGTH_LONG).show();
						}
					}

				});
	}
	/**
	 * Expects an object with vote_num and an options array of entries holding option_id,
	 * percentage and vote_num. Each entry updates the VoteOption with the same id, then every row
	 * is rebuilt in result mode.
	 */
	private void parseVoteResultData(String result) {
		JSONObject obj;
		try {
			obj = new JSONObject(result);

			JSONArray array = new JSONArray(obj.getString("options"));
			mVote.vote_num = obj.getString("vote_num");
			// Setting can_vote to false switches getView into result mode, so the check further
			// down always holds and the rows show counts instead of click handlers.
			mVote.can_vote = false;
			
			mAQuery.id(R.id.toupiao_in_num).text(mVote.vote_num+getString(R.string.micro_vote_detail_title));
	
			// Old rows are removed before the new ones are added, so the options are not listed
			// twice.
			if(mOptLayout != null) {
				mOptLayout.removeAllViews();
			}
			for(int i = 0; i < array.length(); i ++) {
				JSONObject arObj = array.getJSONObject(i);
				String optId = arObj.getString("option_id");
				// An option with no entry in the response keeps its previous percentage and count.
				for(VoteOption opt : mVote.optionsList) {
					if(opt.getVote_option_id().equals(optId)){
						opt.setPercentage(arObj.getInt("percentage"));
						opt.setVote_num(arObj.getInt("vote_num"));
					}
				}
			}
			if(mVote.can_vote == false) {
				sortList();
				for(int i = 0; i < mVote.optionsList.size(); i ++) {
					mOptLayout.addView(getView(i));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	// Marks the option_type options with the highest percentage as checked.
	private void sortList() {
		// A copy is sorted so optionsList keeps its display order; rows are still drawn in the
		// original order, and only the first option_type entries by percentage are flagged.
		List<VoteOption> sortOptList = new ArrayList<VoteOption>();
		sortOptList.addAll(mVote.optionsList);
		Collections.sort(sortOptList, new ValComparator());
		
		// Example: percentages 50, 30 and 20 with option_type 2 flag the 50 and 30 options. Ties
		// keep list order because Collections.sort is stable.
		for(int i = 0; i < mVote.option_type; i ++) {
			VoteOption vo = sortOptList.get(i);
			// The copy holds the same object references as optionsList, and isCheck is set on the
			// element found there.
			if(mVote.optionsList.contains(vo)) {
				int index = mVote.optionsList.indexOf(vo);
				mVote.optionsList.get(index).isCheck = true;
			}
		}
		sortOptList.clear();
	}
	
	/**
	 * Orders options by descending percentage: with lhs 30 and rhs 50 it returns 20, so lhs sorts
	 * after rhs.
	 */
	public class ValComparator implements Comparator<VoteOption> {

		public ValComparator() {
		}

		public int compare(VoteOption lhs, VoteOption rhs) {
			return (int) (rhs.getPercentage() - lhs.getPercentage());
		}
	}
	
	/**
	 * Builds mVote from the vote_data JSON. Every field is read with a get* call, so any missing
	 * key lands in the catch, which shows a toast and finishes the activity.
	 */
	private void parseVoteDetail(String detailStr) {
		try {
			mVote = new Vote();
			JSONObject obj = new JSONObject(detailStr);
			mVote.vote_id = obj.getString("vote_id");
			mVote.subject = obj.getString("subject");
			mVote.content = obj.getString("content");
			mVote.member_id = obj.getString("member_id");
			mVote.company_id = obj.getString("company_id");
			mVote.starttime = obj.getString("starttime");
			mVote.endtime = obj.getString("endtime");
			mVote.vote_type = obj.getString("vote_type");
			// option_type is used both as the most options a voter may check and as how many top
			// results sortList flags.
			mVote.option_type = obj.getInt("option_type");
			mVote.vote_num = obj.getString("vote_num");
			mVote.result_see_type = obj.getString("result_see_type");
			mVote.member_name = obj.getString("member_name");
			mVote.end_date = obj.getString("end_date");
			mVote.is_over = obj.getBoolean("is_over");
			mVote.can_vote = obj.getBoolean("can_vote");
			String optStr = obj.getString("options");
			mVote.optionsList = VoteOption.str2List(optStr);

			mAQuery.id(R.id.vote_layout_option).visibility(View.VISIBLE);

			mAQuery.id(R.id.toupiao_in_num).text(mVote.vote_num+getString(R.string.micro_vote_detail_title));
			mAQuery.id(R.id.toupiao_max_num).text(getString(R.string.micro_vote_detail_title_2)+mVote.option_type+getString(R.string.micro_vote_detail_title_3));

			// When the user cannot vote, the screen shows results: the title changes, and the
			// button is greyed and disabled, labelled vote over or voted depending on is_over.
			if (mVote.can_vote == false) {
				setTitle(R.string.vote_result);

				if (mVote.is_over) {
					mAQuery.id(R.id.toupiao_btn).text(R.string.vote_over);
				} else {
					mAQuery.id(R.id.toupiao_btn).text(R.string.voted);
				}
				mAQuery.id(R.id.toupiao_btn).clickable(false);
				mAQuery.id(R.id.toupiao_btn).backgroundColor(
						getResources().getColor(R.color.deep_gray));
			} else {
				mAQuery.id(R.id.toupiao_btn).text(R.string.vote);
			}
			// In result mode sortList flags the top options before the rows are drawn, so those
			// rows show the pressed check icon.
			if (!mVote.optionsList.isEmpty()) {
				if(mVote.can_vote == false) {
					sortList();
				}
				for (int i = 0; i < mVote.optionsList.size(); i++) {
					mOptLayout.addView(getView(i));
				}
			}

		} catch (JSONException e) {
			Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_5,
					Toast.LENGTH_SHORT).show();
			finish();
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates the row for the option at position. In voting mode a tap on the row toggles its
	 * check; in result mode the row shows a check icon for flagged options that have votes, plus
	 * the count and percentage text.
	 */
	public View getView(final int position){
		final VoteOption opt = mVote.optionsList.get(position);
		View convertView = LayoutInflater.from(this).inflate(R.layout.toupiao_list_item,
				null);
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.toupiao_item_name).text(opt.getText());
		
		// Only options with an image show a thumbnail. The small image path is prefixed with
		// GL_ADDRESS, and that one URL is passed to the preview as both the thumb and the big
		// extra.
		if (opt.getImage() != null && !opt.getImage().equals("")
				&& opt.getImage().length() != 0) {
			final String imgThumb = HttpAddress.GL_ADDRESS
					+ opt.getImage_small();
			aq.id(R.id.toupiao_item_imageView).visibility(View.VISIBLE);
			aq.id(R.id.toupiao_item_imageView).image(imgThumb, false, true);
			aq.id(R.id.toupiao_item_imageView).clicked(
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									ActPreViewImage.class);
							intent.putExtra("bmp_thumb", imgThumb);
							intent.putExtra("bmp_big", imgThumb);
							startActivity(intent);
						}
					});
		} else {
			aq.id(R.id.toupiao_item_imageView).visibility(View.GONE);
		}

		// Rows react to taps only while voting is allowed and the vote is not over.
		if (mVote.can_vote && mVote.is_over == false) {
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageView checkbox = (ImageView) v
							.findViewById(R.id.toupiao_item_checkBox);
					// The option's isCheck flag is toggled and copied into the row tag. The
					// overflow loop below looks only for the tag string "true", so any other tag
					// counts as unchecked.
					if (mVote.optionsList.get(position).isCheck()) {
						checkbox.setImageResource(R.drawable.danxuan);
						mVote.optionsList.get(position).setCheck(false);
						v.setTag("fasle");
					} else {

						checkbox.setImageResource(R.drawable.danxuan_press);
						mVote.optionsList.get(position).setCheck(true);
						v.setTag("true");
					}
					int checkSize = 0;
					for (int i = 0; i < mVote.optionsList.size(); i++) {
						VoteOption bean = mVote.optionsList
								.get(i);
						if (bean.isCheck()) {
							checkSize++;
						}

					}

					// Too many options selected: uncheck the first other checked one.
					if (checkSize > mVote.option_type) {
						// Rows are scanned in display order, so with option_type 1 and option 0
						// checked, tapping option 2 unchecks option 0. Child index i also serves
						// as the optionsList index.
						for (int i = 0; i < mOptLayout
								.getChildCount(); i++) {
							if ("true".equals(mOptLayout.getChildAt(i).getTag())
									&& i != position) {
								ImageView img = (ImageView) mOptLayout
										.getChildAt(i)
										.findViewById(
												R.id.toupiao_item_checkBox);
								img.setImageResource(R.drawable.danxuan);
								mOptLayout.getChildAt(i).setTag("fasle");
								mVote.optionsList.get(i).setCheck(false);
								break;
							}
						}
					}
				}
			});
		} else {
			// In result mode only flagged options with at least one vote show the pressed icon;
			// the others hide the check box but keep its space.
			if (opt.isCheck && opt.getVote_num() > 0) {
				aq.id(R.id.toupiao_item_checkBox).image(R.drawable.danxuan_press);
			} else {
				aq.id(R.id.toupiao_item_checkBox).visibility(View.INVISIBLE);
			}
			aq.id(R.id.toupiao_item_result).text(""+opt.getVote_num()+
					getString(R.string.micro_vote_detail_txt1)+"("+opt.getPercentage()+"%)");
		}

		return convertView;
	}
	
	/**
	 * Must run after initView because it uses mListView. It adds the header before setAdapter,
	 * then looks up the option container once and caches it in mOptLayout.
	 */
	private void initData(Micro_Chat_bean microChatBean) {
		mAdapter = new Micro_chat_detail_adapter(this, mReplies);
		View headView = getLayoutInflater().inflate(R.layout.micro_votedetail_head, null);
		mListView.addHeaderView(headView);
		mListView.setAdapter(mAdapter);
		
		if(mOptLayout == null) {
			mOptLayout = (LinearLayout)mAQuery.id(R.id.toupiao_layout_item).getView();
		}
		
		// parseVoteDetail may call finish(), but the remaining steps of this method still run in
		// this call.
		initVoteOpt(microChatBean);
		
		String menberName = microChatBean.getMember_name();
		String date = microChatBean.getCreate_date();
		String content = microChatBean.getContent();
		String avater = microChatBean.getAvatar();
		mAQuery.id(R.id.micro_chat_detail_head_membername).text(menberName);
		mAQuery.id(R.id.micro_chat_detail_head_create_date).text(date);
		mAQuery.id(R.id.micro_chat_detail_head_source).text(microChatBean.getSource());
		// The comment count view is made visible only when mreply is nonzero, though its text is
		// always set.
		if(microChatBean.getMreply() != 0){
			mAQuery.id(R.id.micro_chat_detail_head_comment_num).visibility(View.VISIBLE);
		}
		mAQuery.id(R.id.micro_chat_detail_head_comment_num).text(microChatBean.getMreply()+" "+getString(R.string.micro_comment));
		
		textViewEx  = (MyTextViewEx) headView.findViewById(R.id.micro_chat_detail_head_content);
		// The KK markers are rewritten before Html.fromHtml with CustomTagHandler: "<KKabcKK>"
		// becomes "<KKabc</KK>" and then "<KK>abc</KK>". The plain text goes to insertGif, and the
		// RichtextParse result replaces the view's text.
		if (content != null && !content.equals("")) {
			Spanned sp = Html.fromHtml(content.replace("KK>", "</KK>").replace(
					"<KK", "<KK>"), null, new CustomTagHandler());
			debug("sp = " + sp.toString());

			textViewEx.insertGif(sp.toString());

			SpannableString spann = RichtextParse
					.formatContentNoClick(textViewEx.getText(), this);
			textViewEx.setText(spann);
			textViewEx.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		ImageView userhead = (ImageView) headView.findViewById(R.id.micro_chat_detail_head_userhead);
		if(avater != null && !avater.equals("")){
			ImageOptions options = new ImageOptions();
			options.memCache = true;
			options.fileCache = true;
			options.fallback = R.drawable.user_default_avator;
			// An avatar value containing "http" is used as a full URL; any other value is joined
			// to GL_ADDRESS.
			if(avater.contains("http")){
				mAQuery.id(userhead).image(avater, options);
			}else{
				mAQuery.id(userhead).image(HttpAddress.GL_ADDRESS + avater, options);
			}
			userhead.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),PersonInfoAct.class);
					// Member ids are compared as strings to choose between the user's own profile
					// (isME) and another user's profile (UserID).
					if((microChatBean.getMember_id()+"").equals(GlobalVar.UserInfo.member_id)){
						intent.putExtra("isME", true);
					}else{
						intent.putExtra("UserID", microChatBean.getMember_id()+"");
					}
					
					startActivity(intent);
				}
			});
		}
		// Praise and favorite icons are restored whether or not the item has an avatar.
		setView();
		// Replies are fetched only when the post reports some; otherwise the list progress view is
		// hidden.
		if(microChatBean.getMreply() > 0) {
			loadData();
		} else {
			mAQuery.id(R.id.progress).visibility(View.GONE);
		}
	}
	/**
	 * Requests the page of replies at replyOffset and appends it to mReplies; on every response
	 * the footer first goes back to its enabled, idle state.
	 */
	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("version", "21");
		params.put("ichat_id", microChatBean.getIchat_id());
		params.put("offset", replyOffset);
		params.put("source", "3");
		
		mAQuery.ajax(HttpAddress.MICRO_CHAT_DETAIL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String jsonStr, AjaxStatus status) {
				mFooterView.setEnabled(true);
				((TextView)mFooterView.findViewById(R.id.list_footer_txt)).setText(getResources().getString(R.string.micro_listview_loadmore));
				((ProgressBar)mFooterView.findViewById(R.id.list_footer_progress)).setVisibility(View.GONE);
				debug("code ---> " + status.getCode());
				if(status.getCode() == 200 && jsonStr != null) {
					debug("detail json = " + jsonStr.toString());
					JSONObject jsonObject;
					try {
						try {
							jsonObject = new JSONObject(jsonStr);
						} catch (JSONException e) {
							jsonObject = new JSONObject(jsonStr.substring(1));
						}
						if (jsonObject.getInt("code") == 0) {
							String replyJsonStr = jsonObject.getString("data");
							// An empty page matters only past the first page: the footer is
							// removed and a no-more toast is shown. At offset 0 nothing changes.
							if(replyJsonStr == null || "".equals(replyJsonStr) || "[]".equals(replyJsonStr)) {
								if(replyOffset > 0) {
									mFooterView.setVisibility(View.GONE);
									if(mListView.getFooterViewsCount() != 0) {
										mListView.removeFooterView(mFooterView);
									}
									Toast.makeText(Micro_VoteDetail.this, getResources().getString(R.string.micro_reply_no_more_data), Toast.LENGTH_LONG).show();
								}
							} else {
								ArrayList<Micro_Chat_bean> datas = Micro_Chat_bean.str2List(replyJsonStr);
								mReplies.addAll(datas);
								if(mReplies.size() > 0) {
									mAQuery.id(R.id.micro_chat_detail_head_comment_num).visibility(View.VISIBLE);
									mAQuery.id(R.id.micro_chat_detail_head_comment_num).text(mReplies.size()+" "+getString(R.string.micro_comment));
									// The bean's reply count follows the loaded replies, so the
									// activity result carries it.
									microChatBean.setMreply(mReplies.size());
									mAdapter.notifyDataSetChanged();
								}
								// A count that is a whole multiple of REPLY_SIZE keeps the
								// load-more footer: 20 replies keep it and 23 remove it. A last
								// page that is exactly full is only detected by the next, empty
								// response.
								if(mReplies.size() % REPLY_SIZE == 0) {
									if(mListView.getFooterViewsCount() == 0) {
										mListView.addFooterView(mFooterView);
									}
								} else {
									if(mListView.getFooterViewsCount() != 0) {
										mListView.removeFooterView(mFooterView);
									}
								}
							}
						}else {
							ShowServiceMessage.Show(getBaseContext(),jsonObject.getString("code"));
						}
					}catch(JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(Micro_VoteDetail.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Reloads the post by ichat_id. On success the data object is turned into a bean by
	 * getChatBean, which replaces microChatBean and goes to initData; code 0 without a data object
	 * shows a toast and finishes.
	 */
	private void getWEILIAODetial() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("version", "21");
		params.put("ichat_id", microChatBean.getIchat_id());
		params.put("source", "3");

		mAQuery.ajax(HttpAddress.MICRO_CHAT_WEILIAO, params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String jsonStr,AjaxStatus status) {
						if (status.getCode() == 200 && jsonStr != null) {
							JSONObject jsonObject;try {
								try {
									jsonObject = new JSONObject(jsonStr);
								} catch (JSONException e) {
									jsonObject = new JSONObject(jsonStr.substring(1));
								}
								if (jsonObject.getInt("code") == 0) {
									mAQuery.id(R.id.pub_progress_lay).visibility(View.GONE);
									JSONObject job = jsonObject.optJSONObject("data");
									if(job ==null){
										Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_5, Toast.LENGTH_SHORT).show();
										finish();
										return;
									}
									microChatBean = getChatBean(job);
									initData(microChatBean);
								} else {
									ShowServiceMessage.Show(getBaseContext(),jsonObject.getString("code"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(Micro_VoteDetail.this,getResources().getString(R.string.toast_public_connecterror),Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	
	/**
	 * Must run after initView because it sets the footer's listener. The delete button is offered
	 * only when the post's member id equals the logged-in user's id.
	 */
	private void initListener() {
		mAQuery.id(R.id.micro_chat_detail_forward).clicked(this);
		mAQuery.id(R.id.micro_chat_detail_comment).clicked(this);
		mAQuery.id(R.id.micro_chat_detail_praise).clicked(this);
		mAQuery.id(R.id.micro_chat_detail_collect).clicked(this);
		if(Integer.valueOf(GlobalVar.UserInfo.member_id) == microChatBean.getMember_id()){
			setRightButtonListener(R.drawable.icon_del2, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showProgreessDialog(null);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("token", Login_util.getInstance().getToken(getActivity()));
					params.put("source", "3");
					params.put("ichat_id", microChatBean.getIchat_id());
					mAQuery.ajax(HttpAddress.MICRO_CHAT_DELETE, params, String.class, new AjaxCallback<String>(){
						@Override
						public void callback(String url, String object_str,
								AjaxStatus status) {
							dismissProgressDialog();
							if (status.getCode() == 200) {
								Log.e("======WEIYOU_DELETE==============", object_str);
								JSONObject object;
								try {
									try {
										object = new JSONObject(object_str);
									} catch (JSONException e) {
										object = new JSONObject(object_str.substring(1));
									}
									// A successful delete returns Delete=1 in the result intent;
									// the toast is shown after finish() is called.
									if(object.getInt("code") == 0){
										Intent intent = new Intent();
										intent.putExtra("Delete", 1);
										setResult(RESULT_OK, intent);
										finish();
										Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_6, Toast.LENGTH_SHORT).show();
									}else{
										ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							} else {
								Toast.makeText(getActivity(), R.string.toast_email_1, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
		mFooterView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap advances the offset by one page and disables the footer until
				// loadData's callback enables it again, so taps in between start no request.
				replyOffset = replyOffset + REPLY_SIZE;
				mFooterView.setEnabled(false);
				((TextView)mFooterView.findViewById(R.id.list_footer_txt)).setText(getResources().getString(R.string.micro_listview_loading));
				((ProgressBar)mFooterView.findViewById(R.id.list_footer_progress)).setVisibility(View.VISIBLE);
				loadData();
			}
		});
	}
	
	/**
	 * Sets only the active states; inactive icons keep their layout default and have no tag, which
	 * onClick treats as not praised or not favorited.
	 */
	private void setView() {
		if (microChatBean.getIsDiged() == 1) {
			mImgPraise.setImageResource(R.drawable.icon_zan_2_p);
			mImgPraise.setTag(R.drawable.icon_zan_2_p);
			mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise_cancel);
		}
		if (microChatBean.getIsFaved() == 1) {
			mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
			mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
			mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav_cancel);
		}

	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.vote_list);
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mImgPraise = (ImageView) findViewById(R.id.micro_chat_detail_img_praise);
		mImgFavories = (ImageView) findViewById(R.id.micro_chat_detail_img_collect);
	}
	@Override
	public void onClick(View v) {
		// Praise and favorite change the icon, tag, count and flag at once, before the server
		// answers; the callbacks undo the change when the server reports a failure.
		switch (v.getId()) {
		case R.id.micro_chat_detail_forward:
			String fatherStr = "";
			Micro_Chat_bean bean_parent = microChatBean.getParent();
			if (bean_parent != null && bean_parent.getContent() != null
					&& !"".equals(bean_parent.getContent())) {
				// Forwarding passes the rendered content text only when the post has a parent with
				// content.
				fatherStr = textViewEx.getText().toString();
			}
			MicroChatUtil.startForward(this, microChatBean, fatherStr);
			break;
		case R.id.micro_chat_detail_comment:
			MicroChatUtil.startComment(this, microChatBean);
			break;
		case R.id.micro_chat_detail_praise:
			Integer tag = (Integer) mImgPraise.getTag();
			// The icon tag, a drawable id, holds the current state; a null tag maps to 0 and falls
			// to the default branch, which praises.
			switch (tag == null ? 0 : tag) {
			case R.drawable.icon_zan_2_p:
				mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise);
				mImgPraise.setImageResource(R.drawable.icon_zan_2);
				mImgPraise.setTag(R.drawable.icon_zan_2);
				microChatBean.setMdig(microChatBean.getMdig() -1);
				microChatBean.setIsDiged(0);
				praiseCancel();
				break;

			default:
				mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise_cancel);
				mImgPraise.setImageResource(R.drawable.icon_zan_2_p);
				mImgPraise.setTag(R.drawable.icon_zan_2_p);
				microChatBean.setMdig(microChatBean.getMdig() + 1);
				microChatBean.setIsDiged(1);
				praise();
				break;
			}
			break;
		case R.id.micro_chat_detail_collect:
			Integer tag2 = (Integer) mImgFavories.getTag();
			switch (tag2 == null ? 0 : tag2) {
			case R.drawable.icon_shoucang_2_p:
				mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav);
				mImgFavories.setImageResource(R.drawable.icon_shoucang_2);
				mImgFavories.setTag(R.drawable.icon_shoucang_2);
				microChatBean.setMfav(microChatBean.getMfav() - 1);
				microChatBean.setIsFaved(0);
				favoritesCancel();
				break;

			default:
				mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav_cancel);
				mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
				mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
				microChatBean.setMfav(microChatBean.getMfav() + 1);
				microChatBean.setIsFaved(1);
				favorites();
				break;
			}
			break;
		default:
			break;
		}
	}
	private void favorites() {
		if(microChatBean != null) {
			// The request map is an anonymous HashMap subclass filled in an initializer block with
			// the token and ichat_id, then sent by MicroChatUtil with the favorites callback.
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("token", Login_util.getInstance().getToken(getActivity()));
					put("ichat_id", microChatBean.getIchat_id());
				}
			};
			MicroChatUtil.getInstance(this).favorites(params, new FavoritesCallback());
		}
	}
	
	private void favoritesCancel() {
		if(microChatBean != null) {
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("token", Login_util.getInstance().getToken(getActivity()));
					put("ichat_id", microChatBean.getIchat_id());
				}
			};
			MicroChatUtil.getInstance(this).favoritesCancel(params, new FavoritesCallback());
		}
	}
	
	private void praiseCancel() {
		if(microChatBean != null) {
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("token", Login_util.getInstance().getToken(getActivity()));
					put("ichat_id", microChatBean.getIchat_id());
				}
			};
			MicroChatUtil.getInstance(this).praiseCancel(params, new PraiseCallback());
		}
	}
	
	private void praise() {
		if(microChatBean != null) {
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("token", Login_util.getInstance().getToken(getActivity()));
					put("ichat_id", microChatBean.getIchat_id());
				}
			};
			MicroChatUtil.getInstance(this).praise(params, new PraiseCallback());
		}
	}
	
	// Reverts the already applied praise state when the server reports a failure.
	private class PraiseCallback extends AjaxCallback<String> {
		@Override
		public void callback(String url, String result, AjaxStatus status) {
			debug("result---> " + result);
			try {
				// A null result counts as code -1, so both a null body and any code other than 0
				// trigger the rollback, which reads the icon tag to see which way to go.
				JSONObject jsonObject = result == null ? null : new JSONObject(result);
				int code = jsonObject == null ? -1 : jsonObject.getInt("code");
				if (code != 0) {
					Integer tag = (Integer) mImgPraise.getTag();
					// An icon not in the unpraised state is reset to unpraised and the count is
					// lowered; an unpraised icon is set back to praised and the count raised.
					if (tag != R.drawable.icon_zan_2) {
						mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise);
						mImgPraise.setImageResource(R.drawable.icon_zan_2);
						mImgPraise.setTag(R.drawable.icon_zan_2);
						microChatBean.setMdig(microChatBean.getMdig() -1);
						microChatBean.setIsDiged(0);
					} else {
						mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise_cancel);
						mImgPraise.setImageResource(R.drawable.icon_zan_2_p);
						mImgPraise.setTag(R.drawable.icon_zan_2_p);
						microChatBean.setMdig(microChatBean.getMdig() + 1);
						microChatBean.setIsDiged(1);
					}
				}
			} catch (JSONException e) {
				// A body that fails to parse leaves the praise state as it is; the result of the
				// retried parse is not read.
				try {
					new JSONObject(result.substring(1));
				} catch (JSONException e1) {}
			}
		}
	}
	// Reverts the already applied favorite state when the server reports a failure.
	private class FavoritesCallback extends AjaxCallback<String> {

		@Override
		public void callback(String url, String result, AjaxStatus status) {
			debug("result---> " + result);
			try {
				JSONObject jsonObject = result == null ? null : new JSONObject(result);
				int code = jsonObject == null ? -1 : jsonObject.getInt("code");
				if (code != 0) {
					Integer tag = (Integer) mImgFavories.getTag();
					// Same rollback as PraiseCallback, keyed on the favorited icon: a state that
					// is not favorited is set back to favorited, and a favorited one to not
					// favorited.
					if (tag != R.drawable.icon_shoucang_2_p) {
						mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav_cancel);
						mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
						mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
						microChatBean.setMfav(microChatBean.getMfav() + 1);
						microChatBean.setIsFaved(1);
					} else {
						mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav);
						mImgFavories.setImageResource(R.drawable.icon_shoucang_2);
						mImgFavories.setTag(R.drawable.icon_shoucang_2);
						microChatBean.setMfav(microChatBean.getMfav() -1);
						microChatBean.setIsFaved(0);
					}
				}
			} catch (JSONException e) {
				try {
					new JSONObject(result.substring(1));
				} catch (JSONException e1) {}
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared GlobalVar flag is consumed here. When it is set, replies restart from offset
		// 0, and the header shows a fixed prefix with mreply plus one until loadData's response
		// rewrites the count.
		if(GlobalVar.MICRO_CHAT_DETAIL_REFRESH) {
			GlobalVar.MICRO_CHAT_DETAIL_REFRESH = false;
			replyOffset = 0;
			mReplies.clear();
			mAQuery.id(R.id.micro_chat_detail_head_comment_num).getTextView().setText("评论" + (microChatBean.getMreply() + 1) + "");
			loadData();
		}
	}
	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The bean is put back under EXTRA_KEY, so the caller receives the praise, favorite and
		// reply-count changes made here.
		Intent intent = new Intent();
		intent.putExtra(EXTRA_KEY, microChatBean);
		// The possibly changed bean is returned on any key press, not only on back.
		setResult(RESULT_OK, intent);
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Copies the post fields with opt* getters, so a missing key gives an empty string or 0
	 * instead of an error. The parent is read recursively; only getJSONObject there can throw, and
	 * the catch returns the bean filled so far.
	 */
	private Micro_Chat_bean getChatBean(JSONObject job) {
		Micro_Chat_bean bean = new Micro_Chat_bean();
		try {
			if (job.optString("avatar") != null && !job.optString("avatar").equals("")) {
				bean.setAvatar(job.optString("avatar"));
			}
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
			if (job.optJSONObject("parent") != null) {
				bean.setParent(getChatBean(job.getJSONObject("parent")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
