/*
 * Paged introduction that loads its images by reflection from drawable fields numbered 1 through
 * PAGE_SIZE, one page per image found. The page built for the last index also gets a start button.
 * The user leaves either by tapping that button or by dragging again once on the last page, which
 * opens the main screen when GlobalVar marks a successful login and the login screen otherwise,
 * then finishes this activity. The adapter simply shows the prebuilt page views in order.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 引导页
 * */
public class GuideActivity extends Activity {
	private LinearLayout mCircleWrapper;
	private ViewPager mViewPager;

	private final String tag = "zj";
	private final boolean DEBUG = true;
	private ArrayList<ImageView> mCircleList = new ArrayList<ImageView>();
	private ArrayList<View> mPageList = new ArrayList<View>();
	private Button mStartBtn;
	/**
	 * Index of the selected page, set by onPageSelected and read by onPageScrolled to detect the
	 * last page.
	 */
	private int mCurrentPosition;	//当前viewpager的页面下标
	private static final int PAGE_SIZE = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		initViewpager();
		initListener();
	}

	private void initCircle() {
		mCircleWrapper = (LinearLayout) findViewById(R.id.guide_circle_wrapper);
		// One indicator dot per built page; the first starts with the highlighted drawable, and
		// each dot gets the circle_padding margin on its left and right.
		for (int i = 0; i < mPageList.size(); i++) {
			float circlePadding = getResources().getDimension(R.dimen.circle_padding);
			ImageView imageView = new ImageView(this);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.point_green_p);
			} else {
				imageView.setBackgroundResource(R.drawable.point_green);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins((int) circlePadding, 0, (int) circlePadding, 0);
			mCircleList.add(imageView);
			mCircleWrapper.addView(imageView, params);

		}
	}

	/**
	 * 初始化viewpager
	 */
	private void initViewpager() {
		mViewPager = (ViewPager) findViewById(R.id.guide_viewPage);

		Class<?> classType = R.drawable.class;

		// Indexes run from 1 to PAGE_SIZE inclusive, so the fields read are guide_ctcc_1 up to
		// guide_ctcc_6.
		for (int i = 1; i <= PAGE_SIZE; i++) {
			RelativeLayout guideLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.guide_image, null);
			ImageView guideImg = (ImageView) guideLayout.findViewById(R.id.guide_imgview);
			try {
				Field field = classType.getField("guide_ctcc_" + i);
				// The field is static, so the argument to get is ignored; the value is the
				// drawable's resource id, turned into an int through its string form.
				Object obj = field.get(R.drawable.class);
				guideImg.setImageResource(Integer.valueOf(obj.toString()));
				mPageList.add(guideLayout);
				// The button is tied to the last index: if that image's field is missing, the page
				// is skipped and mStartBtn stays null.
				if (i == PAGE_SIZE) {
					mStartBtn = new Button(this);
					mStartBtn.setBackgroundResource(R.drawable.img_guide_start);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.setMargins(0, 0, 0, 30);
					guideLayout.addView(mStartBtn, params);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				// A missing field is only logged, so the pager then has fewer pages than
				// PAGE_SIZE.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		mViewPager.setAdapter(new GuidePagerAdapter(mPageList));
	}

	/**
	 * 初始化listener
	 */
	private void initListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int lastValue = -1;
			private boolean isScrolling = false;
			private boolean left = false;
			private boolean right = false;
			private boolean isStarted = false;//是否已跳转

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPosition = arg0;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg2 is the scroll offset in pixels. On the last page, an offset of 0 directly
				// after another 0 means a drag that cannot move, so it is read as a request to
				// leave. Arriving on that page usually comes after non-zero offsets, so the
				// arrival alone does not trigger it.
				if (mCurrentPosition == mPageList.size() - 1&&arg2==0) {
					if(lastValue == 0&&!isStarted)
					{
						//进入主界面.
						if (GlobalVar.IS_LOGIN_SUCCESS) {
							// This callback fires many times during a single drag; isStarted makes
							// sure only one redirect starts.
							isStarted=true;//可能会重复调用
							redirectToMain();
						} else {
							isStarted=true;
							redirectToLogin();
						}
					}
					
				}
				// The offset is stored after the check, so the check above always compares against
				// the previous call.
				lastValue = arg2;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The button exists only when the last page's image was found.
		if (mStartBtn != null) {
			mStartBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (GlobalVar.IS_LOGIN_SUCCESS) {
						redirectToMain();
					} else {
						redirectToLogin();
					}
				}
			});
		}
	}

	/**
	 * Serves the prebuilt views; the view itself is the page key, which is why isViewFromObject
	 * compares by identity. Positions range from 0 to size minus 1.
	 */
	public class GuidePagerAdapter extends PagerAdapter {
		private ArrayList<View> mViews;

		public GuidePagerAdapter(ArrayList<View> mViews) {
			this.mViews = mViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}
		/**
		 * 注意position的范围
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private void redirectToMain() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.translate_show, R.anim.translate_hide);
		// Finishing keeps the back button from returning to the guide; redirectToLogin does the
		// same.
		finish();
	}

	private void redirectToLogin() {
		// redirect to login
		startActivity(new Intent(this, Login.class));
		overridePendingTransition(R.anim.translate_show, R.anim.translate_hide);
		finish();
	}

	void debug(String msg) {
		// Logs only while DEBUG is true.
		if (DEBUG)
			Log.i(tag, msg);
	}
}
