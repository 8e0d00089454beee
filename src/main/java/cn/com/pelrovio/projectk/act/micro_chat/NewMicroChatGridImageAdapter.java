/*
 * Backs a grid of local photo files, optionally followed by one trailing "add" cell. The cell
 * count, item lookup and view type all depend on mShowAddButton, which puts the add cell at the
 * last position while the flag is set. Each photo cell is sized to the square set through
 * setItemSize and loaded from disk with Picasso. Tapping a photo's delete icon removes its path
 * from the list the caller passed in, then resets the flag and rebinds the grid.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.approvalprocess.FinanceBaseAct;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class NewMicroChatGridImageAdapter extends BaseAdapter{
	private boolean mShowAddButton = true;
	/**
	 * Replaced by the constructor's list, which is kept by reference, so deletions here show in
	 * the caller's list too.
	 */
	private List<String> mPhotos = Lists.newArrayList();
    private static final int TYPE_ADD     = 1;
    private static final int TYPE_NORMAL = 0;
    private Context mContext;
private AbsListView.LayoutParams mItemLayoutParams;
private int mItemSize;

public NewMicroChatGridImageAdapter(Context context, List<String> photos){
	mContext = context;
	mPhotos = photos;
	mItemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

public void setShowAddButton(boolean showAddButton){
    mShowAddButton = showAddButton;
    notifyDataSetChanged();
}

@Override
public int getCount(){
    // With 3 photos and the add cell shown this gives 4: positions 0 to 2 are photos and 3 is the
    // add cell.
    return mShowAddButton ? mPhotos.size() + 1 : mPhotos.size();
}

@Override
public String getItem(int position){
    return mShowAddButton ? (position == getCount() - 1 ? null : mPhotos.get(position)) : mPhotos.get(position);
}

@Override
public long getItemId(int position){
    return position;
}

@Override
public int getViewTypeCount(){
    return 2;
}

@Override
public int getItemViewType(int position){
    return mShowAddButton && position == getCount() - 1 ? TYPE_ADD : TYPE_NORMAL;
}
/**
 * 重新计算ITEM高，优化
 * @param columnWidth
 */
public void setItemSize(int columnWidth){
    // Rebuilds the params and rebinds only when the width really changes, so repeated calls with
    // the same width do nothing.
    if(mItemSize != columnWidth){
	mItemSize = columnWidth;
	mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
	notifyDataSetChanged();
    }
}

@Override
public View getView(int position,View convertView,ViewGroup parent){
    
	int type = getItemViewType(position);
	if(type == TYPE_ADD)
	{
	    // convertView is not reused; each call inflates a new cell.
	    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_add_image, parent, false);
	}
	else
	{
	    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_photo, parent, false);
		ImageView imageView = ViewHolderUtils.get(convertView, R.id.img);
		ImageView del = ViewHolderUtils.get(convertView, R.id.img_del);
		TextView progressText = ViewHolderUtils.get(convertView, R.id.txt_progress);
		String uploadFile = getItem(position);
		// Decodes the file as an mItemSize square, center-cropped; an unreadable file shows the
		// error drawable.
		Picasso.with(mContext).load(new File(uploadFile)).error(R.drawable.default_error).resize(mItemSize, mItemSize).centerCrop().into(imageView);
		// The position is captured now; the rebind after each deletion gives every listener its
		// new position.
		del.setOnClickListener(new OnDelClickListener(position));
	}
	AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
	if(lp.height != mItemSize)
	{
	    convertView.setLayoutParams(mItemLayoutParams);
	}
    	
    return convertView;
}
/**
 * 删除图片
 */
class OnDelClickListener implements View.OnClickListener{
	private int mPosition;

	OnDelClickListener(int position){
	    mPosition = position;
	}

	@Override
	public void onClick(View v){
		// Removes by index, so later photos shift down one place.
		mPhotos.remove(mPosition);
	    // When the last photo is gone, the add cell is hidden and FinanceBaseAct's shared
	    // imgSelectView is shown instead.
	    if(mPhotos == null || mPhotos.size() == 0){
		mShowAddButton = false;
		if(FinanceBaseAct.imgSelectView != null){
		    FinanceBaseAct.imgSelectView.setVisibility(View.VISIBLE);
		}
	    }else if(mPhotos.size() < 9){
		mShowAddButton = true;
	    }
	    notifyDataSetChanged();
	}
}
}
