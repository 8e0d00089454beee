/*
 * Builds a ListView of attachment paths, each row showing the file name and a type icon, and opens
 * ActFileDownLoad for the tapped file. The constructor creates the list at once, getMainView hands
 * it to the caller, and setLayoutParmars sizes a container to fit every row.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;

import java.util.List;

public class V_AddedFiles {
	List<String> files;
	ListView M_ListView;
	Activity act;

	public V_AddedFiles(Activity act, List<String> files) {
		this.act = act;
		this.files = files;
		initWidget();
	}

	/**
	 * Height is the file count times GlobalVar.getPx(act) times 53, truncated to int; for example
	 * three files with a factor of 2.0 give 318. An empty list gives a height of 0.
	 */
	public LinearLayout.LayoutParams setLayoutParmars(LinearLayout.LayoutParams Lp) {
		Lp.height = (int) (files.size() * GlobalVar.getPx(act) * 53);
		return Lp;
	}

	private void initWidget() {
		AddedFileAdapter adapter = new AddedFileAdapter();
		M_ListView = new ListView(act);
		// Order matters here: setDivider(null) resets the divider height to zero, so the height is
		// set afterwards.
		M_ListView.setDivider(null);
		M_ListView.setDividerHeight((int) (3 * GlobalVar.getPx(act)));
		M_ListView.setAdapter(adapter);
		M_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Adapter positions match indexes in files directly, because this ListView has no
				// header rows.
				showFujianDialog(files.get(index));
			}
		});
	}

	public View getMainView() {
		return M_ListView;
	}

	private class AddedFileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(act).inflate(R.layout.email_detial_item, null);
			}

			String fileName = files.get(position);

			// Keeps only the text after the last slash; a path with no slash gives lastIndexOf -1,
			// so the whole string is kept.
			String fileName1 = (String) fileName.subSequence(fileName.lastIndexOf("/") + 1, fileName.length());
			AQuery mAquery = new AQuery(convertView);
			// The suffix checks below are case-sensitive and run in order, so for example
			// report.PDF falls through to the generic file icon.
			mAquery.id(R.id.email_detial_added_txt).text(fileName1);
			// 匹配符合的图片
			if (fileName1.endsWith("xlsx") || fileName1.endsWith("xls")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_excel);
			} else if (fileName1.endsWith("txt")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_txt);
			} else if (fileName1.endsWith("docx") || fileName1.endsWith("doc")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_word);
			} else if (fileName1.endsWith("pptx") || fileName1.endsWith("ppt")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_ppt);
			} else if (fileName1.endsWith("pdf")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_pdf);
			} else if (fileName1.endsWith("jpg") || fileName1.endsWith("jpeg") || fileName1.endsWith("png") || fileName1.endsWith("bmp")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_pic);
			} else if (fileName1.endsWith("wav") || fileName1.endsWith("mp3") || fileName1.endsWith("wma") || fileName1.endsWith("amr")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_audio);
			} else if (fileName1.endsWith("avi") || fileName1.endsWith("3gp") || fileName1.endsWith("mp4") || fileName1.endsWith("mpg")
					|| fileName1.endsWith("mpeg") || fileName1.endsWith("rm") || fileName1.endsWith("rmvb") || fileName1.endsWith("wmv")
					|| fileName1.endsWith("dat") || fileName1.endsWith("ts") || fileName1.endsWith("asx")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_vedio);
			} else if (fileName1.endsWith("rar") || fileName1.endsWith("zip")) {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_rar);
			} else {
				mAquery.id(R.id.email_detial_added_img).image(R.drawable.icon_file);
			}
			return convertView;
		}

	}

	private void showFujianDialog(String path) {
		String url = path;
		if (!url.startsWith("http://")) {
			url = HttpAddress.GL_ADDRESS + url;
		}

		Intent intent = new Intent();
		intent.setClass(act, ActFileDownLoad.class);
		intent.putExtra("DownLoadUrl", url);
		intent.putExtra("FileName", url.subSequence(url.lastIndexOf("/") + 1, url.length()));
		act.startActivity(intent);

	}
}
