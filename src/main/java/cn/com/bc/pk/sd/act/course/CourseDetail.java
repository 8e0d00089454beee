/*
 * Shows one course's detail screen. During creation it reads the course id from the launching
 * intent and sets up the download-state icon, then requests the course detail; a reply with code 0
 * fills the header views and builds a five-entry action grid. From there the user can choose the
 * course, like or unlike it, download its courseware or start learning. Starting to learn either
 * opens a file that was downloaded earlier or asks the play endpoint for the courseware and routes
 * to a video, slide or pptx viewer. The parsed Course object is shared by the handlers and stays
 * null until the detail reply arrives.
 */
package cn.com.bc.pk.sd.act.course;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.vedio.ActStudyMain;
import cn.com.bc.pk.sd.act.vedio.ActStudyMain_PPT;
import cn.com.bc.pk.sd.act.vedio.VideoViewActivity;
import cn.com.bc.pk.sd.bean.CourseDetailAction;
import cn.com.bc.pk.sd.download.DownloadListActivity;
import cn.com.bc.pk.sd.download.DownloadManager;
import cn.com.bc.pk.sd.download.DownloadService;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.GridViewUtility;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetail extends BaseActivity{
	
    /**
     * All fields tagged with ViewInject are bound by ViewUtils.inject in onCreate and are null
     * before that call.
     */
    @ViewInject(R.id.title_text)TextView mTxtTitle;
    @ViewInject(R.id.title_image_l)ImageView mImgBack;
    @ViewInject(R.id.course_detail_userhead)ImageView mImgUserhead; 
    @ViewInject(R.id.course_detail_title)TextView mTxtCourseTitle; 
    @ViewInject(R.id.course_detail_speaker)TextView mTxtSpeaker; 
    @ViewInject(R.id.course_detail_join_num)TextView mTxtJoinNum; 
    @ViewInject(R.id.course_detail_content)TextView mTxtContent; 
    @ViewInject(R.id.course_detail_txt_like)TextView mTxtLike; 
    @ViewInject(R.id.course_detail_typename)TextView mTxtTypeName; 
    @ViewInject(R.id.course_detail_like_wrapper)View mLikeWrapper; 
    @ViewInject(R.id.course_detail_startlearn)View mStartWrappper; 
    @ViewInject(R.id.course_detail_choose)View mChooseWrapper; 
    @ViewInject(R.id.course_detail_progress_wrapper)View mProgressWrapper; 
    @ViewInject(R.id.course_detail_gridview)
    GridView gridview ;  
    @ViewInject(R.id.course_detail_layoutbottom)
    FrameLayout mFrameLayout ;  
    @ViewInject(R.id.course_detail_layout)
    LinearLayout mLayoutBottom;
    @ViewInject(R.id.nodata)
    View mNoData;
    
    /**
     * Filled only by initTypeGrid, always in the order colleagues, discussion, materials,
     * feedback, exam, which is the order the item-click switch in initListener depends on.
     */
    List<CourseDetailAction>listGrid = new ArrayList<CourseDetailAction>();
    GridAdapter mGridAdapter;  
    
    /** 标示学习教材是否含有反馈表 */
    private boolean feedBackable = false;
    /** 标示学习教材是否含有考试 */
    private boolean examineable = false;
    
    /**
     * Used for the cover image; a failed load shows the default avatar drawable.
     */
    private BitmapDisplayConfig displayConfig;
    /**
     * Taken from the intent extra "course" and passed to Integer.parseInt in several places, so it
     * must hold a decimal integer; startLearn replaces it with the id from the parsed course.
     */
    private String mCourse_id ;
    @ViewInject(R.id.course_detail_down)
    TextView mVideoDown ; 
    
    /**
     * Null until loadData's callback receives code 0; handlers that need it either check for null
     * or only run after the grid exists.
     */
    private Course mCourse;
    /**
     * Obtained from DownloadService and used to watch download state, look up a local file path
     * and delete a downloaded video.
     */
    private DownloadManager mDownloadManager = null;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // inject must come first because every later step touches the injected views; initVariable
        // must run before initData so that the adapter exists before setAdapter is called.
        setContentView(R.layout.course_detail);
        ViewUtils.inject(this);
        initVariable();
        initData();
        initListener();
    }
    
    
    /**
     * Maps a download state to the button background: null means not downloaded, SUCCESS means
     * downloaded, LOADING means downloading, and any other state leaves the icon as it is. The
     * same mapping is used by the callback the manager fires later and by the one-time check
     * against the current state below.
     */
    private void initDownButton() {
    	mDownloadManager = DownloadService.getDownloadManager(getActivity());
    	mDownloadManager.setOnReceiveCallback(new DownloadManager.ReceiveCallback() {

			@Override
			public void onReceiveCallback(HttpHandler.State state) {
				if (state == null) {
					mAQuery.id(R.id.course_detail_down).getView().setBackgroundResource(R.drawable.course_video_down);
				} else if (state == HttpHandler.State.SUCCESS) {
					mAQuery.id(R.id.course_detail_down).getView()
							.setBackgroundResource(R.drawable.course_video_downed);
				} else if (state == HttpHandler.State.LOADING) {// 正在下载中
					mAQuery.id(R.id.course_detail_down).getView()
							.setBackgroundResource(R.drawable.course_video_downing);
				}
			}
    		
    	});
    	// An id of 0 skips the initial state lookup, so the icon keeps its layout default.
    	int id = Integer.parseInt(mCourse_id);
    	if (id != 0) {
    		HttpHandler.State state = mDownloadManager.getVideoStateById(id);
			if (state == null) {
				mAQuery.id(R.id.course_detail_down).getView().setBackgroundResource(R.drawable.course_video_down);
			} else if (state == HttpHandler.State.SUCCESS) {
				mAQuery.id(R.id.course_detail_down).getView()
						.setBackgroundResource(R.drawable.course_video_downed);
			} else if (state == HttpHandler.State.LOADING) {// 正在下载中
				mAQuery.id(R.id.course_detail_down).getView()
						.setBackgroundResource(R.drawable.course_video_downing);
			}
    	}
    	
    }
    
    private void initListener() {
        mImgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
            	// Matches onKeyDown: the caller always receives RESULT_CANCELED whichever way the
            	// screen is closed.
            	setResult(RESULT_CANCELED);
                finish();
            }
        }); 

        // Looks up the same view id that ViewInject already bound, so the listener is attached to
        // that same grid.
        gridview = (GridView) findViewById(R.id.course_detail_gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) { 
            	debug("position = " + position);
            	Intent intent = new Intent();
            	// Positions follow the order in which initTypeGrid adds items. Items exist only
            	// after mCourse has been assigned, so mCourse is set whenever a tap arrives here.
            	switch (position) {
            	case 0:
            		// 同事们
            		intent.setClass(CourseDetail.this, ColleaguesAct.class);
            		// The first three targets take the course id from the parsed course, while the
            		// feedback and exam targets below use the id string from the intent.
            		intent.putExtra("course_id", mCourse.getCourse_id());
            		startActivity(intent);
					break;

				case 1:
					// 讨论区
            		intent.setClass(CourseDetail.this, DiscussionAct.class);
            		intent.putExtra("course_id", mCourse.getCourse_id());
            		startActivity(intent);
					break;

				case 2: 
					// 资料
            		intent.setClass(CourseDetail.this, InfomationAct.class);
            		intent.putExtra("course_id", mCourse.getCourse_id());
            		startActivity(intent);
					break;

				case 3:
					// 反馈表
					if (mCourse.getIs_feedback() == 1) {
						intent.setClass(CourseDetail.this, FeedbackAct.class);
						intent.putExtra("course_id", mCourse_id);
						intent.putExtra("feedback_id", mCourse.getFeedback_id());
						startActivity(intent);
					}
					
					break;

				case 4:
					// 考试
					if (mCourse.getIs_exam() == 1) {
						intent.setClass(CourseDetail.this, ExamAct.class);
						intent.putExtra("exam_id", mCourse.getExam_id());
						intent.putExtra("course_id", mCourse_id);
						startActivity(intent);
					}
					break;

				default:
					break;
				}
            } 
        }); 
    }
    
    /**
     * Renders listGrid into the grid. Each cell shows the item's text and uses its resource id as
     * the background of the image view. A recycled convertView is reused and only the inflated
     * layout is created new.
     */
    public class GridAdapter extends BaseAdapter{

        @Override
        public int getCount()
        {
            return listGrid.size();
        }

        @Override
        public CourseDetailAction getItem(int position)
        {
            return listGrid.get(position);
        }

        @Override
        public long getItemId(int index)
        {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2)
        {
            if (convertView == null)
            {
                // Inflates without a parent, so the grid supplies the cell layout params.
                convertView = LayoutInflater.from(CourseDetail.this).inflate(R.layout.gridview_goursedetials, null);
            }
            CourseDetailAction intentgrid = getItem(position);
            TextView text = (TextView) convertView.findViewById(R.id.text_grid);
            text.setText(intentgrid.getText());
            
            ImageView button = (ImageView)convertView.findViewById(R.id.button_grid);
            button.setBackgroundDrawable(getResources().getDrawable(intentgrid.getResourcesID()));
            return convertView;
        }
    };
    
    /**
     * The adapter is attached while listGrid is still empty; the cells appear once loadData's
     * callback calls initTypeGrid and notifyDataSetChanged.
     */
    private void initData(){
        mTxtTitle.setText("课程详情");
        gridview.setAdapter(mGridAdapter);
        loadData();
    }
    
    private void initVariable()
    {  
    	mGridAdapter = new GridAdapter();
        mBitmapUtils = new BitmapUtils(this);
        
        // When the intent has no extras, mCourse_id stays null and the parse in initDownButton
        // fails.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            mCourse_id = bundle.getString("course");
        } 
        
  
        
        displayConfig = new BitmapDisplayConfig();
        displayConfig.setLoadFailedDrawable(getResources()
                .getDrawable(R.drawable.user_default_avator));  
        
        // Must run after mCourse_id is assigned because it parses that value.
        initDownButton();
        
        
    } 
    
    /**
     * Posts the token and course id to the detail endpoint. The callback always hides the progress
     * area first. An HTTP 200 reply with a body is parsed: a non-zero "code" shows the server
     * message for that code, and code 0 turns "data" into a Course and builds the grid. A parse
     * error, another status or a null body shows the no-data view and a connection-error toast.
     */
    private void loadData(){
        
        // The double-brace initializer reads mCourse_id when the map is built, so the request
        // carries the id as it is at that moment.
        HashMap<String, Object> params = new HashMap<String, Object>()
        {
            {
                put("token", HttpAddress.TOKEN);
                put("course_id",mCourse_id); 
            }
        };
         
        mAQuery.ajax(HttpAddress.COURSES_DETAIL, params, String.class, new AjaxCallback<String>()
        {

            @Override
            public void callback(String url, String object, AjaxStatus status)
            {
                debug("result = " +object);
                mProgressWrapper.setVisibility(View.GONE);
                if (status.getCode() == 200 && object != null)
                {
                    try
                    {
                        JSONObject result =  new JSONObject(object);
                        
                        if (result.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), result.getString("code"));
						} else {
							mCourse = Course.json2Obj(result.getString("data"));
							initTypeGrid();
						}
                        
                    } catch (JsonSyntaxException e)
                    {
                        e.printStackTrace();
                        showNoData();
                        Toast.makeText(getActivity(), R.string.error_connect,
                                Toast.LENGTH_SHORT).show();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        showNoData();
                        Toast.makeText(getActivity(), R.string.error_connect,
                                Toast.LENGTH_SHORT).show();
                    } 
                }
                else
                {
                    showNoData();
                    Toast.makeText(getActivity(), R.string.error_connect,
                            Toast.LENGTH_SHORT).show();
                }

            }
        }); 
    } 
    
    /**
     * Does nothing until the detail reply has given a course with an attachment id. It asks the
     * play endpoint for the attachment, with source "3". It then builds the download URL as
     * GL_ADDRESS plus data.data.path, and the local target as the audio download folder plus the
     * path's last segment. For example, a path "/a/b/x.mp4" downloads to that folder as "x.mp4".
     * Finally it registers the download under the course id and opens the download list.
     */
    public void downCourseVideo() {
    	if (mCourse != null && mCourse.getAttachment_id()!=null) {
    		HashMap<String, Object> params = new HashMap<String, Object>() {
                {
                    put("token", HttpAddress.TOKEN);
                    put("source", "3");
                    put("attachment_id",mCourse.getAttachment_id()); 
                } 
            }; 
            mAQuery.ajax(HttpAddress.COURSE_PLAY, params, String.class, new AjaxCallback<String>() { 
                @Override
                public void callback(String url, String result, AjaxStatus status) {
                	
                    if (status.getCode() == 200) {
                    	JSONObject object;
                    	try {
                        	try {
    							// When the body does not parse, the next line retries without its
    							// first character; if that also fails, the JSONException reaches
    							// the outer catch and no download starts.
    							object = new JSONObject(result);
    						} catch (JSONException e) {
    							 object = new JSONObject(result.substring(1));
    							e.printStackTrace();
    						} 
    						// A non-zero code ends here silently, with no message to the user.
    						if (object.getInt("code") != 0) {
                        		return;
                        	} 
    						JSONObject obj = object.getJSONObject("data"); 
    						//课件路径
    						String learning_path = obj.getString("learning_path");
    						
    						String learning_config = obj.getString("learning_config");
    						 
                    		JSONObject subData = obj.getJSONObject("data");
                			   if (subData != null) {
                           		String temp = subData.getString("path"); 
                    			String title = subData.getString("title"); 
                           		String downUrl = HttpAddress.GL_ADDRESS + temp; 
                           		String target = ScardFold_Util.getSdcard_path(
                                		ScardFold_Util.downFile_audio) 
                           				+ temp.substring(temp.lastIndexOf("/") + 1, temp.length()); 
								// Fetches the manager again if it is not set, so a download can
								// still be queued.
								if (mDownloadManager == null) {
									mDownloadManager = DownloadService.getDownloadManager(getActivity());
								} 

								// The download is keyed by the course id, the same key that
								// getVideoStateById, getVideoLocalPath and deleteDownVideoCourse
								// take.
								mDownloadManager.addNewDownload(downUrl,
										 Integer.parseInt(mCourse_id), title, target, true, false, null);
								Intent intent = new Intent(getActivity(), DownloadListActivity.class);  
								getActivity().startActivity(intent);

							}
                    	} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}catch (JSONException e) {
							Log.e("=============",e.toString());
							e.printStackTrace();
						} 
                    }
                } 
            });
    	} 
	}
    
    
    
    
    /** 删除视频 */
    private void deleteVideoById(int courseId) {
		// On success the icon goes back to the not-downloaded state; otherwise a long toast tells
		// the user the delete failed.
		if (mDownloadManager.deleteDownVideoCourse(courseId)) {
			mAQuery.id(R.id.course_detail_down).getView()
			.setBackgroundResource(R.drawable.course_video_down);
		} else {
			Toast.makeText(getActivity(), "课件删除失败,请稍后再试.", Toast.LENGTH_LONG).show();
		}
	}
    
    
    @OnClick(R.id.course_detail_down)
    public void tipDialog(View v){
        
    	// With id 0 the tap does nothing. Any recorded state, whether finished or still
    	// downloading, opens the download list instead of starting a second download.
    	int id = Integer.parseInt(mCourse_id);
    	if (id != 0) {
    		HttpHandler.State state = mDownloadManager.getVideoStateById(id);
			if (state != null) { 
				Intent intent = new Intent(getActivity(), DownloadListActivity.class);  
				getActivity().startActivity(intent);
			} else {

	    	// 此课件没有下载过:进行下载
	        final M_Dialog dialg = new M_Dialog(getActivity());
	        dialg.setTitle("温馨提示");
	        dialg.setMessage("课件下载成功后可离线观看哦,是否下载？");
	        dialg.setOK("立即下载", new M_Dialog.M_DialogClick()
	        {
	            @Override
	            public void click(Dialog dialog, View v)
	            {   
	            	// downCourseVideo only sends the request; the dialog closes straight away,
	            	// without waiting for the reply.
	            	downCourseVideo();
	                dialg.dismiss(); 
	            }
	        });
	        dialg.setCancel("以后再说", new M_Dialog.M_DialogClick()
	        {
	            @Override
	            public void click(Dialog dialog, View v)
	            {
	                dialg.dismiss();
	            }
	        });
	        dialg.show();
			}
    	}
    }
    
    @OnClick(R.id.course_detail_choose)
    public void chooseCourse(View v){
        
    	// The progress dialog blocks further taps until the callback stops it, which it does
    	// before anything else.
    	ProgressBar_util.startProgressDialog(this, "选课中");
        HashMap<String, Object> params = new HashMap<String, Object>(){
                {
                	put("token", HttpAddress.TOKEN);
                	put("course_id", mCourse_id);
                }
            };
        
            
            mAQuery.ajax(HttpAddress.COURSE_CHOOSE, params, String.class,  new AjaxCallback<String>()
            {
    
                @Override
                public void callback(String url, String object, AjaxStatus status)
                {
                	ProgressBar_util.stopProgressDialog();
                    if (object == null) {
                    	Toast.makeText(getActivity(), R.string.error_connect,
                            Toast.LENGTH_SHORT).show();
                    	return;
                    }
                    debug("result = " +this.result.toString());
                    try
                    {
                        JSONObject result = new JSONObject(object);
                        if (result.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), result.getString("code"));
						} else {
							// Only the literal data value "success" switches the buttons, in the
							// same way isChoosedCourse(true) does; other values leave the screen
							// as it is.
							if ("success".equals(result.getString("data"))) {
								Toast.makeText(CourseDetail.this, "选课成功", Toast.LENGTH_LONG).show();
								mStartWrappper.setVisibility(View.VISIBLE);
								mChooseWrapper.setVisibility(View.GONE);
							}
						}
                    } catch (JsonSyntaxException e)
                    {
                        e.printStackTrace(); 
                    } catch (JSONException e)
                    {
                        e.printStackTrace();  
                    } 
                }
            });
    }
    
    
    @OnClick(R.id.course_detail_startlearn)
    public void startLearn(View v){ 
    	
    	// The condition needs both the parsed course and an intent id. The course's own id then
    	// replaces mCourse_id, so the lookups and intents below use the server's value.
    	if (mCourse != null && mCourse_id != null) {
    		mCourse_id = mCourse.getCourse_id();
    		
    		String path = mDownloadManager.getVideoLocalPath(Integer.parseInt(mCourse_id));
    		// Without a local file the courseware is requested from the play endpoint; with one, a
    		// ".zip" path opens the slide viewer with an empty result and any other path plays as
    		// video.
    		if (path == null || path == "") {
    			showProgreessDialog("");
    			Map<String, Object> params = new HashMap<String, Object>();
    			params.put("token", HttpAddress.TOKEN);
    			params.put("source", "3");
    			// This request sends the attachment id as an int, whereas downCourseVideo sends
    			// the raw string.
    			params.put("attachment_id", Integer.parseInt(mCourse.getAttachment_id()));
    			
    			mAQuery.ajax(HttpAddress.COURSE_PLAY, params, String.class, new AjaxCallback<String>() {

    				@Override
    				public void callback(String url, String result, AjaxStatus status)
    				{
    					dismissProgressDialog();
    					if (status.getCode() == 200) {

    						Log.e("====COURSE_PLAY=======",result);
    						JSONObject object;
    						try { 
    							try { 
            						object =new JSONObject(result);
    							} catch (JSONException e) {
    								object = new JSONObject(result.substring(1));
    								e.printStackTrace();
    							} 
    							// A non-zero code shows the server message and also closes this
    							// screen.
    							if (object.getInt("code") != 0) {
    								ShowServiceMessage.Show(getActivity(),object.getString("code"));
    								finish();
    								return;
    							} 
    							JSONObject obj = object.getJSONObject("data"); 
    							String cf_obj = obj.getString("learning_config");
    							System.out.println("cf_obj = "+cf_obj);
    							// A learning_config that is present, not empty and not the text
    							// "null" means slides. A nested "data" whose extension is "pptx"
    							// goes to the pptx viewer; anything else, or no nested data, goes
    							// to ActStudyMain. Both viewers receive the whole raw reply.
    							// Otherwise the file plays as video: for example, a path
    							// "/v/1.mp4" becomes GL_ADDRESS + "/v/1.mp4".
    							if(!cf_obj.equals("null")&&cf_obj!=null&&!cf_obj.equals("")){
    								if(obj.optJSONObject("data")!=null){
    									if(obj.getJSONObject("data").get("extension").equals("pptx")){
    										directToPPt_PPTView(result);
    									}else{
    										directToPPtView(result);
    									}
    								}else{
    								 	directToPPtView(result);
    								}
    							 }else{
    								JSONObject subData = obj.getJSONObject("data");
    								if (subData != null) {
    									String temp = subData.getString("path"); 
    									temp = HttpAddress.GL_ADDRESS + temp ;
    										System.out.println("temp:"+temp);
    									directToVideoView(temp);
    								}
    							 }
    						} catch (JSONException e) {
    							Log.e("=============",e.toString());
    							e.printStackTrace();
    							dismissProgressDialog();
    							Toast.makeText(getActivity(), "课件出错无法播放！", Toast.LENGTH_SHORT).show();
    						} 
    					} else {
    						Toast.makeText(getActivity(), "课件出错无法播放！", Toast.LENGTH_SHORT).show();
    						finish();
    					}
    				}

    			});
    			
    			
    		} else {
    			if (path.endsWith(".zip")) {
        			directToPPtView("");
        		} else {
        			directToVideoView(path);
        		}
    		}
    	}
    	 
    }
    
    /**
     * Passes the course id as a String, while both slide viewers receive it as an int. The
     * feedback and exam flags come from initTypeGrid.
     */
    private void directToVideoView(String url) {
    	Intent i = new Intent(CourseDetail.this,VideoViewActivity.class);
		 i.putExtra("attachment_id", Integer.parseInt(mCourse.getAttachment_id()));
		 i.putExtra("course_id", mCourse_id);
		 i.putExtra("feedback_id", mCourse.getFeedback_id());
		 i.putExtra("exam_id", mCourse.getExam_id());
		 i.putExtra("isFeedBack", feedBackable);
		 i.putExtra("isExam", examineable);
		 i.putExtra("url", url);
		 startActivity(i);
	}
    
    /**
     * The viewer receives the raw play reply in "result"; the local ".zip" path passes an empty
     * string there instead.
     */
    private void directToPPtView(String result) {
    	Intent i = new Intent(CourseDetail.this,ActStudyMain.class);
		 i.putExtra("attachment_id", Integer.parseInt(mCourse.getAttachment_id()));
		 i.putExtra("course_id",Integer.parseInt(mCourse_id));
		 i.putExtra("feedback_id", mCourse.getFeedback_id());
		 i.putExtra("exam_id", mCourse.getExam_id());
		 i.putExtra("isFeedBack", feedBackable);
		 i.putExtra("isExam", examineable);
		 i.putExtra("result", result);
		 startActivity(i);
    }

	/**
	 * Takes the same extras as directToPPtView and differs only in the activity it starts.
	 */
	private void directToPPt_PPTView(String result) {
		Intent i = new Intent(CourseDetail.this,ActStudyMain_PPT.class);
		i.putExtra("attachment_id", Integer.parseInt(mCourse.getAttachment_id()));
		i.putExtra("course_id",Integer.parseInt(mCourse_id));
		i.putExtra("feedback_id", mCourse.getFeedback_id());
		i.putExtra("exam_id", mCourse.getExam_id());
		i.putExtra("isFeedBack", feedBackable);
		i.putExtra("isExam", examineable);
		i.putExtra("result", result);
		startActivity(i);
	}
 

    @OnClick(R.id.course_detail_like_wrapper)
    public void likeOnclick(View v){
        
                   // The like state is flipped locally by like and likeCancel only after the
                   // server returns code 0, so this branch reflects the last confirmed state. A
                   // tap before the detail response arrives finds mCourse null and does nothing.
                   if(mCourse == null){
                       return;
                   }
                   // Only 0 counts as not liked; any other value sends the cancel request.
                   if(mCourse.getIs_commend() == 0){
                       like();
                    }else{
                       likeCancel();
                    }
    }
    
    
    /**
     * 喜欢
     */
    public void like(){ 
        // Sends type 2 with the course id. On code 0 the label changes to the cancel wording, the
        // flag becomes 1 and the count goes up by one, for example 5 to 6. The count is shown in
        // mTxtJoinNum, the same view initTypeGrid fills with commendnum.
        if (mCourse_id != null)
        { 
        	ProgressBar_util.startProgressDialog(this);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", HttpAddress.TOKEN); 
            params.put("type", 2); 
            params.put("course_id", mCourse_id);
            mAQuery.ajax(HttpAddress.COURSE_COMMEND_DO, params, String.class,  new AjaxCallback<String>()
            {

                @Override
                public void callback(String url, String object, AjaxStatus status)
                {
                	ProgressBar_util.stopProgressDialog();
                    if (object == null) {
                    	Toast.makeText(getActivity(), R.string.error_connect,
                    			Toast.LENGTH_SHORT).show();	
                    } else {

                    	debug("result = " +object.toString());
                    	try
                    	{
                    		JSONObject result = new JSONObject(object);
                    		if (result.getInt("code") != 0) {
                    			ShowServiceMessage.Show(getActivity(), result.getString("code"));
                    		} else {
                    			mTxtLike.setText("取消喜欢");
                    			mCourse.setIs_commend(1);
                    			mCourse.setCommendnum(mCourse.getCommendnum() + 1);
                    			mTxtJoinNum.setText(mCourse.getCommendnum() + "");
                    		}
                    	} catch (JsonSyntaxException e)
                    	{
                    		e.printStackTrace(); 
                    	} catch (JSONException e)
                    	{
                    		e.printStackTrace();  
                    	}
                    } 
                }
            });
        }
    }
    
    
    
    /**
     * Sends the course id under the key "message_id" to the cancel endpoint. On code 0 it reverses
     * like: the label goes back, the flag becomes 0 and the count drops by one, for example 6 to
     * 5.
     */
    public void likeCancel(){ 
        if (mCourse_id != null)
        { 
        	ProgressBar_util.startProgressDialog(this);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", HttpAddress.TOKEN);
            params.put("type", 2);
            params.put("message_id", mCourse_id);
            mAQuery.ajax(HttpAddress.CANCEL_COMMEND, params, String.class,  new AjaxCallback<String>()
            {

                @Override
                public void callback(String url, String object, AjaxStatus status)
                {
                	ProgressBar_util.stopProgressDialog();
                    if (object == null) {
                    	Toast.makeText(getActivity(), R.string.error_connect,
                    			Toast.LENGTH_SHORT).show();	
                    } else {

                    	debug("result = " +object.toString());
                    	try
                    	{
                    		JSONObject result = new JSONObject(object);
                    		if (result.getInt("code") != 0) {
                    			ShowServiceMessage.Show(getActivity(), result.getString("code"));
                    		} else {
                    			mTxtLike.setText("喜欢");
                    			mCourse.setIs_commend(0);
                    			mCourse.setCommendnum(mCourse.getCommendnum() - 1);
                    			mTxtJoinNum.setText(mCourse.getCommendnum() + "");
                    		} 
                    	} catch (JsonSyntaxException e)
                    	{
                    		e.printStackTrace(); 
                    	} catch (JSONException e)
                    	{
                    		e.printStackTrace();  
                    	}
                    } 
                }
            });
        }
    }
    
    /**
     * Shows exactly one of the two bottom buttons: start-learning when the course is already
     * chosen, choose otherwise.
     */
    private void isChoosedCourse(boolean isSelected) {
    	if (isSelected) {
    		mStartWrappper.setVisibility(View.VISIBLE);
    		mChooseWrapper.setVisibility(View.GONE);
    	} else {
    		mStartWrappper.setVisibility(View.GONE);
    		mChooseWrapper.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Sets only the label text; the like count and the course flag are left unchanged.
     */
    private void setLikeState(boolean isLike) {
    	if (isLike) {
    		mTxtLike.setText("取消喜欢");
    	} else {
    		mTxtLike.setText("喜欢");
    	}
    }
    
    
    /**
     * Called from loadData's callback after a code-0 reply. It fills the header, shows the bottom
     * bar and sets the button states from the course flags, then appends the five grid items; each
     * call adds five more items, since the list is never cleared.
     */
    public void initTypeGrid(){
    	if (mCourse != null) {
    		mBitmapUtils.display(mImgUserhead, HttpAddress.GL_ADDRESS + mCourse.getCover()  , displayConfig);  
        	mTxtCourseTitle.setText(""+mCourse.getTitle());
        	mTxtSpeaker.setText("讲师："+mCourse.getSpeaker());
        	mTxtTypeName.setText("类型:"+mCourse.getTypename()); 
        	mTxtJoinNum.setText(""+ mCourse.getCommendnum()); 
        	// Html.fromHtml turns the course's HTML content into styled text, so tags are rendered
        	// rather than shown literally.
        	Log.i("zj", "html="+Html.fromHtml(mCourse.getContent()));
        	mTxtContent.setText(Html.fromHtml(mCourse.getContent())); 
        	
        	mFrameLayout.setVisibility(View.VISIBLE);
        	
        	isChoosedCourse(mCourse.getIs_course_select() == 1);
        	setLikeState(mCourse.getIs_commend() == 1);
		}
    	 
    	CourseDetailAction action1 = new CourseDetailAction();
    	action1.setResourcesID(R.drawable.people_selecter);
    	action1.setText("同事们");
    	listGrid.add(action1);

    	CourseDetailAction action2 = new CourseDetailAction();
    	action2.setResourcesID(R.drawable.discuss_selecter);
    	action2.setText("讨论");
    	listGrid.add(action2);


    	CourseDetailAction action3 = new CourseDetailAction();
    	action3.setText("资料");
    	action3.setResourcesID(R.drawable.data_selecter);
    	listGrid.add(action3);


    	CourseDetailAction action4 = new CourseDetailAction();
    	action4.setText("反馈表");
    	// Feedback is available when is_feedback is non-zero and feedback_id is not "0". Otherwise
    	// the item gets the greyed icon and clickable flag 1, and feedBackable stays false for the
    	// viewers.
    	if (mCourse.getIs_feedback() != 0 && !"0".equals(mCourse.getFeedback_id())) {
    		feedBackable = true;
    		action4.setResourcesID(R.drawable.feedback_selecter);
    	} else {
    		feedBackable = false;
    		action4.setResourcesID(R.drawable.curriculum_detail_feedback_form_icon_p);
    		action4.setIsClickable(1);
    	}
    	listGrid.add(action4);

    	CourseDetailAction action5 = new CourseDetailAction();
    	action5.setText("考试");
    	// The exam is available only when is_exam is exactly 1 and exam_id is not "0"; otherwise
    	// it gets the greyed icon and clickable flag 1.
    	if (mCourse.getIs_exam() != 1 || "0".equals(mCourse.getExam_id())) {
    		examineable = false;
    		action5.setResourcesID(R.drawable.curriculum_detail_examination_p);
    		action5.setIsClickable(1);
    	} else {
    		action5.setResourcesID(R.drawable.exme_selecter);
    		examineable = true;
    	}
    	listGrid.add(action5);
    	


        mProgressWrapper.setVisibility(View.GONE);
        
        mGridAdapter.notifyDataSetChanged();
        // Sets the grid's height from its children at three per row plus the vertical spacing;
        // five items give two rows.
        GridViewUtility.setGridViewHeightBasedOnChildren(gridview, 3, (int)getResources().getDimension(R.dimen.gridview_vertical_space));
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the back key, returning true, so the caller receives RESULT_CANCELED, as with
        // the title back image.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Nothing in this class hides the no-data view again once it has been shown.
     */
    private void showNoData() {
        mNoData.setVisibility(View.VISIBLE);
    }
    
}
