/*
 * Implements a title-bar view for the clocking screens whose centre title can drop down a list of
 * members. The list comes from the local database, or if that is empty from a server request for
 * the current user's subordinates. After a download the current user is put first and marked
 * selected, and the result is saved. The arrow and click handlers are turned on only once the list
 * has entries. Picking an entry marks it selected, puts its name in the title and notifies an
 * optional outside listener.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Person;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockingHeadView extends LinearLayout {

	private TextView                    mTitle;
	private ImageView                   mBottomArrow;
	private PopupWindow                 mPopupWindow;
	public ImageButton                  mRightIcon;
	public ImageButton                  mLeftIcon;
	public TextView                     mTxtRight;
	private View                        mArrowWrapper;
	private ListView                    mContentListView;
	/**
	 * Shares the mPersons list object, so adding to mPersons and calling notifyDataSetChanged is
	 * enough to refresh the popup.
	 */
	private Adapter                     mAdapter;
	private Context                     mContext;
	private Person                      mPerson;
	/**
	 * Stored and returned by its accessors only; nothing in this view calls it.
	 */
	private OnLeftButtonClicklistener   onLeftButtonClicklistener;
	private OnMemberListItemClickListener mOnMemberListItemClickListener;
	/**
	 * When false, loading the list does not reveal the arrow; showArrow does not check this flag.
	 */
	private boolean                     initVisible        = true;
	/**
	 * Popup height in pixels, worked out on the first arrow tap and reused for every later
	 * showing.
	 */
	private int                         mListviewHeight    = 0;
	private AQuery                      mAQuery;
	/**
	 * Member list shown in the popup; it is filled once, from the database or the network, and
	 * never cleared.
	 */
	private List<Person>                mPersons           = new ArrayList<Person>();
	private static final String         TAG                = "zj";
	private static final boolean        DEBUG              = true;

	public ClockingHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAQuery = new AQuery(mContext);
		LayoutInflater.from(context).inflate(R.layout.clocking_headview, this, true);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
		        LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);

		mTitle = (TextView) findViewById(R.id.clocking_head_title);
		mBottomArrow = (ImageView) findViewById(R.id.clocking_head_arrow);
		mRightIcon = (ImageButton) findViewById(R.id.clocking_head_right);
		mLeftIcon = (ImageButton) findViewById(R.id.micro_chat_icon_left);
		mArrowWrapper = findViewById(R.id.clocking_head_arrow_wrapper);

		// Inflated without a parent because it becomes the content of the PopupWindow rather than
		// part of this layout.
		mContentListView = (ListView) LayoutInflater.from(context).inflate(R.layout.pop_content_view,
		        null);
		mAdapter = new Adapter(mPersons);
		mContentListView.setAdapter(mAdapter);
		mTitle.setText(GlobalVar.UserInfo.member_name);
		debug("-----------------mTitle.setText = " + GlobalVar.UserInfo.member_name);

		try {
			loadData();
		} catch (DbException e2) {
			e2.printStackTrace();
		}

	}

	private void loadData() throws DbException {
		List<Person> ps = DbUtil.getPersons(mContext);
		// An empty local cache triggers the network request; otherwise the cached list is used as
		// stored, with no synthetic entry added.
		if (ps == null || ps.size() == 0) {
			loadDataFromNet();
		} else {
			mPersons.addAll(ps);
			mAdapter.notifyDataSetChanged();
			if (isInitVisible()) {
				mBottomArrow.setVisibility(View.VISIBLE);
			}
			initListener();
		}
	}

	private void loadDataFromNet() {
		HashMap<String, Object> params = new HashMap<String, Object>(); // 参数
		params.put("superior_id", GlobalVar.UserInfo.member_id);
		params.put("token", Login_util.getInstance().getToken(mContext));

		// Sends "source" as the fixed text "3" along with the user's id as superior_id and the
		// login token.
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.CLOCKING_GET_CHILD_MEMBERLIST, params, String.class,
		        new AjaxCallback<String>() {
			        public void callback(String url, String object, AjaxStatus status) {
				        debug("callback url=" + url);
				        debug("status = " + status.getCode());
				        debug("object = " + object);
				        if (status.getCode() == 200 && object != null) {
					        try {
						        JSONObject jsonObject = null;
						        try {
							        jsonObject = new JSONObject(object);
						        } catch (JSONException e) {
							        // Retries the parse without the first character; if that also
							        // fails, the outer catch only logs the error.
							        jsonObject = new JSONObject(object.substring(1));
						        }
						        if (jsonObject.getString("code") != null
						                && jsonObject.getString("code").equals("0")) {

							        String result2 = jsonObject.getString("data");

							        // With no subordinates the arrow is hidden and no listeners
							        // are set, so tapping the title does nothing.
							        if (result2 == null || "".equals(result2)
							                || "[]".equals(result2)) {
								        hideArrow();
								        return;
							        }
							        ArrayList<Person> personsTem = Person.str4List(result2);

							        if (personsTem != null && personsTem.size() != 0) {
								        // Synthetic entry with id 0 that stands for the current
								        // user; it goes first and starts as the selected row.
								        Person person = new Person();
								        person.setMember_id(0);
								        person.setMember_name(GlobalVar.UserInfo.member_name);
								        person.setSelected(true);
								        mPersons.add(person);
								        mPersons.addAll(personsTem);
								        mAdapter.notifyDataSetChanged();
								        if (isInitVisible()) {
									        mBottomArrow.setVisibility(View.VISIBLE);
								        }
								        initListener();
								        // Saves the synthetic entry as well, so a later loadData
								        // from the database shows the current user without
								        // building it again.
								        DbUtil.savePersons(mContext, mPersons);

							        }

						        } else {
							        if (null != jsonObject && jsonObject.getString("code") != null) {
								        ShowServiceMessage
								                .Show(mContext, jsonObject.getString("code"));

							        }
						        }
					        } catch (JSONException e) {
						        e.printStackTrace();

					        } catch (DbException e) {
						        e.printStackTrace();
					        }
				        }

			        }

		        });
	}

	private void initListener() {
		mArrowWrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anything other than GONE counts as shown, so an INVISIBLE arrow still opens the
				// popup.
				if (!(mBottomArrow.getVisibility() == View.GONE)) {
					if (mListviewHeight == 0) {
						for (int i = 0; i < mAdapter.getCount(); i++) {
							View item = mAdapter.getView(i, null, mContentListView);
							// A zero spec is MeasureSpec.UNSPECIFIED, so each row reports its
							// natural height.
							item.measure(0, 0); // 计算子项View 的宽高
							int itemViewHeight = item.getMeasuredHeight()
							        + mContentListView.getDividerHeight();
							mListviewHeight += itemViewHeight;
							if (i == mAdapter.getCount() - 1) {
								// Adds half a row after the last item. Example: 4 rows of 40 px
								// with a 1 px divider give 164, plus 20, for 184.
								mListviewHeight += itemViewHeight / 2;
							}
						}
						if (mAdapter.getCount() >= 6) {
							// Six or more rows are cut to two thirds, with the division done
							// first; 266 becomes 88 × 2 = 176, and the list scrolls.
							mListviewHeight = mListviewHeight / 3 * 2;
						}

					}

					if (mPopupWindow == null) {
						// Built once, one third as wide as the header; later changes to the list
						// do not resize it.
						mPopupWindow = new PopupWindow(mContentListView, findViewById(
						        R.id.clocking_head).getWidth() / 3, mListviewHeight);
						mPopupWindow.setFocusable(true);
						mPopupWindow.setOutsideTouchable(true);
						mPopupWindow.setTouchable(true);
						// 解决点击PopupWindow不消失的
						mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					}
					// Centres the popup under the header. With a 900 px header the popup is 300 px
					// wide and the x offset is 450 − 150 = 300.
					mPopupWindow.showAsDropDown(findViewById(R.id.clocking_head),
					        findViewById(R.id.clocking_head).getWidth() / 2
					                - mPopupWindow.getWidth() / 2, 0);

				}
			}
		});

		mContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The outside listener runs before the selection changes, so while it runs the old
				// row is still marked selected.
				if (mOnMemberListItemClickListener != null) {
					mOnMemberListItemClickListener.OnItemClick(parent, view, position, id);

				}
				Adapter adapter = (Adapter) parent.getAdapter();
				mPerson = (Person) adapter.getItem(position);
				// Clears every row first, so only one row stays marked after the choice.
				for (int i = 0; i < mPersons.size(); i++) {
					Person ps = mPersons.get(i);
					ps.setSelected(false);
				}
				mPerson.setSelected(true);
				setTitleText(mPerson.getMember_name());
				adapter.notifyDataSetChanged();
				mPopupWindow.dismiss();

			}

		});

	}

	public void showRightButton() {
		mRightIcon.setVisibility(View.VISIBLE);
	}

	public void hideRightButton() {
		mRightIcon.setVisibility(View.GONE);

	}

	public void showArrow() {
		// Shows the arrow only after members have loaded, so it never opens an empty popup.
		if (mPersons != null && mPersons.size() != 0) {
			mBottomArrow.setVisibility(View.VISIBLE);
		}
	}

	public void hideArrow() {
		mBottomArrow.setVisibility(View.GONE);
	}

	class Adapter extends BaseAdapter {
		/**
		 * The initial empty list is replaced by the list passed to the constructor.
		 */
		private List<Person> persons = new ArrayList<Person>();

		public Adapter(List<Person> ps) {
			persons = ps;

		}

		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, so ids are not member ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses a recycled row through the Holder stored in its tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
				        R.layout.clocking_popwindow_item, null);
				convertView.setTag(holder);
				holder.mImageView = (ImageView) convertView
				        .findViewById(R.id.clocking_popwindow_item_checked);
				holder.mTextView = (TextView) convertView
				        .findViewById(R.id.clocking_popwindow_item_membername);

			} else {
				holder = (Holder) convertView.getTag();

			}

			Person person = (Person) getItem(position);

			holder.mTextView.setText(person.getMember_name());
			if (person.isSelected()) {
				holder.mImageView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the check icon's space, so names line up on selected and
				// unselected rows.
				holder.mImageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class Holder {
			ImageView mImageView;
			TextView  mTextView;

		}

	}

	interface OnLeftButtonClicklistener {
		public void onLeftButtonClick(View leftButton);
	}

	public OnMemberListItemClickListener getOnMemberListItemClickListener() {
		return mOnMemberListItemClickListener;
	}

	public void setOnMemberListItemClickListener(OnMemberListItemClickListener listener) {
		mOnMemberListItemClickListener = listener;
	}

	public interface OnMemberListItemClickListener {
		public void OnItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public OnLeftButtonClicklistener getOnLeftButtonClicklistener() {
		return onLeftButtonClicklistener;
	}

	public void setOnLeftButtonClicklistener(OnLeftButtonClicklistener lis) {
		onLeftButtonClicklistener = lis;
	}

	/**
	 * Shows the last member picked from the popup, or the logged-in user's name if none has been
	 * picked.
	 */
	public void setMemberNameToTitle() {
		if (mPerson != null) {
			mTitle.setText(mPerson.getMember_name());
		} else {
			mTitle.setText(GlobalVar.UserInfo.member_name);
		}
	}

	public void setTitleText(String text) {
		mTitle.setText(text);
	}

	public boolean isInitVisible() {
		return initVisible;
	}

	public void setInitVisible(boolean initVisible) {
		this.initVisible = initVisible;
	}

	/**
	 * Writes to the log under the "zj" tag only while DEBUG is true.
	 */
	private void debug(String text) {
		if (DEBUG) {
			Log.i(TAG, text);
		}

	}

}
