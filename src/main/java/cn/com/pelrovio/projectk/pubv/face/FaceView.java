/*
 * Builds a paged emoji picker from one inflated layout that holds a ViewPager of grids, a row of
 * page dots and two buttons that switch between two expression sets from Expressions.
 * initViewPager cuts the current image array into pages of 23 faces plus a delete cell at the end
 * of each page. It then rebuilds the dot row and hands the grids to the shared pager adapter.
 * Tapping a face passes its name from the matching names array to the FaceSelectLinster, and
 * tapping the delete cell sends a DEL key press to whichever view has focus. The host places
 * getContentView() in its own layout.
 */
package cn.com.pelrovio.projectk.pubv.face;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.face.Expressions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceView {
    Activity act;
    View mainView;
    ViewPager mViewPager;
    LinearLayout mipagerControl;
    Button jingdian, defaul;
      /**
       * The current set's drawables and names are always swapped together, and they must stay
       * index-aligned, because the face at image index k sends name k.
       */
      int[] expressionImgs;
      String[] expressionImgNames;
      /**
       * Each grid shows this many faces plus one delete cell, so a full page has 24 cells.
       */
      private final int onePageFacesNum = 23;
    /**
     * One grid per page; initViewPager rebuilds this list and the pager adapter reads it by
     * position.
     */
    ArrayList<GridView> gridViews = new ArrayList<GridView>();

 FaceSelectLinster listener;

 
    public FaceView(Activity act, FaceSelectLinster listener) {
	this.act = act;
	this.listener = listener;
	mainView = act.getLayoutInflater().inflate(R.layout.pub_faceview, null);
	initView();
    }

    private void initView() {
	mViewPager = (ViewPager) mainView.findViewById(R.id.faceview_viewpager);
	mipagerControl = (LinearLayout) mainView.findViewById(R.id.faceview_pagecontrol);
	defaul = (Button) mainView.findViewById(R.id.faceview_default);
	jingdian = (Button) mainView.findViewById(R.id.faceview_jingdian);
	expressionImgs = Expressions.expressionImgs1;
	expressionImgNames = Expressions.expressionImgNames1;
	defaul.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		expressionImgs = Expressions.expressionImgs1;
		expressionImgNames = Expressions.expressionImgNames1;
		initViewPager();
		// The button for the chosen set gets the lighter deep_gray background and the other button
		// gets black_deep.
		defaul.setBackgroundColor(act.getResources().getColor(R.color.deep_gray));
		jingdian.setBackgroundColor(act.getResources().getColor(R.color.black_deep));
	    }
	});
	jingdian.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		expressionImgs = Expressions.expressionImgs2;
		expressionImgNames = Expressions.expressionImgNames2;
		initViewPager();
		defaul.setBackgroundColor(act.getResources().getColor(R.color.black_deep));
		jingdian.setBackgroundColor(act.getResources().getColor(R.color.deep_gray));
	    }
	});

	initViewPager();
    }

    /** 初始化viewPager */
    private void initViewPager() {
	// Old grids are dropped before the rebuild, so switching sets replaces every page instead of
	// appending to them.
	gridViews.clear();
	int gridViewSize;
	// This is ceiling division: 50 faces gives 50/23 = 2 remainder 4, so 3 pages, while 46 faces
	// gives exactly 2 pages.
	if (expressionImgs.length % onePageFacesNum == 0)
	    gridViewSize = expressionImgs.length / onePageFacesNum;
	else
	    gridViewSize = expressionImgs.length / onePageFacesNum + 1;

	SimpleAdapter simpleAdapter;
	List<Map<String, Object>> listItems;
	GridView gView;
	LayoutInflater inflater = LayoutInflater.from(act);
	initViewNavigation(gridViewSize);
	for (int j = 0; j < gridViewSize; j++) {
	    listItems = new ArrayList<Map<String, Object>>();
	    int currentFacesMax = 0;
	    // Every page before the last partial one is full: with 50 faces, pages 0 and 1 hold 23
	    // each and page 2 holds 50 - 2*23 = 4.
	    if (expressionImgs.length / onePageFacesNum - j > 0) {
		currentFacesMax = onePageFacesNum;
	    } else {
		currentFacesMax = expressionImgs.length - j * onePageFacesNum;
	    }
	    for (int i = 0; i < currentFacesMax; i++) {
		Map<String, Object> listItem_01 = new HashMap<String, Object>();
		listItem_01.put("image", expressionImgs[j * onePageFacesNum + i]);
		listItems.add(listItem_01);
	    }
	    // The delete cell is always the last item, which is what the click handler checks with
	    // getCount() - 1.
	    Map<String, Object> listItem_02 = new HashMap<String, Object>();
	    listItem_02.put("image", R.drawable.del_btn_nor);
	    listItems.add(listItem_02);
	    simpleAdapter = new SimpleAdapter(act, listItems, R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });

	    gView = (GridView) inflater.inflate(R.layout.gridview, null);
	    gView.setAdapter(simpleAdapter);
	    // The index is copied into a final local so that each page's listener keeps its own page
	    // number.
	    final int currentPage = j;
	    gView.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    if ((position) == parent.getCount() - 1) {
			View focusView = act.getCurrentFocus();
			if (focusView != null) {
			    focusView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}
		    } else {
			// A grid position maps back to the flat names array, so page 1, position 5 gives index
			// 1*23+5 = 28.
			listener.onSelectItem(expressionImgNames[currentPage * onePageFacesNum + position]);
		    }
		}
	    });

	    gridViews.add(gView);

	    mViewPager.setAdapter(mPagerAdapter);
	    mViewPager.setOnPageChangeListener(new PagerChangeListener());
	}
    }

    private void initViewNavigation(int size) {
	// One dot per page with the first one highlighted; onPageSelected moves the highlight
	// afterwards.
	mipagerControl.removeAllViews();
	for (int i = 0; i < size; i++) {
	    ImageView image = new ImageView(act);
	    if (i == 0) {

		image.setImageResource(R.drawable.point_green_p);

	    } else {

		image.setImageResource(R.drawable.point_green);

	    }
		image.setPadding(10, 0, 10, 0);
	    mipagerControl.addView(image);
	}
    }

    public void setVisiable(int Visiable, View editText) {
    // Shows or hides the parent container the view was added to, not the view itself, and does
    // nothing before the view is attached.
    if (mainView.getParent()!=null) {
		((View) mainView.getParent()).setVisibility(Visiable);
	}
    }

    class PagerChangeListener implements OnPageChangeListener {
	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
	}

	@Override
	public void onPageSelected(int currentPage) {
	    // Dot i matches page i, because initViewNavigation builds one dot per page of the current
	    // set.
	    for (int i = 0; i < mipagerControl.getChildCount(); i++) {
		ImageView child = (ImageView) mipagerControl.getChildAt(i);
		if (i == currentPage) {
		    child.setImageResource(R.drawable.point_green_p);
		} else {
		    child.setImageResource(R.drawable.point_green);
		}
	    }
	}
    }

    PagerAdapter mPagerAdapter = new PagerAdapter() {

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    // The page keys are the GridViews themselves, so an identity check is enough to match a
	    // view to its key.
	    return view == object;
	}

	@Override
	public int getCount() {
	    return gridViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
	    ((ViewPager) container).addView(gridViews.get(position));
	    return gridViews.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE makes the pager treat every existing page as removed when the data
	    // changes, so grids rebuilt for another set replace the old ones.
	    return PagerAdapter.POSITION_NONE;
	}
    };

    public View getContentView() {
	return mainView;
    }

    public interface FaceSelectLinster{
	public void onSelectItem(String faceName);
    }
}
