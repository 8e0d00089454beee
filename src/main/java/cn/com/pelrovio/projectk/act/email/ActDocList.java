/*
 * Lets the user browse external storage and pick a file, returning its path to the caller.
 * onCreate starts at the storage root and lists it through getFileDir, which refills the shared
 * listdatas list and refreshes one ActDocList_Adapter. Tapping a folder appends its name to
 * rootPath and lists it; tapping a file ends the activity with RESULT_OK and the path under
 * "data". The back key and the act_doclist_back view both strip the last path segment until
 * rootPath ends with the storage root. An optional "filterString" extra limits which files are
 * shown, by extension.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActDocList extends BaseActivity {

	TextView mTvwFileTree;

	ImageView mIvwIcon;
	ListView mLvwDocList;

	ActDocList_Adapter addapter; 

	/**
	 * Shared with the adapter. getFileDir clears and refills this same list instead of replacing
	 * it, so the adapter sees the new contents.
	 */
	private List<Document_bean> listdatas = new ArrayList<Document_bean>();

	/**
	 * Directory currently shown. It starts at the storage root and changes on folder taps and back
	 * navigation.
	 */
	private String rootPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	public class Document_bean {
		private String fileName;

		private String filePath;

		private String fileType;

		private boolean isTheFile;

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getFileType() {
			return fileType;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		
		public boolean isTheFile() {
			return isTheFile;
		}

		public void setTheFile(boolean isTheFile) {
			this.isTheFile = isTheFile;
		}
	}

	/**
	 * Allowed extensions, matched as a substring. A file is shown when this string contains its
	 * extension, so a filter of "pdf,doc" shows "a.pdf" and "b.doc" but not "c.docx". Null or
	 * empty shows all files.
	 */
	String filterString;

	@Override
	protected void onCreate(Bundle icicle) {
		setContentView(R.layout.public_doclist);
		super.onCreate(icicle);
		setTitle(getResources().getString(R.string.select_file));
		if(rootPath == null || rootPath.equals("")) {
			finish();
		}
		
		filterString = getIntent().getStringExtra("filterString");
		mTvwFileTree = (TextView) findViewById(R.id.act_doclist_tree);
		mLvwDocList = (ListView) findViewById(R.id.act_doclist_list);
		getFileDir(rootPath);
		mLvwDocList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                final Document_bean bean=listdatas.get(position);
				// A folder tap opens the folder in place by extending rootPath. A file tap returns
				// the full path from getFilePath, not the display name.
				if (!bean.isTheFile()) {
					rootPath = rootPath + "/" + bean.getFileName();
					getFileDir(rootPath);
				} else {
	    			Intent intent = new Intent();
	    			intent.putExtra("data", bean.getFilePath());
	    			setResult(RESULT_OK, intent);
	    			finish();
				}
			}
		});
	}

	/**
	 * For the act_doclist_back view, moves to the parent directory unless rootPath already ends
	 * with the storage root. For example, "<root>/Docs/A" becomes "<root>/Docs".
	 */
	public void widget_Linstener(View v) {
		switch (v.getId()) {
		case R.id.act_doclist_back:
			if(!rootPath.endsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
				getFileDir(rootPath);
			}
			break;
		}
	}

	/**
	 * Shows filePath in the header and rebuilds listdatas from that directory's direct children.
	 * Entries named .android_secure are skipped, along with directories whose names start with a
	 * dot. When listFiles returns null or an empty array, the list ends up empty. The adapter is
	 * created on the first call and only notified on later calls.
	 */
	private void getFileDir( String filePath  ) {
		mTvwFileTree.setText(filePath);
		listdatas.clear();

		File fileDir = new File(filePath);
		File[] files = fileDir.listFiles();
		if (files != null&& files.length != 0) {
			for (int i = 0; i < files.length; i++) {			
					File file = files[i];
					String fName = file.getName();
									
					if(file.getName().equals(".android_secure")){
						continue;
					}else{
						

					// Only directories are dropped for a leading dot; hidden regular files still
					// reach the file branch below.
					if(file.isDirectory() && !fName.startsWith(".")){
						Document_bean manager_ = new Document_bean();						
						manager_.setTheFile(false);
						manager_.setFileName(file.getName());
						manager_.setFilePath(file.getPath());
						listdatas.add(manager_);
					}else if(file.isFile()){
						// The extension is the text after the last dot. For a name with no dot,
						// lastIndexOf returns -1 and the whole name is used, so "README" gives
						// "README".
						String fileType = fName.substring(fName.lastIndexOf(".")+1);
						if(filterString==null || filterString.equals("")){
							Document_bean manager_ = new Document_bean();
							manager_.setTheFile(true);
							manager_.setFileType(fileType);
							manager_.setFileName(file.getName());
							manager_.setFilePath(file.getPath());
							listdatas.add(manager_);
						}else{
							if(filterString.contains(fileType)){
								Document_bean manager_ = new Document_bean();
								manager_.setTheFile(true);
								manager_.setFileType(fileType);
								manager_.setFileName(file.getName());
								manager_.setFilePath(file.getPath());
								listdatas.add(manager_);
							}
						}						
					}									
				}
			}
			if (addapter == null) {
				addapter = new ActDocList_Adapter(this, listdatas);
				mLvwDocList.setAdapter(addapter);
			} else {
				addapter.notifyDataSetChanged();
			}
		}else{
			listdatas.clear();
			if (addapter == null) {
				addapter = new ActDocList_Adapter(getActivity(), listdatas);
				mLvwDocList.setAdapter(addapter);
			} else {
				addapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// At the storage root the key is passed on, so back leaves the activity. Anywhere
			// deeper it is consumed and the parent directory is listed instead.
			if(rootPath.endsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				return super.onKeyDown(keyCode, event);
			} else {
				rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
				getFileDir(rootPath);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
