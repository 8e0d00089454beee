/*
 * Binds a list of document comment replies to rows of the micro-chat detail layout, keeping each
 * row's view lookups in a Holder stored as the view tag. For each row, getView fills in the name
 * and time and renders the content through an HTML pass with a custom tag handler, GIF insertion
 * and rich-text formatting. It also loads the avatar with AQuery and wires the reply icon to open
 * a discussion screen for a result. The list is stored by reference, so changes made through it
 * show up after notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;
import cn.com.pelrovio.projectk.act.micro_chat.RichtextParse;
import cn.com.pelrovio.projectk.domain.commentDocument_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.util.List;

public class document_detail_Adapter extends BaseAdapter{
	private Activity mContext;
	private List<commentDocument_bean> mReplies;
	private AQuery mAQuery;
	
	public document_detail_Adapter(Activity context, List<commentDocument_bean> replies){
		mContext = context;
		mAQuery = new AQuery(mContext);
		this.mReplies = replies;
	}
	@Override
	public int getCount() {
		return mReplies.size();
	}

	@Override
	public Object getItem(int position) {
		return mReplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id follows the position, not the reply.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final commentDocument_bean reply = (commentDocument_bean) getItem(position);
		Holder holder;
		// A row is inflated only when the ListView has no recycled view to offer. Recycled rows
		// carry their Holder in the tag, so findViewById runs once per row view.
		if(convertView == null){
			holder = new Holder();
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.micro_chat_detail_list_item, null);
			holder.imgUserhead = (ImageView) convertView.findViewById(R.id.micro_chat_detail_list_item_userhead);
			holder.imgReply = (ImageView) convertView.findViewById(R.id.micro_chat_detail_list_item_reply);
			holder.txtUsername = (TextView) convertView.findViewById(R.id.micro_chat_detail_list_item_username);
			holder.txtContent =(MyTextViewEx) convertView.findViewById(R.id.micro_chat_detail_list_item_content);
			holder.txtTime = (TextView) convertView.findViewById(R.id.micro_chat_detail_list_item_time);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		holder.txtUsername.setText(reply.getMember_name());
        holder.txtContent.setText(reply.getContent());
		// The KK markers are rewritten before parsing: "KK>" becomes "</KK>" and then "<KK"
		// becomes "<KK>". For example, "<KKabcKK>" turns into "<KKabc</KK>" and then
		// "<KK>abc</KK>", which CustomTagHandler receives as a KK element.
		Spanned sp = Html.fromHtml(
				reply.getContent().replace("KK>", "</KK>").replace("<KK", "<KK>"), null,
				new CustomTagHandler());
		// insertGif is given the plain text of the parsed HTML, so the markup is gone by this
		// point. The getText call below reads back whatever the view holds afterwards.
		holder.txtContent.insertGif(sp.toString());
		SpannableString spann = RichtextParse.formatContentNoClick(holder.txtContent .getText(), mContext);
		holder.txtContent .setText(spann);
		// Lets the clickable spans in the formatted text respond to taps.
		holder.txtContent .setMovementMethod(LinkMovementMethod.getInstance());
	 
		holder.txtTime.setText(reply.getCreate_time());
		// Null or empty avatars skip loading. Values containing "http" are used as full URLs; any
		// other value is appended to HttpAddress.GL_ADDRESS.
		if(reply.getAvatar()!=null && !"".equals(reply.getAvatar())){
			if(reply.getAvatar().contains("http")){
				mAQuery.id(holder.imgUserhead).image(reply.getAvatar(), false, true);
			}else{
				mAQuery.id(holder.imgUserhead).image(HttpAddress.GL_ADDRESS +reply.getAvatar() , false, true);
			}
		}
		holder.imgReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks the reply up again at click time, using the position captured when this
				// row was bound.
				commentDocument_bean reply = (commentDocument_bean) getItem(position);
				Intent intent_discuss=new Intent(mContext,Document_discussAct.class);
				intent_discuss.putExtra("documents_id",reply.getDocuments_id());
				intent_discuss.putExtra("reply_id", reply.getReply_id());
				intent_discuss.putExtra("member_name", reply.getMember_name());
				// The hosting activity receives request code 1000 in onActivityResult when the
				// discussion screen returns.
				mContext.startActivityForResult(intent_discuss, 1000);
			}
		});
		convertView.setBackgroundResource(R.drawable.listview_item_bg_bottom);
		return convertView;
	}
	
	class Holder{
		ImageView imgUserhead;
		ImageView imgReply;
		TextView txtUsername;
		MyTextViewEx txtContent;
		TextView txtTime;
	}

}
