/*
 * Binds a list of TaskBean objects to rows of task_item_layout for a list view. Each row shows the
 * assignee name and avatar, an assignment line whose form depends on the type given to the
 * constructor, the subject, a deadline or completion line with a priority label, and an unread
 * comment badge. Timestamps are read as seconds and shown as dates at a fixed UTC+8 offset.
 */
package cn.com.pelrovio.projectk.act.task2;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.TaskBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class TaskListAdapter extends BaseAdapter{

	private List<TaskBean> mDatas = Lists.newArrayList();
	
	private Context mContext;
	
	private int mType;
	
	/**
	 * The list reference is stored as given, not copied; a null list makes the adapter report zero
	 * rows.
	 */
	public TaskListAdapter(Context context , List<TaskBean> taskBeans , int type){
		mContext = context;
		mDatas = taskBeans;
		mType = type;
	}
	
	@Override
	public int getCount() {
		return mDatas == null? 0 : mDatas.size();
	}

	@Override
	public TaskBean getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so every view is set on each call, including both branches of the badge
		// visibility, and no value from an earlier item stays.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.task_item_layout, null);
		}
		ImageView imgAvatar = ViewHolderUtils.get(convertView, R.id.img_avatar);
		TextView txtMemberName = ViewHolderUtils.get(convertView, R.id.txt_membername);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.txt_date);
		TextView txtContent = ViewHolderUtils.get(convertView, R.id.txt_content);
		TextView txtEndDate = ViewHolderUtils.get(convertView, R.id.txt_end_date);
		TextView txtUnreadNum = ViewHolderUtils.get(convertView, R.id.txt_unread);
		
		TaskBean taskBean = getItem(position);
		StringBuffer sb = new StringBuffer();
		// Types 4 and 7 show the assigner name followed by the start date, type 5 shows only the
		// start date, and any other type leaves the line empty.
		switch (mType) {
		case 4:
		case 7:
			sb.append(taskBean.getMember_name());
			sb.append("  ");
			// Seconds times 1000L gives milliseconds in long arithmetic, e.g. 86400 becomes
			// 86,400,000. The date is then formatted at UTC+8 whatever the device time zone is.
			LocalDateTime localDateTime2 = new LocalDateTime(taskBean.getStart_time() * 1000L , DateTimeZone.forOffsetHours(8));
			sb.append(localDateTime2.toString("yyyy-MM-dd"));
			sb.append("指派");
			break;
		case 5:
			LocalDateTime localDateTime1 = new LocalDateTime(taskBean.getStart_time() * 1000L , DateTimeZone.forOffsetHours(8));
			sb.append(localDateTime1.toString("yyyy-MM-dd"));
			sb.append("指派");
			break;
		default:
			break;
		}
		txtMemberName.setText(taskBean.getTo_member_name());
		txtDate.setText(sb.toString());
		txtContent.setText(taskBean.getSubject());
		
		// Status 0 shows the deadline with a prefix; any other status shows the end date followed
		// by the status text.
		if(taskBean.getStatus() == 0){
			LocalDateTime localDateTime = new LocalDateTime(taskBean.getEnd_time() * 1000L , DateTimeZone.forOffsetHours(8));
			txtEndDate.setText("截止" + localDateTime.toString("yyyy-MM-dd"));
		} else {
			LocalDateTime localDateTime = new LocalDateTime(taskBean.getEnd_time() * 1000L , DateTimeZone.forOffsetHours(8));
			txtEndDate.setText(localDateTime.toString("yyyy-MM-dd") + "  ");
			//完成状态区分
			SpannableString finishSpannableString = new SpannableString(taskBean.getStatus_str() );
			// The status text turns red only when completion came after the deadline; both times
			// are compared in the same seconds unit.
			if(taskBean.getComplete_time() > taskBean.getEnd_time()){
				finishSpannableString.setSpan(new ForegroundColorSpan(0xFFFF6469), 0, taskBean.getStatus_str().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			txtEndDate.append(finishSpannableString);
		}
		String str = "";
		// Levels 0 to 2 map to priority labels; any other level appends an empty label after the
		// two spaces.
		switch (taskBean.getLevel()) {
		case 0:
			str = "普通";
			break;
		case 1:
			str = "重要";
			break;
		case 2:
			str = "非常重要";
			break;
		default:
			break;
		}
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(new ForegroundColorSpan(0xFF999999), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtEndDate.append("  ");
		txtEndDate.append(spannableString);
		
		if(taskBean.getUnread_comment_num() != 0){
			txtUnreadNum.setVisibility(View.VISIBLE);
			txtUnreadNum.setText(String.valueOf(taskBean.getUnread_comment_num()));
		} else {
			txtUnreadNum.setVisibility(View.GONE);
			txtUnreadNum.setText("");
		}
		
		String url;
		String toMemberAvatar = taskBean.getTo_member_avatar();
		// A value containing http is used as a full URL; anything else is treated as a path
		// relative to HttpAddress.GL_ADDRESS.
		if (toMemberAvatar != null && toMemberAvatar.contains("http")) {
			url = toMemberAvatar;
		} else {
			url = HttpAddress.GL_ADDRESS + toMemberAvatar;
		}
		BaseApplication.getImageLoader().displayImage(url, imgAvatar, BaseApplication.getImageOptions(R.drawable.user_default_avator));
		
		return convertView;
	}

}
