/*
 * Plays a course as a page slideshow kept in step with an audio track. onCreate reads the intent
 * extras, builds MusicControl and PPT_PlayView, then loads either an unzipped local package or the
 * server JSON passed in as "result". Both parsers fill PPTpages, pageTimes and playConfig from one
 * "data" array, then give the pages to the view and the audio source to MusicControl. During
 * playback the time callback maps whole seconds to page indexes, holds the audio while a page is
 * still loading, and asks the view for more pages as buffering advances. Near the end of the track
 * a feedback prompt is built once and a play record is posted, while countdown threads hide the
 * top and bottom bars.
 */
package cn.com.bc.pk.sd.act.vedio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.course.DiscussionAct;
import cn.com.bc.pk.sd.act.course.ExamAct;
import cn.com.bc.pk.sd.act.course.FeedbackAct;
import cn.com.bc.pk.sd.bean.Study_main;
import cn.com.bc.pk.sd.download.DownloadService;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.FileUtil;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.bc.pk.sd.util.ZipUtils;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActStudyMain extends BaseActivity
{
	private SeekBar mSeekBar;
	private TextView mTvchangeTime;
	private TextView mTvtotalTime;
	private TextView mTvTitle;

	MusicControl music;
	PPT_PlayView ppt_playView;
	/**
	 * One Study_main per entry of the "data" array, in array order, so the list index equals the
	 * page number set on each bean.
	 */
	private List<Study_main> PPTpages = new ArrayList<Study_main>();
	/**
	 * Start time in seconds of each page, parallel to PPTpages; every comparison with player
	 * positions multiplies it by 1000.
	 */
	private int[] pageTimes;
	String COURSE_URL_PATH = "";
	private CourseBean coursebean = new CourseBean();

	/**
	 * If two entries share the same time, the later index replaces the earlier one, because put
	 * overwrites.
	 */
	private HashMap<Integer, Integer> playConfig = new HashMap<Integer, Integer>();// 播放时间(秒)对应的页码

	/**
	 * Countdown in milliseconds before a bar hides. setlayViewDisplay sets it to 10000 before
	 * starting any thread, so the initial 20000 is never counted down.
	 */
	int top_lay_dTime = 20000;
	int bottom_lay_dTime = 20000;
	private int course_id;
	private int attachment_id;
	/**
	 * Raw server response from the intent; it is parsed only when no downloaded package path
	 * exists.
	 */
	private String result="";
	/**
	 * Folder the package is unzipped into. onDestroy deletes it, and it stays empty when the
	 * course streams from the server.
	 */
	private String mLocalTemp="";
	/**
	 * Keeps the completion prompt and play report to a single time per activity instance.
	 */
	private boolean mStudyedShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_main_v);
		course_id = getIntent().getIntExtra("course_id", 0);
		attachment_id = getIntent().getIntExtra("attachment_id", 0);
		result=getIntent().getStringExtra("result");
		// A missing extra reads as 0. finish() does not end this method, so the widgets are still
		// built and loading is still attempted.
		if (attachment_id == 0)
		{
			Toast.makeText(getActivity(), "无效课件", Toast.LENGTH_SHORT).show();
			finish();
		}
		// Keeps the display awake for the length of playback.
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.findViewById(R.id.use_to_lay).setVisibility(View.VISIBLE);
		initWidget();
		initLocalVideo(course_id,result);
	}

	// 读取文件
	private void initLocalVideo(int courseId,String result)
	{
		try
		{
			// A null or empty path means nothing is downloaded, so the server response is used
			// instead.
			String path=DownloadService.getDownloadManager(getActivity()).getVideoLocalPath(courseId);
			if(path==null||path=="")
			{
				if(result==null||result=="")
				{
					// With neither a package nor a response, the screen stays open with no pages
					// and no audio.
					return;
				}
				// The dialog is dismissed in onPrepared once the audio is ready, or in initDatas
				// when parsing fails.
				showProgreessDialog(null);
				initDatas(result);
				return ;
			}
			// If several entries end in .txt, the last one listed wins; for example, [p1.jpg,
			// cfg.txt] gives cfg.txt.
			ArrayList<String> list=ZipUtils.getEntriesNames(new File(path));
			String fileName="";
			for (String string : list) 
			{
				if (string.endsWith(".txt")) 
				{
					fileName = string;
				}
			}
			// A package without a .txt entry loads nothing and shows no message.
			if(!fileName.equals(""))
			{
				// For example, /d/course12.zip becomes /d/course12, the package is unpacked there,
				// and the config is read from that folder.
				mLocalTemp=path.substring(0, path.lastIndexOf("."));
				ZipUtils.upZipFile(new File(path),mLocalTemp);
				fileName=mLocalTemp+File.separator+fileName;
				String content=FileUtil.read(fileName);
				JSONObject obj=new JSONObject(content);
				parseVideoData(obj,mLocalTemp);
			}
		}
		catch (ZipException e)
		{
			// All three failure types end the same way: a trace, an "invalid courseware" toast and
			// closing the screen.
			e.printStackTrace();
			Toast.makeText(getActivity(), "无效课件", Toast.LENGTH_SHORT).show();
			finish();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(getActivity(), "无效课件", Toast.LENGTH_SHORT).show();
			finish();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Toast.makeText(getActivity(), "无效课件", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}

	/**
	 * Expects {code, data:{learning_path, learning_config:{audio_name, image_ext, ppt_name,
	 * total_time, data:[{page, time}]}}}. Any missing key throws and lands in the outer catch.
	 */
	private void initDatas(String result)
	{
		JSONObject object;
		try
		{
			try
			{
				object = new JSONObject(result);
			} catch (JSONException e) 
			{
				// Retries without the first character, for a response with one stray leading
				// character. A second failure goes to the outer catch.
				object=new JSONObject(result.substring(1));
				e.printStackTrace();
			}
			if (object.getInt("code") != 0)
			{
				// The error code is passed on as a string to ShowServiceMessage, and the screen
				// closes.
				ShowServiceMessage.Show(getActivity(), object.getString("code"));
				finish();
				return;
			}
			JSONObject obj = object.getJSONObject("data");
			COURSE_URL_PATH = obj.getString("learning_path");

			JSONObject cf_obj = obj.getJSONObject("learning_config");
			coursebean.setAudio_name(cf_obj.getString("audio_name"));
			coursebean.setImage_ext(cf_obj.getString("image_ext"));
			coursebean.setPpt_name(cf_obj.getString("ppt_name"));
			coursebean.setTotal_time(cf_obj.getString("total_time"));

			JSONArray jarry = cf_obj.getJSONArray("data");
			pageTimes = new int[jarry.length()];
			for (int i = 0; i < jarry.length(); i++)
			{
				JSONObject s_ojb = jarry.getJSONObject(i);
				Study_main bean = new Study_main();
				// Image URL is GL_ADDRESS + learning_path + page + "." + trimmed extension. For
				// example, page "3" with image_ext "jpg " ends in 3.jpg.
				bean.setImage_url(HttpAddress.GL_ADDRESS + COURSE_URL_PATH + s_ojb.getString("page") + "." + coursebean.getImage_ext().trim());
				bean.setPlayTime(s_ojb.getInt("time"));
				bean.setPageNum(i);
				pageTimes[i] = bean.getPlayTime();
				// Keys are seconds. For example, time 45 on index 2 stores 45→2, which
				// onPlayTimeChange matches when playback reaches 45.x s.
				playConfig.put(bean.getPlayTime(), i);
				PPTpages.add(bean);
			}
			mTvTitle.setText(coursebean.getPpt_name());
			ppt_playView.setPPTDatas(PPTpages);
			// The audio comes from the same base path; the progress dialog stays up until
			// MusicControl reports it is prepared.
			music.setAudio(getActivity(), HttpAddress.GL_ADDRESS + COURSE_URL_PATH + coursebean.getAudio_name());

		} catch (JSONException e)
		{
			Log.e("=============", "" + e.toString());
			e.printStackTrace();
			// onPrepared will never fire after a parse failure, so the dialog is closed here.
			dismissProgressDialog();
			Toast.makeText(getActivity(), "无效课件", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Same layout as learning_config, but the paths point into the unzipped folder. A
	 * JSONException is only printed; pages parsed before it stay in the lists, and the view and
	 * audio are not set up.
	 */
	private void parseVideoData(JSONObject object,String localPath)
	{
		try
		{
			coursebean.setAudio_name(object.getString("audio_name"));
			coursebean.setImage_ext(object.getString("image_ext"));
			coursebean.setPpt_name(object.getString("ppt_name"));
			coursebean.setTotal_time(object.getString("total_time"));

			JSONArray jarry =object.getJSONArray("data");
			pageTimes = new int[jarry.length()];
			for (int i = 0; i < jarry.length(); i++)
			{
				JSONObject s_ojb = jarry.getJSONObject(i);
				Study_main bean = new Study_main();
				bean.setImage_url(localPath+File.separator+s_ojb.getString("page") + "." + coursebean.getImage_ext().trim());
				bean.setPlayTime(s_ojb.getInt("time"));
				bean.setPageNum(i);
				pageTimes[i] = bean.getPlayTime();
				playConfig.put(bean.getPlayTime(), i);
				PPTpages.add(bean);
			}
			mTvTitle.setText(coursebean.getPpt_name());
			ppt_playView.setPPTDatas(PPTpages);
			music.setAudio(getActivity(),localPath+File.separator+ coursebean.getAudio_name());

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the completion prompt with an OK button that opens FeedbackAct. It also posts a play
	 * record to COURSE_PLAY with source "3" and ignores the reply.
	 */
	private void setStudyed()
	{
		M_Dialog dialog=new M_Dialog(getActivity());
		dialog.setMessage("您已学习完成，是否填写反馈表");
		dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick()
		{
			
			@Override
			public void click(Dialog dialog, View v)
			{
				// Playback pauses and the button shows the play icon again before the feedback
				// screen opens.
				music.pause();
				mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_play);
				Intent intent = new Intent();
				// The attachment id goes out here as an int extra, while onclick sends the same
				// key as a string.
				intent.putExtra("course_id", attachment_id);
				intent.putExtra("feedback_id", getIntent().getStringExtra("feedback_id"));
				intent.setClass(getActivity(), FeedbackAct.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick()
		{
			
			@Override
			public void click(Dialog dialog, View v)
			{
				dialog.dismiss();
			}
		});
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("source", "3");
		params.put("course_id", attachment_id);
		mAQuery.ajax(HttpAddress.COURSE_PLAY, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String result, AjaxStatus status)
			{
			}
		});
	}

	private void initWidget()
	{
		mSeekBar = (SeekBar) findViewById(R.id.study_main_seekbar);
		mTvchangeTime = (TextView) findViewById(R.id.study_main_currenttime);
		mTvtotalTime = (TextView) findViewById(R.id.study_main_totaltime);
		mTvTitle = (TextView) findViewById(R.id.study_main_title);

		// Both objects must exist before initLocalVideo runs, because the parsers call
		// music.setAudio and ppt_playView.setPPTDatas.
		music = new MusicControl(mSeekBar, mTvtotalTime);
		ppt_playView = new PPT_PlayView(getActivity());
		LinearLayout linlay = (LinearLayout) findViewById(R.id.vedio_main_pptlay);
		linlay.addView(ppt_playView.getContentView());
		initListener();
	}

	private void initListener()
	{
		// PPT_View 监听
		ppt_playView.setOnsingleClickLinstener(new PPT_PlayView.OnsingleClick()
		{
			@Override
			public void singleClick(int direction)
			{
				// Direction 0 shows the top bar and 2 shows the bottom bar; see setlayViewDisplay.
				setlayViewDisplay(direction);
			}
		});
		ppt_playView.setOnpageChangeListener(new PPT_PlayView.OnPageChangedListener()
		{
			@Override
			public void onpageChanged(int pageStartTime, int pageNum)
			{
				setlayViewDisplay(2);
				// A page that is still loading pauses the audio and moves the view back to index
				// pageNum - 1.
				if (ppt_playView.getPageIsLoading(pageNum))
				{
					if (music.getPlayer().isPlaying())
					{
						music.pause();
						mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_play);
					}
					ppt_playView.setCurrentPage(pageNum - 1, true);
					Toast.makeText(getActivity(), "加载中请稍候", Toast.LENGTH_SHORT).show();
					return;
				}
				// The buffer is in milliseconds and the page start in seconds. For example, a page
				// starting at 30 needs at least 30000 ms buffered, or the view steps back.
				if (music.getBufferUpdatetime() < pageStartTime * 1000)
				{
					ppt_playView.setCurrentPage(pageNum - 1, true);
					Toast.makeText(getActivity(), "加载中请稍候", Toast.LENGTH_SHORT).show();
					return;
				} else
				{
					if (!music.getPlayer().isPlaying())
					{
						mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_pause);
						music.startPlay();
					}
					// The audio jumps to the new page's start, and playback resumes first if it
					// was paused.
					music.getPlayer().seekTo(pageStartTime * 1000);
				}
			}
		});

		// music回调
		music.setMediaPlayerListener(new MusicControl.PrepareForPlayListener()
		{
			@Override
			public void onPrepared()
			{
				// Both bars show for ten seconds once the audio is ready, and the loading dialog
				// closes.
				setlayViewDisplay(0);
				setlayViewDisplay(2);
				dismissProgressDialog();
			}
		}, new MusicControl.MediaPlayerPlayListener()
		{
			@Override
			public void onPlayTimeChange(int CurrentTime)
			{
				mTvchangeTime.setText(music.time_int2str(CurrentTime));

				// Only a whole second that equals a page start switches pages. For example, 45300
				// ms gives 45, which is index 2 if some page starts at 45.
				if (playConfig.get(CurrentTime / 1000) != null)
				{
					if (ppt_playView.getPageIsLoading(playConfig.get(CurrentTime / 1000)))
					{
						mTvchangeTime.setText(music.time_int2str(CurrentTime - 1000) + "    努力加载中...");
						// Backing up one second and pausing means the same page start is hit again
						// after the user resumes, giving the page time to load.
						music.getPlayer().seekTo(CurrentTime - 1000);
						music.pause();
						mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_play);
					}
					ppt_playView.setCurrentPage(playConfig.get(CurrentTime / 1000), true);
				}
				// The first page past the adapter's count whose start is already buffered adds one
				// page. For example, count 3, pageTimes[3]=60 and buffer 61000 triggers a refresh;
				// the break limits this to one page per tick.
				int currentBuffer = music.getBufferUpdatetime();
				int currentPageNum = ppt_playView.getViewPager().getAdapter().getCount();
				for (int i = 0; i < pageTimes.length; i++)
				{
					if (currentBuffer > pageTimes[i] * 1000 && currentPageNum - 1 < i)
					{
						ppt_playView.reFreshDisplayDatas(ppt_playView.getLoadedPageNum() + 1);
						break;
					}
				}

				// This fires once, on the first time callback within the last 5 seconds of the
				// track.
				if (!mStudyedShown && music.getPlayer().getDuration() - 5000 < CurrentTime)
				{
					mStudyedShown = true;
					setStudyed();
				}

			}
		});
		// 开启控件显示行为
		mAQuery.id(R.id.vedio_main_bottomlay).getView().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Touching the bar restarts its ten-second countdown. Returning false leaves the
				// event unconsumed, so normal touch handling goes on.
				setlayViewDisplay(2);
				return false;
			}
		});
		mSeekBar.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				setlayViewDisplay(2);
				return false;
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Progress is in milliseconds and is kept 2 s behind the buffered point. For
				// example, buffer 50000 and progress 70000 seek to 48000.
				if (seekBar.getProgress() < music.getBufferUpdatetime() - 2000)
				{
					music.getPlayer().seekTo(seekBar.getProgress());
				} else
				{
					music.getPlayer().seekTo(music.getBufferUpdatetime() - 2000);
				}
				// The page is the one before the first start time after the position. For example,
				// times [0,30,60] and position 45000 stop at i=2, giving index 1.
				int seektoIndex = 0;
				for (int i = 0; i < pageTimes.length; i++)
				{
					if (music.getPlayer().getCurrentPosition() < pageTimes[i] * 1000)
					{
						seektoIndex = i - 1;
						break;
					}
				}

				// The loop never breaks past the last start time, so that case is set to the last
				// index here.
				if (music.getPlayer().getCurrentPosition() > pageTimes[pageTimes.length - 1] * 1000)
				{
					seektoIndex = pageTimes.length - 1;

				}
				// 可加载的最大页数
				int maxloadedPageNum = ppt_playView.getLoadedPageNum();
				// A target at or beyond the loaded count lands on the page at that count instead.
				// For example, loaded 3 and target 5 seek to pageTimes[3]*1000 and show page 3.
				if (seektoIndex >= maxloadedPageNum)
				{
					music.getPlayer().seekTo(pageTimes[maxloadedPageNum] * 1000);
					ppt_playView.setCurrentPage(maxloadedPageNum, true);
				} else
				{
					ppt_playView.setCurrentPage(seektoIndex, true);
				}
			}
		});
	}

	/**
	 * Handles the screen's buttons by view id. Each started screen gets course_id as the
	 * attachment id in string form.
	 */
	public void onclick(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("course_id", attachment_id + "");
		switch (v.getId())
		{
		case R.id.back:// 返回
			finish();
			break;
		case R.id.study_main_play:// 播放
			if (music.getPlayer().isPlaying())
			{
				music.pause();
				mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_play);
			} else
			{
				mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_pause);
				music.startPlay();
			}

			break;
		case R.id.study_main_reply:// 反馈
			// Feedback and exam depend on intent booleans that default to false; discussion has no
			// such check.
			if (!getIntent().getBooleanExtra("isFeedBack", false))
			{
				Toast.makeText(getActivity(), "暂不能反馈", Toast.LENGTH_SHORT).show();
				break;
			}
			intent.putExtra("feedback_id", getIntent().getStringExtra("feedback_id"));
			intent.setClass(getActivity(), FeedbackAct.class);
			startActivity(intent);
			break;
		case R.id.study_main_course:// 考试
			if (!getIntent().getBooleanExtra("isExam", false))
			{
				Toast.makeText(getActivity(), "暂不能考试", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
			intent.setClass(getActivity(), ExamAct.class);
			startActivity(intent);

			break;
		case R.id.study_main_comment:// 讨论
			intent.setClass(getActivity(), DiscussionAct.class);
			startActivity(intent);
			break;

		}

	}

	/**
	 * 控制view显示 0,上方View 2,下方View
	 */
	public void setlayViewDisplay(int direction)
	{
		// Resetting the counter extends a countdown that is already running. A thread starts only
		// when the bar is GONE, and it ticks 1000 ms per sleep, so 10000 means about ten seconds.
		if (direction == 0)
		{
			top_lay_dTime = 10000;
			if (mAQuery.id(R.id.vedio_main_toplay).getView().getVisibility() == View.GONE)
			{
				mAQuery.id(R.id.vedio_main_toplay).visibility(View.VISIBLE);
				new Thread()
				{
					@Override
					public void run()
					{
						while (top_lay_dTime != 0)
						{
							try
							{
								Thread.sleep(1000);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							top_lay_dTime -= 1000;
							if (top_lay_dTime == 0)
							{
								// Hiding is posted to the UI thread, because views cannot be
								// changed from the countdown thread.
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										Animation fadeout = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
										mAQuery.id(R.id.vedio_main_toplay).animate(fadeout);
										mAQuery.id(R.id.vedio_main_toplay).visibility(View.GONE);
									}
								});

							}
						}
					}
				}.start();
			}
		}
		if (direction == 2)
		{
			// The bottom bar follows the same countdown as the top bar, with its own counter.
			bottom_lay_dTime = 10000;
			if (mAQuery.id(R.id.vedio_main_bottomlay).getView().getVisibility() == View.GONE)
			{
				mAQuery.id(R.id.vedio_main_bottomlay).visibility(View.VISIBLE);
				new Thread()
				{
					@Override
					public void run()
					{
						while (bottom_lay_dTime != 0)
						{
							try
							{
								Thread.sleep(1000);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							bottom_lay_dTime -= 1000;
							if (bottom_lay_dTime == 0)
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										Animation fadeout = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
										mAQuery.id(R.id.vedio_main_bottomlay).animate(fadeout);
										mAQuery.id(R.id.vedio_main_bottomlay).visibility(View.GONE);
									}
								});

							}
						}
					}
				}.start();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The player is released and the unzipped files are removed when the screen is destroyed.
		music.releasePlayer();
		if(mLocalTemp!=null&&mLocalTemp!="")
		{
			FileUtil.deleteDirectory(mLocalTemp);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Audio pauses whenever the screen leaves the foreground.
		music.pause();
		mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_play);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Playback starts every time the screen returns, including the first time it shows.
		music.startPlay();
		mAQuery.id(R.id.study_main_play).image(R.drawable.vedio_pause);
	}

	/**
	 * Holds the learning_config text fields. image_ext and audio_name build page and audio paths,
	 * and ppt_name becomes the title.
	 */
	private class CourseBean
	{
		String ppt_name;
		String image_ext;
		String audio_name;
		String total_time;

		public String getPpt_name()
		{
			return ppt_name;
		}

		public void setPpt_name(String ppt_name)
		{
			this.ppt_name = ppt_name;
		}

		public String getImage_ext()
		{
			return image_ext;
		}

		public void setImage_ext(String image_ext)
		{
			this.image_ext = image_ext;
		}

		public String getAudio_name()
		{
			return audio_name;
		}

		public void setAudio_name(String audio_name)
		{
			this.audio_name = audio_name;
		}

		public String getTotal_time()
		{
			return total_time;
		}

		public void setTotal_time(String total_time)
		{
			this.total_time = total_time;
		}
	}

}
