/*
 * Pager adapter over a fixed list of prepared page views. Each time a page is instantiated, it
 * loads the image named by that page's PhotoView tag through the application's image loader. It
 * hides the page's progress view when loading ends. Pages are keyed by the view itself, so
 * isViewFromObject is an identity check and destroyItem removes the same view by position.
 */
package cn.com.pelrovio.projectk.act.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryPagerAdapter extends PagerAdapter {
    private ArrayList<View> mViews;
    private Context mContext;

    /**
     * The list is stored as given, so the adapter and the activity share one list.
     */
    public GalleryPagerAdapter(Context context, ArrayList<View> images) {
        this.mContext = context;
        this.mViews = images;
    }

    @Override
    public Object instantiateItem(final View container, final int position) {

        final View view = mViews.get(position);
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.imageview);
        final View progressView =  view.findViewById(R.id.progressbar);
        String url;
        // Tags not starting with "http" are treated as relative and prefixed with
        // HttpAddress.GL_ADDRESS; tag "a/b.jpg" becomes GL_ADDRESS + "a/b.jpg". The tag must be
        // non-null.
        if(!photoView.getTag().toString().startsWith("http")){
        	url = HttpAddress.GL_ADDRESS+photoView.getTag().toString();
        }
        else url = photoView.getTag().toString();
        BaseApplication.getImageLoader().displayImage(url, photoView, BaseApplication.getImageOptions(R.drawable.app_panel_pic_icon),new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				Log.i("zj", "onLoadingStarted");
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				Log.i("zj", "onLoadingFailed");
                ((ImageView)arg1).setImageResource(R.drawable.pub_fauseload_icon);
                progressView.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				progressView.setVisibility(View.GONE);
				// The attacher is created after the bitmap is in place, with a maximum zoom of 6x
				// and a middle zoom level of 2x; update() makes it pick up the new image.
				final PhotoViewAttacher attacher = new PhotoViewAttacher((ImageView) arg1);
		        attacher.setMaximumScale(6f);
		        attacher.setMediumScale(2f);
		        attacher.update();
				Log.i("zj", "onLoadingComplete");
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				Log.i("zj", "onLoadingCancelled");
				progressView.setVisibility(View.GONE);
				// A cancelled load is handled like a completed one, so the page gets the same zoom
				// limits with whatever image it holds.
				final PhotoViewAttacher attacher = new PhotoViewAttacher((ImageView) arg1);
		        attacher.setMaximumScale(6f);
		        attacher.setMediumScale(2f);
		        attacher.update();
			}
		});

        ((ViewPager) container).addView(view);

        // The view is returned as the page key that isViewFromObject compares against.
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView(mViews.get(position));
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * xUtils load callback that hides the progress view like the listener above; on failure it
     * shows the failure icon and turns zooming off.
     */
    private class ImgLoadCallBackListener extends BitmapLoadCallBack<PhotoView> {
        private View mProgressBar ;

        public ImgLoadCallBackListener(View progressBar) {
            this.mProgressBar = progressBar;
        }

        @Override
        public void onLoadCompleted(PhotoView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            mProgressBar.setVisibility(View.GONE);
            container.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadFailed(PhotoView container, String uri, Drawable drawable) {
            mProgressBar.setVisibility(View.GONE);
            container.setImageResource(R.drawable.pub_fauseload_icon);
            container.setZoomable(false);
			
        }

    }
}
