/*
 * Shows a set of chosen SortModel entries as clickable chips inside an editable field, with one
 * ClickSpan per selected model. setItem and setItems update the model set and the span list
 * together. setChips then rebuilds the text by joining member names and attaching each model's
 * spans over its name. ClickSpan calls back through onChangeSpan, which flags one chip for
 * deletion, and removeSpan, which drops it; both redraw. The caret is held at the end of the text.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashSet;

public class MyEditText extends EditText implements ClickSpan.OnChangeSpanListener
{
    private Context mContext;
    /**
     * The models currently shown; after setItems this is the caller's own set, so removals here
     * also change it.
     */
    private HashSet<SortModel> sortModels;
    /**
     * Each model in sortModels is expected to have an entry here, found by equals in getClickSpan.
     */
    private ArrayList<ClickSpan> friendsClickSpans;

    public MyEditText(Context context)
    {
	super(context);
	sortModels = new HashSet<SortModel>();
	friendsClickSpans = new ArrayList<ClickSpan>();
	init(context);
    }

    public MyEditText(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	sortModels = new HashSet<SortModel>();
	friendsClickSpans = new ArrayList<ClickSpan>();
	init(context);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle)
    {
	super(context, attrs, defStyle);
	sortModels = new HashSet<SortModel>();
	friendsClickSpans = new ArrayList<ClickSpan>();
	init(context);
    }

    public void init(Context context)
    {
    	mContext = context;
    	// LinkMovementMethod is what makes clickable spans in the text respond to taps.
    	setMovementMethod(LinkMovementMethod.getInstance());
    	setOnTouchListener(new View.OnTouchListener()
    	{
    	    @Override
    	    public boolean onTouch(View v, MotionEvent event)
    	    {
    		switch (event.getAction())
    		{
    		case MotionEvent.ACTION_DOWN:
    		    break;
    		case MotionEvent.ACTION_UP:
    		    int touchOffset;
    		    Layout layout = ((EditText) v).getLayout();
    		    float x = event.getX() + getScrollX();
    		    float y = event.getY() + getScrollY();
    		    int line = layout.getLineForVertical((int) y);
    		    touchOffset = layout.getOffsetForHorizontal(line, x);
    		    if (touchOffset < getText().length())
    		    {
    		    }
    		    break;
    		case MotionEvent.ACTION_MOVE:
    		    break;
    		}
    		// Returning false leaves the event unconsumed, so the EditText and the movement method
    		// still handle the touch.
    		return false;
    	    }
    	});
    }

    private String getAllSpanText()
    {
	StringBuilder stringBuilder = new StringBuilder();
	// Names are joined with no separator; setChips relies on this to compute each name's span
	// range.
	for (SortModel sortModel : sortModels)
	{
	    stringBuilder.append(sortModel.getMember_name());
	}
	return stringBuilder.toString();
    }

    public void setItems(HashSet<SortModel> sortModelSet)
    {
	// Spans are rebuilt from scratch, and models not marked selected are removed from the passed
	// set itself.
	friendsClickSpans.clear();
	this.sortModels = sortModelSet;
	// iterate over a copy, removeFriend() removes from the same set
	for (SortModel model : new ArrayList<SortModel>(sortModelSet))
	{
	    if (model.getIsSelected())
	    {
		sortModels.add(model);
		ClickSpan c = null;
		c = new ClickSpan(model, mContext, this);
		friendsClickSpans.add(c);
	    }
	    else
	    {
		removeFriend(model);
	    }
	}
	setText(getAllSpanText());
	setChips();
    }

    public void setItem(SortModel sortModel)
    {
	if (sortModel.getIsSelected())
	{
	    sortModels.add(sortModel);
	    ClickSpan c = null;
	    c = new ClickSpan(sortModel, mContext, this);
	    friendsClickSpans.add(c);
	}
	else
	{
	    removeFriend(sortModel);
	}
	setText(getAllSpanText());
	setChips();
    }

    private void removeFriend(SortModel sortModel)
    {
	ClickSpan clickSpanToBeRemoved = null;
	// If several spans match, the last one is removed; when none match, remove(null) finds nothing
	// and the list is unchanged.
	for (ClickSpan span : friendsClickSpans)
	{
	    if (span.getSortModel().equals(sortModel))
	    {
		clickSpanToBeRemoved = span;
	    }
	}
	friendsClickSpans.remove(clickSpanToBeRemoved);
	sortModels.remove(sortModel);
    }

    private void setOnlyOneSpanRemoving(SortModel sortModel)
    {
	// Every span is reset, so after this call only spans whose model equals the given one are
	// flagged.
	for (ClickSpan span : friendsClickSpans)
	{
	    if (span.getSortModel().equals(sortModel))
	    {
		span.setReadyToDelete(true);
	    }
	    else
	    {
		span.setReadyToDelete(false);
	    }
	}
    }

    public void setChips()
    {
	SpannableStringBuilder ssb = new SpannableStringBuilder(getAllSpanText());
	int x = 0;
	// Ranges follow the same iteration of the same set as getAllSpanText, so offsets line up:
	// names of lengths 2 and 4 give ranges 0..2 and 2..6.
	for (SortModel sortModel : sortModels)
	{
	    // Two spans cover each name: the one returned by getSpan, and the ClickSpan itself.
	    ssb.setSpan(getClickSpan(sortModel).getSpan(), x, x + sortModel.getMember_name().length(),
		    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    ssb.setSpan(getClickSpan(sortModel), x, x + sortModel.getMember_name().length(),
		    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	    x += sortModel.getMember_name().length();
	}
	ssb.append(" ");
	setText(ssb);
	ssb.append(" ");
    }

    private ClickSpan getClickSpan(SortModel sortModel)
    {
	// Returns the first span whose model equals the argument, or null when there is none.
	ClickSpan rez = null;
	for (int i = 0; i < friendsClickSpans.size(); i++)
	{
	    if (friendsClickSpans.get(i).getSortModel().equals(sortModel))
	    {
		rez = friendsClickSpans.get(i);
		break;
	    }
	}

	return rez;
    }

    @Override
    public void onSelectionChanged(int start, int end)
    {
	CharSequence text = getText();
	if (text != null)
	{
	    // Any selection not collapsed at the end, e.g. a tap at offset 3 in 6 characters, is moved
	    // to 6,6; that setSelection call re-enters this method at the end position and then
	    // reaches super.
	    if (start != text.length() || end != text.length())
	    {
		setSelection(text.length(), text.length());
		return;
	    }
	}

	super.onSelectionChanged(start, end);
    }

    @Override
    public void onChangeSpan(SortModel sortModel)
    {
	setOnlyOneSpanRemoving(sortModel);
	setChips();
    }

    @Override
    public void removeSpan(SortModel sortModel)
    {
	removeFriend(sortModel);
	setChips();
    }

    public HashSet<SortModel> getSortModels()
    {
	return sortModels;
    }

    /**
     * Only swaps the set; spans and text stay as they are until setItems, setItem or setChips
     * runs.
     */
    public void setFriends(HashSet<SortModel> sortModels)
    {
	this.sortModels = sortModels;
    }

}
