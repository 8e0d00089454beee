/*
 * Downloads a course file in two stages: it posts the attachment ID to the course-play endpoint,
 * reads the file's server path and size from the JSON reply, then downloads the file to external
 * storage. When the saved file's size in kilobytes matches the reported size, it sends the
 * broadcast DownVideoReceiver listens for. Both network calls are asynchronous, so onHandleIntent
 * returns before either callback runs, and the callbacks read mCourse_id and localTemp from
 * instance fields.
 */
package cn.com.bc.pk.sd.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cn.com.bc.pk.sd.bean.VideoCourse;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownVideoService extends IntentService {

	private String mCourse_id;
	private String attachment_id;

	private AQuery mAQuery;

	public DownVideoService() {
		super("DownVideoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Expects "courseID" and "attachment_id" extras; the course ID is parsed as an integer
		// later.
		mCourse_id = intent.getExtras().getString("courseID");
		attachment_id = intent.getExtras().getString("attachment_id");
		System.out.println(" DownVideoService..onHandleIntent :" + mCourse_id);
		mAQuery = new AQuery(getApplicationContext());

		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				put("token", HttpAddress.TOKEN);
				put("source", HttpAddress.SOURSE);
				put("attachment_id", attachment_id);
			}
		};

		mAQuery.ajax(HttpAddress.COURSE_PLAY, params, String.class, new AjaxCallback<String>() {

			public void callback(String url, String result, AjaxStatus status) {
				// Any status other than HTTP 200 ends the request without a broadcast.
				if(status.getCode() == 200){
					JSONObject json = null;
					try {
						json = new JSONObject(result);
					} catch (JSONException e) {
						try {
							// Retries without the first character, so a single stray leading
							// character before the JSON still parses.
							json = new JSONObject(result.substring(1));
							e.printStackTrace();
						} catch (JSONException e1) {
							Log.e("=============", e1.toString());
							e1.printStackTrace();
							return;
						}
					}
					try {

						// A code of 0 marks success; the reply nests the file info under data.data
						// as "size" and "path".
						if (json.getInt("code") == 0) {
							JSONObject obj = json.getJSONObject("data");
							obj.getString("learning_path");
							String config = obj.getString("learning_config");
							if(config != null){
								System.out.println("config:" + config.toString());
							}
							JSONObject subData = obj.getJSONObject("data");
							if (subData != null) {
								System.out.println("subData:" + subData);
								final int size = subData.getInt("size");
								String temp = subData.getString("path");
								// The file name is the path's last segment: "a/b/v.mp4" gives
								// "v.mp4".
								localTemp = ScardFold_Util.getSdcard_path(ScardFold_Util.downFile_audio)
										+ temp.substring(temp.lastIndexOf("/") + 1, temp.length());
								System.out.println("localTemp:" + localTemp);
								File target = new File(
										ScardFold_Util.getSdcard_path(ScardFold_Util.downFile_audio), temp.substring(
												temp.lastIndexOf("/") + 1, temp.length()));
								// The server path is relative, so it is appended to the base
								// address.
								mAQuery.download(HttpAddress.GL_ADDRESS + temp, target, new AjaxCallback<File>(){
									public void callback(String url, File file, AjaxStatus status) {

										if (file != null) {

											System.out.println("mFileSize s= " +file.length());
											// Integer division to whole kilobytes: 5,000,000 bytes
											// gives 4882, which must equal size exactly.
											int mFileSize = new Long(file.length()/ 1024).intValue();
											System.out.println("mFileSize e= " +mFileSize);
											if (size == mFileSize) {
												VideoCourse vCourse = new VideoCourse();
												// parseInt throws on a non-numeric courseID, which
												// stops the callback before the broadcast.
												vCourse.setCourseId(Integer
														.parseInt(mCourse_id));
												vCourse.setPath(localTemp);

												Intent intent = new Intent();
												// Must match the action DownVideoReceiver is
												// registered with; the true flag is what its
												// callback receives.
												intent.setAction("cn.com.bc.pk.sd.service.DownVideoReceiver");
												intent.putExtra("flag", true);
												sendBroadcast(intent);
											}
										} else {
											System.out.println("Failed" + status);
										}

									}

								});
							}

							return;

						}

					} catch (JSONException e) {
						Log.e("=============", e.toString());
						e.printStackTrace();
					}
				}
			}
			
		});
	}

	private String localTemp;// 本地保存路径

}
