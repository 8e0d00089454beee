/*
 * Binds each collected Document to a row that shows an icon, the title, and the creation time
 * after a "收藏时间" prefix. Taps on the star or on the row layout do not act here: each one sends a
 * Message whose what is the row position to the Handler supplied by the owning fragment, and the
 * fragment decides what to do with that position.
 */
package cn.com.bc.pk.sd.act.mycollect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.bc.pk.sd.bean.Document;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 文档
 */
public class Adp_DocumentFrg extends BaseAdapter {
	
	Context	context;
	List<Document> listDatas;

	Handler handler;
	
	public Adp_DocumentFrg(Context context,List<Document> list , Handler handler) {

		this.context = context;
		this.listDatas = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return listDatas != null ? listDatas.size() : 0;
	}

	@Override
	public Document getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.documentfrg_list_item, null);
		}
		
		AQuery aq = new AQuery(convertView);
		//设置图片
		aq.id(R.id.document_ico).image(HttpAddress.GL_ADDRESS + getItem(position).getFile_type_name(), //得到图片url 
									                false, //内存缓存
									                true, //磁盘缓存
							                         200, //指定宽度
							                         R.drawable.public_user_icon_defalt2);//图片不存在或异常时显示的图片 
		//设置标题
		aq.id(R.id.document_title).text(getItem(position).getTitle());
		//设置收藏时间
		aq.id(R.id.document_time).text("收藏时间:"+getItem(position).getCreatetime());
		
		// A new listener is built on each bind, so a recycled row reports the position it shows
		// now, not the one it was first inflated for.
		aq.id(R.id.document_star).clicked(new CancelListener(position));

		aq.id(R.id.document_layout).clicked(new CancelListener(position)); 
		
		return convertView;
	}

	class CancelListener implements android.view.View.OnClickListener
	{

		private int position;

		CancelListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// obtainMessage(position) puts the position in what; the Message is delivered on the
			// Handler's looper thread.
			Message msg = handler.obtainMessage(position);
			handler.sendMessage(msg);
			
		}

	}

}
