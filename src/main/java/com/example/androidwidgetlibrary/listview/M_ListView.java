/*
 * A ListView that adds a pull-down header to refresh and a pull-up footer to load more. Touch
 * events drive one state machine (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING), and
 * state_load decides whether the header or the footer is being pulled. onScroll feeds it whether
 * the list sits at its first item or shows its last one. Both views are hidden and revealed only
 * through their padding. Releasing past the threshold starts an AsyncTask that runs the registered
 * listener's exucte off the UI thread, then returns to DONE on the UI thread.
 */
package com.example.androidwidgetlibrary.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.androidwidgetlibrary.R;

import java.util.Date;

public class M_ListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Values for state_load, which says which end the current gesture or refresh belongs to.
	 * state_load starts at 0, which matches neither, so ACTION_UP does nothing until a MOVE has
	 * picked an end.
	 */
	private final static int state_load_head = 1;
	private final static int state_load_foot = 2;
	private int state_load;
	/**
	 * Largest visibleItemCount seen so far. inited_max_itemMum is the totalItemCount recorded at
	 * that moment and is the setSelection target while the footer is pulled.
	 */
	private int inited_diplayItemNum = 0;
	private int inited_max_itemMum = 0;
	/**
	 * States shared by the header and the footer; state starts at DONE.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	// Ratio between the finger's travel on screen and the applied padding
	private final static int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout headView;

	private TextView tipsTextview;
	private TextView tipsTextview_foot;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ImageView arrowImageView_foot;
	private ProgressBar progressBar;
	private ProgressBar progressBar_foot;
	private LinearLayout footerView;

	// Arrow animations
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	// Makes sure touchScreen_Y is recorded only once per touch gesture
	private boolean isRecored;

	/**
	 * Set when the header or footer enters RELEASE_To_REFRESH, so that falling back to
	 * PULL_To_REFRESH plays reverseAnimation. ACTION_UP clears both.
	 */
	private boolean isBack;
	private boolean isBack_foot;

	/**
	 * Measured heights in px. A hidden view has padding equal to minus this height, and a pull is
	 * ready to release once drag distance / RATIO reaches it.
	 */
	private int headContentHeight;
	private int footContentHeight;

	/**
	 * Y where the current pull began; it is recorded only while the list is at its top or end.
	 */
	private int touchScreen_Y;
	private int state = DONE;

	/**
	 * Both flags are checked only when a pull starts from DONE. The XML constructor sets both from
	 * attributes (default true); the code constructor keeps these field values.
	 */
	private boolean isRefreshable = true;
	private boolean isLoadMoreabale = false;

	private onheaderreshListener headerlistener;
	private onfooterreshListener footerlistener;

	private int firstItemIndex;
	private boolean isSeeTheFinalItem = false;

	/**
	 * Fallback texts, replaced by string resources in both constructors.
	 */
	private String str_isFreshing = "\u6b63\u5728\u5237\u65b0...";
	private String str_isFreshed = "\u5237\u65b0\u5b8c\u6210";
	private String str_isPreFresh = "\u91ca\u653e  \u5237\u65b0";
	private String str_lasttime = "\u4e0a\u6b21\u66f4\u65b0\uff1a";

	private String str_isLoadingmore = "\u6b63\u5728\u52a0\u8f7d...";
	private String str_isPreLoadmore = "\u91ca\u653e  \u52a0\u8f7d\u66f4\u591a";

	/**
	 * Reads the string resources first, then lets each XML attribute override its text;
	 * TypedArray.getString returns null for an absent attribute, which falls back to the resource.
	 */
	public M_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			str_isFreshing = context.getString(R.string.is_refreshing_);
			str_isFreshed = context.getString(R.string.refresh_complete);
			str_isPreFresh = context.getString(R.string.release_refresh_);
			str_lasttime = context.getString(R.string.last_updated_);

			str_isLoadingmore = context.getString(R.string.being_loaded_);
			str_isPreLoadmore = context.getString(R.string.release_load_more);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.mlistview);
		str_isFreshing = typeArray
				.getString(R.styleable.mlistview_mlistview_freshing);
		str_isFreshing = str_isFreshing == null ? context
				.getString(R.string.is_refreshing_) : str_isFreshing;

		str_isFreshed = typeArray
				.getString(R.styleable.mlistview_mlistview_freshed);
		str_isFreshed = str_isFreshed == null ? context
				.getString(R.string.refresh_complete) : str_isFreshed;

		str_isPreFresh = typeArray
				.getString(R.styleable.mlistview_mlistview_prefresh);
		str_isPreFresh = str_isPreFresh == null ? context
				.getString(R.string.release_refresh_) : str_isPreFresh;

		str_lasttime = typeArray
				.getString(R.styleable.mlistview_mlistview_lasttime);
		str_lasttime = str_lasttime == null ? context
				.getString(R.string.last_updated_) : str_lasttime;

		str_isLoadingmore = typeArray
				.getString(R.styleable.mlistview_mlistview_loadingmore);
		str_isLoadingmore = str_isLoadingmore == null ? context
				.getString(R.string.being_loaded_) : str_isLoadingmore;

		str_isPreLoadmore = typeArray
				.getString(R.styleable.mlistview_mlistview_preloadmore);
		str_isPreLoadmore = str_isPreLoadmore == null ? context
				.getString(R.string.release_load_more) : str_isPreLoadmore;

		// Both flags default to true when the attribute is missing.
		isLoadMoreabale = typeArray.getBoolean(
				R.styleable.mlistview_mlistview_isloadmoreable, true);
		isRefreshable = typeArray.getBoolean(
				R.styleable.mlistview_mlistview_isfreshable, true);

		init(context);
	}

	/**
	 * Constructor for views created in code: texts come only from resources, so refresh is on and
	 * load-more stays off until setLoadMoreAble(true).
	 */
	public M_ListView(Context context) {
		super(context);
		try {
			str_isFreshing = context.getString(R.string.is_refreshing_);
			str_isFreshed = context.getString(R.string.refresh_complete);
			str_isPreFresh = context.getString(R.string.release_refresh_);
			str_lasttime = context.getString(R.string.last_updated_);

			str_isLoadingmore = context.getString(R.string.being_loaded_);
			str_isPreLoadmore = context.getString(R.string.release_load_more);
		} catch (Exception e) {
			e.printStackTrace();
		}
		init(context);
	}

	/**
	 * Inflates, measures and hides the header and footer, attaches them, registers the scroll
	 * callback and builds the arrow animations.
	 */
	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		// HEAD
		headView = (LinearLayout) inflater.inflate(R.layout.m_listview_head,
				null);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		tipsTextview.setText(str_isPreFresh);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		lastUpdatedTextView.setText("");
		// measure(0, 0) passes an UNSPECIFIED MeasureSpec, so the header reports its natural
		// height before any layout pass.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();

		// Hide the header through its padding
		headView.setPadding(0, 0, 0, headContentHeight * (-1));
		headView.invalidate();

		// Added as a non-selectable header with no data object.
		addHeaderView(headView, null, false);

		// FOOT
		footerView = (LinearLayout) inflater.inflate(
				R.layout.m_listview_footer, null);

		// The footer layout is searched with the same view ids as the header.
		arrowImageView_foot = (ImageView) footerView
				.findViewById(R.id.head_arrowImageView);
		progressBar_foot = (ProgressBar) footerView
				.findViewById(R.id.head_progressBar);
		tipsTextview_foot = (TextView) footerView
				.findViewById(R.id.head_tipsTextView);
		tipsTextview_foot.setText(str_isPreLoadmore);

		footerView.measure(0, 0);
		footContentHeight = footerView.getMeasuredHeight();

		// Hide the footer through its padding
		footerView.setPadding(0, 0, 0, footContentHeight * (-1));
		footerView.invalidate();

		addFooterView(footerView, null, false);

		// The list listens to its own scrolling to track firstItemIndex and isSeeTheFinalItem.
		setOnScrollListener(this);

		// Turns the arrow from 0 to -180 degrees about its centre in 250 ms; fillAfter keeps the
		// final angle. reverseAnimation turns it back in 200 ms.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RESTART, 0.5f, RotateAnimation.RESTART, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RESTART, 0.5f, RotateAnimation.RESTART, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: the first call has 8 visible and 30 total items, so it keeps 8 and 30. Later,
		// with firstVisibleItem 22, 8 + 22 = 30 >= 30 marks the last item as seen. Both counts
		// include the header and footer rows.
		if (inited_diplayItemNum <= visibleItemCount) {
			inited_diplayItemNum = visibleItemCount;
			inited_max_itemMum = totalItemCount;
		}
		if (inited_diplayItemNum + firstVisibleItem >= totalItemCount) {
			isSeeTheFinalItem = true;
		} else {
			isSeeTheFinalItem = false;
		}
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull's start point is recorded only when the list is at its first item or shows
			// its last one, and only once per gesture.
			if ((firstItemIndex == 0 || isSeeTheFinalItem) && !isRecored) {
				isRecored = true;
				touchScreen_Y = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:

			// Nothing happens while a refresh runs. PULL_To_REFRESH snaps back to DONE;
			// RELEASE_To_REFRESH becomes REFRESHING and starts the background task.
			if (state != REFRESHING && state != LOADING) {
				if (state_load == state_load_head) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}

					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();

						onRefreshComplete();
					}
				}

				else if (state_load == state_load_foot) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeFootViewByState();
					}

					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeFootViewByState();

						onRefreshComplete();
					}
				}

			}

			// Resets the per-gesture flags so the next touch records a new start point.
			isRecored = false;
			isBack = false;
			isBack_foot = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// Recording can also begin mid-gesture, once scrolling has brought the list to its top
			// or end.
			if (!isRecored && (firstItemIndex == 0 || isSeeTheFinalItem)) {
				isRecored = true;
				touchScreen_Y = tempY;
			}

			// The blocks below run in order within one event, so a change made by an earlier block
			// is seen by later ones. For example, DONE becomes PULL_To_REFRESH and the padding is
			// applied in the same move.
			if (state != REFRESHING && isRecored && state != LOADING) {
				if (state == RELEASE_To_REFRESH) {
					if (state_load == state_load_head) {
						// Moves within 20 px of the start (50 px for the footer) go straight to
						// the list, so small movements scroll normally without changing state.
						if (Math.abs(touchScreen_Y - tempY) <= 20) {
							return super.onTouchEvent(event);
						}
						// Keeps the list pinned to its top while the header is pulled.
						setSelection(0);
						// Falls back to PULL_To_REFRESH while the scaled drag is positive but
						// below the header height, and to DONE once the finger is at or above its
						// start.
						if (((tempY - touchScreen_Y) / RATIO < headContentHeight)
								&& (tempY - touchScreen_Y) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}

						else if (tempY - touchScreen_Y <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state_load == state_load_foot) {
						if (Math.abs(touchScreen_Y - tempY) <= 50) {
							return super.onTouchEvent(event);
						}
						// Keeps the list pinned to its end while the footer is pulled.
						setSelection(inited_max_itemMum);
						if (((touchScreen_Y - tempY) / RATIO < footContentHeight)
								&& (touchScreen_Y - tempY) > 0) {
							state = PULL_To_REFRESH;
							changeFootViewByState();
						}

						else if (touchScreen_Y - tempY <= 0) {
							state = DONE;
							changeFootViewByState();
						}
					}

				}

				if (state == PULL_To_REFRESH) {
					if (state_load == state_load_head) {
						if (Math.abs(touchScreen_Y - tempY) <= 20) {
							return super.onTouchEvent(event);
						}
						setSelection(0);
						// Example with headContentHeight 150: a 450 px drag gives 450 / 3 = 150 >=
						// 150, so the state becomes RELEASE_To_REFRESH. A 300 px drag gives 100,
						// so it stays PULL_To_REFRESH.
						if ((tempY - touchScreen_Y) / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						}

						else if (tempY - touchScreen_Y <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state_load == state_load_foot) {

						if (Math.abs(touchScreen_Y - tempY) <= 50) {
							return super.onTouchEvent(event);
						}
						setSelection(inited_max_itemMum);
						if ((touchScreen_Y - tempY) / RATIO >= footContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack_foot = true;
							changeFootViewByState();
						}

						else if (touchScreen_Y - tempY <= 0) {
							state = DONE;
							changeFootViewByState();
						}
					}

				}

				// A downward drag at the first item starts a header pull if refreshing is enabled.
				// Otherwise an upward drag with the last item visible starts a footer pull if
				// load-more is enabled.
				if (state == DONE) {
					if (tempY - touchScreen_Y > 0 && firstItemIndex == 0
							&& isRefreshable) {
						state_load = state_load_head;
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}

					else if (touchScreen_Y - tempY > 0 && isSeeTheFinalItem
							&& isLoadMoreabale) {
						state_load = state_load_foot;
						state = PULL_To_REFRESH;
						changeFootViewByState();
					}
				}

				if (state == PULL_To_REFRESH) {
					if (state_load == state_load_head) {
						// The header follows the finger at one third of its speed. Example: height
						// 150 and a 300 px drag give a top padding of -150 + 100 = -50; at the
						// threshold the padding reaches 0.
						headView.setPadding(0, -1 * headContentHeight
								+ (tempY - touchScreen_Y) / RATIO, 0, 0);
					} else if (state_load == state_load_foot) {
						footerView.setPadding(0, -1 * footContentHeight
								+ (touchScreen_Y - tempY) / RATIO, 0, 0);
					}
				}

				// Same formula past the threshold, so the padding keeps growing above 0 and the
				// view stretches beyond its content.
				if (state == RELEASE_To_REFRESH) {
					if (state_load == state_load_head) {
						headView.setPadding(0, (tempY - touchScreen_Y) / RATIO
								- headContentHeight, 0, 0);
					} else if (state_load == state_load_foot) {
						footerView.setPadding(0, (touchScreen_Y - tempY) / RATIO
								- footContentHeight, 0, 0);
					}
				}

			}

			break;
		}

		// Every event is also passed to ListView, so normal scrolling continues alongside the pull
		// handling.
		return super.onTouchEvent(event);
	}

	/**
	 * Makes the header's views match state; it is called after each state change for the header.
	 * REFRESHING shows it fully with padding 0, and DONE hides it again with a negative top
	 * padding.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText(str_isPreFresh);
			break;

		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// Coming back from RELEASE_To_REFRESH: turn the arrow back
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;

		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(str_isFreshing);
			lastUpdatedTextView.setVisibility(View.GONE);
			break;

		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// Restores the arrow image after the animations have been cleared.
			arrowImageView.setImageResource(R.drawable.m_listview_arrow);
			tipsTextview.setText(str_isFreshed);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Mirror of changeHeaderViewByState for the footer, without a last-updated line; DONE restores
	 * the release-to-load text.
	 */
	private void changeFootViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView_foot.setVisibility(View.VISIBLE);
			progressBar_foot.setVisibility(View.GONE);
			tipsTextview_foot.setVisibility(View.VISIBLE);

			arrowImageView_foot.clearAnimation();
			arrowImageView_foot.startAnimation(animation);
			tipsTextview_foot.setText(str_isPreLoadmore);
			break;

		case PULL_To_REFRESH:
			progressBar_foot.setVisibility(View.GONE);
			tipsTextview_foot.setVisibility(View.VISIBLE);
			arrowImageView_foot.clearAnimation();
			arrowImageView_foot.setVisibility(View.VISIBLE);
			// Coming back from RELEASE_To_REFRESH: turn the arrow back
			if (isBack_foot) {
				isBack_foot = false;
				arrowImageView_foot.clearAnimation();
				arrowImageView_foot.startAnimation(reverseAnimation);
			}
			break;

		case REFRESHING:
			footerView.setPadding(0, 0, 0, 0);
			progressBar_foot.setVisibility(View.VISIBLE);
			arrowImageView_foot.clearAnimation();
			arrowImageView_foot.setVisibility(View.GONE);
			tipsTextview_foot.setText(str_isLoadingmore);
			break;

		case DONE:
			footerView.setPadding(0, -1 * footContentHeight, 0, 0);
			progressBar_foot.setVisibility(View.GONE);
			arrowImageView_foot.clearAnimation();
			arrowImageView_foot.setImageResource(R.drawable.m_listview_arrow);
			tipsTextview_foot.setText(str_isPreLoadmore);
			break;
		}
	}

	public void setonHeaderFreshListener(onheaderreshListener headerlistener) {
		this.headerlistener = headerlistener;
	}

	public void setonFooterFreshListener(onfooterreshListener footerlistener) {
		this.footerlistener = footerlistener;
	}

	/**
	 * Starts a header refresh from code with no gesture: the spinner shows and the header listener
	 * runs, so set the listener before calling this.
	 */
	public void setFirstLoading() {
		state_load = state_load_head;
		state = REFRESHING;
		changeHeaderViewByState();
		onRefreshComplete();
	}

	/**
	 * Runs the matching listener in the background, then resets the header or footer.
	 */
	private void onRefreshComplete() {

		// exucte runs on the AsyncTask worker thread, so it must not touch views; onPostExecute
		// runs on the UI thread. State stays REFRESHING until then, so touch handling ignores
		// pulls.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (state_load == state_load_head) {
					if (headerlistener != null) {
						headerlistener.exucte();
					}
				} else if (state_load == state_load_foot) {
					if (footerlistener != null) {
						footerlistener.exucte();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.e("===========22222=====", "sssssssssss");
				// Returning to DONE re-enables pulls. The header also gets the last-updated text
				// followed by the current time in the default locale format.
				state = DONE;
				if (state_load == state_load_head) {
					lastUpdatedTextView.setText(str_lasttime
							+ new Date().toLocaleString());

					changeHeaderViewByState();
				}

				else if (state_load == state_load_foot) {
					changeFootViewByState();
				}

			}
		}.execute();

	}

	/**
	 * Takes effect the next time a pull starts from DONE.
	 */
	public void setLoadMoreAble(boolean isLoadMoreabale) {
		this.isLoadMoreabale = isLoadMoreabale;
	}

	/**
	 * Takes effect the next time a pull starts from DONE.
	 */
	public void setRefreshAble(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	/**
	 * Callback for a header refresh; exucte runs on a background thread.
	 */
	public interface onheaderreshListener {
		public void exucte();
	}

	/**
	 * Callback for a footer load; exucte runs on a background thread.
	 */
	public interface onfooterreshListener {
		public void exucte();
	}

	/**
	 * An IndexOutOfBoundsException thrown while drawing children is logged and swallowed, so that
	 * frame is skipped instead of the app crashing.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {
			Log.e("=============!!!!!!!!!=================", e.toString());
		}

	}
}
