/*
 * Draws question rows whose layout depends on getThetype (1, 2 or 3), and handles the
 * collect/praise button with an optimistic toggle. The caller owns the list, and clicks change its
 * beans in place. A click flips the flag and count, redraws, then posts to QUESTION_COLLECT for
 * type 3 or QUESTION_PRAISE for any other type. A non-zero response code flips the values back.
 * The button is disabled until the response arrives.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.RichtextParse;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QAltmeAdapter  extends BaseAdapter{

	Context context;
	/**
	 * Held by reference from the constructor, so the caller sees the in-place changes that clicks
	 * make.
	 */
	List<QuestionBean> listDatas;
	QAltmeAdapter(Context context,List<QuestionBean>listDatas ){
		this.context = context;
		this.listDatas = listDatas;
	}
	@Override
	public int getCount() {
		return listDatas.size();
	}
	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return  position;
	}
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		if(contentView ==null){
			contentView = LayoutInflater.from(context).inflate(R.layout.question_list_item, null);
		}
		AQuery aq = new AQuery(contentView);
		QuestionBean question = (QuestionBean) getItem(position);
		String avator = question.getAvatar();
		// Relative avatar paths get GL_ADDRESS added in front. Paths starting with "http" (which
		// covers https) are used as they are.
		if(!avator.startsWith("http")){
			avator = HttpAddress.GL_ADDRESS+avator;
		}
		// AQuery loads the avatar with memory and file caching and a target width of 60, and falls
		// back to the default avatar drawable.
		aq.id(R.id.img_avator).image(avator,true,true,60,R.drawable.user_default_avator);
		aq.id(R.id.txt_name).text(question.getMember_name());
		aq.id(R.id.txt_content).text(RichtextParse.formatContentNoClick(question.getContent(), context));
		aq.id(R.id.txt_date).text(question.getCreate_datetime());
		// Both buttons are made visible again on every bind, because type 2 hides them and rows
		// are recycled.
		aq.id(R.id.bt_collect).visibility(View.VISIBLE);
		aq.id(R.id.bt_reply).visibility(View.VISIBLE);
		// Type 1 shows praise and reply counts with a fixed praise icon, whatever the value of
		// is_commend.
		if(question.getThetype() == 1){
			aq.id(R.id.txt_collectnum).text(question.getCommendnum()+"");
			aq.id(R.id.img_collect).image(R.drawable.icon_zan_2);
			aq.id(R.id.txt_replynum).text(question.getReply_num()+"");
			aq.id(R.id.txt_tag).text(R.string.question_txt_3);
			aq.id(R.id.txt_tag).textColor(context.getResources().getColor(R.color.centry_green));
		}else if(question.getThetype()  == 2){
			aq.id(R.id.bt_collect).visibility(View.GONE);
			aq.id(R.id.bt_reply).visibility(View.GONE);
			aq.id(R.id.txt_tag).text(R.string.question_txt_2);
			aq.id(R.id.txt_tag).textColor(context.getResources().getColor(R.color.light_blue));
		}else if(question.getThetype() == 3){
			aq.id(R.id.txt_collectnum).text(question.getMfav()+"");
			aq.id(R.id.txt_replynum).text(question.getAnswernum()+"");  
			if(question.getIs_fav()==0){
				aq.id(R.id.img_collect).image(R.drawable.icon_shouchang);
			}else{
				aq.id(R.id.img_collect).image(R.drawable.icon_shouchang_press);
			}
			aq.id(R.id.txt_tag).text(R.string.question_txt_1);
			aq.id(R.id.txt_tag).textColor(context.getResources().getColor(R.color.red_1));
		}
		
		// The listener is attached again on every bind, so a recycled row captures its current
		// position.
		setOnclickListener(aq, position);
		return contentView;
	}
	private void setOnclickListener(AQuery aq,final int position){
		aq.id(R.id.bt_collect).clicked(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The button is disabled until the callback turns it back on, so a second tap
				// cannot toggle again while a request is pending.
				v.setClickable(false);
				QuestionBean bean = listDatas.get(position);
				String httpAddress;
				// Toggle locally first; the callback reverts the toggle if the server rejects it
				if(bean.getThetype()==3){
					if(bean.getIs_fav()==0){
						bean.setIs_fav(1);
						bean.setMfav(bean.getMfav()+1);
					}else{
						bean.setIs_fav(0);
						bean.setMfav(bean.getMfav()-1);
					}
					// Type 3 is sent to the collect endpoint. Types 1, 2 and any other value go to
					// the praise endpoint.
					httpAddress = HttpAddress.QUESTION_COLLECT;
				}
				else{
					if(bean.getIs_commend() == 0){
						bean.setIs_commend(1);
						bean.setCommendnum(bean.getCommendnum()+1);
					}else{
						bean.setIs_commend(0);
						bean.setCommendnum(bean.getCommendnum()-1);
					}
					httpAddress = HttpAddress.QUESTION_PRAISE;
				}
				// The row is redrawn at once with the new state, before the server replies.
				QAltmeAdapter.this.notifyDataSetChanged();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token", Login_util.getInstance().getToken(context));
				params.put("source", "3");
				params.put("version", "21");
				params.put("message_id", listDatas.get(position).getQuestion_id());
				params.put("reply_id", listDatas.get(position).getReply_id());
				// The request is issued through an AQuery bound to the clicked button.
				AQuery httpAq = new AQuery(v);
				httpAq.ajax(httpAddress, params, String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str, AjaxStatus status) {
						// The bean is looked up again by the position captured at bind time.
						QuestionBean bean = listDatas.get(position);
						v.setClickable(true);
						if (object_str == null)
							Toast.makeText(context, R.string.error_connect, Toast.LENGTH_SHORT).show();
						else {
							object_str = object_str.replace("\ufeff", "");	
							try {
								JSONObject json_obj = new JSONObject(object_str);
								// On a non-zero code, the same flip is applied again, which undoes
								// the local toggle. For example, is_fav 0 and mfav 4 become 1 and
								// 5 on the click, then go back to 0 and 4 when the server rejects
								// it.
								if(json_obj.getInt("code")!=0){
									if(bean.getThetype()==3){
										if(bean.getIs_fav()==0){
											bean.setIs_fav(1);
											bean.setMfav(bean.getMfav()+1);
										}else{
											bean.setIs_fav(0);
											bean.setMfav(bean.getMfav()-1);
										}
									}
									else{
										if(bean.getIs_commend() == 0){
											bean.setIs_commend(1);
											bean.setCommendnum(bean.getCommendnum()+1);
										}else{
											bean.setIs_commend(0);
											bean.setCommendnum(bean.getCommendnum()-1);
										}
									}
									ShowServiceMessage.Show(context, json_obj.getString("code"));
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// Runs in every outcome, so the row always matches its bean once the
						// request finishes.
						QAltmeAdapter.this.notifyDataSetChanged();
					}
				});
			}
		});
		// Only the collect button reacts to taps. The reply button is made non-clickable here.
		aq.id(R.id.bt_reply).clickable(false);
	}
}
