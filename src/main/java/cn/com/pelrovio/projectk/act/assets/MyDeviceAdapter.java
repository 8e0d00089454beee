/*
 * Feeds a list of Device objects to a list view, one my_device_items row per entry. getView reuses
 * a recycled row when it is given one and finds the row's text views through ViewHolderUtils.get.
 * It then sets the status badge from in_flow, followed by the type, subtype, asset number, brand
 * and use date texts.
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

import java.util.List;

public class MyDeviceAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the caller's list as passed, not a copy, so changes to that list appear once the list
	 * view is told the data changed.
	 */
	private List<Device> mDevices;

	public MyDeviceAdapter(Context context, List<Device> devices) {
		this.mContext = context;
		this.mDevices = devices;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Device getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id does not follow its item when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			// A new row is inflated only when the list view has no recycled row to hand back;
			// otherwise the old row's views are overwritten below.
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.my_device_items, null);
		}
		TextView txtType = ViewHolderUtils.get(convertview, R.id.type_value);
		TextView txtSubType = ViewHolderUtils.get(convertview,
				R.id.sub_type_value);
		TextView txtNumber = ViewHolderUtils.get(convertview,
				R.id.assets_number);
		TextView txtBrand = ViewHolderUtils.get(convertview, R.id.brand);
		TextView txtDate = ViewHolderUtils.get(convertview, R.id.date);
		TextView txtState = ViewHolderUtils.get(convertview, R.id.status);
		// 设置状态...
		Device av = getItem(position);
		// Any in_flow value outside 0, 2, 3 and 4 clears the badge, so a recycled row does not
		// keep its old one.
		switch (av.getIn_flow()) {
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
		// 设置类型，子类型，...
		txtType.setText(getItem(position).getType());
		txtSubType.setText(getItem(position).getSubtype());
		txtNumber.setText(getItem(position).getAssets_number());
		txtBrand.setText(getItem(position).getBrand());
		txtDate.setText(getItem(position).getUse_date());
		// Every text on the row was set above on each call, so a recycled row keeps nothing from
		// the item it showed before.
		return convertview;
	}
}
