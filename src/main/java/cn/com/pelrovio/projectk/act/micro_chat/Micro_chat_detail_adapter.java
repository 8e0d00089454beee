/*
 * Fills each row of a reply list with the author's name, avatar, time and rich content, taken from
 * the Micro_Chat_bean items it is given. Rows reuse their views through a Holder kept in the view
 * tag. getView rebinds every field and both click listeners on each call, because a recycled row
 * still carries the last row's values. Tapping the avatar opens PersonInfoAct for that member, and
 * tapping the reply icon opens Micro_chat_comment_act in reply mode for that reply.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Context;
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

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class Micro_chat_detail_adapter extends BaseAdapter
{
	private Context mContext;
	private BaseApplication mAppContext;
	/**
	 * The caller's list itself is kept, so changes made to it show here once the adapter is
	 * notified.
	 */
	private ArrayList<Micro_Chat_bean> mReplies;
	private AQuery mAQuery;
	private BitmapUtils mBitmapUtils;
	/**
	 * These must equal the key names and the REPLY_TYPE value that Micro_chat_comment_act reads
	 * from its extras.
	 */
	private static final String EXTRA_KEY_BEAN = "microChatBean";
	private static final String EXTRA_KEY_TYPE = "type";

	private static final int REPLY_TYPE = 2;

	public Micro_chat_detail_adapter(Context context, ArrayList<Micro_Chat_bean> replies)
	{
		mContext = context;
		mAQuery = new AQuery(mContext);
		mReplies = replies;
		mAppContext = (BaseApplication) mContext.getApplicationContext();
		mBitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount()
	{
		return mReplies.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mReplies.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	class Holder
	{
		ImageView imgUserhead;
		ImageView imgReply;
		TextView txtUsername;
		MyTextViewEx txtContent;
		TextView txtTime;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Holder holder;
		final Micro_Chat_bean reply = (Micro_Chat_bean) getItem(position);

		if (convertView == null)
		{
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.micro_chat_detail_list_item, null);
			holder.imgUserhead = (ImageView) convertView.findViewById(R.id.micro_chat_detail_list_item_userhead);
			holder.imgReply = (ImageView) convertView.findViewById(R.id.micro_chat_detail_list_item_reply);
			holder.txtUsername = (TextView) convertView.findViewById(R.id.micro_chat_detail_list_item_username);
			holder.txtContent = (MyTextViewEx) convertView.findViewById(R.id.micro_chat_detail_list_item_content);
			holder.txtTime = (TextView) convertView.findViewById(R.id.micro_chat_detail_list_item_time);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		holder.txtUsername.setText(reply.getMember_name());
		holder.txtContent.setText(reply.getContent());

		// Turns the KK markers into well-formed tags before parsing: "<KK12KK>" first becomes
		// "<KK12</KK>" and then "<KK>12</KK>". Running the replacements the other way round would
		// rewrite the freshly made "<KK>" into "</KK>".
		Spanned sp = Html.fromHtml(reply.getContent().replace("KK>", "</KK>").replace("<KK", "<KK>"), null, new CustomTagHandler());
		holder.txtContent.insertGif(sp.toString());

		// The rich-text pass runs on the text the first insertGif left in the view, and insertGif
		// runs again on its result.
		SpannableString spann = RichtextParse.formatContentNoClick(holder.txtContent.getText(), mContext);
		holder.txtContent.setText(spann);

		holder.txtContent.insertGif(holder.txtContent.getText());

		// Needed for clickable spans in the content to react to taps.
		holder.txtContent.setMovementMethod(LinkMovementMethod.getInstance());

		holder.txtTime.setText(reply.getCreate_date());

		// No avatar puts back the default image over the one a recycled row had before. Paths
		// without "http" are taken as relative to the server address.
		if (reply.getAvatar() != null && !"".equals(reply.getAvatar()))
		{
			if (reply.getAvatar().contains("http"))
			{
				mBitmapUtils.display(holder.imgUserhead, reply.getAvatar());
			}
			else
			{
				mBitmapUtils.display(holder.imgUserhead, HttpAddress.GL_ADDRESS + reply.getAvatar());
			}
		}
		else
		{
			holder.imgUserhead.setImageResource(R.drawable.user_default_avator);
		}

		final int memberId = reply.getMember_id();
		holder.imgUserhead.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, PersonInfoAct.class);
				// Member ids are compared as strings; the user's own profile is opened with isME
				// instead of a UserID.
				if (("" + memberId).equals(GlobalVar.UserInfo.member_id))
				{
					intent.putExtra("isME", true);
				}
				else
				{
					intent.putExtra("UserID", "" + memberId);
				}
				mContext.startActivity(intent);
			}
		});
		holder.imgReply.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Looks the item up at tap time, using the position captured by this bind; the
				// listener is replaced each time the row is rebound.
				Micro_Chat_bean reply = (Micro_Chat_bean) getItem(position);
				Intent i = new Intent(mContext, Micro_chat_comment_act.class);
				i.putExtra(EXTRA_KEY_BEAN, reply);
				i.putExtra(EXTRA_KEY_TYPE, REPLY_TYPE);
				mContext.startActivity(i);
			}
		});
		return convertView;
	}
}
