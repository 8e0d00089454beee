/*
 * Draws the file picker's Document_bean entries as rows with a name and a type icon. getView
 * reuses rows through a Holder kept in the view tag. It then picks the icon from the bean's
 * isTheFile flag and extension, checked in a fixed order: known document, image, audio, video and
 * archive types get their own drawables, other files get a generic icon, and folders get the
 * folder icon. Image files get a thumbnail of the file itself, loaded through AQuery. The list
 * passed in is kept as is, so the activity's clear-and-refill shows after notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.ActDocList.Document_bean;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

public class ActDocList_Adapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept as a field but reassigned on every getView call, so it always refers to the row being
	 * bound.
	 */
	private Holder holder;
	private Bitmap foldIcon;
	private List<Document_bean> listdatas;

	AQuery aq;
	public ActDocList_Adapter(Context context, List<Document_bean> listdatas) {
		super();
		this.context = context;
		this.listdatas = listdatas;	
		foldIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_folder);
		aq= new AQuery(context);
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		if (convertView == null) {
			// The cast requires the constructor's context to be an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.pub_doclist_item, null);

			holder = new Holder();
			holder.fileName = (TextView) convertView
					.findViewById(R.id.adp_doclist_name);

			holder.fileIcon = (ImageView) convertView
					.findViewById(R.id.adp_doclist_icon);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Document_bean bean = listdatas.get(position);
		holder.fileName.setText(bean.getFileName());

		// Extensions are compared case-sensitively, so "PDF" falls through to the generic file
		// icon. For folders getFileType() is null, but every test checks isFile first, and &&
		// stops before equals is called.
		final String filetype = listdatas.get(position).getFileType();
		final boolean isFile = listdatas.get(position).isTheFile();

		// 如果是 txt文件
		if (isFile && filetype.equals("txt")) {
			holder.fileIcon.setImageResource(R.drawable.icon_txt);
		}
		// 如果是doc文件
		else if (isFile && (filetype.equals("doc") || filetype.equals("docx"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_word);
		}
		// 如果是ppt文件
		else if (isFile && (filetype.equals("pptx") || filetype.equals("ppt"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_ppt);
		}
		// 如果是excel文件 
		else if (isFile && (filetype.equals("xlsx") || filetype.equals("xls"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_excel);
		}
		// 如果是pdf文件
		else if (isFile && filetype.equals("pdf")) {
			holder.fileIcon.setImageResource(R.drawable.icon_pdf);
		}
		//如果是图片文件
		else if(isFile && (filetype.equals("jpg") || filetype.equals("jpeg") || filetype.equals("png") || filetype.equals("bmp"))) {
			// The default background is decoded for each image row and shown as the preset until
			// the thumbnail arrives. The fallback shows the same drawable if loading fails.
			Bitmap bt = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.defalt_bg);
			ImageOptions op = new ImageOptions();
			op.memCache = true;
			op.fileCache = false;
			// Asks AQuery to scale the picture down to about 50 pixels wide. memCache keeps the
			// result in memory, and fileCache false stops AQuery from writing its own file-cache
			// copy.
			op.targetWidth = 50;
			op.preset = bt;
			op.fallback = R.drawable.defalt_bg;	
			aq.id(holder.fileIcon).image(bean.getFilePath(), op);
		}

		//如果是音频文件
		else if(isFile && (filetype.equals("wav") || filetype.equals("mp3") || filetype.equals("wma") || filetype.equals("amr"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_audio);
		}
		//如果是视频文件
		else if(isFile && (filetype.equals("avi") || filetype.equals("3gp") || filetype.equals("mp4") || filetype.equals("mpg") || filetype.equals("mpeg") || filetype.equals("rm") || filetype.equals("rmvb") || filetype.equals("wmv") || filetype.equals("dat") || filetype.equals("ts") || filetype.equals("asx"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_vedio);
		}
		else if(isFile && (filetype.equals("rar") || filetype.equals("zip"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_rar);
		}
		//如果是文件
		else if(isFile) {
			// Used for any file whose extension matched none of the lists above, including names
			// with no dot.
			holder.fileIcon.setImageResource(R.drawable.icon_file);
		}
		//如果是文件夹
		else if(!isFile) {
			holder.fileIcon.setImageResource(R.drawable.icon_folder);
		}
					
		return convertView;
	}

	class Holder {
		ImageView fileIcon;
		TextView fileName;
	}

}
