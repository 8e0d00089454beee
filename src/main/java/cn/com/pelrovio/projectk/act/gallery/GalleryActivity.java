/*
 * Shows a swipeable full-screen gallery of images; the launching Intent supplies the URLs and the
 * starting page. onCreate looks up the views first, then initData builds one page per URL and tags
 * each PhotoView with its URL for GalleryPagerAdapter to load. It then installs the adapter and a
 * listener that keeps the page counter text current.
 */
package cn.com.pelrovio.projectk.act.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class GalleryActivity extends Activity {
    private HackyViewPager mViewPager;
    private ArrayList<View> mViews = new ArrayList<View>();
    private ArrayList<String> mImgUrls = new ArrayList<String>();
    private TextView mTxtPageIndex;
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        initView();
        initData();
    }

    
    @SuppressWarnings("unchecked")
    private void initData() {
        mImgUrls = (ArrayList<String>) getIntent().getSerializableExtra("img_list");
        mIndex = getIntent().getIntExtra("index", 0);
        for (int i = 0; i < mImgUrls.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.image_layout, null);
            PhotoView imageView = ((PhotoView)view.findViewById(R.id.imageview));
            imageView.setTag(mImgUrls.get(i));
            mViews.add(view);
        }

        GalleryPagerAdapter pageAdapter = new GalleryPagerAdapter(this, mViews);
        mViewPager.setAdapter(pageAdapter);
        // The limit equals the page count, so every page stays attached once it has been created.
        mViewPager.setOffscreenPageLimit(mViews.size());
        mViewPager.setOnPageChangeListener(new GalleryPagerChangeListener());
        // With only one image, no counter is shown.
        if(mImgUrls.size() > 1){
        	mTxtPageIndex.setText("1／"+mImgUrls.size());
        }
        // Moving to another page fires onPageSelected, which updates the counter; index 2 of 5
        // shows "3／5".
        if(mIndex != 0){
        	mViewPager.setCurrentItem(mIndex,true);
        }
        
    }
    
    class GalleryPagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			if(mImgUrls.size() > 1){
	        	// position is zero-based, hence the +1 for display.
	        	mTxtPageIndex.setText((position+1)+"／"+mImgUrls.size());
	        }
			
		}
    	
    }

    private void initView() {
        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        mTxtPageIndex = (TextView)findViewById(R.id.txt_page_index);
    }

}
