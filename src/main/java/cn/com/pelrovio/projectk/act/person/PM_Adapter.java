/*
 * Adapts a list of private-message beans into chat rows for a list view, one row per message. Each
 * row shows the messages sent by the signed-in user in the right-hand layout and all others in the
 * left-hand layout, and hides the layout it doesn't use. A message is shown either as a thumbnail
 * image or as parsed text. For own messages the row also reflects the send status, and a failed
 * send can be retried through the callback the owner supplies.
 */
package cn.com.pelrovio.projectk.act.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;
import cn.com.pelrovio.projectk.domain.Privateletterbean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ConfirmAndCancelDialog;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.io.File;
import java.util.List;

public class PM_Adapter extends BaseAdapter {
	FragmentActivity context;
	AQuery aq;
	/**
	 * Held by reference as passed in, so the owner's later changes to the list appear once the
	 * adapter is notified.
	 */
	List<Privateletterbean> dataslist;
	ResendCallBack resendCallBack;
	/**
	 * Implemented by the owner; receives the list position of a failed message the user chose to
	 * resend.
	 */
	interface ResendCallBack{
		void resend(int index);
	}
	public PM_Adapter(FragmentActivity context, List<Privateletterbean> slist,
			ResendCallBack callBack) {
		super();
		this.context = context;
		aq = new AQuery(context);
		dataslist = slist;
		this.resendCallBack = callBack;
		
	}

	@Override
	public int getCount() {
		return dataslist.size();
	}

