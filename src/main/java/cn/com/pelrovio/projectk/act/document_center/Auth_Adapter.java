/*
 * Feeds a ListView with one row per Auth_bean, showing an avatar loaded from the server plus
 * member and department names. The list passed in is held by reference and handed back by
 * getDatas.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Auth_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;

import java.util.List;

public class Auth_Adapter extends BaseAdapter {
	List<Auth_bean> list_Datas;
	Context context;

	Auth_Adapter(List<Auth_bean> list_Datas, Context context) {
		this.list_Datas = list_Datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list_Datas.size();
	}

	@Override
	public Object getItem(int position) {
		return list_Datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// A row is inflated only when no recycled view is passed in. The context must be an
			// Activity, since this cast throws otherwise.
			convertView=((Activity) context).getLayoutInflater().inflate(R.layout.docment_auth_list_item, null);
		}
		Auth_bean auth=(Auth_bean)getItem(position);
		AQuery aq=new AQuery(convertView);
		// The avatar URL is the server base plus the bean's relative path. AQuery skips its memory
		// cache, uses its file cache, and falls back to the default avatar.
		aq.id(convertView.findViewById(R.id.auth_id)).image(HttpAddress.GL_ADDRESS+auth.getAvatar(), false, true, 0, R.drawable.user_default_avator);
		aq.id(R.id.auth_name).text(auth.getMember_name());
		aq.id(R.id.auth_departmen).text(auth.getDepartment_name());
		return convertView;
	}

	public List<Auth_bean> getDatas() {
		return list_Datas;
	}
	

}
