/*
 * Renders a flattened organization list in which each row is either a department header or a
 * member card. A short tap on an expandable department opens it: the row's sub frame is stretched
 * to the list's height, and a posted handler message scrolls the list to that row and stacks a new
 * Organization_sub view on the activity's static listviewLay. Collapsing clears the flag and
 * removes the last child of that layout, so expand and collapse must pair up in order.
 * currentClickItem carries the tapped index from the touch listener to the handler. The image
 * given to setImage is hidden while a department is open and is shown again on collapse on pages
 * other than the first.
 */
package cn.com.pelrovio.projectk.act.contactHome;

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
import cn.com.pelrovio.projectk.act.contacts.Organization_sub;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

public class Org_Structure_Addapter extends BaseAdapter {
	Context context;
	List<Contacts_Org> listdatas;
	/**
	 * Reassigned on every getView call, so it is only valid for the row being bound at that
	 * moment.
	 */
	Holder holder;
	ListView listview;
	private boolean isFirstPage;
	class Holder {
		RelativeLayout title;
		FrameLayout SubViewLayout;
		LinearLayout content;
		
	}
	private final int HANDLER_LAYOUT_SUB=0;
	/**
	 * One timestamp shared by all rows: set on ACTION_DOWN and compared on ACTION_UP to tell a tap
	 * from a drag.
	 */
	private long titleTouchTime=0;
	/**
	 * Index of the department last expanded; the handler reads it to choose the row to scroll to
	 * and the tag to load.
	 */
	private int currentClickItem=0;
	public Org_Structure_Addapter(Context context, List<Contacts_Org> listdatas,ListView listview,boolean isFirstPage) {
		super();
		this.context = context;
		this.isFirstPage=isFirstPage;
		aq=new AQuery(context);
		// Avatars get a corner radius of 10, memory and file caching, and the default avatar when
		// a load fails or the URL is empty.
		options.round = 10;
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.user_default_avator;
		this.listdatas = listdatas;
		this.listview=listview;
	}

