/*
 * Lays out category labels as wrapping horizontal rows and tracks which label is selected.
 * LoadView creates one TextView per CategoryBean and highlights the first one. Each label joins
 * the current row, or a new row is added to the parent when the screen width runs out. Clicking
 * another label moves the highlight and passes the bean with the same name to the listener given
 * to LoadView.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.gl.GlobalVar;

import java.util.ArrayList;
import java.util.List;

public class V_CategoryLay {

	
	private List<CategoryBean> categoryList = new ArrayList<CategoryBean>();
	private LinearLayout childLay;
	private int oneLineAddedWidth = 0;
	private onLabelClickListener listener;
	private  TextView currentClickView;
	V_CategoryLay(List<CategoryBean> categoryList){
		this.categoryList = categoryList;
	}
	public void LoadView(LinearLayout fatherLayout , onLabelClickListener listener)
	{
		Context context = fatherLayout.getContext();
		// Scale factor from GlobalVar, truncated to an int; it multiplies every padding, margin
		// and width allowance below.
		int dip = (int) GlobalVar.getPx(context);
		int screenWidth = GlobalVar.getSCREEN(context)[0];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	    	LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
		int index = 0;
		for(final CategoryBean bean : categoryList){
			Rect bounds = new Rect();
			TextView mTxtView = new TextView(context);
			mTxtView.setTextColor(0xffffffff);
			mTxtView.setTextSize(12);
			TextPaint paint = mTxtView.getPaint();
			mTxtView.setPadding(8 * dip, 3 * dip, 8 * dip, dip * 3);
			if(index == 0){
				currentClickView = mTxtView;
				mTxtView.setBackgroundColor(Color.parseColor("#70fffdd6"));
			}
			else
			mTxtView.setBackgroundColor(Color.parseColor("#706b727c"));
			mTxtView.setText(bean.getCategory_name());
			mTxtView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TextView textView = (TextView) view;
					// Clicking the label that is already highlighted does nothing. Otherwise the
					// bean is found by name, so when names repeat, the first matching bean in the
					// list is reported.
					if(currentClickView != textView){
						currentClickView.setBackgroundColor(Color.parseColor("#706b727c"));
						currentClickView = textView;
						currentClickView.setBackgroundColor(Color.parseColor("#70fffdd6"));
						String categoyName = textView.getText().toString();
						for(CategoryBean category : categoryList){
							if(categoyName.equals(category.getCategory_name())){
								V_CategoryLay.this.listener.onLabelclick(category);
								return;
							}
						}
					}
				}
			});
			paint.getTextBounds(bean.getCategory_name(), 0, bean.getCategory_name().length(), bounds);
			// A label's width is its text width plus a 20-unit allowance; for example, with dip 3
			// and 90 px of text it is 150 px, and a new row starts when less than 210 px remains.
			int childLayNewWidth = bounds.width() + 20 * dip;
			// start a new row when the current one has no room left for this label
			if(null == childLay 
					|| (screenWidth - oneLineAddedWidth) < 20 * dip + childLayNewWidth){
					childLay = new LinearLayout(context);
					childLay.setOrientation(LinearLayout.HORIZONTAL);
					fatherLayout.addView(childLay);
					oneLineAddedWidth = 0;
			}
			lp.leftMargin = 10 * dip;
			lp.topMargin = 5 * dip;
			// The row's used width grows by each label's width plus its 10-unit left margin.
			oneLineAddedWidth = oneLineAddedWidth + childLayNewWidth;
			oneLineAddedWidth = oneLineAddedWidth + lp.leftMargin;
			childLay.addView(mTxtView,lp);
			index++;
		}
		this.listener = listener;
	}
	
	public interface onLabelClickListener{
		public void onLabelclick(CategoryBean category);
	}
	
	
}
