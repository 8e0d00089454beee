/*
 * Lets the user pick a new avatar or profile background from a catalog that the server returns
 * grouped by type. The BgType intent extra chooses the title, the endpoint and the user field that
 * gets set. The outer list has one row per group, and each row holds a grid of that group's
 * images. Tapping an image stores its full address in GlobalVar.UserInfo, returns RESULT_OK and
 * closes the screen. The tile size gridViwItemwidth is shared between the two adapters: the outer
 * one computes it and the inner one reads it.
 */
package cn.com.pelrovio.projectk.act.person;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Person_bgBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UerIconAct extends BaseActivity {
	AQuery aq;
	ListView listview;
	List<Person_bgBean> listviewDatas = new ArrayList<Person_bgBean>();
	Context context;
	/**
	 * Set each time an outer row is bound and read by GridViewAddapter to size its images, so rows
	 * must be bound before their grids draw.
	 */
	private int gridViwItemwidth;
	/**
	 * A value of 1 selects background mode for the endpoint, thumbnails and the field written; the
	 * title instead tests for 0.
	 */
	private int BgType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.person_info_incon_bg);
		super.onCreate(savedInstanceState);
		aq = new AQuery(getBaseContext());
		context = this;
		// Without the extra the screen runs in avatar mode.
		BgType = getIntent().getIntExtra("BgType", 0);
		if (BgType == 0) {
			setTitle(R.string.person_user_icon_head);
		} else {
			setTitle(R.string.person_user_icon_bg);
		}
		init_widget();
		getImageDatas();
	}

	private void init_widget() {
		listview = (ListView) findViewById(R.id.person_info_icon_bg);
	}

	private void getImageDatas() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		String url;
		if (BgType == 1) {
			url = HttpAddress.PERSON_PEREF_BG;
		} else {
			url = HttpAddress.PERSON_PEREF_AVATAR;
		}
		aq.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				if (object_str == null) {
					Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {

					JSONObject object;
					try {
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							// If the body does not parse, it is retried once without its first
							// character; a second failure is only logged.
							object = new JSONObject(object_str.substring(1));
						}
						if (object.getInt("code") != 0) {
							ShowServiceMessage.Show(context, object.getString("code"));
						} else {
							Gson gson = new Gson();
							// The whole list is replaced, and a fresh adapter is set afterwards so
							// it reads the new data.
							listviewDatas = gson.fromJson(object.getString("data"), new TypeToken<List<Person_bgBean>>() {
							}.getType());
							listview.setAdapter(new listViewAddapter());
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	private class listViewAddapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listviewDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The group position is copied because the click listener's own position parameter
			// shadows it and refers to the tapped tile.
			final int index_ = position;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.person_info_incon_bg_addapter, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.person_info_icons_title);
			GridView gridview = (GridView) convertView.findViewById(R.id.person_info_icons);

			// The tile is 4/15 of the list width after subtracting 10 scaled units; e.g. width
			// 1080 and getPx 3 gives (1080-30)/15*4 = 280.
			gridViwItemwidth = (int) ((listview.getWidth() - 10 * GlobalVar.getPx(context)) / 15.0f * 4.f);
			Person_bgBean bean = listviewDatas.get(position);
			List<Person_bgBean.ImagePath> gridViewDatas = bean.getList();
			// The grid is sized for size/3+1 rows plus 20; e.g. 7 images give 3 rows, so 3*280+20
			// = 860.
			gridview.getLayoutParams().height = gridViwItemwidth * (gridViewDatas.size() / 3 + 1) + 20;
			gridview.setTag("gridview" + position);
			GridViewAddapter addapter = new GridViewAddapter(gridViewDatas);
			gridview.setAdapter(addapter);
			title.setText(bean.getType());
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (BgType == 1) {
						// The stored address uses img_uri, the full image, even though background
						// tiles display the thumbnail; the caller picks the value up from
						// GlobalVar after RESULT_OK.
						GlobalVar.UserInfo.backgroud = HttpAddress.GL_ADDRESS + listviewDatas.get(index_).getList().get(position).getImg_uri();
						setResult(RESULT_OK);
						finish();
					} else {
						GlobalVar.UserInfo.avatar = HttpAddress.GL_ADDRESS + listviewDatas.get(index_).getList().get(position).getImg_uri();
						setResult(RESULT_OK);
						finish();
					}
				}
			});

			return convertView;
		}
	}

	private class GridViewAddapter extends BaseAdapter {
		List<Person_bgBean.ImagePath> gridViewDatas;

		GridViewAddapter(List<Person_bgBean.ImagePath> gridViewDatas) {
			this.gridViewDatas = gridViewDatas;
		}

		@Override
		public int getCount() {
			return gridViewDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.person_info_incon_bg_addapter_adp, null);
			}
			ImageView mainImage = (ImageView) convertView.findViewById(R.id.person_info_bg_download_image);

			// 设置大图片的高度和宽度
			mainImage.getLayoutParams().height = (int) (gridViwItemwidth - 10 * GlobalVar.getPx(context));
			mainImage.getLayoutParams().width = (int) (gridViwItemwidth - 10 * GlobalVar.getPx(context));
			// 加载大图片
			Person_bgBean.ImagePath bean = gridViewDatas.get(position);
			Bitmap defaultImg;
			String url;
			// Background mode shows the thumbnail with the default background placeholder, while
			// avatar mode loads img_uri with the default avatar.
			if (BgType == 1) {
				defaultImg = aq.getCachedImage(R.drawable.defalt_bg);
				url = HttpAddress.GL_ADDRESS + bean.getThumb();
			} else {
				defaultImg = aq.getCachedImage(R.drawable.user_default_avator);
				url = HttpAddress.GL_ADDRESS + bean.getImg_uri();
			}
			// During a fast scroll with the image not cached, only the placeholder is shown at
			// ratio 0.75; otherwise the image loads through the file cache, 60 wide, fading in.
			if (aq.shouldDelay(position, convertView, parent, url)) {
				aq.id(mainImage).image(defaultImg, 0.75f);
			} else {
				aq.id(mainImage).image(url, false, true, 60, R.drawable.defalt_bg, defaultImg, AQuery.FADE_IN, 1.0f);
			}
			return convertView;
		}

	}

}
