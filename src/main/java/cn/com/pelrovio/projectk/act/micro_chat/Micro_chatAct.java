/*
 * Hosts the micro-chat screen: a sliding menu of eight sections, each shown in the content pane as
 * a Micro_chat_Parent fragment. A tapped menu entry is matched by its text to a fragment field,
 * which is built on first use and reused after that. A notification callback and onResume push
 * updates into whichever fragments already exist. The resume updates are driven by two static
 * flags, which are cleared once acted on. The header avatar comes from the AQuery cache or a local
 * file, and tapping it opens PersonInfoAct with "isME" set.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 微聊主界面
 */

@SuppressLint("ValidFragment")
public class Micro_chatAct extends BaseFragActivity {
	private ListView menuListView;
	/**
	 * Assigned to the inherited mAppId in onCreate; onResume passes mAppId with menuBeans to the
	 * notification counter.
	 */
	public static final int APP_ID_MICRO_CHAT = 5;
	public final static int SUB_ID_ONE = 5;
	public final static int SUB_ID_TWO = 6;
	public final static int SUB_ID_THREE = 7;
	public final static int SUB_ID_FOUR = 8;
	public static final int[] SUB_ID_ARRAYS = { SUB_ID_ONE, SUB_ID_TWO, SUB_ID_THREE, SUB_ID_FOUR };
	/**
	 * Static flags that other screens can set; onResume acts on each one and then clears it, so
	 * one change causes one reload.
	 */
	public static boolean IS_HAS_NEWCHART = false;
	public static boolean IS_HAS_FORWARD_CHATS = false;
	/**
	 * Section fragments, one per menu entry; all but homepage stay null until their entry is first
	 * tapped, and later taps reuse the same instance.
	 */
	private Micro_chat_Parent homepage;
	private Micro_chat_Parent hotChat;
	private Micro_chat_Parent refertome;
	private Micro_chat_Parent ipublish;
	private Micro_chat_Parent forwarded_Chats;
	private Micro_chat_Parent commentstome;
	private Micro_chat_Parent mycomments;
	private Micro_chat_Parent mycollects;
	Effect_shade_ImageView userimage;
	AQuery aq;
	public static Map<String, String> USER_IDS = new HashMap<String, String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		// Set before any resume, because onResume reads mAppId for the notification counts.
		mAppId = APP_ID_MICRO_CHAT;
		setFragmentActivityCallBack(callBack);
		aq = new AQuery(this);
		// initMenuList must run before initListener, because the listener is attached to the
		// menuListView that initMenuList looks up.
		initSlidMenu();
		initMenuList();
		initListener();

		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		// The avatar is shown only when AQuery already has it cached; it is made clickable either
		// way.
		Bitmap preset = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		if (preset != null) {
			userimage.setImageBitmap(preset);
		}
		userimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent personintent = new Intent(Micro_chatAct.this, PersonInfoAct.class);
				personintent.putExtra("isME", true);
				startActivityForResult(personintent, 0);
			}
		});
        // The home section is built here rather than on a tap, so the content pane has a fragment
        // from the start.
        homepage=new HomePage( getString(R.string.homepage));
		changeFragment(R.id.sliding_content, homepage);
	}

	/**
	 * Fragments are created lazily, so each field is null-checked, and only sections already built
	 * get their counts refreshed.
	 */
	BaseFragActivity.FragmentActivityCallBack callBack = new BaseFragActivity.FragmentActivityCallBack() {
		@Override
		public void onReceive() {
			if (homepage!=null)
			homepage.refreshNotificationCount();
			if (hotChat!=null)
				hotChat.refreshNotificationCount();
			if (refertome!=null)
				refertome.refreshNotificationCount();
			if (ipublish!=null)
				ipublish.refreshNotificationCount();
			if (forwarded_Chats!=null)
				forwarded_Chats.refreshNotificationCount();
			if (commentstome!=null)
				commentstome.refreshNotificationCount();
			if (mycomments!=null)
				mycomments.refreshNotificationCount();
			if (mycollects!=null)
				mycollects.refreshNotificationCount();
		}

	};

	private void initListener() {

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is highlighted first, so the tapped entry is marked even when its text
				// matches none of the branches below.
				menuAdapter.setSelectedItem(position);
				SlideMenuBean menuBean = (SlideMenuBean) parent.getAdapter().getItem(position);
					// Entries are matched by display text against the same string resources used
					// in getMenuBeans; text matching no branch only closes the menu.
					if (getString(R.string.homepage).equals(menuBean.getContent())) {
					if (homepage==null) {
						homepage = new HomePage(getString(R.string.homepage));
					}	
					changeFragment(R.id.sliding_content, homepage);
				}
				else if(getString(R.string.mycollection).equals(menuBean.getContent()))
				{
					if (mycollects==null) {
						mycollects=new MyCollects(getString(R.string.mycollection));
					}
					changeFragment(R.id.sliding_content, mycollects);
				}
				else if (getString(R.string.commentstome).equals(menuBean.getContent())) {
					if (commentstome==null) {
						commentstome=new CommentToMe(getString(R.string.commentstome));
					}
					changeFragment(R.id.sliding_content, commentstome);
				}
				else if (getString(R.string.myforward).equals(menuBean.getContent())) {
					if (forwarded_Chats==null) {
						forwarded_Chats=new Forwarded_Chats(getString(R.string.myforward));
					}
                     changeFragment(R.id.sliding_content, forwarded_Chats); 
				}
				else if (getString(R.string.refertome).equals(menuBean.getContent())) {
					if (refertome==null) {
						refertome=new ReferToMe(getString(R.string.refertome));
					}
					changeFragment(R.id.sliding_content, refertome);
				}
				else if (getString(R.string.hotdiscuss).equals(menuBean.getContent())) {
					if (hotChat==null) {
						hotChat=new HotChats(getString(R.string.hotdiscuss));
					}
					changeFragment(R.id.sliding_content, hotChat);
				}

				else if(getString(R.string.ipublished).equals(menuBean.getContent())) {
					if (ipublish==null) {
						ipublish=new Ipublish(getString(R.string.ipublished));
					}
					changeFragment(R.id.sliding_content, ipublish); 
				}

				else if(getString(R.string.mycomments).equals(menuBean.getContent())) {
					if (mycomments==null) {
						mycomments=new MyComments(getString(R.string.mycomments));
					}
					changeFragment(R.id.sliding_content, mycomments); 
				}
				
				// Runs after every tap and switches the view from the menu to the content pane.
				showSlidmenuContent(true);
			}
		});		
	}
	private void initMenuList() {
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}

	/**
	 * Adds the entries to the inherited menuBeans list and returns that list; the order of the add
	 * calls is the on-screen order.
	 */
	public List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean slideMenuBean1 = new SlideMenuBean();
		slideMenuBean1.setContent(getString(R.string.homepage));
		slideMenuBean1.setDrawable(getResources().getDrawable(R.drawable.micro_menu_home));
		menuBeans.add(slideMenuBean1);

		SlideMenuBean slideMenuBean2 = new SlideMenuBean();
		slideMenuBean2.setContent(getResources().getString(R.string.hotdiscuss));
		slideMenuBean2.setDrawable(getResources().getDrawable(R.drawable.micro_menu_hot));
		menuBeans.add(slideMenuBean2);

		SlideMenuBean slideMenuBean3 = new SlideMenuBean();
		slideMenuBean3.setContent(getResources().getString(R.string.refertome));
		// Only this entry and the comments-to-me entry carry a message app id.
		slideMenuBean3.setMessageAppID("7");
		slideMenuBean3.setDrawable(getResources().getDrawable(R.drawable.micro_menu_alt));
		menuBeans.add(slideMenuBean3);

		SlideMenuBean slideMenuBean4 = new SlideMenuBean();
		slideMenuBean4.setContent(getResources().getString(R.string.ipublished));
		slideMenuBean4.setDrawable(getResources().getDrawable(R.drawable.micro_menu_ipublish));
		menuBeans.add(slideMenuBean4);

		SlideMenuBean slideMenuBean5 = new SlideMenuBean();
		slideMenuBean5.setContent(getResources().getString(R.string.myforward));
		slideMenuBean5.setDrawable(getResources().getDrawable(R.drawable.micro_menu_zhuanfa));
		menuBeans.add(slideMenuBean5);

		SlideMenuBean slideMenuBean6 = new SlideMenuBean();
		slideMenuBean6.setContent(getResources().getString(R.string.commentstome));
		slideMenuBean6.setMessageAppID("5");
		slideMenuBean6.setDrawable(getResources().getDrawable(R.drawable.micro_menu_commented));
		menuBeans.add(slideMenuBean6);
		
		SlideMenuBean slideMenuBean7 = new SlideMenuBean();
		slideMenuBean7.setContent(getResources().getString(R.string.mycollection));
		slideMenuBean7.setDrawable(getResources().getDrawable(R.drawable.document_collect));
		
		SlideMenuBean slideMenuBean8 = new SlideMenuBean();
		slideMenuBean8.setContent(getResources().getString(R.string.mycomments));
		slideMenuBean8.setDrawable(getResources().getDrawable(R.drawable.micro_menu_icomment));
		menuBeans.add(slideMenuBean8);
		
		// the collection entry goes last, after "my comments"
		menuBeans.add(slideMenuBean7);

		return menuBeans;
	}

	/**
	 * Each section subclass fixes the first Micro_chat_Parent argument and passes the menu title
	 * through: 0 here, 1 hot, 3 refer-to-me, 4 published, 5 forwarded, 6 my comments, 7 comments
	 * to me, 8 collections.
	 */
	static public class HomePage extends Micro_chat_Parent {

		/**
		 * Android needs a public no-argument constructor to re-create a fragment; this one falls
		 * back to a fixed title.
		 */
		public HomePage() {

			super(0, "首页");
		}
		public HomePage(String title_str) {

			super(0, title_str);
		}
		
		
		
		/**
		 * Otto subscriber for publish status events.
		 */
		@Subscribe
		public void refreshData(MicroSubmitStatus status)
		{
			// Comparing the name() strings gives the same result as comparing the enum constants.
			// SUCCESS hides the status line and reloads the list, and any other status shows it.
			if(status.name().equals(MicroSubmitStatus.SUCCESS.name()))
			{
				txtPublishStatus.setVisibility(View.GONE);
				notifyDataSetChanged();
			}
			else{
				txtPublishStatus.setVisibility(View.VISIBLE);
			}
			aq.id(R.id.txt_publish).text("发布中...");
		}
	}

	static public class HotChats extends Micro_chat_Parent {


		public HotChats() {

			super(1, "热门讨论");
		}
		
		
		public HotChats(String title_str) {

			super(1, title_str);
		}
	}

	static public class Forwarded_Chats extends Micro_chat_Parent {
		public Forwarded_Chats() {
		}
		public Forwarded_Chats(String title_str) {

			super(5, title_str);
		}
	}

	static public class MyComments extends Micro_chat_Parent {
		public MyComments() {
		}
		
		public MyComments(String title_str) {

			super(6, title_str);
		}
		
	}

	static public class CommentToMe extends Micro_chat_Parent {
		public CommentToMe() {
		}
		public CommentToMe(String title_str) {
			super(7, title_str);
		}
	}

	static public class ReferToMe extends Micro_chat_Parent {
		public ReferToMe()
		{
		}
		public ReferToMe(String title_str) {

			super(3, title_str);
		}
	}

	static public class Ipublish extends Micro_chat_Parent {
		public Ipublish()
		{
		}
		public Ipublish(String title_str) {

			super(4, title_str);
		}
	}

	
	static public class MyCollects extends Micro_chat_Parent {
		public MyCollects() {
		}
		public MyCollects(String title_str) {
			super(8, title_str);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A path containing "sdcard" is decoded straight from the file. Any other value is looked
		// up in the AQuery cache, and the image is left unchanged on a miss.
		if (GlobalVar.UserInfo.avatar.contains("sdcard")) {
			userimage.setImageBitmap(BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar));
		}
		else {
			Bitmap preset = aq.getCachedImage(GlobalVar.UserInfo.avatar);
			if (preset != null) {
				userimage.setImageBitmap(preset);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The counts are recomputed and the menu is redrawn on every resume.
		mNotificationUtil.setNotificationCount(mAppId,menuBeans);
		menuAdapter.notifyDataSetChanged();
		// Only sections that already exist are reloaded, and the flag is cleared afterwards.
		if (IS_HAS_NEWCHART) {
			if (homepage!=null)
				homepage.notifyDataSetChanged();
            if (ipublish!=null)
            	ipublish.notifyDataSetChanged();
            IS_HAS_NEWCHART=false;
        }
        if (IS_HAS_FORWARD_CHATS) {
        	if(homepage!=null){
        		// Asks the home section for chats from offset 0, the same start a pull-down
        		// refresh uses in the list screen.
        		homepage.getMicro_Chats(0);
        	}
        	if(forwarded_Chats!=null){
        		forwarded_Chats.notifyDataSetChanged();
        	}
        }
        // Cleared on every resume, whether or not it was set.
        IS_HAS_FORWARD_CHATS=false;
        
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		debug("Micro_chatAct onNewIntent");
		showSlidmenuMenu();
	}

}
