/*
 * Makes one name in the text clickable and reports clicks to a listener. Whether a click asks for
 * marking or for removal depends on readyToDelete. The span never changes that flag itself, so the
 * listener must call setReadyToDelete and apply getSpan again to move the tag to its next state.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

/**
 * MyEditText 里一个人名"标签": 第一次点击把它标为待删除 (红底), 再点一次删除。
 */
public class ClickSpan extends ClickableSpan {

	public interface OnChangeSpanListener {
		/** 该标签被点中, 标为待删除 */
		void onChangeSpan(SortModel sortModel);

		/** 待删除的标签又被点中, 删除它 */
		void removeSpan(SortModel sortModel);
	}

	private SortModel sortModel;
	private OnChangeSpanListener listener;
	private boolean readyToDelete = false;

	public ClickSpan(SortModel sortModel, Context context, OnChangeSpanListener listener) {
		this.sortModel = sortModel;
		this.listener = listener;
	}

	public SortModel getSortModel() {
		return sortModel;
	}

	public void setReadyToDelete(boolean readyToDelete) {
		this.readyToDelete = readyToDelete;
	}

	/** 标签的底色: 待删除为红色, 平时为浅蓝 */
	public Object getSpan() {
		// Returns a new span on every call, so changing the colour means replacing the background
		// span already in the text.
		return new BackgroundColorSpan(readyToDelete ? Color.RED : Color.rgb(0xd6, 0xe9, 0xf8));
	}

	@Override
	public void onClick(View widget) {
		if (readyToDelete) {
			listener.removeSpan(sortModel);
		} else {
			listener.onChangeSpan(sortModel);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// White text on the red background and black text otherwise, with the underline turned off
		// so the tag does not look like a link.
		ds.setColor(readyToDelete ? Color.WHITE : Color.BLACK);
		ds.setUnderlineText(false);
	}
}
