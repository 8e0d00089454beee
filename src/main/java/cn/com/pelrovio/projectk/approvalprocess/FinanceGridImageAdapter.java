/*
 * Shows local image file paths as square thumbnails in a grid, with an optional extra "add" cell
 * at the end. getCount, getItem and getItemViewType agree that the add cell is the last position
 * whenever mShowAddButton is true. setItemSize rebuilds the shared square layout params, and
 * getView applies them and uses mItemSize to size each Picasso load. Each photo's delete button
 * removes the entry from the very list given to the constructor. It then toggles the add cell and
 * the static FinanceBaseAct.imgSelectView.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class FinanceGridImageAdapter extends BaseAdapter {

   
    /**
     * Side in pixels of each square cell; it stays 0 until setItemSize is first called.
     */
    private int mItemSize;
    private Context mContext;
    private boolean mShowAddButton = true;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_ADD = 1;
    private AbsListView.LayoutParams mItemLayoutParams;
    private List<String> mPhotos = Lists.newArrayList();

    public FinanceGridImageAdapter(Context context, List<String> photos) {
        mContext = context;
        // The caller's list object is kept by reference, so deletions made here are visible to the
        // caller.
        mPhotos = photos;
        mItemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setShowAddButton(boolean show) {
        mShowAddButton = show;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 3 photos and the add button shown there are 4 cells: positions 0 to 2 are photos
        // and 3 is the add cell.
        return mShowAddButton ? mPhotos.size() + 1 : mPhotos.size();
    }

    @Override
    public String getItem(int position) {
        if (mShowAddButton) {
            // The add cell has no path and yields null.
            return (position == getCount() - 1) ? null : mPhotos.get(position);
        } else {
            return mPhotos.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // TYPE_ADD only applies to the last slot and only while the add button is shown, matching
        // the two types reported above.
        return (mShowAddButton && position == getCount() - 1) ? TYPE_ADD : TYPE_NORMAL;
    }

    public void setItemSize(int columnWidth) {
        // Returning early skips rebuilding the params and redrawing when the same width is
        // reported again.
        if (mItemSize == columnWidth) {
            return;
        }
        mItemSize = columnWidth;

        mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);

        notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call inflates a new view of the right type.
		View view = null;
        if (getItemViewType(position) == TYPE_ADD) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_add_image, parent,
                    false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_photo, parent, false);
            ImageView imageView = ViewHolderUtils.get(view, R.id.img);
            ImageView del = ViewHolderUtils.get(view, R.id.img_del);
            TextView mPercentText = ViewHolderUtils.get(view, R.id.txt_progress);
            
            
            // Never null here, because the add slot took the other branch.
            String uploadFile = getItem(position);
            Picasso.with(mContext)
                    .load(new File(uploadFile))
                    .error(R.drawable.default_error)
                    .resize(mItemSize,mItemSize)
                    .centerCrop()
                    .into(imageView);
            
            // The listener captures the position at bind time and uses it as a list index on
            // click.
            del.setOnClickListener(new OnDelClickListener(position));
        }

        // The params come from inflating against the parent. They are replaced by the shared
        // square params only when the height differs from mItemSize.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();
        if (lp.height != mItemSize) {
            view.setLayoutParams(mItemLayoutParams);
        }

        return view;
	}

	
	class OnDelClickListener  implements View.OnClickListener{

		private int mPosition;
		OnDelClickListener(int position) {
			this.mPosition = position;
		}
		@Override
		public void onClick(View v) {
			mPhotos.remove(mPosition);
			// An empty list hides the add cell and shows imgSelectView. With 1 to 8 photos left,
			// the add cell is shown and imgSelectView hidden. At 9 or more, neither is changed.
			if (mPhotos == null || mPhotos.size() == 0) {
				mShowAddButton = false;
				if (FinanceBaseAct.imgSelectView != null){
					FinanceBaseAct.imgSelectView.setVisibility(View.VISIBLE);
				}
			}else {
				if (mPhotos.size() < 9) {
					mShowAddButton = true;
					if (FinanceBaseAct.imgSelectView != null){
						FinanceBaseAct.imgSelectView.setVisibility(View.GONE);
					}
				}
			}
			notifyDataSetChanged();
		}
		
	}
}
