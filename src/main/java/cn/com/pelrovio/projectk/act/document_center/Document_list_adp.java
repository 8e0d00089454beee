/*
 * Shows a list of documents in which each row is either a folder header or a file row, and lets
 * folders open in place. A short tap on a folder header marks the bean as open, stretches the
 * row's placeholder to the list's height and posts a message to handler. The handler then scrolls
 * to the row and stacks a Document_list_sub view for that folder onto the shared frameLay,
 * recording it in subViews. Each sub view builds its own nested adapter with isFirstPage false on
 * the same frameLay, so opened folders stack level by level. Closing a folder removes its view and
 * every view stacked above it.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.annotation.SuppressLint;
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

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Document_list_adp extends BaseAdapter {

	private List<Document_bean> listdatas;
	private Context context;
	private final int HANDLER_LAYOUT_SUB = 0;
	private ListView listview;
	private FrameLayout frameLay;
	private ImageView image;
	/**
	 * Time of the last ACTION_DOWN on any folder header in this adapter; ACTION_UP compares
	 * against it to tell a tap from a longer press.
	 */
	private long titleTouchTime = 0;
	/**
	 * True only for the top-level list; it shifts the scroll target by one row and stops image
	 * from being shown again on close.
	 */
	private boolean isFirstPage;
	private int type;
	/**
	 * Keyed by bean identity rather than equals(), so two beans that compare equal still keep
	 * separate sub views.
	 */
	private final Map<Document_bean, View> subViews = new IdentityHashMap<Document_bean, View>();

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
		return 0;
	}

	public Document_list_adp(Context context, List<Document_bean> listdatas, ListView listview, int type, FrameLayout frameLay, boolean isFirstPage) {
		super();
		this.context = context;
		this.listdatas = listdatas;
		this.isFirstPage = isFirstPage;
		this.listview = listview;
		this.frameLay = frameLay;
		this.type = type;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		// Rows are recycled, so every field set below is set again for each position rather than
		// only on inflate.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.document_item, null);
		}
		convertView.setTag(position + "");
		AQuery aq = new AQuery(convertView);
		Document_bean bean = listdatas.get(position);

		if (bean.getIs_folder() == 1) {

			aq.id(R.id.doc_filedir_layout).visibility(View.VISIBLE);
			aq.id(R.id.doc_file_layout).visibility(View.GONE);

			// Restores the open or closed state from the bean, because a recycled view may still
			// show another folder's state.
			if (bean.isOnfold())
				aq.id(R.id.doc_filedir_layout_listview).visibility(View.VISIBLE);
			else
				aq.id(R.id.doc_filedir_layout_listview).visibility(View.GONE);

			aq.id(R.id.doc_filedir_layout_text).text(bean.getDocuments_name());

			// A new listener replaces the old one on each bind, so index always refers to the row
			// currently shown.
			aq.id(R.id.doc_filedir_layout).getView().setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((ViewGroup) listview.getParent()).requestDisallowInterceptTouchEvent(true);

					// While this folder is open, the list itself is also kept from intercepting,
					// so touches reach the header instead of scrolling.
					if (listdatas.get(index).isOnfold()) {
						listview.requestDisallowInterceptTouchEvent(true);
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						titleTouchTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						// Only a press shorter than 200 ms toggles the folder: down at 1000 and up
						// at 1150 gives 150 and toggles, while a 250 ms hold is ignored.
						boolean isConMove = (System.currentTimeMillis() - titleTouchTime) < 200;
						if (isConMove) {

							// The header's parent is the row layout, which holds both the
							// placeholder and the arrow icon.
							View currentView = (View) v.getParent();
							FrameLayout lin = (FrameLayout) currentView.findViewById(R.id.doc_filedir_layout_listview);
							ImageView iv = (ImageView) currentView.findViewById(R.id.doc_filedir_layout_arry);

							if (listdatas.get(index).isOnfold() == false) {

								if (image != null)
									image.setVisibility(View.GONE);
								lin.setVisibility(View.VISIBLE);
								// The placeholder takes the list's full height so the opened
								// folder fills the visible area.
								lin.getLayoutParams().height = listview.getHeight();
								iv.setImageResource(R.drawable.icon_daojiao);
								Message msg = new Message();
								msg.what = HANDLER_LAYOUT_SUB;
								msg.arg1 = index;
								// The bean is marked open before the message is sent, so a rebind
								// before the handler runs already shows the folder as open.
								listdatas.get(index).setOnfold(true);
								handler.sendMessage(msg);
							}
							else {
								listdatas.get(index).setOnfold(false);
								lin.getLayoutParams().height = 0;
								lin.setVisibility(View.GONE);
								try {
									// Closing removes this folder's own sub view, added by the
									// handler, together with any views stacked above it.
									View subView = subViews.remove(listdatas.get(index));
									// indexOfChild gives -1 when there is no recorded view, so
									// nothing is removed; with 4 children and at = 2, views 2 and
									// 3 are removed.
									int at = frameLay.indexOfChild(subView);
									if (at >= 0)
										frameLay.removeViews(at, frameLay.getChildCount() - at);
								} catch (NullPointerException e) {
								}

								iv.setImageResource(R.drawable.icon_jiao);

								if (!isFirstPage && image != null) {
									image.setVisibility(View.VISIBLE);
								}
							}
						}

						break;
					}
					// Every touch event is consumed, so the header never passes touches on to
					// other handlers.
					return true;
				}
			});
		}
		else {
			aq.id(R.id.doc_filedir_layout).visibility(View.GONE);
			aq.id(R.id.doc_file_layout).visibility(View.VISIBLE);
			setIcons(bean.getDocuments_name(), aq);
			aq.id(R.id.doc_file_layout_text).text(bean.getDocuments_name());
			aq.id(R.id.doc_file_layout_publisher).text(context.getString(R.string.publisher) + bean.getMember_name());
			aq.id(R.id.doc_file_layout_filesize).text(context.getString(R.string.document_file_size) + bean.getFile_size() / 1024 + "KB");
			if (bean.getIs_favorite() == 1) {
				aq.id(R.id.doc_file_layout_fav).visibility(View.VISIBLE);
			}
			else {
				aq.id(R.id.doc_file_layout_fav).visibility(View.GONE);
			}
		}

		return convertView;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	/**
	 * Chooses the file icon from the name's ending, checking in this order; the match is
	 * case-sensitive and needs no dot, so "a.DOCX" gets the generic icon and "notes_txt" gets the
	 * text icon.
	 */
	private void setIcons(String fileName, AQuery mAquery) {
		if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
			mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_excel);
		}
		else if (fileName.endsWith("txt")) {
			mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_txt);
		}

		else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
			mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_word);
		}
		else if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
			mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_ppt);
		}
		else if (fileName.endsWith("pdf")) {
			mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_pdf);
		}
		else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName.endsWith("png") || fileName.endsWith("bmp") || fileName.endsWith("gif")) {
			mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_pic);
		}
		else {
			mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_file);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_LAYOUT_SUB:
				listview.setSelection(msg.arg1);
				// On the first page the selection moves one row further, to arg1 + 1.
				if (!isFirstPage)
					listview.setSelection(msg.arg1);
				else {
					listview.setSelection(msg.arg1 + 1);
				}
				// The sub view loads the folder's children itself, either from the bean's cache or
				// from the server.
				Document_list_sub mDepartment_list_sub = new Document_list_sub(context, listdatas.get(msg.arg1), type, frameLay);
				View subView = mDepartment_list_sub.getContentView();
				frameLay.addView(subView);
				// Recorded so the close branch can find and remove exactly this folder's view.
				subViews.put(listdatas.get(msg.arg1), subView);
				break;

			default:
				break;
			}
		};
	};

}
