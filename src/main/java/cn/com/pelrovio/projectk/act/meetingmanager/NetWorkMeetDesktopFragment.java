/*
 * Plays a remote stream through LibVLC on a SurfaceView inside a meeting activity and keeps the
 * meeting overlay and the host's top and bottom bars in step with the player. onAttach takes the
 * player, the bar views and the meeting bean from the host and hands it mHandler, so it must run
 * before onActivityCreated, which wires the views and registers eventHandler for player events.
 * The host sends messages to mHandler; the first one carrying a URL fills the static urlRtmp and
 * names, and AUDIO_SERVICE_CONNECTION_SUCCESS then starts playback through startPlayback and
 * loadMedia. Player events toggle the loading panel, pause the player and re-show the bars, while
 * startBoolean records a pause that onResume should undo. Touch gestures arrive from the host
 * through mTouchListener and adjust volume, brightness or overlay visibility. Several fields are
 * static, so their values are shared by every instance and persist across instances of the
 * fragment.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.lang.reflect.Method;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;
import org.videolan.vlc.VLCCallbackTask;
import org.videolan.vlc.WeakHandler;

/**
 * 网络会议界面
 */
@SuppressLint("HandlerLeak")
public class NetWorkMeetDesktopFragment extends Fragment {
	
	/**
	 * Taken from the host's reLibVlc() in onAttach; initWidge calls getHardwareAcceleration on it,
	 * so onAttach has to have run first.
	 */
	public LibVLC mLibVLC;
	/**
	 * True marks the host's top and bottom bars as hidden; handlers set it to true just before
	 * showMeetActivityView so that the call shows the bars whatever their earlier state.
	 */
	protected static boolean aShowing = false;
	
	private View mainView;
	
	private NetworkMeetingActivity netMeetAct;
	
	private RelativeLayout pub_progress_yout;
	private static ImageButton mSize;
	private TextView mInfo;
	/**
	 * Milliseconds the overlay stays up before the delayed FADE_OUT message hides it.
	 */
	private static final int OVERLAY_TIMEOUT = 4000;
	/**
	 * Message codes handled by VideoPlayerHandler; SURFACE_SIZE below is one of them.
	 */
	private static final int FADE_OUT = 1;
	private static final int VIDEO_OUT_INFO = 2;
	private static final int FADE_OUT_INFO = 4;
	private static final int AUDIO_SERVICE_CONNECTION_SUCCESS = 5;
	private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;
	/**
	 * mCurrentSize alternates between these two values each time the size button is pressed.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FULL = 1;
	private int mCurrentSize = SURFACE_BEST_FIT;

	/**
	 * Frame size, visible size and sample aspect ratio read by changeSurfaceSize; a zero width or
	 * height there makes it log and return without resizing.
	 */
	public int mVideoHeight;
	public int mVideoWidth;
	public int mVideoVisibleHeight;
	public int mVideoVisibleWidth;
	public int mSarNum;
	public int mSarDen;
	private static RelativeLayout top_joinnetworkmeet;
	private static LinearLayout bottom_group_layout;
	/**
	 * Whether the overlay (meeting title layout and size button) is visible; showOverlay and
	 * hideOverlay change the views only when this flag differs.
	 */
	private boolean mShowing;
	private AudioManager mAudioManager;
	private int mAudioMax;
	/**
	 * Lazily set on the first touch to the smaller screen dimension in pixels and used as the
	 * denominator for gesture deltas.
	 */
	private int mSurfaceYDisplayRange;
	/**
	 * True between onResume and onPause; volume and brightness gestures act only while it is true
	 * and the player is playing.
	 */
	boolean systemValueB;
	
	private MeetingListItemBean2 mMeetingListItemBean;
	private AQuery aq;
	private int mScreenOrientation;
	static String mAdminName = "";
	static String mShowName = "";
	
