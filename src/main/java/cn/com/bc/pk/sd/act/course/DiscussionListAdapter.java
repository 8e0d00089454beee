/*
 * Feeds a list of Discussion objects into discussion_list_item rows for a ListView, reusing rows
 * through a Holder kept as the view tag. Each bind loads the avatar from HttpAddress.GL_ADDRESS
 * with BitmapUtils, or shows a default icon. It renders the content after turning its KK markers
 * into a tag for CustomTagHandler, and fills in name, time, source and answer count. Tapping a
 * row's comment icon sends the constructor's Handler a Message whose what is that row's position,
 * so the owning screen decides what happens.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;

import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论列表
 */
public class DiscussionListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * The empty list set here is replaced by the constructor argument, which is kept by reference
	 * rather than copied.
	 */
	private List<Discussion> mDiscussions = new ArrayList<Discussion>();
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig displayConfig;
	
	private Handler handler;
	
	public DiscussionListAdapter(Context context, List<Discussion> discussion,Handler handler){

		mContext = context;
		mDiscussions = discussion;
		// Used for every avatar load; a failed download shows user_default_avator.
		displayConfig = new BitmapDisplayConfig();
		displayConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.user_default_avator));
		
		mBitmapUtils  = new BitmapUtils(mContext);
		this.handler = handler;
	}
	
	
	@Override
	public int getCount() {
		return mDiscussions.size();
	}

	@Override
	public Discussion getItem(int position) {

		return mDiscussions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {

		Holder holder;
		// Views are looked up only when a row is first inflated; later binds read them from the
		// Holder in the tag.
		if(convertview == null){
			holder = new Holder();
			
			convertview = LayoutInflater.from(mContext).inflate(R.layout.discussion_list_item, null);

			holder.imgUserhead = (ImageView)convertview.findViewById(R.id.discussion_list_item_userhead);
			holder.txtMembername = (TextView)convertview.findViewById(R.id.discussion_list_item_membername);

			holder.txtTitle = (MyTextViewEx)convertview.findViewById(R.id.discussion_list_item_title);
			holder.txtCreateTime = (TextView)convertview.findViewById(R.id.discussion_list_item_createtime);
			holder.txtFrom = (TextView)convertview.findViewById(R.id.discussion_list_item_from);
			holder.txtAnswerNum = (TextView)convertview.findViewById(R.id.discussion_list_item_answernum);
			holder.img_comment = (ImageView)convertview.findViewById(R.id.image_answernum);
			
			convertview.setTag(holder);
		}else{
			
			holder = (Holder)convertview.getTag();
		}
		
		Discussion discussion = getItem(position);

		// Without an avatar path the default icon is set explicitly, so a recycled row never keeps
		// the previous discussion's picture.
		if(!(discussion.getAvatar() == null || "".equals(discussion.getAvatar()))){
			mBitmapUtils.display(holder.imgUserhead, HttpAddress.GL_ADDRESS + discussion.getAvatar() , displayConfig);
		}else{
			holder.imgUserhead.setImageResource(R.drawable.public_user_icon_defalt2);
		}
		
		holder.txtMembername.setText(""+discussion.getMember_name());
		// Same KK rewrite as the detail list: "<KKxKK>" turns into "<KK>x</KK>" before
		// Html.fromHtml, and insertGif then receives the plain text of the result.
		Spanned sp =  Html.fromHtml((discussion.getContent().replace("KK>", "</KK>").replace("<KK","<KK>")),
				null, new CustomTagHandler());
		holder.txtTitle.insertGif(sp+"");
		
		holder.txtCreateTime.setText(""+discussion.getCreatetime());
		holder.txtFrom.setText(" 来自"+discussion.getSource());
		// The count is wrapped in parentheses, so 5 answers show as "(5)".
		holder.txtAnswerNum.setText("("+discussion.getAnswernum()+")");
		
		// A fresh Listener is set on every bind so a recycled row reports its current position,
		// not the one it was created for.
		holder.img_comment.setOnClickListener(new Listener(position));
		
		return convertview;
	}
	
	
	class Holder{
		ImageView imgUserhead;
		TextView txtMembername;
		MyTextViewEx txtTitle;
		TextView txtCreateTime;
		TextView txtFrom;
		TextView txtAnswerNum;
		ImageView img_comment;
	}
	
	class Listener implements View.OnClickListener{
		
		private int position;
		Listener(int p){
			position = p;
		}

		@Override
		public void onClick(View v) {
			// The position travels as msg.what; no other data goes with the message.
			Message msg  = handler.obtainMessage(position);
			handler.sendMessage(msg);
		}
		
	}

}
