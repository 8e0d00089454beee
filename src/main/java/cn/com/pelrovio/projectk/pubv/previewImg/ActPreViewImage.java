/*
 * Shows one image full screen with pinch zoom. The thumbnail already in the AQuery cache appears
 * at once, and then the large version named in the intent replaces it. URLs ending in gif are
 * downloaded as a stream and decoded into a looping frame animation; other URLs go through
 * AQuery's bitmap loader. A progress view is shown before each download and hidden in its callback
 * whatever the result, and the zoom attacher is updated after each drawable change.
 */
package cn.com.pelrovio.projectk.pubv.previewImg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.example.androidwidgetlibrary.face.GifHelper;

import java.io.InputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ActPreViewImage extends BaseActivity {
	private String bmp_thumb, bmp_big;
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.previewimage2);
		super.onCreate(savedInstanceState);
		aq = new AQuery(getActivity());
		setTitle(getString(R.string.gl_txt_132));
		Intent intent = getIntent();
		bmp_thumb = intent.getStringExtra("bmp_thumb");
		bmp_big = intent.getStringExtra("bmp_big");
		mImageView = (ImageView) findViewById(R.id.img_preview);
		mImageView.setScaleType(ScaleType.CENTER);

		// The attacher must exist before loadimgData runs, because loadimgData calls update on it
		// right after setting the thumbnail.
		initVariable();
		loadimgData();
	}

	/**
	 * Attaches the zoom handler to the preview image
	 */
	private void initVariable() {
		mAttacher = new PhotoViewAttacher(mImageView);
	}

	private void loadimgData() {
		Bitmap bt = aq.getCachedImage(bmp_thumb);
		mImageView.setImageBitmap(bt);
		mAttacher.update();
		// Only the URL text is checked, so a name such as x.gif takes the animation path whatever
		// the content.
		if (bmp_big.endsWith("gif")) {
			loadgifData();
		} else {
			loadImage();
		}
	}

	private void loadgifData() {
		aq.id(R.id.pub_progress).visibility(View.VISIBLE);
		aq.ajax(bmp_big, InputStream.class, new AjaxCallback<InputStream>() {
			public void callback(String url, InputStream is, AjaxStatus status) {
				aq.id(R.id.pub_progress).visibility(View.GONE);
				if (is != null) {
					GifHelper helper = new GifHelper();
					helper.read(is);
					AnimationDrawable gifdrawable = new AnimationDrawable();
					int gifCount = helper.getFrameCount();
					if (gifCount > 0) {
						BitmapDrawable bd = new BitmapDrawable(null,
								helper.getImage());
						gifdrawable.addFrame(bd, 100);
						// The first frame comes from getImage and the rest come from nextBitmap,
						// so five frames means one getImage call and four nextBitmap calls, each
						// frame shown for 100 ms.
						for (int i = 1; i < helper.getFrameCount(); i++) {
							gifdrawable.addFrame(new BitmapDrawable(null, helper
									.nextBitmap()), 100);
						}
						gifdrawable.setOneShot(false);
						mImageView.setImageDrawable(gifdrawable);
						gifdrawable.start();
					}

				}

			}
		});
	}

	private void loadImage() {
		aq.id(R.id.pub_progress).visibility(View.VISIBLE);
		// Skips the memory cache but uses the file cache, with no target width and no fallback
		// image.
		aq.id(mImageView).image(bmp_big, false, true, 0, 0,
				new BitmapAjaxCallback() {
					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						aq.id(R.id.pub_progress).visibility(View.GONE);
						// If the view is no longer on screen, the bitmap is recycled instead of
						// shown.
						if (!iv.isShown()) {
							if (bm != null) {
								bm.recycle();
							}
						} else {
							mImageView.setImageBitmap(bm);
							mImageView.setScaleType(ScaleType.CENTER);
							mAttacher.update();
						}
					}
				});
	}
}
