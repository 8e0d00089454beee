/*
 * Binds a list of micro-chat posts to list rows and handles the actions each row offers. getView
 * fills in the author, counts, rich-text content, an optional quoted parent post, images and one
 * media attachment per row. It also wires click handlers that open other activities or send like
 * and favorite requests through AQuery. Like and favorite replies update the bean in the shared
 * list and call notifyDataSetChanged, so the next getView redraws the counts and icons. Audio goes
 * through one MediaPlayer and a current path held by the adapter: loadMedia reads them to pick
 * play or pause icons, playMedia updates them, and releaseMediaPlayer frees the player.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.previewImg.ActPreViewImage;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Micro_Chat_Adapter extends BaseAdapter {
	/**
	 * Stored as the caller's list, so the like and favorite callbacks change beans that whoever
	 * holds the list also sees.
	 */
	List<Micro_Chat_bean> listDatas;
	Context context;
	AQuery mAq;
	/**
	 * One player serves all rows; it is null before the first audio click and after
	 * releaseMediaPlayer.
	 */
	MediaPlayer mMediaPlayer;
	/**
	 * Full URL of the last audio passed to playMedia. Rows match it with contains against their
	 * own media path, because the stored value may carry the GL_ADDRESS prefix that the bean's
	 * path lacks.
	 */
	String currentPlayPath = "";

	public Micro_Chat_Adapter(Context context, List<Micro_Chat_bean> listDatas) {
		super();
		this.context = context;
		this.listDatas = listDatas;
		mAq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids are not stable across data changes.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A non-null convertView is a recycled row, so the optional sections below are
			// switched both to VISIBLE and to GONE to clear the previous item's state.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.micro_chat_list_item, null);
		}
		final AQuery aq = new AQuery(convertView);
		final Micro_Chat_bean bean = listDatas.get(position);
		aq.id(R.id.userName).text(bean.getMember_name());
		aq.id(R.id.time).text(bean.getCreate_date());
		aq.id(R.id.from).text(bean.getSource());
		aq.id(R.id.forwarded_num).text("" + bean.getTransnum());
		aq.id(R.id.discuss_num).text("" + bean.getMreply());
		aq.id(R.id.priase_num).text("" + bean.getMdig());
		aq.id(R.id.save_num).text("" + bean.getMfav());
		// The address row is shown only for a non-null, non-empty address; otherwise it is hidden
		// so a recycled row loses an earlier address.
		if (bean.getAddress() != null && !bean.getAddress().equals("")) {
			aq.id(R.id.micro_chat_address).visibility(View.VISIBLE);
			aq.id(R.id.micro_chat_address).text(bean.getAddress());
		} else {
			aq.id(R.id.micro_chat_address).visibility(View.GONE);
		}
		// A flag of 1 means the current user has already favorited the post, and any other value
		// shows the plain icon. The praise icon below follows the same rule with isDiged.
		if (bean.getIsFaved() == 1) {
			aq.id(R.id.save_num_img).image(R.drawable.icon_shouchang_press);
		} else {
			aq.id(R.id.save_num_img).image(R.drawable.icon_shouchang);
		}
		if (bean.getIsDiged() == 1) {
			aq.id(R.id.priase_num_img).image(R.drawable.icon_zan_press);
		} else {
			aq.id(R.id.priase_num_img).image(R.drawable.icon_zan);
		}
		MyTextViewEx content = (MyTextViewEx) aq.id(R.id.content).getView();
		// Rewrites the custom tag into a well-formed pair for Html.fromHtml and CustomTagHandler.
		// For example, "<KKabcKK>" first becomes "<KKabc</KK>" and then "<KK>abc</KK>".
		String repStr = bean.getContent().replace("KK>", "</KK>");
		Spanned sp = Html.fromHtml(repStr.replace("<KK", "<KK>"), null,
				new CustomTagHandler());
		// The parsed Spanned is flattened to plain text before insertGif. The text read back from
		// the view is then formatted by RichtextParse, set, and passed to insertGif a second time.
		content.insertGif(sp.toString());
		SpannableString spann = RichtextParse.formatContentNoClick(content.getText(), context);
		content.setText(spann) ;
		content.insertGif(content.getText());
		// Stays empty unless the post quotes a parent. In that case it holds this post's displayed
		// text and is handed to the forward action.
		String pasedContent = "";
		content.setMovementMethod(LinkMovementMethod.getInstance());
		Micro_Chat_bean bean_parent = bean.getParent();
		// The quoted block appears only when the parent has content, and that content goes through
		// the same tag rewrite and formatting steps as the main text.
		if (bean_parent != null && bean_parent.getContent() != null
				&& !"".equals(bean_parent.getContent())) {
			pasedContent = content.getText().toString();
			MyTextViewEx content_parent = (MyTextViewEx) aq.id(
					R.id.content_parent).getView();
			aq.id(R.id.linear).visibility(View.VISIBLE);
			String repStr_parent = bean_parent.getContent().replace("KK>",
					"</KK>");
			Spanned sp_parent = Html.fromHtml(
					repStr_parent.replace("<KK", "<KK>"), null,
					new CustomTagHandler());
			content_parent.setClickable(true);
			content_parent.insertGif(sp_parent.toString());
			SpannableString spann_ = RichtextParse.formatContentNoClick(content_parent.getText(), context);
			content_parent.setText(spann_);
			content_parent.insertGif(content_parent.getText());
			content_parent.setMovementMethod(LinkMovementMethod.getInstance());
			if (bean_parent.getImages() != null
					&& !bean_parent.getImages().equals("")) {
				initImages(aq.id(R.id.image_parent).getImageView(),
						aq.id(R.id.gridview_imgs_parent).getGridView(),
						bean_parent.getImages(), aq);

			} else {
				aq.id(R.id.image_parent).visibility(View.GONE);
				aq.id(R.id.gridview_imgs_parent).visibility(View.GONE);
			}
			// The parent's media uses loadMedia and so shares the same player state as the main
			// post.
			loadMedia(bean_parent, aq.id(R.id.micro_media_p_lay).getView());
		} else {
			aq.id(R.id.linear).visibility(View.GONE);
		}
		loadMedia(bean, aq.id(R.id.micro_media_lay).getView());

		// 加载图像
		ImageOptions options = new ImageOptions();
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.user_default_avator;
		// An avatar containing "http" is used as it is; any other value is treated as relative to
		// GL_ADDRESS. Memory and file caching are on, with user_default_avator as the fallback.
		if (bean.getAvatar().contains("http")) {
			aq.id(R.id.userIcon).image(bean.getAvatar(), options);
		} else {
			aq.id(R.id.userIcon).image(
					HttpAddress.GL_ADDRESS + bean.getAvatar(), options);
		}
		aq.id(R.id.userIcon).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入用户信息详细页面
				Intent intent = new Intent(context, PersonInfoAct.class);
				// The member id is compared as a string: the user's own profile gets isME, and any
				// other member gets UserID.
				if(("" + listDatas.get(position)
						.getMember_id()).equals(GlobalVar.UserInfo.member_id)){
					intent.putExtra("isME", true);
				} else {
					intent.putExtra("UserID", ""
							+ listDatas.get(position).getMember_id());
				}
				context.startActivity(intent);
			}
		});
		if (bean.getImages() != null && !bean.getImages().equals("")) {
			initImages(aq.id(R.id.image).getImageView(),
					aq.id(R.id.gridview_imgs).getGridView(), bean.getImages(), aq);
		} else {
			aq.id(R.id.image).visibility(View.GONE);
			aq.id(R.id.gridview_imgs).visibility(View.GONE);
		}
		// Captured as final so the forward listener can read it. The handlers below re-read
		// listDatas.get(position) at click time, so they act on the bean's latest flags.
		final String forwardContent = pasedContent;
		aq.id(R.id.frowarded_layout).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MicroChatUtil.startForward(context, listDatas.get(position),
						forwardContent);
			}
		});
		aq.id(R.id.discuss_layout).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 进入详细页面
				Micro_Chat_bean bean = listDatas.get(position);
				Intent intent = new Intent();
				intent.setClass(context, Micro_chat_detail.class);
				intent.putExtra("microChatBean", bean);
				intent.putExtra("isEntercomment", true);
				context.startActivity(intent);
			}
		});
		aq.id(R.id.priase_layout).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = "";
				// 点赞
				if (listDatas.get(position).getIsDiged() == 1) {
					url = HttpAddress.MICRO_CHAT_PRAISE_CANCEL;
				} else {
					url = HttpAddress.MICRO_CHAT_PRAISE;
				}
				AQuery httpAq = new AQuery(context);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token", Login_util.getInstance().getToken(context));
				// Source and version are sent as fixed strings on every request; the favorite
				// handler sends the same set.
				params.put("source", "3");
				params.put("version", "21");
				params.put("ichat_id", listDatas.get(position).getIchat_id());
				httpAq.ajax(url, params, String.class,
						new AjaxCallback<String>() {

							@Override
							public void callback(String url, String result,
									AjaxStatus status) {
								// A null result, as on a failed request, is ignored and leaves the
								// bean unchanged.
								if (result != null) {
									try {
										JSONObject object;
										// If the body does not parse, it is parsed again without
										// its first character. A second failure reaches the outer
										// catch and is only printed.
										try {
											object = new JSONObject(result);
										} catch (Exception e) {
											object = new JSONObject(result
													.substring(1));
										}
										// A non-zero code is shown through ShowServiceMessage, and
										// nothing changes locally.
										if (object.getInt("code") != 0) {
											ShowServiceMessage.Show(context, ""
													+ object.getInt("code"));
										} else {
											Micro_Chat_bean bean = listDatas.get(position);
											// Only on code 0 is the flag flipped and the count
											// moved by one; for example, isDiged 0 and mdig 5
											// become 1 and 6. notifyDataSetChanged then redraws
											// the row.
											if (bean.getIsDiged() == 1) {
												bean.setIsDiged(0);
												bean.setMdig(bean.getMdig() - 1);
											} else {
												bean.setIsDiged(1);
												bean.setMdig(bean.getMdig() + 1);
											}
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
			}
		});
		// Uses the same request and reply handling as the like button, but against the favorite
		// endpoints, the isFaved flag and the mfav count.
		aq.id(R.id.save_layout).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = "";
				// 收藏
				if (listDatas.get(position).getIsFaved() == 1) {
					url = HttpAddress.MICRO_CHAT_FAVORITES_CANCEL;
				} else {
					url = HttpAddress.MICRO_CHAT_FAVORITES;
				}

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token", Login_util.getInstance().getToken(context));
				params.put("version", "21");
				params.put("ichat_id", listDatas.get(position).getIchat_id());
				params.put("source", "3");
				AQuery httpAq = new AQuery(context);
				httpAq.ajax(url, params, String.class,
						new AjaxCallback<String>() {

							@Override
							public void callback(String url, String result,
									AjaxStatus status) {
								if (result != null) {
									try {
										JSONObject object;
										try {
											object = new JSONObject(result);
										} catch (JSONException e) {
											object = new JSONObject(result
													.substring(1));
										}
										if (object.getInt("code") != 0) {
											ShowServiceMessage.Show(context, ""
													+ object.getInt("code"));
										} else {
											Micro_Chat_bean bean = listDatas.get(position);
											// Example: isFaved 1 and mfav 3 become 0 and 2.
											if (bean.getIsFaved() == 1) {
												bean.setMfav(bean.getMfav() - 1);
												bean.setIsFaved(0);
											} else {
												bean.setMfav(bean.getMfav() + 1);
												bean.setIsFaved(1);
											}
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
			}
		});
		// Expand type 1 shows the vote block with the same formatted content as the main text; any
		// other type hides it.
		if (bean.getExpand_type() == 1) {
			aq.id(R.id.layout_toupiao).getView().setVisibility(View.VISIBLE);
			aq.id(R.id.toupiao_content).text(spann);
		}else{
			aq.id(R.id.layout_toupiao).getView().setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Shows the media strip for a non-zero media_type and hides it for 0. Type 2 is audio, whose
	 * icon follows the shared player: pause while this row's path is current and playing, play
	 * otherwise. Type 1 shows the video icon.
	 */
	private void loadMedia(Micro_Chat_bean bean, View mainView) {
		if (bean.getMedia_type() != 0) {
			mainView.setVisibility(View.VISIBLE);
			final ImageView imgV = (ImageView) mainView
					.findViewById(R.id.micro_media_img);
			final TextView txtV = (TextView) mainView
					.findViewById(R.id.micro_media_txt);
			// The label is the text between the last 《 and the last 》 of the post content, as
			// parseFases extracts it.
			txtV.setText(parseFases(bean.getContent()));
			if (bean.getMedia_type() == 2) {
				if (mMediaPlayer != null) {
					if (currentPlayPath.contains(bean.getMedia())) {
						if (mMediaPlayer.isPlaying()) {
							imgV.setImageResource(R.drawable.icon_audio_pause);
						} else {
							imgV.setImageResource(R.drawable.icon_audio_play);
						}
					} else {
						imgV.setImageResource(R.drawable.icon_audio_play);
					}
				} else {
					imgV.setImageResource(R.drawable.icon_audio_play);
				}
			} else if (bean.getMedia_type() == 1) {
				imgV.setImageResource(R.drawable.icon_vedio);
			}
			final String VedioUrl = bean.getMedia();
			final int mediaType = bean.getMedia_type();
			// For audio, the icon is flipped before playMedia runs, matching what playMedia will
			// do: pause a playing current track, resume a paused one, or start a new one.
			mainView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mediaType == 2) {
						final ImageView imgV = (ImageView) v
								.findViewById(R.id.micro_media_img);
						if (currentPlayPath.contains(VedioUrl)
								&& mMediaPlayer != null) {
							if (mMediaPlayer.isPlaying()) {
								imgV.setImageResource(R.drawable.icon_audio_play);
							} else {
								imgV.setImageResource(R.drawable.icon_audio_pause);
							}
						} else {
							imgV.setImageResource(R.drawable.icon_audio_pause);
						}
					}
					playMedia(VedioUrl);
				}
			});
		} else {
			mainView.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses a JSON array of objects with images_small and images keys into ImagePath items,
	 * prefixing relative paths with GL_ADDRESS. Exactly one image goes to the single ImageView,
	 * and any other count goes to the grid. A parse error is printed and the views are left as
	 * they are.
	 */
	private void initImages(final ImageView imgView,
			final GridView gridview, String data, final AQuery aq) {
		List<ImagePath> gridViewDatas = new ArrayList<ImagePath>();
		try {
			JSONArray imgsData = new JSONArray(data);
			for (int i = 0; i < imgsData.length(); i++) {
				JSONObject job = imgsData.getJSONObject(i);
				String paht_thumb = job.getString("images_small");
				String paht_img = job.getString("images");
				ImagePath bean = new ImagePath();
				if (!paht_thumb.startsWith("http")) {
					paht_thumb = HttpAddress.GL_ADDRESS + paht_thumb;
				}
				if (!paht_img.startsWith("http")) {
					paht_img = HttpAddress.GL_ADDRESS + paht_img;
				}
				bean.setImg_uri(paht_img);
				bean.setThumb(paht_thumb);
				gridViewDatas.add(bean);
			}
			// A single image shows its thumbnail at target width 100 with memory and file cache,
			// using defalt_bg as fallback and preset. A click opens ActPreViewImage with both the
			// thumbnail and the full-size URL.
			if (gridViewDatas.size() == 1) {
				gridview.setVisibility(View.GONE);
				imgView.setVisibility(View.VISIBLE);
				Bitmap placeholder = aq.getCachedImage(R.drawable.defalt_bg);
				final String paht_img;
				if (gridViewDatas.get(0).getImg_uri().startsWith("http")) {
					paht_img = gridViewDatas.get(0).getImg_uri();
				} else {
					paht_img = HttpAddress.GL_ADDRESS
							+ gridViewDatas.get(0).getImg_uri();
				}
				final String paht_thumb;
				if (gridViewDatas.get(0).getThumb().startsWith("http")) {
					paht_thumb = gridViewDatas.get(0).getThumb();
				} else {
					paht_thumb = HttpAddress.GL_ADDRESS
							+ gridViewDatas.get(0).getThumb();
				}
				aq.id(imgView).image(paht_thumb, true, true, 100,
						R.drawable.defalt_bg, placeholder, -1, 1);
				aq.id(imgView).clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, ActPreViewImage.class);
						intent.putExtra("bmp_thumb", paht_thumb);
						intent.putExtra("bmp_big", paht_img);
						context.startActivity(intent);
					}
				});
			} else {
				imgView.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				// Each item is sized as a square one third of 250 scaled units wide, and the row
				// count is the image count divided by 3, rounded up. Example: 4 images with getPx
				// giving 2.0 make 2 rows of 166.67 plus 10, so the height is 343; an empty array
				// gives 0 rows and just the 5-unit margin.
				float gridViwItemwidth = GlobalVar.getPx(context) * 250
						/ (float) 3;
				int rowCount = gridViewDatas.size() % 3 == 0 ? gridViewDatas
						.size() / 3 : gridViewDatas.size() / 3 + 1;
				gridview.getLayoutParams().height = (int) (rowCount
						* gridViwItemwidth + (float) 5 * GlobalVar
						.getPx(context));

				GridViewAddapter addapter = new GridViewAddapter(gridViewDatas,
						aq);
				gridview.setAdapter(addapter);
				gridview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Passes every full-size URL in grid order plus the tapped index, so the
						// gallery can page across the whole set.
						ImagePath item = (ImagePath) gridview.getAdapter()
								.getItem(position);
						Intent intent = new Intent();
						ArrayList<String> imgList = new ArrayList<String>();
						for (int i = 0; i < gridview.getAdapter().getCount(); i++) {
							ImagePath imagePath = (ImagePath) gridview
									.getAdapter().getItem(i);
							imgList.add(imagePath.getImg_uri());
						}
						intent.setClass(context, GalleryActivity.class);
						intent.putExtra("img_list", imgList);
						intent.putExtra("index", position);
						context.startActivity(intent);
					}
				});
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Grid adapter over the parsed ImagePath list; it reuses the row's AQuery for image loading.
	 */
	private class GridViewAddapter extends BaseAdapter {
		List<ImagePath> gridViewDatas;
		AQuery aq;

		GridViewAddapter(List<ImagePath> gridViewDatas, AQuery aq) {
			this.gridViewDatas = gridViewDatas;
			this.aq = aq;
		}

		@Override
		public int getCount() {
			return gridViewDatas.size();
		}

		@Override
		public ImagePath getItem(int position) {
			return gridViewDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.person_info_incon_bg_addapter_adp, null);
			}
			ImageView mainImage = (ImageView) convertView
					.findViewById(R.id.person_info_bg_download_image);
			ImagePath bean = gridViewDatas.get(position);
			Bitmap placeholder = aq.getCachedImage(R.drawable.defalt_bg);
			// While AQuery says loading should be delayed for this view, only the cached
			// placeholder is shown at ratio 0.75. Otherwise the thumbnail loads at target width
			// 60, with relative paths prefixed.
			if (aq.shouldDelay(position, convertView, parent, bean.getThumb())) {
				aq.id(mainImage).image(placeholder, 0.75f);
			} else {
				aq.id(mainImage).image(
						bean.getThumb().startsWith("http") ? bean.getThumb()
								: HttpAddress.GL_ADDRESS + bean.getThumb(),
						true, true, 60, R.drawable.defalt_bg, placeholder,
						-1, 1);
			}
			return convertView;
		}
	}

	/**
	 * Holds one image's full-size and thumbnail URLs, both already made absolute by initImages.
	 */
	public class ImagePath {
		String img_uri;
		String thumb;

		public String getImg_uri() {
			return img_uri;
		}

		public void setImg_uri(String img_uri) {
			this.img_uri = img_uri;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}
	}

	/**
	 * Returns the text between the last 《 and the last 》, so "a《song》" gives "song". Without 》 the
	 * end index is -1, substring throws, and the content comes back unchanged. Without 《 the start
	 * index is 0, so the text before 》 is returned.
	 */
	private String parseFases(String content) {
		try {
			content = content.substring(content.lastIndexOf("《") + 1,
					content.lastIndexOf("》"));
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Relative paths get GL_ADDRESS. A path ending in one of the listed audio extensions, in
	 * all-lower or all-upper case, plays in place. Anything else opens VideoViewActivity with the
	 * URL and, as its name, the part after the last slash, such as "clip.mp4".
	 */
	private void playMedia(String path) {
		if (!path.startsWith("http")) {
			path = HttpAddress.GL_ADDRESS + path;
		}
		// 判断是否是音频
		if (path.endsWith("mp3") || path.endsWith("MP3")
				|| path.endsWith("wav") || path.endsWith("WAV")
				|| path.endsWith("WMA") || path.endsWith("wma")
				|| path.endsWith("RM") || path.endsWith("rm")) {
			// Tapping the current track toggles pause and resume. A different track releases the
			// old player and builds a new one.
			if (currentPlayPath.equals(path) && mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				} else {
					mMediaPlayer.start();
				}
			} else {
				if (mMediaPlayer != null) {
					mMediaPlayer.pause();
					mMediaPlayer.release();
					setMediaDataSourse(path);
				} else {
					setMediaDataSourse(path);
				}
			}
			// Recorded after either branch, so loadMedia and the next click can tell which row
			// owns the player.
			currentPlayPath = path;
		} else {
			Intent intent = new Intent();
			intent.putExtra("VedioUrl", path);
			intent.putExtra("VedioName",
					path.substring(path.lastIndexOf("/") + 1));
			intent.setClass(context, VideoViewActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Builds a fresh player and starts it once asynchronous preparation finishes. Exceptions from
	 * setDataSource or prepareAsync are printed and leave the new player assigned but unprepared;
	 * errors reported later only show a toast.
	 */
	private void setMediaDataSourse(String path) {
		// 点击播放
		Toast.makeText(context,
				R.string.toast_micro_char_prompt_1,
				Toast.LENGTH_SHORT).show();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mMediaPlayer.start();
					}
				});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(context,
						R.string.toast_micro_char_prompt_2,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and frees the shared player, then clears the reference so the next audio click creates
	 * a new one. Does nothing when no player exists.
	 */
	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

}
