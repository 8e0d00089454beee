/*
 * Lists every folder that holds gallery images, with its image count, and on a tap opens
 * ImgsActivity with that folder's paths. loadFolders runs once in onCreate and fills folders
 * before the rows are built from it, so row position i always maps to folders.get(i). When
 * ImgsActivity returns RESULT_OK, its result Intent is handed back unchanged as this activity's
 * result and the screen closes. Any other result leaves the folder list open.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选图片第一步：列出手机里有图片的文件夹，点一个进入 ImgsActivity 选图，
 * 选好的路径（"data"）原样返回给调用者。最多可选张数由 "MAX_SELECTNUM_STRING" 给出。
 */
public class ImgSelectorActivity extends Activity {

	/**
	 * Static and used as its own default, so a launch without the extra keeps the value from the
	 * previous launch.
	 */
	public static int maxCanSelectNum = 9;

	private static final int REQUEST_IMGS = 1;
	private List<FileTraversal> folders = new ArrayList<FileTraversal>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCanSelectNum = getIntent().getIntExtra("MAX_SELECTNUM_STRING", maxCanSelectNum);
		ListView listView = new ListView(this);
		setContentView(listView);
		loadFolders();

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (FileTraversal folder : folders) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", folder.filename);
			row.put("count", String.valueOf(folder.filecontent.size()));
			rows.add(row);
		}
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "count" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImgSelectorActivity.this, ImgsActivity.class);
				intent.putExtra("data", folders.get(position));
				startActivityForResult(intent, REQUEST_IMGS);
			}
		});
	}

	/** 按所在文件夹把图库里的图片分组，新图在前 */
	private void loadFolders() {
		// Newest-first order matters here. The LinkedHashMap below keeps folders in order of first
		// appearance, so the folder with the latest image comes first, and each folder's paths
		// stay newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// Without a cursor, folders stays empty and the list shows no rows.
		if (cursor == null) {
			return;
		}
		Map<String, FileTraversal> byFolder = new LinkedHashMap<String, FileTraversal>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path == null) {
				continue;
			}
			File parent = new File(path).getParentFile();
			// Grouping uses the absolute path, so two folders both named e.g. Camera in different
			// places stay separate rows that show the same name.
			String key = parent == null ? "/" : parent.getAbsolutePath();
			FileTraversal folder = byFolder.get(key);
			if (folder == null) {
				folder = new FileTraversal();
				folder.filename = parent == null ? "/" : parent.getName();
				byFolder.put(key, folder);
			}
			folder.filecontent.add(path);
		}
		cursor.close();
		folders.addAll(byFolder.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMGS && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
