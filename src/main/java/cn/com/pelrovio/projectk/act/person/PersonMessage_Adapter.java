/*
 * Binds each conversation Msg to a row showing the other party's avatar and name, the last message
 * text, an unread badge and a relative send time. It reads the list object passed in, so changes
 * the activity makes to that list appear after notifyDataSetChanged. Rows are recycled through a
 * holder stored in each view's tag.
 */
package cn.com.pelrovio.projectk.act.person;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.domain.Msg;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import hirondelle.date4j.DateTime;

import java.util.List;

/**
 * 个人私信列表适配器
 */
public class PersonMessage_Adapter extends BaseAdapter{
	
	/**
	 * The same list object the activity passes in; null gives a count of zero.
	 */
	List<Msg> listDatas = null;
	Context context;
	AQuery aq;
	public PersonMessage_Adapter(List<Msg> listDatas, Context context){
		this.listDatas = listDatas;
		this.context = context;
		this.aq = new AQuery(context);
	}
	
	@Override
	public int getCount() {
		return listDatas == null ? 0 : listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Msg; the activity reads its own listDatas instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!listDatas.isEmpty() && listDatas.size() >= 0) {
			Msg msg=listDatas.get(position);
			Member_id_info sender_member_id_info=msg.getSender_member_id_info();
			// As in the activity's tap handler, the row shows whichever party is not the logged-in
			// member: if the current user sent the message, the receiver's info replaces the
			// sender's.
			if(sender_member_id_info.getMember_id()==Integer.valueOf(GlobalVar.UserInfo.member_id).intValue()){
				sender_member_id_info=msg.getReceiver_member_id_info();
			}
			viewHodler hodler;
			if (convertView == null) {
				// Inflated only when no recycled view is supplied; the holder is kept in the
				// view's tag so later binds skip findViewById.
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.person_message_list_item,null);
				hodler = new viewHodler();
				hodler.user_icon  =(ImageView)convertView.findViewById(R.id.imageicon);
				hodler.time_text = (TextView) convertView.findViewById(R.id.time_content);
				hodler.content = (MyTextViewEx) convertView.findViewById(R.id.content);
				hodler.username = (TextView)convertView.findViewById(R.id.username);
				hodler.content_unreadNum = (TextView) convertView.findViewById(R.id.content_unreadnums);
				convertView.setTag(hodler);
			} else {
				hodler = (viewHodler) convertView.getTag();
			}
			
			String avator = sender_member_id_info.getAvatar();
			// Relative avatar paths get the server base address prepended, while values starting
			// with "http" are used as they are; R.drawable.user_default_avator is passed as the
			// fallback image.
			if (avator != null && !avator.startsWith("http")) {
				avator = HttpAddress.GL_ADDRESS + sender_member_id_info.getAvatar();
			}
			aq.id(hodler.user_icon).image(avator, false, true, 0, R.drawable.user_default_avator);
		
			// The KK markers are rewritten into a paired tag so that Html.fromHtml hands them to
			// CustomTagHandler; the resulting plain text goes to insertGif.
			Spanned sp = Html.fromHtml(msg.getContent().replace("KK>", "</KK>").replace("<KK","<KK>"),null,new CustomTagHandler());
			hodler.content.insertGif(sp.toString());
			
			hodler.username.setText(sender_member_id_info.getMember_name());
			// The badge hides for null or "0", the value the activity sets after a conversation is
			// opened.
			if (msg.getUnread_total_num()!=null&&!msg.getUnread_total_num().equals("0")) {
				hodler.content_unreadNum.setText(""+ msg.getUnread_total_num());
				hodler.content_unreadNum.setVisibility(View.VISIBLE);
			} else {
				hodler.content_unreadNum.setVisibility(View.GONE);
			}
			
			String datestr = msg.getLast_send_date();
			DateTime date = new DateTime(DateTools.getCurrentDateTime());
			DateTime currentDate = new DateTime(datestr);
			// Same-year dates within two days get relative labels. A message sent on day 100 and
			// viewed on day 102 shows the before-yesterday string plus hour:minute. Within the
			// same hour the label shows minutes elapsed, otherwise the hour difference, for
			// example 2 for 12:50 against 14:05.
			if (date.getYear().equals(currentDate.getYear())&& (date.getDayOfYear() - currentDate.getDayOfYear()) < 3) {
				if (date.getDayOfYear() - currentDate.getDayOfYear() == 2) {
					hodler.time_text.setText(context.getString(R.string.main_before_yesterday)
							+ currentDate.getHour() + ":" + currentDate.getMinute());
				} else if (date.getDayOfYear() - currentDate.getDayOfYear() == 1) {
					hodler.time_text.setText(context.getString(R.string.main_yesterday)
							+ currentDate.getHour() + ":" + currentDate.getMinute());
				} else if (date.getDayOfYear() - currentDate.getDayOfYear() == 0) {
					if (date.getHour() == currentDate.getHour()) {
						hodler.time_text.setText(date.getMinute()- currentDate.getMinute()+ context.getString(R.string.main_txt_1));
					} else {
						hodler.time_text.setText(date.getHour()- currentDate.getHour()+ context.getString(R.string.main_txt_2));
					}
				}
			} else {
				// Other dates show only the text before the first space in the send-date string.
				hodler.time_text.setText(datestr.substring(0, datestr.indexOf(" ")));
			}
		} else {
			return null;
		}
		return convertView;
	}
	/**
	 * Holds a row's child views so recycled rows can be rebound without lookups.
	 */
	class viewHodler {
		ImageView user_icon = null;
		TextView time_text;
		MyTextViewEx content;
		TextView username;
		TextView content_unreadNum;
	}
}
