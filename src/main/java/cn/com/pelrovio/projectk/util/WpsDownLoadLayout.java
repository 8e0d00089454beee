/*
 * Shows a banner prompting to download an external document app until the user opts out for good.
 * Both constructors inflate the banner layout into this view and call initWidget, which reads the
 * persistent flag once: when it is set the view hides itself, otherwise taps open confirmation
 * dialogs.
 */
package cn.com.pelrovio.projectk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.dialog.M_Dialog;

public class WpsDownLoadLayout extends LinearLayout{

	View mMainView;
	public WpsDownLoadLayout(Context context) {
		super(context);
		mMainView=LayoutInflater.from(context).inflate(R.layout.pub_wps_download_layout, this);
		initWidget();
	}

	public WpsDownLoadLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		mMainView=LayoutInflater.from(context).inflate(R.layout.pub_wps_download_layout, this);
		initWidget();
	}
	
	private void initWidget(){
		// Tapping the banner offers the download; either button hides only this instance and
		// leaves the flag unset, so a newly built banner appears again.
		if(!UserPreferenceUtil.getInstance().getIsWpsDownloaded(getContext())){
			mMainView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					final M_Dialog dialog=new M_Dialog(getContext());
					dialog.setMessage(view.getContext().getString(R.string.gl_txt_0));
					dialog.setOK(view.getContext().getString(R.string.main_set_version_download),new M_Dialog.M_DialogClick() {
						
						@Override
						public void click(Dialog dialog, View v) {
							Uri uri = Uri.parse("https://downloads.example/pak/app/wps.apk");
							// ACTION_VIEW hands the link to whichever installed app handles
							// viewing it.
							Intent it=new Intent(Intent.ACTION_VIEW, uri);
							getContext().startActivity(it);
							dialog.dismiss();
							setVisibility(View.GONE);
						}
					});
					dialog.setCancel(view.getContext().getString(R.string.main_set_version_cancel),new M_Dialog.M_DialogClick() {
						
						@Override
						public void click(Dialog dialog, View v) {
							dialog.dismiss();
							setVisibility(View.GONE);
						}
					});
					dialog.show();
				}
			});
			// The opt-out button: confirming stores the flag so later banners hide as soon as they
			// are built, while cancelling hides only this one.
			mMainView.findViewById(R.id.pub_wps_download_undisplay).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					final M_Dialog dialog=new M_Dialog(getContext());
					dialog.setMessage(view.getContext().getString(R.string.gl_txt_135));
					dialog.setOK(view.getContext().getString(R.string.gl_txt_137),new M_Dialog.M_DialogClick() {
						
						@Override
						public void click(Dialog dialog, View v) {
							dialog.dismiss();
							UserPreferenceUtil.getInstance().setWpsDownloaded(getContext());
							setVisibility(View.GONE);
						}
					});
					dialog.setCancel(view.getContext().getString(R.string.gl_txt_137),new M_Dialog.M_DialogClick() {
						
						@Override
						public void click(Dialog dialog, View v) {
							dialog.dismiss();
							setVisibility(View.GONE);
						}
					});
					dialog.show();
				}
			});
		}else{
			setVisibility(View.GONE);
		}
	}

}
