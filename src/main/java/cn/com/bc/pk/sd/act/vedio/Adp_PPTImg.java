/*
 * Wraps a single slide: it inflates the slide layout once and serves it with the slide image,
 * taken from AQuery's cache or fetched over the network. isLoading is the shared state: loadImage
 * sets it, the download callback clears it, and getImage checks it so it doesn't start a second
 * request for a slide already downloading. destory recycles the bitmap the zoomable view holds.
 */
package cn.com.bc.pk.sd.act.vedio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.com.bc.pk.sd.bean.Study_main;
import cn.com.bc.pk.sd.pub_v.zoomimg.ImageViewTouch;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

public class Adp_PPTImg{
		Context context;
		Study_main pptBean;
		AQuery aq;
		View mainView;
		boolean isLoading = false;
		public Adp_PPTImg(Context context,Study_main pptBean){
			this.context = context;
			this.pptBean = pptBean;
			mainView = ((Activity)context).getLayoutInflater().inflate(R.layout.study_main_pptview_adp, null);
			aq = new AQuery(mainView);
		}
		public View getImage(){
			Bitmap bt = aq.getCachedImage(pptBean.getImage_url());
			if(bt==null&&!isLoading){
				loadImage();
			}else
			if(!isLoading){
				(((ImageViewTouch)aq.id(R.id.ppt_img).getView())).setImageBitmapResetBase(bt, true);
			}
			return mainView;
		}
		public ImageViewTouch getMimageView(){
			return (((ImageViewTouch)aq.id(R.id.ppt_img).getView()));
		}
		public void  loadImage() {
			isLoading = true;
			aq.id(R.id.pub_progress).visibility(View.VISIBLE);
			// Arguments: memory cache off, file cache on, no target width, no fallback image.
			aq.id(R.id.ppt_img).image(pptBean.getImage_url(), false, true,0,0 ,new BitmapAjaxCallback(){
	            @Override
	            protected void callback(String url, ImageView iv, Bitmap bm,
	                    AjaxStatus status) {
					aq.id(R.id.pub_progress).visibility(View.GONE);
					isLoading = false;
					// A bitmap that arrives after its view has left the screen is recycled at once
					// instead of being shown.
					if (!iv.isShown()) {
						// a failed load delivers no bitmap
						if (bm != null) {
							bm.recycle();
						}
					} else{
						(((ImageViewTouch)iv)).setImageBitmapResetBase(bm, true);
					}
	            }

	        });
		}
		public void destory(){
			BitmapDrawable bitmapDrawable = ((BitmapDrawable) aq.id(R.id.ppt_img).getImageView().getDrawable());
			if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
				bitmapDrawable.getBitmap().recycle();
			}
		}
		public boolean isLoading(){
			return isLoading;
		}
	}
