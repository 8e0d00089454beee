/*
 * Binds a list of Answer objects to rows of the discussion_detail_title layout for a ListView.
 * getView reuses rows through a Holder kept as the view tag. It loads each avatar with xUtils
 * BitmapUtils from HttpAddress.GL_ADDRESS and renders the answer content after rewriting its KK
 * markers into a tag that CustomTagHandler handles. The constructor's Handler backs the inner
 * Listener, which posts a Message whose what is a row position.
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

import cn.com.bc.pk.sd.bean.Answer;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;

import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class DiscussionDetailCommentAdapter extends BaseAdapter{

	/**
	 * Kept by reference, not copied, so getCount and getItem read the caller's list as it stands.
	 */
	List<Answer> listDatas = null;
	Context context;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig displayConfig;
	
	private Handler handler;
	
	DiscussionDetailCommentAdapter(List<Answer> listDatas,Context context,Handler handler){
		
		this.listDatas = listDatas;
		this.context = context;
		
		// Shared by every avatar load; when a download fails, BitmapUtils shows
		// user_default_avator instead.
		displayConfig = new BitmapDisplayConfig();
		displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.user_default_avator));
		mBitmapUtils = new BitmapUtils(context);
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Answer getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		
		if(convertView == null){
			
			// Inflation and the findViewById lookups run only for new rows; recycled rows take
			// their Holder from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.discuss_detail_title, null);
			holder = new Holder();

			holder.image_icon = (ImageView) convertView.findViewById(R.id.usericon);
			
			holder.source = (TextView) convertView.findViewById(R.id.source);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			
			holder.content = (MyTextViewEx) convertView.findViewById(R.id.content);
			
			
			holder.comment_image = (ImageView) convertView.findViewById(R.id.comment_image);
			holder.username = (TextView)convertView.findViewById(R.id.username);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		Answer answer = getItem(position);
		// A row with no avatar path gets the default icon set directly, which also replaces an
		// avatar left on a recycled row.
		if(!(answer.getAvatar() == null || "".equals(answer.getAvatar()))){
			mBitmapUtils.display(holder.image_icon, HttpAddress.GL_ADDRESS + answer.getAvatar() , displayConfig);
		}else{
			holder.image_icon.setImageResource(R.drawable.public_user_icon_defalt2);
		}
		
		holder.source.setText("来自" + answer.getSource());
		holder.time.setText(answer.getCreatetime());
		
		// Pairs the KK markers before parsing: "<KKsmileKK>" becomes "<KKsmile</KK>" and then
		// "<KK>smile</KK>". The order matters, since "</KK>" holds no "<KK" and survives the
		// second replace.
		Spanned sp = Html.fromHtml((answer.getContent().replace("KK>", "</KK>").replace("<KK","<KK>")),
				null, new CustomTagHandler());
		// Concatenating with "" passes only the Spanned's plain text, without its spans, to
		// insertGif.
		holder.content.insertGif(sp+"");
		
		holder.username.setText(answer.getMember_name());
		


		return convertView;
	}

	class  Holder{
		ImageView image_icon;//头像
		TextView source;
		TextView time;
		MyTextViewEx content;
		ImageView comment_image;
		TextView username;
	}
	
	class Listener implements View.OnClickListener{
		private int position;
		Listener(int p){
			position = p;
		}

		@Override
		public void onClick(View v) { 
			// obtainMessage(position) stores the row position in msg.what for the handler to read.
			Message msg  = handler.obtainMessage(position);
			handler.sendMessage(msg);
		}
		
	}
}
