/*
 * Shows a paged, pull-to-refresh list of questions from the server, filtered by a tab-chosen type
 * and a category label. Pulling down requests the first page and replaces the list, and the raw
 * response is cached per type so it can be shown again when the network fails. Pulling up appends
 * the next page, starting at the current item count. Changing the tab or category first plays a
 * reverse exit animation on the rows and waits on a background thread until enough row animations
 * have ended. It then clears the list and starts a new refresh, whose first page plays the entry
 * animation. Tapping an item opens a detail screen, and the reply count it returns is written back
 * into that item.
 */
package cn.com.pelrovio.projectk.act.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.PreferenceUtilUse;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListFg extends Fragment implements View.OnClickListener {
	View mVtheNews, mVtheEssence, headview;
	/**
	 * The tab container that is currently highlighted; onClick un-highlights it and replaces it.
	 * It starts as the new-questions tab.
	 */
	View lastSelectedView;
	PullToRefreshListView mListView;
	QListAdapter mAadapter;
	private AQuery mAq;
	private View mainView;
	/**
	 * Backing list shared with mAadapter. It is changed only in the AQuery callback and inside
	 * runOnUiThread, and each change is followed by notifyDataSetChanged.
	 */
	List<QuestionBean> listDatas = new ArrayList<QuestionBean>();
	/**
	 * 0 for the new tab and 1 for the essence tab. It is sent as the type parameter and appended
	 * to the cache key.
	 */
	private int questionType = 0;
	private int category_id = 0;
	// read by setReFreshListData's waiting thread while the UI thread writes them
	private volatile int listItemVisiableNum = 0;
	private volatile int listItemAnimCompleteNum = 0;
	/**
	 * Passed to LayoutAnimationController as the delay between rows, as a fraction of the
	 * animation duration. Each row starts 0.4 of one row's animation length after the row before
	 * it.
	 */
	private static final float LISTVIEW_ANIM_DELAY = 0.4f;
	V_CategoryLay categoryLay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.question_list, null);
		mAq = new AQuery(mainView);
		initWidget();

		mAq.id(R.id.title_text).text(R.string.homepage);

		return mainView;
	}

	private void initWidget() {
		mAadapter = new QListAdapter(getActivity(), listDatas);
		mListView = (PullToRefreshListView) mainView
				.findViewById(R.id.public_listview);
		mVtheNews = mainView.findViewById(R.id.question_list_bt_new);
		lastSelectedView = mVtheNews;
		mVtheEssence = mainView.findViewById(R.id.question_list_bt_essence);
		headview = mainView.findViewById(R.id.question_img_titleview);

		mListView.setAdapter(mAadapter);
		initListener();
		// Puts the list into its refreshing state at once, so the first page is loaded through the
		// pull-down handler without a user gesture.
		mListView.setRefreshing();

		List<CategoryBean> categorys = QuestionMainAct
				.getCategorys(getActivity());
		// A label with id 0 is put first, so the bar offers the category that category_id starts
		// at. getCategorys returns a new list, so inserting into it changes nothing that is
		// stored.
		CategoryBean bean = new CategoryBean();
		bean.setCategory_id(0);
		bean.setCategory_name(getString(R.string.question_txt_11));
		categorys.add(0, bean);
		categoryLay = new V_CategoryLay(categorys);
		LinearLayout categorylay = (LinearLayout) mainView
				.findViewById(R.id.question_categorylay);
		categoryLay
				.LoadView(categorylay, new V_CategoryLay.onLabelClickListener() {

					@Override
					public void onLabelclick(CategoryBean bean) {
						// Label taps are ignored while a load is running, so a clear-and-reload
						// never overlaps a pending request.
						if (mListView.isRefreshing()) {
							return;
						}
						category_id = bean.getCategory_id();
						setReFreshListData();
					}
				});

		ImageButton back = (ImageButton) mainView.findViewById(R.id.title_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseFragActivity) getActivity()).showSlidmenuMenu();
			}
		});

	}

	private void initListener() {
		mVtheNews.setOnClickListener(this);
		mVtheEssence.setOnClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getListDatas(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The next page starts at the number of items already held. With 20 loaded, offset
				// 20 and per_page 10 ask for items 20 to 29.
				getListDatas(listDatas.size());
			}

		});

		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long arg3) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), QuestionDetialAct.class);
						QuestionBean bean = (QuestionBean) mListView
								.getRefreshableView().getAdapter()
								.getItem(position);
						intent.putExtra("QuestionBean", bean);
						// The item was looked up by its position in the wrapped list view.
						// position - 1 is the index that mAadapter.getItem expects when the detail
						// screen sends it back.
						intent.putExtra("position", position - 1);
						// Started from the fragment, so the result with code 256 comes back to
						// this fragment's onActivityResult.
						startActivityForResult(intent, 256);
					}
				});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps the latest visible row count for the waiting thread in setReFreshListData.
				listItemVisiableNum = visibleItemCount;
			}
		});
		ImageView handlerV = (ImageView) mainView
				.findViewById(R.id.question_img_handlerbar);
		handlerV.setOnTouchListener(new View.OnTouchListener() {
			View cateGoryLay = mAq.id(R.id.question_categorylay_all).getView();
			// One parser is created with the category area and the header view, and every touch on
			// the handle bar is passed to it.
			ViewTouchPaser paser = new ViewTouchPaser(getActivity(),
					cateGoryLay, headview);

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return paser.PaseTouch(v, event);

			}
		});

		mAq.id(R.id.title_right).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), QNewORCommentAct.class);
				intent.putExtra("Q_OPERATE_TYPE",
						110);
				// Started on the activity, so the result with code 110 reaches
				// QuestionMainAct.onActivityResult, which calls setRefreshing on this fragment.
				getActivity()
						.startActivityForResult(intent,
								110);

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 256) {
				int position = data.getIntExtra("position", 0);
				int replynum = data.getIntExtra("replynum", 0);
				QuestionBean bean = (QuestionBean) mAadapter.getItem(position);
				// A replynum of 0 counts as no change, so the bean keeps its old answer count.
				if (replynum != 0) {

					bean.setAnswernum(replynum);
					mAadapter.notifyDataSetChanged();

				}
			} else if (requestCode == 110) {
				mListView.setRefreshing();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads one page of up to 10 questions at the given offset. Offset 0 replaces the list and its
	 * cache entry; any other offset appends.
	 */
	private void getListDatas(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("type", questionType);
		params.put("category_id", category_id);
		params.put("offset", offset);
		params.put("per_page", 10);
		mAq.ajax(HttpAddress.QUESTION_LIST, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// Stops the refresh indicator first, so it ends on every path, including
						// failures and parse errors.
						mListView.onRefreshComplete();
						String urlX=url+"";
						// The cache key is the URL followed by questionType, for example the URL
						// plus 1 for the essence tab. category_id is not part of the key, so all
						// categories of one type share one cached first page.
						urlX+=questionType;
						// On a network failure of a first-page load, the last cached first page
						// for this key is shown instead. If nothing is cached, or a further page
						// failed, the value stays null and nothing is parsed.
						if (object_str == null) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT).show();

							object_str = offset != 0 ? null : PreferenceUtilUse.getInstance()
									.getPreferenceCach(urlX, QuestionMainAct.preferenceName,
											getActivity());

						}
						if (object_str != null) {

							/**
							 * 删除bom
							 */
							object_str = object_str.replace("\uFEFF", "");
							try {

								JSONObject json_obj = new JSONObject(object_str);
								int code = json_obj.getInt("code");

								// A non-zero code is passed to ShowServiceMessage and the list
								// stays unchanged.
								if (code != 0) {
									ShowServiceMessage
											.Show(getActivity(), code + "");

								} else {
									JSONArray json_data = json_obj
											.getJSONArray("data");

									// Only a successful first page is cached. The list is cleared
									// just before the new rows are added, so a failed request with
									// no cache keeps the old rows. The entry animation is set
									// before the rows change, so it plays as the new rows are laid
									// out.
									if (offset == 0) {
										PreferenceUtilUse.getInstance()
												.setPreferenceCach(urlX,
														QuestionMainAct.preferenceName,
														getActivity(),
														object_str);
										listDatas.clear();
										setListAnim(0);// 设置列表进入动画并执行
									}

									for (int i = 0; i < json_data.length(); i++) {
										// A malformed item is skipped on its own, and the rest of
										// the page still loads.
										try {
											listDatas
													.add(QuestionBean
															.getBean(json_data
																	.getJSONObject(i)));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									mAadapter.notifyDataSetChanged();

								}

							} catch (Exception ex) {
								// Responses without a valid code or data array end here. data is
								// read before the list is cleared, so the current rows stay.
								ex.printStackTrace();

							}
						}
					}
				});

	}

	/**
	 * Reloads after a tab or category change. It plays the exit animation over the visible rows
	 * and waits for it off the UI thread. It then clears the list and starts a first-page refresh
	 * on the UI thread.
	 */
	private void setReFreshListData() {
		setListAnim(1);
		// Relays out the rows, which runs the exit animation that was just set.
		mAadapter.notifyDataSetChanged();

		new Thread() {
			@Override
			public void run() {

				// 等待退出动画全部播放完毕
				while (listItemAnimCompleteNum != listItemVisiableNum) {
				}

				Activity activity = getActivity();
				// The fragment may have been detached during the wait; in that case nothing is
				// cleared or loaded.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Clearing only after the wait keeps the rows on screen while they animate
						// out. setFillAfter holds them in their end state until then.
						listDatas.clear();
						mAadapter.notifyDataSetChanged();

						mListView.setRefreshing();
					}
				});

			}
		}.start();

	}

	// 设置动画，inOrout参数决定是一开始就有动画效果还是被清空listview的时候有动画效果//
	// inOrout==0表示一开始就有进入动画，inOrout==1表示清空list时候播放退出动画//
	private void setListAnim(int inOrout) {
		// The count is reset before each animation, and each row's onAnimationEnd adds one. The
		// loop in setReFreshListData compares the count with listItemVisiableNum; for example,
		// with 5 visible rows it goes on after 4 row animations have ended.
		listItemAnimCompleteNum = 1;// 先初始化完成数（毕竟有去动画完成数监听）//
		Animation animation = null;
		if (inOrout == 0) {
			animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.question_list_in_anim);
		} else {
			animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.question_list_out_anim);
		}
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listItemAnimCompleteNum++;
			}
		});
		animation.setFillAfter(true);
		LayoutAnimationController controller = new LayoutAnimationController(
				animation, LISTVIEW_ANIM_DELAY);
		// The entry animation runs top row first; the exit animation runs in reverse, bottom row
		// first.
		if (inOrout == 0) {
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		} else {
			controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
		}
		mListView.getRefreshableView().setLayoutAnimation(controller);

	}

	@Override
	public void onClick(View v) {
		// Each tab is a LinearLayout holding a Button at index 0 and an indicator line at index 1;
		// the casts fail for any other view.
		LinearLayout lay = (LinearLayout) v;
		Button bt = (Button) lay.getChildAt(0);
		View line = lay.getChildAt(1);
		line.setVisibility(View.VISIBLE);
		bt.setTextColor(getResources().getColor(R.color.white));
		Button last_bt = (Button) ((LinearLayout) lastSelectedView)
				.getChildAt(0);
		((LinearLayout) lastSelectedView).getChildAt(1).setVisibility(
				View.GONE);
		last_bt.setTextColor(getResources().getColor(R.color.black_gray));
		// The highlight moves even while a refresh is running, but the type and the list change
		// only when no refresh is in progress.
		lastSelectedView = v;
		switch (v.getId()) {

		case R.id.question_list_bt_new: {
			if (!mListView.isRefreshing()) {

				questionType = 0;
				setReFreshListData();
			}

		}
			break;
		case R.id.question_list_bt_essence:
			if (!mListView.isRefreshing()) {
				questionType = 1;
				setReFreshListData();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Called by QuestionMainAct after a question is posted, to reload from the first page.
	 */
	public void setRefreshing() {
		mListView.setRefreshing();
	}

}
