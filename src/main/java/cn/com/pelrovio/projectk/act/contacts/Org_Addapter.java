/*
 * Renders the rows of an organization list in three forms, chosen in getView from each
 * Contacts_Org's child and expand flags: an expandable department header, a header still loading
 * its members, or a member row with call and message buttons. A quick tap on a header flips its
 * isIsexpand flag. On expand it hides the optional image and opens the row's sub area, then posts
 * a message; the handler scrolls the list and appends an Organization_sub view to the static
 * Organization.listviewLay. On collapse it removes that layout's last child. The touch listener
 * and the handler share currentClickItem and the flags in listdatas.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

public class Org_Addapter extends BaseAdapter {

	Context context;
	/**
	 * Chooses the selection offset in the handler and whether the image comes back on collapse.
	 */
	private boolean isFirstPage;
	private final int HANDLER_LAYOUT_SUB = 0x0;
	/**
	 * Optional view, set only through setImage; it is hidden on expand and shown again on collapse
	 * when this is not the first page.
	 */
	ImageView image;
	AQuery aq;
	/**
	 * Time of the latest ACTION_DOWN on any header, one value shared by all rows.
	 */
	private long titleTouchTime = 0;
	// 所有List数据
	List<Contacts_Org> listdatas;
	ListView listview;
	/**
	 * Index of the row expanded most recently; the handler reads it after the expand posts its
	 * message.
	 */
	private int currentClickItem = 0;

	public Org_Addapter(Context context, List<Contacts_Org> listdatas, ListView listview, boolean isFirstPage) {
		this.context = context;
		this.isFirstPage = isFirstPage;
		aq = new AQuery(context);
		// Field initializers run before the constructor body, so options already exists here;
		// every avatar load shares these rounded-corner, cache and fallback settings.
		options.round = 10;
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.user_default_avator;
		this.listdatas = listdatas;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read from listdatas by position, so getItem and getItemId carry no data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class Holder {
		RelativeLayout title;
		FrameLayout SubViewLayout;
		LinearLayout content;
	}

	/**
	 * Overwritten on every getView call; the listeners rely on the captured index and org, not on
	 * this field.
	 */
	Holder holder;

	ImageOptions options = new ImageOptions();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.contact_organization_addapter, null);
			holder = new Holder();
			holder.title = (RelativeLayout) convertView.findViewById(R.id.contact_org_addapter_t_layout);
			holder.SubViewLayout = (FrameLayout) convertView.findViewById(R.id.contact_org_addapter_t_listview);
			holder.content = (LinearLayout) convertView.findViewById(R.id.contact_org_addapter_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Contacts_Org org = listdatas.get(position);
		TextView tv = (TextView) holder.title.findViewById(R.id.contact_org_addapter_t_text);
		// Indents by 10 px per level below the first; deep_level 3 gives 20 px of left padding and
		// level 1 gives none.
		tv.setPadding((listdatas.get(position).getDeep_level() - 1) * 10, 0, 0, 0);
		tv.setText(listdatas.get(position).getName());

		// A department whose members can be shown gets a live header; one that cannot yet shows a
		// progress indicator; anything without children is a member row.
		if (org.isIshaschild() && org.isExpandAble()) {

			holder.title.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);

			// Restores the sub area from the stored flag, because a recycled row may have been
			// expanded for another position.
			if (org.isIsexpand()) {
				holder.SubViewLayout.setVisibility(View.VISIBLE);

			} else {

				holder.SubViewLayout.setVisibility(View.GONE);

			}

			// The leader line is only set when a name exists; otherwise it is cleared, so a
			// recycled row does not keep the text it already showed.
			if (org.getDepartment_leader_name() != null && !org.getDepartment_leader_name().equals("")) {
				((TextView) convertView.findViewById(R.id.contact_org_addapter_t_leader))
						.setText(context.getString(R.string.head_people) + org.getDepartment_leader_name());
			} else {
				((TextView) convertView.findViewById(R.id.contact_org_addapter_t_leader)).setText("");
			}

			// A new listener replaces the one from any earlier binding, so taps act on this row's
			// index.
			holder.title.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					ViewGroup listViewParent = (ViewGroup) Org_Addapter.this.listview.getParent();
					// Keeps the parent from taking the gesture, and keeps the list from taking it
					// when this row is open, so the header and its sub list get the events.
					listViewParent.requestDisallowInterceptTouchEvent(true);

					if (listdatas.get(index).isIsexpand()) {
						Org_Addapter.this.listview.requestDisallowInterceptTouchEvent(true);

					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						titleTouchTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						// A short press toggles the department's sub list
						if (System.currentTimeMillis() - titleTouchTime < 200) {
							// The header's parent is the row view, so these lookups find this
							// row's sub area and arrow. A press from 1000 ms to 1150 ms is 150 ms,
							// under 200, and toggles; one lasting 250 ms does nothing.
							View currentView = (View) v.getParent();
							FrameLayout lin = (FrameLayout) currentView.findViewById(R.id.contact_org_addapter_t_listview);
							ImageView iv = (ImageView) currentView.findViewById(R.id.contact_org_addapter_t_image);

							if (!listdatas.get(index).isIsexpand()) {
								if (image != null) {
									image.setVisibility(View.GONE);
								}
								lin.setVisibility(View.VISIBLE);
								// Gives the sub area the full height of the list so the sub list
								// fills the visible space.
								lin.getLayoutParams().height = listview.getHeight();
								iv.setImageResource(R.drawable.icon_daojiao);
								currentClickItem = index;
								listdatas.get(index).setIsexpand(true);
								// The sub view is built later on the handler, which reads the
								// currentClickItem set just above.
								handler.sendEmptyMessage(HANDLER_LAYOUT_SUB);

							} else {

								listdatas.get(index).setIsexpand(false);
								lin.getLayoutParams().height = 0;
								lin.setVisibility(View.GONE);

								// Takes off the last child of the shared layout, which is the sub
								// view the handler added on expand.
								Organization.listviewLay.removeViewAt(Organization.listviewLay.getChildCount() - 1);

								iv.setImageResource(R.drawable.icon_jiao);
								if (!isFirstPage) {
									if (image != null) {
										image.setVisibility(View.VISIBLE);
									}

								}

							}
						}
						break;
					}
					// Returning true consumes every event, so the header gets no separate click.
					return true;
				}
			});
		}

		else if (org.isIshaschild() && !org.isExpandAble()) {
			holder.title.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			// Hides the arrow, shows progress and clears the listener, so taps do nothing while
			// the row cannot expand.
			holder.title.findViewById(R.id.contact_org_addapter_t_image).setVisibility(View.GONE);
			holder.title.findViewById(R.id.main_funct_progress).setVisibility(View.VISIBLE);
			holder.title.setOnTouchListener(null);
		} else {

			holder.title.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);

			Contacts_Org bean = listdatas.get(position);

			TextView name = (TextView) convertView.findViewById(R.id.contact_org_addapter_name);
			name.setText(bean.getName());

			TextView person_position = (TextView) convertView.findViewById(R.id.contact_org_addapter_position);
			person_position.setText(bean.getPosition());

			String avator = bean.getIcon();
			// A relative icon path gets the server address prefixed. A value starting with "http"
			// is used as it is, and a null or empty one falls back to the default avatar.
			if (avator != null && !avator.equals("") && !avator.startsWith("http")) {
				avator = HttpAddress.GL_ADDRESS + bean.getIcon();
			}

			aq.id(convertView.findViewById(R.id.contact_org_addapter_image)).image(avator, options);

			final String phoneNum = bean.getMobile();
			ImageButton phone_b = (ImageButton) convertView.findViewById(R.id.contact_org_addapter_phone);
			final ImageButton email_b = (ImageButton) convertView.findViewById(R.id.contact_org_addapter_message);

			phone_b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					intent.setData(Uri.parse("tel:" + phoneNum));
					context.startActivity(intent);
				}
			});

			email_b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// With no network it opens the SMS app for the number. Otherwise it opens the
					// in-app message screen, unless the row is the logged-in user, which shows a
					// toast.
					if (!Basic_Util.isNetworkConnected(context)) {
						Uri uri = Uri.parse("smsto:" + phoneNum);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						intent.putExtra("sms_body", "");
						context.startActivity(intent);
					} else {
						// The tag is turned into a string so it can be compared as text with
						// member_id.
						String UserId = "" + listdatas.get(index).getTag();
						if (UserId.equals(GlobalVar.UserInfo.member_id)) {
							Toast.makeText(context, R.string.error_40002, Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(context, PersonMessageAct.class);
							intent.putExtra("Member_id", listdatas.get(index).getTag());
							intent.putExtra("phone", listdatas.get(index).getMobile());
							intent.putExtra("menber_name", listdatas.get(index).getName());
							context.startActivity(intent);
						}
					}

				}
			});

		}
		return convertView;

	}

	/**
	 * Uses the looper of the thread that builds the adapter; messages run after the touch handler
	 * returns.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_LAYOUT_SUB:

				if (!isFirstPage) {
					// The first page selects one row further on; clicking item 2 there selects 3.
					listview.setSelection(currentClickItem);
				} else {
					listview.setSelection(currentClickItem + 1);
				}
				// The new view is added last to the FrameLayout, so it draws over the earlier
				// children.
				Organization_sub subLay = new Organization_sub(context, listdatas.get(currentClickItem).getTag(), listview,
						listdatas.get(currentClickItem).getIs_department_member());
				Organization.listviewLay.addView(subLay.getContentView());

				break;
			}
		};

	};

	/**
	 * If this is never called, image stays null and the null checks skip it.
	 */
	public void setImage(ImageView image) {
		this.image = image;

	}
}