	private TextView themeTextViewShow;
	private TextView organizerTextViewShow;
	private TextView demonstratorTextViewShow;
	private TextView idTextViewShow;
	private TextView themeTextViewLoad;
	protected TextView demonstratorTextViewLoad;
	protected TextView organizerTextViewLoad;
	
	
	/* Touch Events */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_VOLUME = 1;
	private static final int TOUCH_BRIGHTNESS = 2;
	private static final int TOUCH_SEEK = 3;
	/**
	 * Message code for mHandler, not a touch action, even though it shares the value 3 with
	 * TOUCH_SEEK.
	 */
	private static final int SURFACE_SIZE = 3;
	/**
	 * Gesture the current touch has locked to; reset to TOUCH_NONE on ACTION_DOWN, so one drag
	 * adjusts either volume or brightness, never both.
	 */
	private int mTouchAction;
	/**
	 * Raw coordinates recorded at ACTION_DOWN; every move is measured against them, not against
	 * the previous move.
	 */
	private float mTouchX, mTouchY;
	/**
	 * Stream volume at ACTION_DOWN, the base that doVolumeTouch adds its delta to.
	 */
	private float mVol;
	private boolean mEnableBrightnessGesture;
	/**
	 * Cleared by initBrightnessTouch, so the window brightness is seeded from the system setting
	 * only on the first brightness drag of this instance.
	 */
	private boolean mIsFirstBrightnessGesture = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.desktop_network_meeting, null);
		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWidge has to run first because fillThemeText writes into the text views it looks up.
		initWidge();
		fillThemeText();
	}

	private void initWidge() {
		// Cleared here so a pause recorded by an earlier instance (the field is static) does not
		// cause this one to resume on its first onResume.
		startBoolean = false;
		netMeetAct = (NetworkMeetingActivity) getActivity();
		pub_progress_yout = (RelativeLayout) mainView.findViewById(R.id.pub_progress);
		mSize = (ImageButton) mainView.findViewById(R.id.player_overlay_size);
		mSize.setOnClickListener(mSizeListener);
		mInfo = (TextView) mainView.findViewById(R.id.player_overlay_info);
		//dicated text view==begin===
		main_meettheme_layout = (RelativeLayout) mainView.findViewById(R.id.main_meettheme_layout);
		organizerTextViewLoad = (TextView) mainView.findViewById(R.id.organizer_eittext_no_desktop_show_);
		demonstratorTextViewLoad = (TextView) mainView.findViewById(R.id.demonstrator_eittext_no_desktop_show_);
		themeTextViewLoad = (TextView) mainView.findViewById(R.id.no_desktop_show_meettheme);
		themeTextViewShow = (TextView) mainView.findViewById(R.id.layout_main_meettheme_text);
		organizerTextViewShow=(TextView)mainView.findViewById(R.id.organizer_eittext_);
		demonstratorTextViewShow =(TextView)mainView.findViewById(R.id.demonstrator_eittext_);
		idTextViewShow =(TextView)mainView.findViewById(R.id.id_editview);
		//dicated text view===end===
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mEnableBrightnessGesture = pref.getBoolean("enable_brightness_gesture", true);
		mScreenOrientation = Integer.valueOf(pref.getString("screen_orientation_value", "4"));
		// Initialize our values
		// Video
		mSurface = (SurfaceView) mainView.findViewById(R.id.player_surface);
		mSurfaceHolder = mSurface.getHolder();
		mSurfaceFrame = (FrameLayout) mainView.findViewById(R.id.player_surface_frame);
		// YV12 is used only on Gingerbread or later; RV16 selects RGB_565, and any other value,
		// including the empty default, selects RGBX_8888.
		String chroma = pref.getString("chroma_format", "");
		if(LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12")) {
			mSurfaceHolder.setFormat(ImageFormat.YV12);
		} else if(chroma.equals("RV16")) {
			mSurfaceHolder.setFormat(PixelFormat.RGB_565);
		} else {
			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		}
		mSurfaceHolder.addCallback(mSurfaceCallback);

		mSubtitlesSurface = (SurfaceView) mainView.findViewById(R.id.subtitles_surface);
		mSubtitlesSurfaceHolder = mSubtitlesSurface.getHolder();
		mSubtitlesSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
		// Media-overlay Z order keeps the subtitles surface drawn above the video surface.
		mSubtitlesSurface.setZOrderMediaOverlay(true);
		mSubtitlesSurfaceHolder.addCallback(mSubtitlesSurfaceCallback);
		
		mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// The subtitles surface is made visible only when the player reports full hardware
		// acceleration.
		if(mLibVLC.getHardwareAcceleration() == LibVLC.HW_ACCELERATION_FULL) {
			mSubtitlesSurface.setVisibility(SurfaceView.VISIBLE);
		}

		// Registers eventHandler for libvlc events; onDestroy removes it again.
		EventHandler em = EventHandler.getInstance();
		em.addHandler(eventHandler);

		
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A stored orientation other than 100 is applied as is; 100 instead locks the orientation
		// the device currently has, as computed by getScreenOrientation.
		getActivity().setRequestedOrientation(
                mScreenOrientation != 100 ? mScreenOrientation : getScreenOrientation());
	}
	
	/**
	 * Resumes only a pause this fragment recorded in startBoolean (from onPause or
	 * showLoadingShow), then clears the flag so it happens once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		Log.e("onResume", "onResume:"+systemValueB);
		systemValueB =true;
		if(!mLibVLC.isPlaying()){
			mSurface.setKeepScreenOn(true);
			if(startBoolean){
				mLibVLC.play();
				startBoolean= false;
			}
		}
	}

	/**
	 * Pauses only an active player and records that in startBoolean so the next onResume calls
	 * play again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.e("onPause_d", "onPause:"+systemValueB);
		systemValueB=false;
		if(mLibVLC.isPlaying()){
			mLibVLC.pause();
			startBoolean= true;
			mSurface.setKeepScreenOn(false);
		}
	}

	/**
	 * Clearing the static URL lets the next handler message supply a new URL and names; the names
	 * are reset in cleanThemeText.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		urlRtmp = null;
		cleanThemeText();
		netMeetAct.unRegisterMyTouchListener(mTouchListener);
		// Pairs with addHandler in onActivityCreated: a destroyed fragment takes no player events.
		EventHandler.getInstance().removeHandler(eventHandler);
	}
	

	/**
	 * Replaces the player's media list with an entry for the given location and plays it; a null
	 * or empty location, or a missing player, leaves playback untouched although keep-screen-on is
	 * still set.
	 */
	private void loadMedia(String xml) {
		mLocation = xml;
		mSurface.setKeepScreenOn(true);
		if (mLocation != null && mLocation.length() > 0 && mLibVLC != null) {
				AudioServiceController.getInstance().stop();
				mLibVLC.setMediaList();
				mLibVLC.getMediaList().add(new Media(mLibVLC, mLocation));
				/*
				 * Start/resume playback
				 */
				savedIndexPosition = mLibVLC.getMediaList().size() - 1;

				// Plays the index of the entry just added, the last in the list.
				mLibVLC.playIndex(savedIndexPosition);
		    }
	}
	
	
	/**
	 * Receives both the host's messages, via setHandler in onAttach, and this fragment's own
	 * delayed FADE_OUT and FADE_OUT_INFO messages.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);
	static boolean startBoolean;
	/**
	 * Holds the fragment weakly so queued delayed messages do not keep it alive; message fields
	 * and statics are read through the owner or directly.
	 */
	private static class VideoPlayerHandler extends WeakHandler<NetWorkMeetDesktopFragment> {
		public VideoPlayerHandler(NetWorkMeetDesktopFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			NetWorkMeetDesktopFragment activity = getOwner();
			if(activity == null) // WeakReference could be GC'ed early
				return;
			try {
				// Every message is inspected while urlRtmp is null, including data-less ones such
				// as FADE_OUT; for those getString returns null, so urlRtmp stays null, the names
				// are overwritten with null, and the next message tries again.
				if(urlRtmp == null){
					urlRtmp = msg.getData().getString("urlRtmp");
					mAdminName = msg.getData().getString("mAdminName");
					mShowName= msg.getData().getString("mShowName");
				}
			} catch (Exception er) {
				er.printStackTrace();
			}
			
			switch (msg.what) {
				case FADE_OUT:
					activity.hideOverlay(false);
					break;
				case VIDEO_OUT_INFO:
					// VIDEO_OUT_INFO stops keeping the screen on and forces the host bars visible.
					mSurface.setKeepScreenOn(false);
					aShowing=true;
					NetWorkMeetDesktopFragment.showMeetActivityView();
					break;
				case FADE_OUT_INFO:
					activity.fadeOutInfo();
					break;
				case SURFACE_SIZE:
					activity.changeSurfaceSize();
					break;
				case AUDIO_SERVICE_CONNECTION_SUCCESS:
					// Uses the URL captured above, so a single message can both supply the URL and
					// trigger playback.
					activity.startPlayback(urlRtmp);
					break;
			}
		}
	}

	static String urlRtmp = null;
	/**
	 * Second weak handler, registered with libvlc's EventHandler; it reads the event type from the
	 * "event" key of the message bundle.
	 */
	private final Handler eventHandler = new VideoPlayerEventHandler(this);

	// Handles libvlc asynchronous events
	private static class VideoPlayerEventHandler extends WeakHandler<NetWorkMeetDesktopFragment> {
		public VideoPlayerEventHandler(NetWorkMeetDesktopFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			NetWorkMeetDesktopFragment activity = getOwner();
			if(activity == null) // WeakReference could be GC'ed early
				return;
			
			Bundle b = msg.getData();
			switch (b.getInt("event")) {
				case EventHandler.MediaPlayerPlaying:
					// Once playback starts, the loading panel is hidden and the overlay is shown
					// with its 4-second timeout.
					activity.stopLoadingShow();
					activity.showOverlay();
					break;
				// Paused, stopped and end-reached all re-show the host bars and the loading panel;
				// showLoadingShow also pauses and sets startBoolean, so the next onResume restarts
				// the player.
				case EventHandler.MediaPlayerPaused:
					aShowing=true;
					NetWorkMeetDesktopFragment.showMeetActivityView();
					activity.showLoadingShow();
					break;
				case EventHandler.MediaPlayerStopped:
					aShowing=true;
					NetWorkMeetDesktopFragment.showMeetActivityView();
					activity.showLoadingShow();
					break;
				case EventHandler.MediaPlayerEndReached:
					aShowing=true;
					NetWorkMeetDesktopFragment.showMeetActivityView();
					activity.showLoadingShow();
					break;
				case EventHandler.MediaPlayerVout:
					aShowing=true;
					NetWorkMeetDesktopFragment.showMeetActivityView();
					// handleVout shows the loading panel only when the event's "data" value is 0.
					activity.handleVout(msg);
					break;
				case EventHandler.MediaPlayerPositionChanged:
					break;
				case EventHandler.MediaPlayerEncounteredError:
					aShowing=true;
					NetWorkMeetDesktopFragment.showMeetActivityView();
					activity.encounteredError();
					break;
				case EventHandler.MediaPlayerTimeChanged:
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Attaches the player to the surface each time its format or size changes, passing the host
	 * activity as the IVideoPlayer, so the host must implement that interface or the cast throws.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (format == PixelFormat.RGBX_8888)
				Log.d("", "Pixel format is RGBX_8888");
			else if (format == PixelFormat.RGB_565)
				Log.d("", "Pixel format is RGB_565");
			else if (format == ImageFormat.YV12)
				Log.d("", "Pixel format is YV12");
			else
				Log.d("", "Pixel format is other/unknown");
                mLibVLC.attachSurface(holder.getSurface(), (IVideoPlayer) getActivity());
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Detaching when the surface goes away stops the player from rendering into a released
			// surface.
			mLibVLC.detachSurface();
		}
	};

	private final SurfaceHolder.Callback mSubtitlesSurfaceCallback = new Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Reattached on every change, mirroring the video surface.
			mLibVLC.attachSubtitlesSurface(holder.getSurface());
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mLibVLC.detachSubtitlesSurface();
		}
	};
	
	/**
	 * Shows a modal error message whose OK button only dismisses it; playback state is not touched
	 * here.
	 */
	private void encounteredError() {
		/* Alert dialog */
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
			}).setTitle(R.string.encountered_error_title).setMessage(R.string.encountered_error_message)
			.create();
			dialog.show();
	}

	private void stopLoadingShow(){
		pub_progress_yout.setVisibility(View.GONE);		
	}
	/**
	 * Pausing here and setting startBoolean means a later onResume calls play, even when the pause
	 * came from a player event rather than the lifecycle.
	 */
	private void showLoadingShow(){
		mLibVLC.pause();//mLibVLC
		startBoolean = true;
		
		pub_progress_yout.setVisibility(View.VISIBLE);		
	}
	/**
	 * Index of the entry loadMedia last started; -1 before any load.
	 */
	int savedIndexPosition =-1;
	
	private void handleVout(Message msg) {
		if (msg.getData().getInt("data") == 0) {
			showLoadingShow();
		}
	}

	
	/**
	 *UI and Menu Events
	 */

	private final View.OnClickListener mSizeListener = new View.OnClickListener() {
		// Toggles 0→1→0, resizes the surface, then shows the host bars in best-fit mode or hides
		// them in full mode; both modes show the same info string.
		public void onClick(View v) {
			if(mCurrentSize < SURFACE_FULL) {
				mCurrentSize++;
			} else {
				mCurrentSize = SURFACE_BEST_FIT;
			}
			changeSurfaceSize();
			switch (mCurrentSize) {
				case SURFACE_BEST_FIT:
					NetWorkMeetDesktopFragment.showMeetActivityView();
					showInfo(R.string.surface_fill, 1000);
					break;
				case SURFACE_FULL:
					hideMeetActivityView();

					showInfo(R.string.surface_fill, 1000);
					break;
			}
			// Called last so each press restarts the 4-second overlay timeout.
			showOverlay();
		}
	};

	/**
	 * Removing any pending FADE_OUT_INFO first gives the newest text its full duration instead of
	 * letting an older timer hide it early.
	 */
	private void showInfo(int textid, int i) {
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(textid);
		mHandler.removeMessages(FADE_OUT_INFO);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, i);
	}


	private void showInfo(String text, int i) {
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(text);
		mHandler.removeMessages(FADE_OUT_INFO);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, i);
	}

	private void fadeOutInfo() {
		mInfo.setVisibility(View.INVISIBLE);
	}

	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}
	private RelativeLayout main_meettheme_layout;
	/**
	 * A timeout of 0 leaves the overlay up indefinitely; otherwise any pending FADE_OUT is
	 * replaced, so only the most recent call's timer hides it.
	 */
	private void showOverlay(int timeout) {
		if (!mShowing) {
			mShowing = true;			
			main_meettheme_layout.setVisibility(View.VISIBLE);//设置会议 主题等字画面显示 
			mSize.setVisibility(View.VISIBLE);
		}
		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);

		}
	}

	/**
	 * Hides only when shown; the fromUser argument does not change what happens.
	 */
	private void hideOverlay(boolean fromUser) {
		if (mShowing) {
			main_meettheme_layout.setVisibility(View.GONE);//设置会议 主题等字画面隐藏 
			mSize.setVisibility(View.GONE);
			mShowing = false;
		}
	}
	
	/**
	 * Applies the same system UI flags to both surfaces; nothing changes unless the device is
	 * Honeycomb or later and has a navigation bar.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void dimStatusBar(boolean dim) {
		if (LibVlcUtil.isHoneycombOrLater() && Util.hasNavBar()) {
		int lowprofile = 0;
		if (!Util.hasCombBar() && LibVlcUtil.isJellyBeanOrLater()) lowprofile = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		int visibility = lowprofile;
		// On combined-bar devices the bar is only dimmed. Elsewhere the navigation bar is hidden.
		if (dim) visibility |= (Util.hasCombBar() ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		mSurface.setSystemUiVisibility(visibility);
		mSubtitlesSurface.setSystemUiVisibility(visibility);
		}
	}
	/**
	 * Best-fit example: screen 1920×1080 landscape, video 640×480 with square pixels gives ar
	 * 1.333 and dar 1.778; since dar ≥ ar, dw becomes 1080×1.333 = 1440, so the surface and frame
	 * are 1440×1080. In full mode dw and dh keep the screen size, stretching the picture.
	 */
	private void changeSurfaceSize() {
		// get screen size
		double dw = getActivity().getWindow().getDecorView().getWidth();
		double dh = getActivity().getWindow().getDecorView().getHeight();

		// getWindow().getDecorView() doesn't always take orientation into
		// account, we have to correct the values
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// After this swap, dw and dh match the orientation reported by the configuration.
		if (dw > dh && isPortrait || dw < dh && !isPortrait) {
			double d = dw;
			dw = dh;
			dh = d;
		}

		// Guards the divisions below; a zero screen or video size leaves the layout unchanged.
		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
			Log.e("", "Invalid surface size");
			return;
		}
		// compute the aspect ratio
		double ar, vw;
		// Equal numerator and denominator, including 0/0, are treated as square pixels. Otherwise,
		// for example, a 720×576 visible frame with 16:15 gives vw = 768 and ar = 768/576 = 1.333.
		if (mSarDen == mSarNum) {
			/* No indication about the density, assuming 1:1 */
			vw = mVideoVisibleWidth;
			ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
		} else {
			/* Use the specified aspect ratio */
			vw = mVideoVisibleWidth * (double) mSarNum / mSarDen;
			ar = vw / mVideoVisibleHeight;
		}

		// compute the display aspect ratio
		double dar = dw / dh;

		// Only best-fit shrinks one side to keep the aspect ratio; SURFACE_FULL falls through to
		// default and keeps the whole screen.
		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		default:
			break;
		}

		SurfaceView surface = mSurface;
		SurfaceView subtitlesSurface = mSubtitlesSurface;
		SurfaceHolder surfaceHolder = mSurfaceHolder;
		SurfaceHolder subtitlesSurfaceHolder = mSubtitlesSurfaceHolder;
		FrameLayout surfaceFrame = mSurfaceFrame;

		// force surface buffer size
		surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		// The buffer keeps the full decoded size, padding included, while the layout sizes below
		// scale it.
		subtitlesSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

		// set display size
		ViewGroup.LayoutParams lp = surface.getLayoutParams();
		// The surface is scaled past the visible size so padding falls outside the frame; for
		// example, 1920×1088 with 1080 visible rows on a 1080-pixel-high screen gives height
		// ceil(1080×1088/1080) = 1088.
		lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
		lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
		surface.setLayoutParams(lp);
		subtitlesSurface.setLayoutParams(lp);

		// set frame size (crop if necessary)
		lp = surfaceFrame.getLayoutParams();
		// The frame is set to the visible area, so the 8 extra rows in that example are cropped by
		// the frame.
		lp.width = (int) Math.floor(dw);
		lp.height = (int) Math.floor(dh);
		surfaceFrame.setLayoutParams(lp);

		surface.invalidate();
		subtitlesSurface.invalidate();
	}
	 /**
	  * Static so the static handler classes and showMeetActivityView can reach it; it holds the
	  * surface of the last initialised instance.
	  */
	 static SurfaceView mSurface;
	 private SurfaceHolder mSurfaceHolder;
	 private FrameLayout mSurfaceFrame;
	 private SurfaceView mSubtitlesSurface;
	 private SurfaceHolder mSubtitlesSurfaceHolder;
	/*
	 * show or hide included viewresources_hidden_bar
	 */

	 static void showMeetActivityView(){
		 // Works only on the static views captured in onAttach, so it affects the most recently
		 // attached host.
		 if(aShowing ){
			 aShowing=false;
			 top_joinnetworkmeet.setVisibility(android.view.View.VISIBLE);//设置屏幕显示会议头显
			 bottom_group_layout.setVisibility(android.view.View.VISIBLE);
			 mSize.setImageResource(R.drawable.ic_crop_circle_normal);
		 }
	 }

	/**
	 * Mirror of showMeetActivityView: acts only when the bars are not already marked hidden, and
	 * swaps the size button's image to the pressed state.
	 */
	void hideMeetActivityView(){
		 if(!aShowing ){
			 aShowing=true;
			 bottom_group_layout.setVisibility(android.view.View.GONE);
			 top_joinnetworkmeet.setVisibility(android.view.View.GONE);
			 mSize.setImageResource(R.drawable.ic_crop_circle_pressed);
		 }
	 }

	private String mLocation;

	/**
	 * Loads the location through the audio service controller inside a VLCCallbackTask, not
	 * through mLibVLC directly.
	 */
	private void startPlay(final String location){
		VLCCallbackTask task = new VLCCallbackTask(getActivity()){
			@Override
			public void run() {
				AudioServiceController audioController = AudioServiceController.getInstance();
				audioController.load(location, false);
			}		
		};
		task.execute();
	}

	/**
	 * Runs before onActivityCreated, which relies on mLibVLC, the bar views and the registered
	 * touch listener set here; the listener is unregistered in onDestroy.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		netMeetAct = (NetworkMeetingActivity) activity;
		netMeetAct.setHandler(mHandler);
		mLibVLC = netMeetAct.reLibVlc();
		
		bottom_group_layout = netMeetAct.bottom_group_layout;
		top_joinnetworkmeet =  netMeetAct.top_joinnetworkmeet;
		netMeetAct.registerMyTouchListener(mTouchListener);
		mMeetingListItemBean = netMeetAct.mMeetingListItemBean;
	}	
	
	/**
	 * Receives touches from the host rather than from a view of this fragment, so gestures work
	 * anywhere the host forwards them.
	 */
	@SuppressWarnings("deprecation")
	NetworkMeetingActivity.MyTouchListener mTouchListener = new NetworkMeetingActivity.MyTouchListener()  {
		@Override
		public void onTouchEvent(MotionEvent event) {
			final DisplayMetrics screen = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(screen);
			if (mSurfaceYDisplayRange == 0)
				mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);
			float y_changed, x_changed;
			y_changed = event.getRawY() - mTouchY;
			x_changed = event.getRawX() - mTouchX;
			// Ratio of vertical to horizontal travel; above 2 counts as a vertical drag. A purely
			// vertical move divides by zero and gives Infinity, which still passes, while no
			// movement gives NaN, which fails the test.
			float coef = Math.abs(y_changed / x_changed);
			float xgesturesize = ((x_changed / screen.xdpi) * 2.54f);
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (coef > 2) {
						// Right half of the screen, or any side when brightness gestures are
						// disabled, adjusts volume; the left half adjusts brightness.
						if (!mEnableBrightnessGesture || mTouchX > (screen.widthPixels/2))
							if (mLibVLC.isPlaying()&&systemValueB) doVolumeTouch(y_changed);
						if (mEnableBrightnessGesture && mTouchX < (screen.widthPixels/2)) if (mLibVLC.isPlaying()&&systemValueB) doBrightnessTouch(y_changed);
						if (Util.hasNavBar()) showOverlay();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					mTouchY = event.getRawY();
					mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					mTouchAction = TOUCH_NONE;
					mTouchX = event.getRawX();
					break;
				case MotionEvent.ACTION_UP:
					// A touch that locked no gesture is a tap and toggles the overlay.
					if (mTouchAction == TOUCH_NONE) {
						if (!mShowing) {
							showOverlay();
						} else {
							hideOverlay(true);
						}
					}
					break;
			}
		
		}
	};

	/**
	 * Example: mAudioMax 15, range 1080, a 216-pixel upward drag gives y_changed −216 and delta
	 * −(int)(−0.2×15) = 3, so the volume becomes mVol+3 clamped to 0..15. Since y_changed and mVol
	 * both refer to ACTION_DOWN, repeated moves recompute from the start instead of accumulating.
	 */
	private void doVolumeTouch(float y_changed) {
		if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME) return;
		int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
		int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
		if (delta != 0) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			mTouchAction = TOUCH_VOLUME;
			showInfo(getString(R.string.volume) + "\u00A0" + Integer.toString(vol), 1000);
		}
	}
	
	/**
	 * Unlike volume, each move adds a delta computed from the whole drag so far to the current
	 * brightness. Example: range 1080 and 540 pixels up gives +0.035 per move event, clamped to
	 * 0.01..1; the label shows brightness×15 rounded, so 1.0 shows 15.
	 */
	private void doBrightnessTouch(float y_changed) {
		if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS) return;
		if (mIsFirstBrightnessGesture) initBrightnessTouch();
		mTouchAction = TOUCH_BRIGHTNESS;

		// Set delta
		float delta = - y_changed / mSurfaceYDisplayRange * 0.07f;

		// Estimate and adjust Brightness
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.screenBrightness =  Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1);

		// Set Brightness
		getActivity().getWindow().setAttributes(lp);
		showInfo(getString(R.string.brightness) + "\u00A0" + Math.round(lp.screenBrightness * 15), 1000);
	}

	private void initBrightnessTouch() {
		float brightnesstemp = 0.01f;
		// Initialize the layoutParams screen brightness
		try {
			// The system setting runs 0..255 and is scaled to the 0..1 window range, so 128
			// becomes about 0.502; if the setting is missing, brightness starts at 0.01.
			brightnesstemp = android.provider.Settings.System.getInt(getActivity().getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.screenBrightness = brightnesstemp;
		getActivity().getWindow().setAttributes(lp);
		mIsFirstBrightnessGesture = false;
	}
	
	private OnAudioFocusChangeListener mAudioFocusListener;

	 /**
	  * Works out whether the display's natural orientation is wide, then maps the rotation to an
	  * orientation constant. Example: a device reporting width greater than height at ROTATION_90
	  * is flipped to not wide, so the second switch returns LANDSCAPE. Before API 8 the reverse
	  * orientations fall back to plain ones.
	  */
	 @SuppressLint("InlinedApi")
		@TargetApi(9)
		private int getScreenOrientation() {
			int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int rot = getScreenRotation();
			boolean defaultWideDisplay = false;

			/* Check if the device has a widescreen default display */
			if (display.getWidth() > display.getHeight()){
				defaultWideDisplay = true;
			}
			if (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270){
				defaultWideDisplay = !defaultWideDisplay;
			}
			if (defaultWideDisplay) {
				switch (rot) {
					case Surface.ROTATION_0:
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					case Surface.ROTATION_90:
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
					case Surface.ROTATION_180:
						if (Build.VERSION.SDK_INT >= 8)
							orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						break;
					case Surface.ROTATION_270:
						orientation = Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
							: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
				}
			}
			else {
				switch (rot) {
					case Surface.ROTATION_0:
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
					case Surface.ROTATION_90:
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					case Surface.ROTATION_180:
						orientation = Build.VERSION.SDK_INT < 8 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
							: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						break;
					case Surface.ROTATION_270:
						orientation = Build.VERSION.SDK_INT < 8 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						break;
				}
			}
			return orientation;
		}

		/**
		 * On API 8 and later getRotation is called by reflection, and any failure yields
		 * ROTATION_0; older versions use getOrientation.
		 */
		private int getScreenRotation() {
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= 8) {
				try {
					Method m = display.getClass().getDeclaredMethod("getRotation");
					return (Integer) m.invoke(display);
				} catch (Exception e) {
					return Surface.ROTATION_0;
				}
			} else
				return display.getOrientation();
		}

		/**
		 * Does nothing without a meeting bean; the names come from the static fields, which stay
		 * empty until a handler message supplies them.
		 */
		private void fillThemeText(){
			if(mMeetingListItemBean!=null){
				organizerTextViewLoad.setText(mAdminName);
				demonstratorTextViewLoad.setText(mShowName);
				themeTextViewLoad.setText(mMeetingListItemBean.getTitle());
				themeTextViewShow.setText(mMeetingListItemBean.getTitle());
				idTextViewShow.setText(mMeetingListItemBean.getMeeting_code());
				organizerTextViewShow.setText(mAdminName);
				demonstratorTextViewShow.setText(mShowName);
			}
		}
		/**
		 * Resets the static names shared by all instances and clears only the name views; title
		 * and meeting code stay as they were.
		 */
		private void cleanThemeText(){
			mAdminName = "";
			mShowName = "";
			organizerTextViewLoad.setText(mAdminName);
			demonstratorTextViewLoad.setText(mShowName);
			organizerTextViewShow.setText(mAdminName);
			demonstratorTextViewShow.setText(mShowName);
		}
		/**
		 * Refreshes the texts first, so names captured by the same handler message appear as
		 * playback starts.
		 */
		private void startPlayback(String urlRtmp2) {
			 fillThemeText();
			String location = urlRtmp2;
			loadMedia(location);
		}

		/**
		 * Stop the playback
		 */
		private void stopPlayback() {
			// Stops the player, releases keep-screen-on, unbinds the audio service and tells the
			// player the activity is gone; the loading panel is shown even when there is no
			// player.
			if (mLibVLC != null) {
				mLibVLC.stop();
				mSurface.setKeepScreenOn(false);
				AudioServiceController.getInstance().unbindAudioService(getActivity());
				mLibVLC.eventVideoPlayerActivityCreated(false);
			}
			pub_progress_yout.setVisibility(View.VISIBLE);
		}
}
