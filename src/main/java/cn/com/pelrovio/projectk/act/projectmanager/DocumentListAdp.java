/*
 * Adapter that shows document entries as either folder rows or file rows, chosen by each bean's
 * is_folder flag. A quick tap on a folder row toggles its expansion, and the open state is kept in
 * the bean's onfold flag so recycled rows redraw correctly. Opening a folder sizes its panel to
 * the list height, then sends a message to the handler, which scrolls the list to the row and adds
 * a DocumentListSub's content view on top of frameLay. Closing removes the last child of frameLay
 * again, so the two steps are assumed to pair up. The optional image set through setImage is
 * hidden while a folder is open and shown again on close when this is not the first page.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Document_bean;

import com.androidquery.AQuery;

import java.util.List;

public class DocumentListAdp extends BaseAdapter
{
	/**
	 * The one message code the handler acts on: it opens a folder's sub list.
	 */
	private final int HANDLER_LAYOUT_SUB = 0;
	private List<Document_bean> listdatas;

	private ImageView image;
	/**
	 * When true, the handler selects one row further on, and closing a folder does not show image
	 * again.
	 */
	private boolean isFirstPage;
	private FrameLayout frameLay;
	private ListView listview;
	private int type;
	private Context context;

	/**
	 * Time of the last ACTION_DOWN on any folder row. It is shared by all rows and compared on
	 * ACTION_UP.
	 */
	private long titleTouchTime = 0;

	public DocumentListAdp(Context context, List<Document_bean> listdatas,
			ListView listview, int type, FrameLayout frameLay, boolean isFirstPage) {
		super();
		this.context = context;
		this.listdatas = listdatas;
		this.isFirstPage = isFirstPage;
		this.listview = listview;
		this.frameLay = frameLay;
		this.type = type;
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
		// Every row reports id 0; callers get the entry through getItem or the position instead.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Needs context to be an Activity to reach its inflater; any other Context throws
			// ClassCastException.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.document_item, null);
		}
		convertView.setTag("" + position);

		AQuery aq = new AQuery(convertView);
		// Final copy of the position for the touch listener, which reads listdatas at this index
		// when events arrive.
		final int index = position;
		Document_bean bean = listdatas.get(position);
		// is_folder equal to 1 selects the folder layout. Any other value is drawn as a file.
		if (bean.getIs_folder() == 1) {
			aq.id(R.id.doc_filedir_layout).visibility(View.VISIBLE);
			aq.id(R.id.doc_file_layout).visibility(View.GONE);

			// Restores the panel from the bean's flag, so a recycled view shows this row's state
			// and not the previous one's.
			if (bean.isOnfold()) {
				(aq.id(R.id.doc_filedir_layout_listview)).visibility(View.VISIBLE);
			} else {
				(aq.id(R.id.doc_filedir_layout_listview)).visibility(View.GONE);
			}

			(aq.id(R.id.doc_filedir_layout_text)).text((bean.getDocuments_name()));

			// A new listener is set on every bind and replaces the one from the view's earlier
			// row.
			aq.id(R.id.doc_filedir_layout).getView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((ViewGroup) listview.getParent()).requestDisallowInterceptTouchEvent(true);
					if (listdatas.get(index).isOnfold()) {
						listview.requestDisallowInterceptTouchEvent(true);
					}

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						titleTouchTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						// Counts as a tap only if the finger lifts within 200 ms of going down.
						// Down at t and up at t+150 toggles the folder; up at t+250 does nothing.
						if (System.currentTimeMillis() - titleTouchTime < 200) {
							// The touched layout's parent holds both the expansion panel and the
							// arrow icon of this row.
							View currentView = (View) v.getParent();
							FrameLayout lin = (FrameLayout) currentView.findViewById(R.id.doc_filedir_layout_listview);
							ImageView iv = (ImageView) currentView.findViewById(R.id.doc_filedir_layout_arry);
							if (!listdatas.get(index).isOnfold()) {
								if (image != null) {
									image.setVisibility(View.GONE);
								}
								lin.setVisibility(View.VISIBLE);
								(lin.getLayoutParams()).height = listview.getHeight();
								iv.setImageResource(R.drawable.icon_daojiao);

								// The sub list is built through a handler message rather than
								// inline, so it is added after this touch event has returned.
								Message msg = new Message();
								msg.what = HANDLER_LAYOUT_SUB;
								msg.arg1 = index;
								listdatas.get(index).setOnfold(true);
								handler.sendMessage(msg);
							} else {
								listdatas.get(index).setOnfold(false);
								(lin.getLayoutParams()).height = 0;
								lin.setVisibility(View.GONE);
								try {
									// Removes frameLay's topmost child, which is expected to be
									// the sub view added when this folder was opened.
									frameLay.removeViewAt(frameLay.getChildCount() - 1);
								} catch (NullPointerException e) {

								}
								iv.setImageResource(R.drawable.icon_jiao);
								if (!isFirstPage && image != null) {
									image.setVisibility(View.VISIBLE);
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					}
					// Consumes every event, so this layout's own touch handling does not run.
					return true;
				}
			});
		} else {
			aq.id(R.id.doc_filedir_layout).visibility(View.GONE);
			aq.id(R.id.doc_file_layout).visibility(View.VISIBLE);
			setIcons(bean.getDocuments_name(), aq);
			(aq.id(R.id.doc_file_layout_text)).text((bean.getDocuments_name()));
			(aq.id(R.id.doc_file_layout_publisher)).text(context.getString(R.string.publisher) + (bean.getMember_name()));
			(aq.id(R.id.doc_file_layout_filesize)).text(context.getString(R.string.document_file_size) + (bean.getFile_size() / 1024) + "KB");
			// is_favorite equal to 1 shows the favourite marker. Any other value hides it.
			if (bean.getIs_favorite() == 1) {
				aq.id(R.id.doc_file_layout_fav).visibility(View.VISIBLE);
			} else {
				aq.id(R.id.doc_file_layout_fav).visibility(View.GONE);
			}
		}

		return convertView;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LAYOUT_SUB:
				// Scrolls to the opened row. On the first page the target is one further on: index
				// 3 selects list position 4.
				listview.setSelection(msg.arg1);
				if (!isFirstPage) {
					listview.setSelection(msg.arg1);
				} else {
					listview.setSelection(msg.arg1 + 1);
				}

				// Builds the sub list for the tapped entry and lays it over frameLay as its
				// topmost child, which the close branch later removes.
				DocumentListSub sub = new DocumentListSub(context, listdatas.get(msg.arg1), type, frameLay);
				frameLay.addView(sub.getContentView());

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Optional. While it is null, the show and hide steps for image are skipped.
	 */
	public void setImage(ImageView image) {
		this.image = image;
	}

	/** 识别文件类型，根据类型显示图标 */
	private void setIcons(String fileName, AQuery mAquery) {

		// Matching is by case-sensitive name suffix. "plan.docx" gets the Word icon, while
		// "PLAN.PDF" gets the generic file icon.
		if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
			(mAquery.id(R.id.doc_file_layout_image)).image(R.drawable.icon_excel);
		} else if (fileName.endsWith("txt")) {
			(mAquery.id(R.id.doc_file_layout_image)).image(R.drawable.icon_txt);
		} else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
			(mAquery.id(R.id.doc_file_layout_image)).image(R.drawable.icon_word);
		} else if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
			(mAquery.id(R.id.doc_file_layout_image)).image(R.drawable.icon_ppt);
		} else if (fileName.endsWith("pdf")) {
			(mAquery.id(R.id.doc_file_layout_image)).image(R.drawable.icon_pdf);
		} else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName.endsWith("png") || fileName.endsWith("bmp") || fileName.endsWith("gif")) {
			(mAquery.id(R.id.doc_file_layout_image)).image(R.drawable.icon_pic);
		} else {
			(mAquery.id(R.id.doc_file_layout_image)).image(R.drawable.icon_file);
		}
	}
}