	@Override
	public Object getItem(int position) {
		return dataslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids are not stable if messages are inserted
		// above.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are reused, so every branch below must set visibility explicitly rather than rely
		// on the inflated defaults.
		if (convertView==null) {
			convertView=context.getLayoutInflater()
					.inflate(R.layout.person_message_addapter, null);
		}
		final int index=position;
		ProgressBar sendingProgress = (ProgressBar) convertView.findViewById(R.id.person_message_adapter_right_progress);
		ImageView sendFailedView = (ImageView) convertView.findViewById(R.id.person_message_adapter_send_failed);
		View sendTimeWrappeView = convertView.findViewById(R.id.person_message_adapter_send_time_wrapper);
		TextView sendTimeView = (TextView) convertView.findViewById(R.id.person_message_adapter_send_time);
		// The date header appears only on messages whose show flag is set.
		if(dataslist.get(position).isIsshow() ){
			sendTimeWrappeView.setVisibility(View.VISIBLE);
			sendTimeView.setText(dataslist.get(position).getSend_date());
		}else{
			sendTimeWrappeView.setVisibility(View.GONE);
		}
		Privateletterbean letter=dataslist.get(position);
		// The sender id is turned into a string by concatenation before the comparison, e.g. a
		// numeric 42 becomes "42" and matches member_id "42".
		if (GlobalVar.UserInfo.member_id.equals(""+letter.getSender_member_id_info().getMember_id())) {
			MyTextViewEx content=(MyTextViewEx)convertView.findViewById(R.id.private_content_right);
			ImageView ima=(ImageView)convertView.findViewById(R.id.privateletter_right_ima);
			ImageView contentimg=(ImageView)convertView.findViewById(R.id.private_content_img_right);
			convertView.findViewById(R.id.private_message_left).setVisibility(View.GONE);
			convertView.findViewById(R.id.private_message_right).setVisibility(View.VISIBLE);
			// Status 1 shows the progress spinner and -1 shows the failed icon; any other value
			// hides both.
			switch (dataslist.get(position).getSend_status()) {
			case 1:
				sendFailedView.setVisibility(View.GONE);
				sendingProgress.setVisibility(View.VISIBLE);
				break;
			case -1:
				sendingProgress.setVisibility(View.GONE);
				sendFailedView.setVisibility(View.VISIBLE);
				sendFailedView.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ConfirmAndCancelDialog dialog = new ConfirmAndCancelDialog(context.getString(R.string.person_dialog_txt_1),new ConfirmAndCancelDialog.PositiveCallBack() {
							
							@Override
							public void positiveOnClick() {
								// The callback is optional; without one, confirming the dialog
								// does nothing.
								if(resendCallBack != null)resendCallBack.resend(position);
							}
						});
						FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
						dialog.show(ft, "dialog");
					}
				});
				break;
			default:
				sendingProgress.setVisibility(View.GONE);
				sendFailedView.setVisibility(View.GONE);
				break;
			}
			String avatorstr = dataslist.get(position)
			 .getSender_member_id_info().getAvatar();
			// Relative avatar paths get the server address prefixed, e.g. "/up/a.jpg" becomes
			// GL_ADDRESS + "/up/a.jpg"; values that already start with http are left as they are.
			if(avatorstr != null && !avatorstr.equals("") && !avatorstr.startsWith("http"))
				avatorstr = HttpAddress.GL_ADDRESS + avatorstr;
			// Loads with file caching but no memory caching and no downsampling, and falls back to
			// the default avatar.
			aq.id(ima).image(avatorstr,false,true,
					0, R.drawable.user_default_avator);
			if(letter.getThumb_img_url()!=null&&!letter.getThumb_img_url().equals("")){
				content.setVisibility(View.GONE);
				contentimg.setVisibility(View.VISIBLE);
				String tbUrl = letter.getThumb_img_url();
				// local paths of just-sent images are used as they are
				if(tbUrl != null && !tbUrl.equals("") && !tbUrl.startsWith("http") && !tbUrl.contains("mnt") && !tbUrl.contains("storage"))
					tbUrl = HttpAddress.GL_ADDRESS + tbUrl;
				
				final String imagepath=tbUrl;
				Bitmap defaultBitmap = aq.getCachedImage(R.drawable.defalt_bg_small);
				// While AQuery says loading should be delayed for this position, only the cached
				// placeholder is shown; otherwise the thumbnail is loaded with memory and file
				// caching at a target width of 75, with the placeholder as fallback and preset.
				if(aq.shouldDelay(position, convertView, parent, tbUrl)){
					aq.id(contentimg).image(defaultBitmap);
				}else{
					aq.id(contentimg).image(
							tbUrl,true,true,75, R.drawable.defalt_bg_small, defaultBitmap, 0);
				}
				contentimg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Copies the cached image into a shareable file; when none is available
						// the click is ignored, otherwise the system image viewer is opened on it.
						File file=aq.makeSharedFile(imagepath, "android.png");
						if (file!=null) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "image/*");
							 context.startActivity(intent);
						}
					}
				});
			}else{
				contentimg.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				// The two replacements turn the custom markers into paired tags, e.g. "<KK1KK>"
				// becomes "<KK1</KK>" and then "<KK>1</KK>", which CustomTagHandler then handles.
				String repStr = letter.getContent().replace("KK>", "</KK>");
				Spanned sp = Html.fromHtml(repStr.replace("<KK", "<KK>"), null, new CustomTagHandler());
	        	// Only the plain string from the parsed result is passed on, so spans are dropped
	        	// before insertGif renders the text.
	        	content.insertGif(sp.toString());
	        	content.invalidate();
			}
		}else {
			MyTextViewEx content=(MyTextViewEx)convertView.findViewById(R.id.private_content_left);
			ImageView ima=(ImageView)convertView.findViewById(R.id.privateletter_left_ima);
			ImageView contentimg=(ImageView)convertView.findViewById(R.id.private_content_img_left);
			convertView.findViewById(R.id.private_message_left).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.private_message_right).setVisibility(View.GONE);
			String avatorstr = dataslist.get(position)
			 .getSender_member_id_info().getAvatar();
			if(avatorstr != null && !avatorstr.equals("") && !avatorstr.startsWith("http"))
				avatorstr = HttpAddress.GL_ADDRESS + avatorstr;
			aq.id(ima).image(avatorstr,false,true,
					0, R.drawable.user_default_avator);
			// Tapping another user's avatar opens their profile, passing the sender id as UserID
			// and isME false.
			ima.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent personintent=new Intent(context, PersonInfoAct.class);
					personintent.putExtra("isME", false);
					personintent.putExtra("UserID", ""+dataslist.get(index)
								.getSender_member_id_info().getMember_id());
					context.startActivity(personintent);
				}
			});
			if(letter.getThumb_img_url()!=null&&!letter.getThumb_img_url().equals("")){
				content.setVisibility(View.GONE);
				contentimg.setVisibility(View.VISIBLE);
				String tbUrl = letter.getThumb_img_url();
				// Unlike the right side, only the http prefix is checked here, so any relative
				// path gets the server address.
				if(tbUrl != null && !tbUrl.equals("") && !tbUrl.startsWith("http"))
					tbUrl = HttpAddress.GL_ADDRESS + tbUrl;
				final String imagepath=tbUrl;
				Bitmap defaultBitmap = aq.getCachedImage(R.drawable.defalt_bg_small);
				if(aq.shouldDelay(position, convertView, parent, tbUrl)){
					aq.id(contentimg).image(defaultBitmap);
				}else{
					aq.id(contentimg).image(tbUrl,true,true,75, R.drawable.defalt_bg_small, defaultBitmap, 0);
				}
				contentimg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						File file=aq.makeSharedFile(imagepath, "android.png");
						if (file!=null) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "image/*");
							 context.startActivity(intent);
						}
					}
				});
			}else{
				contentimg.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				String repStr = letter.getContent().replace("KK>", "</KK>");
				Spanned sp = Html.fromHtml(repStr.replace("<KK", "<KK>"), null, new CustomTagHandler());
	        	content.insertGif(sp.toString());
	        	content.invalidate();
			}
			
		}
		// The same recycled view is returned after both layouts and all child views are set for
		// this position.
		return convertView;
	}

}
