/*
 * Shows a list of MyUnderlingAssets records, one my_underling_item row per entry. Each row holds
 * the member name, type, subtype, asset number, brand, use date and a status badge. getView reuses
 * a recycled row when given one, finds its text views through ViewHolderUtils.get and overwrites
 * every field. As a result, a recycled row keeps nothing from its earlier item.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class MyUnderlingAdapter extends BaseAdapter {
	/**
	 * Starts empty, so an adapter built with only a context reports zero rows.
	 */
	private List<MyUnderlingAssets> myUnderlingAssets = new ArrayList<MyUnderlingAssets>();
	private Context mContext;

	public MyUnderlingAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Keeps the caller's list by reference in place of the empty default, so later changes to that
	 * list change what the adapter reports.
	 */
	public MyUnderlingAdapter(Context context,
			List<MyUnderlingAssets> assetRecords) {
		this.myUnderlingAssets = assetRecords;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return myUnderlingAssets.size();
	}

	@Override
	public MyUnderlingAssets getItem(int position) {
		// position must lie between 0 and getCount() - 1, because List.get throws for any other
		// index.
		return myUnderlingAssets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an id does not stay with its record when the list
		// changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			// Inflated only when no recycled row is passed in; a reused row keeps its views, and
			// their texts are replaced below.
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.my_underling_item, null);
		}
		TextView txtMember = ViewHolderUtils.get(convertview, R.id.membername);
		TextView txtType = ViewHolderUtils.get(convertview, R.id.type_value);
		TextView txtSubType = ViewHolderUtils
				.get(convertview, R.id.subtype_value);
		TextView txtAssetsNum = ViewHolderUtils.get(convertview,
				R.id.assets_number);
		TextView txtBrand = ViewHolderUtils.get(convertview, R.id.brand);
		TextView txtDate = ViewHolderUtils.get(convertview, R.id.date);
		TextView txtState = ViewHolderUtils.get(convertview, R.id.status);
		// Fetched once here and read by the text fields that follow.
		MyUnderlingAssets underling = getItem(position);
		txtMember.setText(underling.getMember_name());
		txtType.setText(underling.getType());
		txtSubType.setText(underling.getSubtype());
		txtAssetsNum.setText(underling.getAssets_number());
		txtBrand.setText(underling.getBrand());
		txtDate.setText(underling.getUse_date());
		// Only in_flow values 0, 2, 3 and 4 set the badge; for any other value the badge
		// text and background are cleared.
		switch (getItem(position).getIn_flow()) {
		case 0:
			txtState.setText(mContext.getString(R.string.using));
			txtState.setBackgroundResource(R.drawable.green_btn_corner_bg);
			break;
		case 2:
			txtState.setText(mContext.getString(R.string.return_verify));
			txtState.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			break;
		case 3:
			txtState.setText(mContext.getString(R.string.transfer_verify));
			txtState.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			break;
		case 4:
			txtState.setText(mContext.getString(R.string.scrap_verify));
			txtState.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			break;
		default:
			txtState.setText("");
			txtState.setBackgroundResource(0);
			break;
		}
		return convertview;
	}

}
