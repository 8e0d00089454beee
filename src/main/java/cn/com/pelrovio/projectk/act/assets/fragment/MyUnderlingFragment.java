/*
 * Shows the assets held by the logged-in user's subordinates in a pull-to-refresh list, and lets
 * the user pick one subordinate from a drop-down to see only that person's assets. Each load posts
 * the login token to the server and parses a JSON reply into two lists: the goods, which are
 * copied into myUnderlingAssets behind mAdapter, and the followers, which replace mUnderlings. The
 * header arrow opens a PopupWindow that lists mUnderlings. Picking an entry filters the goods
 * already loaded, with no new request. The next successful load puts mAdapter back on the list.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.assets.MyUnderlingAdapter;
import cn.com.pelrovio.projectk.act.assets.MyUnderlingAssets;
import cn.com.pelrovio.projectk.act.assets.Underling;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseFragment;
import cn.com.pelrovio.projectk.act.schedule.ObjectAnimator;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MyUnderlingFragment extends LegWorkBaseFragment {
	private static final String TAG = "MyUnderlingFragment";
	private PullToRefreshListView mListView;
	private View mProgressView;
	private View mNoDataView;
	private MyUnderlingAdapter mAdapter;
	private HttpUtils mHttpUtils;
	/**
	 * Backs mAdapter, so it is cleared and refilled in place rather than replaced; the adapter
	 * keeps its reference to this same list object.
	 */
	private List<MyUnderlingAssets> myUnderlingAssets = Lists.newArrayList();
	/**
	 * Replaced as a whole on each successful load; the popup adapter and the item click listener
	 * read this field at call time and index it by position.
	 */
	private List<Underling> mUnderlings = Lists.newArrayList();

	private View mHeadView;
	private TextView mHeadTitle;
	private View mLookUnderlingView;
	private PopupWindow mPopupWindow;
	private ImageView mImgArrow;
	/**
	 * Holds only the most recent animator, so the dismiss listener reverses the rotation that was
	 * last started.
	 */
	private ObjectAnimator mRotateAnimator;
	
	protected int mCurrentMemberId;
	/**
	 * Read from the global user info once, when the fragment object is built.
	 */
	protected String mCurrentMemberName = GlobalVar.UserInfo.member_name;
	@Override
	protected void initView() {
		mHeadView = mRootView.findViewById(R.id.clocking_head);
		mLookUnderlingView = mRootView
				.findViewById(R.id.clocking_head_arrow_wrapper);
		mHeadTitle = (TextView) mRootView.findViewById(R.id.head_title);
		mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
		mProgressView = getView(R.id.progress, mRootView);
		mNoDataView = getView(R.id.nodata_wrapper, mRootView);
		mImgArrow = (ImageView) getView(R.id.clocking_head_arrow, mRootView);

		// 旋转180度
		BitmapDrawable bitmapDrawable = (BitmapDrawable) mImgArrow
				.getDrawable();
		Bitmap bitmap = bitmapDrawable.getBitmap();
		Matrix m = new Matrix();
		m.postRotate(-180.f);
		// The flipped bitmap is what the arrow starts with; the rotation animation later turns the
		// view by a further -180 degrees, and dismissing the popup turns it back.
		Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		mImgArrow.setImageBitmap(b2);
	}

	@Override
	protected void initVariable() {
		mHttpUtils = new HttpUtils();
	}

	@Override
	protected void initData() {
		// The adapter wraps the field list itself, so notifyDataSetChanged after changing
		// myUnderlingAssets is enough to redraw.
		mAdapter = new MyUnderlingAdapter(mActivity, myUnderlingAssets);
		mListView.setAdapter(mAdapter);

		loadData();

	}
	
	/**
	 * Called on first display and on each pull-to-refresh; every path through the callbacks ends
	 * the refresh spinner and hides the progress view.
	 */
	private void loadData(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",
				Login_util.getInstance().getToken(getActivity()));
		// The member id is always sent as the literal "0" here.
		params.addBodyParameter("member_id", "0");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_MY_UNDERLING, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mProgressView.setVisibility(View.GONE);
						mNoDataView.setVisibility(View.VISIBLE);
						mListView.onRefreshComplete();
						// The list is hidden on failure and is shown again only by a later load
						// that returns at least one goods entry.
						mListView.setVisibility(View.GONE);

					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						mProgressView.setVisibility(View.GONE);
						mListView.onRefreshComplete();
						// Re-attaches the full-list adapter in case a subordinate filter had
						// swapped in a filtered one.
						mListView.setAdapter(mAdapter);
						if (result.statusCode != 200) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_LONG)
									.show();
							mNoDataView.setVisibility(View.VISIBLE);
							myUnderlingAssets.clear();
							mAdapter.notifyDataSetChanged();
						} else {
							try {
								Log.i("zj", "myunderling result = "
										+ result.result);
								JSONObject responseObject = new JSONObject(
										result.result);
								// Only code "0" counts as success; any other code is shown through
								// ShowServiceMessage and empties the list.
								if ("0".equals(responseObject
										.getString("code"))) {
									JSONObject jsonObject = responseObject
											.getJSONObject("data");
									List<MyUnderlingAssets> underlingAssets = MyUnderlingAssets
											.json2List(jsonObject
													.getString("goods_list"));
									// Replaces the followers list even when the goods list turns
									// out empty.
									mUnderlings = Underling
											.json2List(jsonObject
													.getString("followers"));
									// With no followers there is nothing to pick, so the arrow is
									// hidden and the header is disabled; they are never re-enabled
									// within this fragment.
									if(mUnderlings==null||mUnderlings.size()==0){
										mImgArrow.setVisibility(View.GONE);
										mLookUnderlingView.setEnabled(false);
									}
									if (underlingAssets == null
											|| underlingAssets.size() == 0) {
										mNoDataView.setVisibility(View.VISIBLE);
										myUnderlingAssets.clear();
										mAdapter.notifyDataSetChanged();
									} else {
										mNoDataView.setVisibility(View.GONE);
										mListView.setVisibility(View.VISIBLE);
										// Example: a reply with 3 goods clears the old rows, adds
										// these 3 and hides the no-data view.
										myUnderlingAssets.clear();
										myUnderlingAssets
												.addAll(underlingAssets);
										mAdapter.notifyDataSetChanged();
									}
								} else {
									ShowServiceMessage.Show(getActivity(),
											responseObject.getString("code"));
									mNoDataView.setVisibility(View.VISIBLE);
									myUnderlingAssets.clear();
									mAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
								mNoDataView.setVisibility(View.VISIBLE);
								myUnderlingAssets.clear();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	@Override
	protected void initListener() {
		mLookUnderlingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The arrow rotates on every click, even when showPopWindow returns early because
				// no followers are loaded.
				rotateArrow();
				showPopWindow();
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The title goes back to the generic heading because the reload restores the
				// unfiltered list.
				mHeadTitle.setText(mActivity.getString(R.string.my_underling));
				loadData();
			}
		});

	}

	@Override
	protected void onActionBarLeftClick() {
		((AssetsActivity) mActivity).showMenu();
	}

	@Override
	protected void onActionBarRightClick() {

	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(getResources().getString(R.string.my_underling));
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.icon_menu_xml;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return 0;
	}

	@Override
	protected int getContentView() {
		return R.layout.my_underling_layout;
	}

	@Override
	protected int getSubId() {
		return 0;
	}

	private void showPopWindow() {
		// No followers loaded yet, so there is nothing to show.
		if(mUnderlings.size()==0){
			return;
		}
		// The popup is built on the first click and reused afterwards.
		if (mPopupWindow == null) {
			// When the shared authorised-members list exists and is non-empty, a record for the
			// logged-in user is put at its front unless contains() already finds an equal one.
			if (GlobalVar.calendarAuthMembers != null
					&& GlobalVar.calendarAuthMembers.size() != 0) {
				Member_id_info id_info = new Member_id_info();
				id_info.setMember_id(Integer.parseInt(GlobalVar.UserInfo.member_id));
				id_info.setMember_name(GlobalVar.UserInfo.member_name);
				if (!GlobalVar.calendarAuthMembers.contains(id_info)) {
					Member_id_info info = new Member_id_info();
					info.setMember_id(Integer.parseInt(GlobalVar.UserInfo.member_id));
					info.setMember_name(GlobalVar.UserInfo.member_name);
					GlobalVar.calendarAuthMembers.add(0, info);
				}
			}
			ListView mPopListView = (ListView) LayoutInflater.from(mActivity).inflate(
					R.layout.schedule_auth_members_layout, null);

			mPopListView.setAdapter(popupListAdapter);
			mPopListView.setOnItemClickListener(onItemClickListener);
			// A MeasureSpec of 0 means UNSPECIFIED, so the list measures its content with no size
			// limit.
			mPopListView.measure(0, 0);
			mPopupWindow = new PopupWindow(mActivity);
			mPopupWindow.setContentView(mPopListView);
			mPopupWindow.setWidth(DisplayUtil.dip2px(mActivity, 120));
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			// Outside touches dismiss the popup only when it has a background drawable, so an
			// empty one is set.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Runs on every dismissal, whether by picking an item or by an outside touch,
					// and turns the arrow back to its starting angle.
					mRotateAnimator.reverse();
				}
			});
		}
		mPopupWindow.setAnimationStyle(R.style.popupwindow_anim);
		// Centres the popup under the header; for example, with a 720 px header and a popup 240 px
		// wide, x = 360 - 120 = 240.
		mPopupWindow.showAsDropDown(mHeadView, mHeadView.getWidth() / 2 - mPopupWindow.getWidth()/2, 0);
	}

	private void rotateArrow() {
		// Animates the view's rotation property from 0 to -180 degrees over 300 ms; a new animator
		// is made on each click.
		mRotateAnimator = ObjectAnimator.ofFloat(mImgArrow, "rotation", 0, -180f);
		mRotateAnimator.setDuration(300);
		mRotateAnimator.start();

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup adapter lists mUnderlings in order, so the clicked position indexes the
			// same list.
			Underling underling = mUnderlings.get(position);
			mHeadTitle.setText(underling.getMember_name());
			mPopupWindow.dismiss();
			// The match is by use_member_id against the chosen follower's member id, over the
			// goods already loaded.
			Collection<MyUnderlingAssets> collection = getUnderlingAssets(underling.getMember_id());
			if(collection!=null&&collection.size()!=0){
				mNoDataView.setVisibility(View.GONE);
				List<MyUnderlingAssets> assets = new ArrayList<MyUnderlingAssets>();
				Iterator<MyUnderlingAssets> iterator = collection.iterator();
				for (; iterator.hasNext();) {
					assets.add(iterator.next());
				}
				// Shows a separate adapter over a filtered copy; mAdapter keeps wrapping
				// myUnderlingAssets and is set back on the list when a load succeeds.
				mListView.setAdapter(new MyUnderlingAdapter(getActivity(), assets));
			}else{
				// The previous rows stay in the list; only the no-data view is shown.
				mNoDataView.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * 根据UserId获取资产列表，在下拉列表时使用
	 * @param userId	想要查看的下属的id
	 * @return	返回包含查询下属的资产集合
	 */
	private Collection<MyUnderlingAssets> getUnderlingAssets(final int userId){
		Predicate<MyUnderlingAssets> predicate = new Predicate<MyUnderlingAssets>() {
			@Override
			public boolean apply(MyUnderlingAssets arg0) {
				return arg0.getUse_member_id() == userId;
			}
		};
		// Guava returns a live filtered view of myUnderlingAssets, which the click handler copies
		// into its own list before handing it to a new adapter.
		return Collections2.filter(myUnderlingAssets, predicate);
	}
	private BaseAdapter popupListAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.popup_item_members_layout,null);
			TextView title = (TextView) convertView.findViewById(R.id.popup_item_title);
			Underling id_info = mUnderlings.get(position);
			title.setText(id_info.getMember_name());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mUnderlings.get(position);
		}

		@Override
		public int getCount() {
			return mUnderlings.size();

		}

	};
}
