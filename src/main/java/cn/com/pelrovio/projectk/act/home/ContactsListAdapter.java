/*
 * Renders a contact list whose row 0 is always a fixed menu of six navigation entries, while every
 * other row is drawn from the Contacts_Org at the same index in the shared list. Each data row
 * takes one of three forms: an expandable header with a sub-area sized to the list's height, a
 * header showing a progress indicator, or a person row with avatar, position, call and message
 * buttons. A header's expanded state lives on its Contacts_Org, so getView and the header's touch
 * listener read and write the same flag, and a recycled view is restyled from it. The view passed
 * to setImage is hidden while a header expands and shown again on collapse unless the adapter was
 * built with isFirstPage true.
 */
package cn.com.pelrovio.projectk.act.home;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contactHome.ContactsContactlActivity;
import cn.com.pelrovio.projectk.act.contactHome.ExternalContactActivity;
import cn.com.pelrovio.projectk.act.contactHome.InteresGroupActivity;
import cn.com.pelrovio.projectk.act.contactHome.MyGroupActivity;
import cn.com.pelrovio.projectk.act.contactHome.OrganizationStructureActivity;
import cn.com.pelrovio.projectk.act.contactHome.ProjectTeamActivity;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ContactsListAdapter extends BaseAdapter {
    /**
     * Bound to the context in the constructor and used only to load avatars into person rows with
     * the shared options.
     */
    AQuery aq;
    /**
     * Held by reference, so the caller can change the list in place and call notifyDataSetChanged.
     * getView never reads element 0, so the caller can put a placeholder such as null there.
     */
    List<Contacts_Org> listdatas;
    Context context;
    /**
     * Reused across getView calls; after each call it refers to the holder of the data row most
     * recently bound.
     */
    Holder holder;
    ImageOptions options = new ImageOptions();
    /**
     * Message code sent to handler right after a header expands.
     */
    private final int HANDLER_LAYOUT_SUB = 0;
    /**
     * Time of the most recent ACTION_DOWN on any header. It is shared by all headers and compared
     * at ACTION_UP to tell a tap from a longer press or drag.
     */
    private long titleTouchTime = 0;
    PullToRefreshListView listview;
    /**
     * Position of the header most recently expanded by a tap.
     */
    private int currentClickItem = 0;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * adapter, so messages are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            // The label lets break swith leave the switch; here it behaves the same as a plain
            // break.
            swith: switch (what) {
                case HANDLER_LAYOUT_SUB:

                    break;

                default:
                    break swith;
            }
        }
    };
    /**
     * When true, collapsing a header leaves the external image hidden instead of showing it again.
     */
    private boolean isFirstPage = false;

    /**
     * Avatar options are set once here and reused for every person row. Round gives corners of
     * radius 10, both caches are on, and the default avatar is shown when a load fails or no URL
     * is given.
     */
    ContactsListAdapter(Context context, List<Contacts_Org> list,PullToRefreshListView listview,boolean isFirstPage) {
        this.context = context;
        this.isFirstPage = isFirstPage;
        aq = new AQuery(context);

        options.round = 10;
        options.memCache = true;
        options.fileCache = true;
        options.fallback = R.drawable.user_default_avator;
        this.listdatas = list;
        this.listview = listview;
    }

    @Override
    public int getCount() {
        // Counts the placeholder at index 0, so a list holding only the placeholder shows just the
        // menu row.
        return listdatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Row data is read straight from listdatas by index, not through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Optional view outside the list, toggled by header taps; while it is null, the taps leave it
     * alone.
     */
    ImageView image;
    
    public void setImage(ImageView image){
    	this.image = image;
    }

    /**
     * Chooses a layout by position and row kind, then binds text, visibility and listeners.
     * Listeners capture index, so each one acts on the row position it was bound for.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int index = position;
        // Row 0 always inflates a fresh menu layout and never sets a tag. A menu view later handed
        // back as convertView therefore fails the getTag check below and is replaced rather than
        // reused as a data row.
        if (position == 0) {
            convertView = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.contact_home_top_linearlayout, null);
            initListener(convertView);
        } else {
            if (convertView == null || convertView.getTag() == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.contact_frequent_adapter, null);
                holder = new Holder();
                holder.title = (RelativeLayout) convertView
                        .findViewById(R.id.contact_org_addapter_t_layout);
                holder.SubViewLayout = (FrameLayout) convertView
                        .findViewById(R.id.contact_org_addapter_t_listview);
                holder.content = (LinearLayout) convertView
                        .findViewById(R.id.contact_org_addapter_layout);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Contacts_Org org = listdatas.get(position);
            TextView tv = (TextView) holder.title
                    .findViewById(R.id.contact_org_addapter_t_text);
            // Indents by nesting depth at 10 px per level beyond the first: depth 1 gives 0
            // padding and depth 3 gives (3 - 1) * 10 = 20.
            tv.setPadding((listdatas.get(position).getDeep_level() - 1) * 10, 0, 0, 0);
            tv.setText(listdatas.get(position).getName());
            // Rows with children that can be expanded become tappable headers, rows with children
            // that cannot be expanded show a progress indicator, and all other rows are person
            // rows.
            if (org.isIshaschild() && org.isExpandAble()) {
                holder.title.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                ImageView arrow = (ImageView) convertView
                        .findViewById(R.id.contact_org_addapter_t_image);
                arrow.setVisibility(View.VISIBLE);
                holder.title.findViewById(R.id.main_funct_progress).setVisibility(View.GONE);
                if (org.isIsexpand()) {
                    holder.SubViewLayout.setVisibility(View.VISIBLE);
                    // An expanded sub-area is as tall as the list view currently is, so it fills
                    // one screen of the list; before the list is laid out, getHeight is 0.
                    holder.SubViewLayout.getLayoutParams().height = listview.getHeight();
                    arrow.setImageResource(R.drawable.icon_daojiao);
                } else {
                    holder.SubViewLayout.setVisibility(View.GONE);
                    arrow.setImageResource(R.drawable.icon_jiao);
                }
                // The leader text is only set when a name exists. Otherwise it is cleared, so a
                // recycled view does not keep the previous header's leader text.
                if (org.getDepartment_leader_name() != null
                        && !org.getDepartment_leader_name().equals("")) {
                    TextView leader_name = (TextView) convertView
                            .findViewById(R.id.contact_org_addapter_t_leader);
                    leader_name.setText(context.getString(R.string.head_people)
                            + org.getDepartment_leader_name());
                } else {
                    ((TextView) convertView.findViewById(R.id.contact_org_addapter_t_leader))
                            .setText("");
                }

                // A new listener is set on every bind and replaces the previous one, so index
                // matches the row currently shown. Returning true consumes every event, so the
                // title gets no ordinary click.
                holder.title.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ((ViewGroup) ContactsListAdapter.this.listview.getParent())
                                .requestDisallowInterceptTouchEvent(true);
                        // While the header is expanded, the list view is also asked not to
                        // intercept, so gestures over the expanded area reach it.
                        if (listdatas.get(index).isIsexpand()) {
                            listview.requestDisallowInterceptTouchEvent(true);
                        }
                        swith: switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                titleTouchTime = System.currentTimeMillis();
                                break swith;
                            case MotionEvent.ACTION_UP:
                                long curTime = System.currentTimeMillis();
                                // Only a quick press counts as a tap. A down at 1000 ms and an up
                                // at 1150 ms gives 150 < 200 and toggles the header, while an up
                                // at 1250 ms does nothing.
                                if (curTime - titleTouchTime < 200) {
                                    // 进行布局显示操作

                                    View currentView = (View) v.getParent();
                                    FrameLayout lin = (FrameLayout) currentView
                                            .findViewById(R.id.contact_org_addapter_t_listview);
                                    ImageView iv = (ImageView) currentView
                                            .findViewById(R.id.contact_org_addapter_t_image);

                                    // Expanding hides the external image, sizes the sub-area to
                                    // the list height, flips the arrow and records the expanded
                                    // state on the data so a rebind keeps it.
                                    if (!listdatas.get(index).isIsexpand()) {
                                    	if(image != null){
                                    		image.setVisibility(View.GONE);
                                    	}
                                        lin.setVisibility(View.VISIBLE);
        								lin.getLayoutParams().height = listview.getHeight();
        								
                                        iv.setImageResource(R.drawable.icon_daojiao);
                                        
                                        // Records which header was just expanded.
                                        currentClickItem = index;
                                        listdatas.get(index).setIsexpand(true);
                                        handler.sendEmptyMessage(HANDLER_LAYOUT_SUB);
                                    } else {
                                        // Collapsing sets the height to 0 and hides the sub-area,
                                        // reversing the expansion, and clears the flag so a rebind
                                        // shows it collapsed.
                                        listdatas.get(index).setIsexpand(false);
                                        lin.getLayoutParams().height = 0;
                                        lin.setVisibility(View.GONE);
                                        iv.setImageResource(R.drawable.icon_jiao);
                                        if (!isFirstPage) {
                                        	if(image != null){
                                        		image.setVisibility(View.VISIBLE);
                                        	}
                                        }

                                    }
                                }
                                break swith;
                            default:
                                break swith;
                        }
                        // The event is always consumed, whether or not it toggled anything.
                        return true;
                    }
                });

            } else if (org.isIshaschild() && !org.isExpandAble()) {
                // Header with children that cannot be expanded yet: the arrow is hidden and the
                // progress indicator shown in its place.
                holder.title.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                holder.title.findViewById(R.id.contact_org_addapter_t_image).setVisibility(View.GONE);
                holder.title.findViewById(R.id.main_funct_progress).setVisibility(View.VISIBLE);
            } else {
                // Person row: the header part is hidden and the contact content is shown and
                // filled.
                holder.title.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                Contacts_Org bean = listdatas.get(position);
                TextView name = (TextView) convertView
                        .findViewById(R.id.contact_org_addapter_name);
                name.setText(bean.getName());

                TextView person_position = (TextView) convertView
                        .findViewById(R.id.contact_org_addapter_position);
                person_position.setText(bean.getPosition());

                // A relative avatar path gets the server address prepended, so "img/a.png" becomes
                // HttpAddress.GL_ADDRESS + "img/a.png". Paths starting with "http" are kept as
                // they are, and null or empty values pass through so the fallback avatar is shown.
                String avator = bean.getIcon();
                if (null != avator && !avator.equals("") && !avator.startsWith("http")) {
                    avator = HttpAddress.GL_ADDRESS + bean.getIcon();
                }
                aq.id(convertView.findViewById(R.id.contact_org_addapter_image)).image(
                        avator, options);
                // Captured as final so both button listeners can use this row's number.
                final String phoneNum = bean.getMobile();

                ImageButton phone_b = (ImageButton) convertView
                        .findViewById(R.id.contact_org_addapter_phone);
                ImageButton email_b = (ImageButton) convertView
                        .findViewById(R.id.contact_org_addapter_message);
                
				// 电话事件
				phone_b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The DIAL action opens the dialer with the number filled in but does not
						// place the call.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.DIAL");
						intent.setData(Uri.parse("tel:" + phoneNum));
						context.startActivity(intent);
					}
				});

				// With no network, this opens the SMS app addressed to the mobile number with an
				// empty body. With a network, it opens in-app messaging for the contact, or shows
				// a toast if the contact is the signed-in member.
				email_b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 发送信息
						if (!Basic_Util.isNetworkConnected(context)) {
							Uri uri = Uri.parse("smsto:" + phoneNum);
							Intent intent = new Intent(
									Intent.ACTION_SENDTO, uri);
							intent.putExtra("sms_body", "");
							context.startActivity(intent);

						} else {

							// Concatenating with "" turns the tag into a string for the
							// comparison; a null tag becomes "null".
							String UserId ="" + listdatas.get(index).getTag();
							if (UserId
									.equals(GlobalVar.UserInfo.member_id)) {
								Toast.makeText(context,
										R.string.error_40002,
										Toast.LENGTH_SHORT).show();
							} else {
								// The receiving activity reads these three extras by the exact
								// keys written here.
								Intent intent = new Intent(
										context,
										PersonMessageAct.class);
								intent.putExtra("Member_id",
										(listdatas.get(index).getTag()));
								intent.putExtra("phone", (listdatas.get(index)
										.getMobile()));
								intent.putExtra("menber_name",
										(listdatas.get(index).getName()));
								context.startActivity(intent);
							}
						}

					}
				});

            }

        }
        // Row 0 returns its freshly inflated menu; data rows return the possibly recycled view.
        return convertView;
    }

    /**
     * Caches the three sections of a data row so a recycled view skips the findViewById lookups.
     */
    class Holder {
        RelativeLayout title;
        FrameLayout SubViewLayout;
        LinearLayout content;
    }

    /**
     * Runs on each freshly inflated menu row. The first entry gets its own listener and the other
     * five share onclickListener.
     */
    private void initListener(View convertView) {
        convertView.findViewById(R.id.contact_linerlayout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent contactIntent = new Intent(context, ContactsContactlActivity.class);
                        context.startActivity(contactIntent);
                    }
                });
        convertView.findViewById(R.id.external_contacts_linearlayout).setOnClickListener(
                onclickListener);
        convertView.findViewById(R.id.organization_structure_linearlayout).setOnClickListener(
                onclickListener);
        convertView.findViewById(R.id.my_group_linearlayout).setOnClickListener(onclickListener);
        convertView.findViewById(R.id.project_team_linearlayout).setOnClickListener(onclickListener);
        convertView.findViewById(R.id.interest_group_linearlayout).setOnClickListener(onclickListener);
    }
    /**
     * Maps each menu entry's view id to the activity it opens; an unknown id does nothing.
     */
    View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.contact_linerlayout:
                    Intent contactIntent = new Intent(context, ContactsContactlActivity.class);
                    context.startActivity(contactIntent);
                    break;
                case R.id.external_contacts_linearlayout:
                    Intent externalIntent = new Intent(context, ExternalContactActivity.class);
                    context.startActivity(externalIntent);
                    break;
                case R.id.organization_structure_linearlayout:
                    Intent organizationIntent = new Intent(context, OrganizationStructureActivity.class);
                    context.startActivity(organizationIntent);
                    break;
                case R.id.my_group_linearlayout:
                    Intent mygroupIntent = new Intent(context, MyGroupActivity.class);
                    context.startActivity(mygroupIntent);
                    break;
                case R.id.project_team_linearlayout:
                    Intent projectteamIntent = new Intent(context, ProjectTeamActivity.class);
                    context.startActivity(projectteamIntent);
                    break;
                case R.id.interest_group_linearlayout:
                    Intent interestgroupIntent = new Intent(context, InteresGroupActivity.class);
                    context.startActivity(interestgroupIntent);
                    break;

                default:
                    break;
            }
        }
    };
}