	@Override
	public int getCount() {
		return this.listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, and getItemId returns 0; getView reads listdatas by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	AQuery aq;
	ImageOptions options=new ImageOptions();
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A final copy of the position so the listeners created below can use it after this call
		// returns.
		final int index = position;
		if (convertView == null) {

			// The cast requires the adapter to be built with an Activity context, or it throws
			// ClassCastException.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.contact_organization_addapter, null);

			holder = new Holder();
			holder.title=(RelativeLayout) convertView.findViewById(R.id.contact_org_addapter_t_layout);
			holder.SubViewLayout = (FrameLayout) convertView.findViewById(R.id.contact_org_addapter_t_listview);
			holder.content=(LinearLayout) convertView.findViewById(R.id.contact_org_addapter_layout);
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}
		final Contacts_Org org=listdatas.get(position);
		TextView tv=(TextView) holder.title.findViewById(R.id.contact_org_addapter_t_text);
		// Indents by depth at 10 px per level below the top: deep_level 1 gives 0 px and
		// deep_level 3 gives 20 px.
		tv.setPadding((listdatas.get(position).getDeep_level()-1)*10, 0, 0, 0);
		tv.setText(listdatas.get(position).getName());
		// Three row kinds: an expandable department, a department with children that cannot expand
		// yet (shown with a spinner), and a member row.
		if(org.isIshaschild()&&org.isExpandAble())
		{
			holder.title.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			if(org.isIsexpand())
			{
				holder.SubViewLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.SubViewLayout.setVisibility(View.GONE);
			}
			// Without a leader name the leader text is cleared, so a recycled view does not show
			// an earlier row's leader.
			if(org.getDepartment_leader_name()!=null&&!org.getDepartment_leader_name().equals(""))
			{
				TextView tv_leader=(TextView) convertView.findViewById(R.id.contact_org_addapter_t_leader);
				tv_leader.setText(context.getString(R.string.head_people)+org.getDepartment_leader_name());
			}
			else
			{
				((TextView) convertView.findViewById(R.id.contact_org_addapter_t_leader)).setText("");
			}
			holder.title.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					((ViewGroup)listview.getParent()).requestDisallowInterceptTouchEvent(true);
					if(listdatas.get(index).isIsexpand())
					{
						listview.requestDisallowInterceptTouchEvent(true);
					}
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						titleTouchTime=System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						// a short press toggles the department's sub list
						if(System.currentTimeMillis()-titleTouchTime<200)
						{
							// The title's parent is the row root, which holds both the sub frame
							// and the arrow icon.
							View currentView=(View) v.getParent();
							FrameLayout lin=(FrameLayout) currentView.findViewById(R.id.contact_org_addapter_t_listview);
							ImageView iv=(ImageView) currentView.findViewById(R.id.contact_org_addapter_t_image);
							if(!listdatas.get(index).isIsexpand())
							{
									if(image!=null)
									{
										image.setVisibility(View.GONE);
									}
									lin.setVisibility(View.VISIBLE);
								// Sizing the frame to the list's height makes the opened
								// department fill the visible list area.
								lin.getLayoutParams().height=listview.getHeight();
								iv.setImageResource(R.drawable.icon_daojiao);
								currentClickItem=index;
								listdatas.get(index).setIsexpand(true);
								// Sending a message runs the scroll and the addView after this
								// touch event has returned.
								handler.sendEmptyMessage(HANDLER_LAYOUT_SUB);
							}
							else
							{
								listdatas.get(index).setIsexpand(false);
								lin.getLayoutParams().height=0;
								lin.setVisibility(View.GONE);
								// Assumes the topmost stacked view belongs to this department,
								// since the last child is removed without checking which row added
								// it.
								OrganizationStructureActivity.listviewLay.removeViewAt(OrganizationStructureActivity.
										listviewLay.getChildCount()-1);
								iv.setImageResource(R.drawable.icon_jiao);
								// On the first page the image stays hidden after collapse.
								if(!isFirstPage)
								{
									if(image!=null)
									{
										image.setVisibility(View.VISIBLE);
									}
								}
								
							}
						}
						break;
					default:
						break;
					}
					// Consuming every event means the title never passes touches on to other
					// handlers.
					return true;
				}
			});
			
		}
		else if(org.isIshaschild()&&!org.isExpandAble())
		{
			holder.title.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			// Loading state: the arrow is hidden, the progress view is shown and the touch
			// listener is cleared, so a recycled view cannot toggle a department it no longer
			// shows.
			holder.title.findViewById(R.id.contact_org_addapter_t_image).setVisibility(View.GONE);
			holder.title.findViewById(R.id.main_funct_progress).setVisibility(View.VISIBLE);
			holder.title.setOnTouchListener(null);
		}
		else
		{
			holder.title.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			Contacts_Org bean=listdatas.get(position);
			TextView name=(TextView) convertView.findViewById(R.id.contact_org_addapter_name);
			name.setText(bean.getName());
			TextView person_position=(TextView) convertView.findViewById(R.id.contact_org_addapter_position);
			person_position.setText(bean.getPosition());
			String avator=bean.getIcon();
			// Relative icon paths are prefixed with the server address; null, empty and
			// http-prefixed values are passed on unchanged.
			if(avator!=null&&!avator.equals("")&&!avator.startsWith("http"))
			{
				avator=HttpAddress.GL_ADDRESS+bean.getIcon();
			}
			aq.id(convertView.findViewById(R.id.contact_org_addapter_image)).image(avator,options);
			final String phoneNum=bean.getMobile();
			 ImageButton phone_b=(ImageButton) convertView.findViewById(R.id.contact_org_addapter_phone);
			 ImageButton email_b=(ImageButton) convertView.findViewById(R.id.contact_org_addapter_message);
			 // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			 phone_b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();  
		            intent.setAction("android.intent.action.DIAL");  
		            intent.setData(Uri.parse("tel:"+phoneNum));  
		            context.startActivity(intent); 
				}
			});
			 email_b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Offline, this opens an SMS composer with an empty body; online, it opens the
					// in-app message screen unless the member is the logged-in user.
					if(!Basic_Util.isNetworkConnected(context))
					{
						Uri uri = Uri.parse("smsto:"+phoneNum);
						   Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						   it.putExtra("sms_body", "");
						   context.startActivity(it); 
					}
					else
					{
						// The tag is converted to a string so it can be compared with the
						// logged-in member_id.
						String UserId=""+listdatas.get(index).getTag();
						if(UserId.equals(GlobalVar.UserInfo.member_id))
						{
							Toast.makeText(context, R.string.error_40002, Toast.LENGTH_SHORT).show();
							
						}
						else
						{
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
	ImageView image;//便于回收  不然会一直显示
	/**
	 * May be left unset; both show and hide paths check for null.
	 */
	public void setImage(ImageView image) {
		this.image = image;
	}
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates the
	 * adapter.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LAYOUT_SUB:
				// On the first page the selection is shifted down one: tapping row 2 selects
				// position 3.
				if(isFirstPage)
				{
					listview.setSelection(currentClickItem+1);
				}
				else
				{
					listview.setSelection(currentClickItem);
				}
				// The sub view loads the tapped department by its tag and membership flag and is
				// stacked on top of listviewLay.
				Organization_sub organization_sub=new Organization_sub(context, 
						listdatas.get(currentClickItem).getTag(), listview,
						listdatas.get(currentClickItem).getIs_department_member());
				OrganizationStructureActivity.listviewLay.addView(organization_sub.getContentView());
				break;

			default:
				break;
			}
		};
	};
}
