/*
 * Helpers for the micro-chat feature. Instance methods send praise and favorite requests through a
 * static AQuery. Static methods open the comment, reply, forward, new-post and member-selection
 * screens with the extras those screens receive. The static context and AQuery are set only in
 * getInstance, so getInstance must run before any request method, including the static
 * favoritesCancel.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.util.HashMap;

public class MicroChatUtil {

	private MicroChatUtil (){}
	
	/**
	 * Shared by all four request methods. It is null until getInstance has run.
	 */
	private static AQuery mAQuery;
	private static Context mContext;

	private static MicroChatUtil microChatUtil;
	
	/**
	 * Because microChatUtil is never assigned, every call takes the first branch. It replaces the
	 * static context and AQuery with ones built from the given context and returns a new instance.
	 */
	public static synchronized MicroChatUtil getInstance(Context context){
		if (microChatUtil==null) {
			mContext=context;
			mAQuery=new AQuery(mContext);
			return new MicroChatUtil();
		}
		return microChatUtil;
	}
	
	
	/**
	 * 点赞
	 */
	public void praise(HashMap<String, Object> params,AjaxCallback<String> callback){
		mAQuery.ajax(HttpAddress.MICRO_CHAT_PRAISE, params, String.class, callback);
	}
	
	
	/**
	 * 取消点赞
	 */
	public void praiseCancel(HashMap<String, Object> params,AjaxCallback<String> callback){
		mAQuery.ajax(HttpAddress.MICRO_CHAT_PRAISE_CANCEL, params, String.class, callback);
	}
	
	/**
	 * 收藏
	 */
	public  void favorites(HashMap<String, Object> params,AjaxCallback<String> callback){
		mAQuery.ajax(HttpAddress.MICRO_CHAT_FAVORITES, params, String.class, callback);
	}
	
	/**
	 * 取消收藏
	 */
	public static void favoritesCancel(HashMap<String, Object> params,AjaxCallback<String> callback){
		// This method is static but uses the same mAQuery, so it also fails until getInstance has
		// been called.
		mAQuery.ajax(HttpAddress.MICRO_CHAT_FAVORITES_CANCEL, params, String.class, callback);
	}
	
	/**
	 * EXTRA_KEY_TYPE carries 1 for comment, 2 for reply and 3 for forward to
	 * Micro_chat_comment_act.
	 */
	public static final String EXTRA_KEY_BEAN="microChatBean";
	private static final String EXTRA_KEY_TYPE="type";
	private static final int COMMENT_TYPE=1;
	private static final int REPLY_TYPE=2;
	private static final int FORWARD_TYPE=3;
	private static final String FORWORD_FATHER="forword_father";

	/**
	 * 开始转发
	 */
	public static void startForward(Context context,Micro_Chat_bean micro_Chat_bean,String fatherStr){
		Intent intent=new Intent(context, Micro_chat_comment_act.class);
		intent.putExtra(EXTRA_KEY_BEAN, micro_Chat_bean);
		intent.putExtra(EXTRA_KEY_TYPE, FORWARD_TYPE);
		intent.putExtra(FORWORD_FATHER, fatherStr);
		context.startActivity(intent);
	}
	
	/**
	 * 开始评论
	 */
	public static void startComment(Context context,Micro_Chat_bean micro_Chat_bean){
		Intent intent=new Intent(context, Micro_chat_comment_act.class);
		intent.putExtra(EXTRA_KEY_BEAN, micro_Chat_bean);
		intent.putExtra(EXTRA_KEY_TYPE, COMMENT_TYPE);
		context.startActivity(intent);
	}
	
	/**
	 * 开始回复
	 */
	public static void startReply(Context context,Micro_Chat_bean micro_Chat_bean){
		Intent intent=new Intent(context, Micro_chat_comment_act.class);
		intent.putExtra(EXTRA_KEY_BEAN, micro_Chat_bean);
		intent.putExtra(EXTRA_KEY_TYPE, REPLY_TYPE);
		context.startActivity(intent);
	}
	
	
	/**
	 * 发表新微聊
	 */
	public static void newChat(Context context){
		Intent _i = new Intent(context,NewMicroChat.class);
		context.startActivity(_i);
	}
	
	
	
	/**
	 * Request code 9 is returned to the calling activity's onActivityResult when member selection
	 * finishes.
	 */
	public static final int REQUEST_CODE_MEMBER_LIST=9;
	/**
	 * 启动人员列表多选
	 */
	public static void startMemberListMulti(Activity context){
		Intent _i = new Intent(context,ActMemberSelect.class);
		// Opens ActMemberSelect in multi-choice mode.
		_i.putExtra("isMultiChoice", true);
		context.startActivityForResult(_i, REQUEST_CODE_MEMBER_LIST);
	}

}
