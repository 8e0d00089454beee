/*
 * Hosts the meeting room screens: a sliding menu with two entries and a content area showing one
 * of two fragments. onCreate runs initVariable, initView, initData and initListener in that order.
 * The listener needs menuListView from initView, and initData puts the first fragment into
 * content_place. Menu position n selects mFragments.get(n), so the entry order in getMenuBeans
 * must match the order in which initData adds fragments. The avatar in the slide menu opens
 * PersonInfoAct for the current user.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 会议室首页Activity，用于装载各个Fragment等控件
 */
public class MeetingRoomActivity extends BaseFragActivity {
    private ListView menuListView;
    private Effect_shade_ImageView userimage;
    public static final int MEETING_ROOM_APP_ID = 19;
    private static final String TAG = "MeetingRoomActivity";
    /**
     * Position 0 holds AllRoomFragment and position 1 holds MyReserveFragment, matching the two
     * menu entries.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legwork_layout);
        initVariable();
        initView();
        initData();
        initListener();
    }

    private void initData() {
        mFragments.add(new AllRoomFragment());
        mFragments.add(new MyReserveFragment());
        // The all-rooms fragment is shown first, before any menu item is tapped.
        changeFragment(R.id.content_place,mFragments.get(0));
    }

    private void initView() {
        initMenuList();
        initUserImage();
    }

    private void initUserImage() {
        userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
        AQuery aq = new AQuery(this);
        Bitmap preset = aq.getCachedImage(GlobalVar.UserInfo.avatar);
        // The avatar is set only when the image is already cached; its click handler is set
        // either way.
        if (preset != null) {
            userimage.setImageBitmap(preset);
        }
        // The extra isME true with request code 0 opens the current user's own profile.
        userimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent personintent = new Intent(MeetingRoomActivity.this, PersonInfoAct.class);
                personintent.putExtra("isME", true);
                startActivityForResult(personintent, 0);
            }
        });
    }

    private void initVariable() {
    }

    private void initListener() {
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Marks the tapped entry, swaps in the fragment at the same index, then closes the
                // menu so the new content is visible.
                menuAdapter.setSelectedItem(position);
                changeFragment(R.id.content_place, mFragments.get(position));
                showContent();
            }
        });
    }

    /**
     * The list order fixes the positions: all rooms at 0, my reservations at 1.
     */
    private List<SlideMenuBean> getMenuBeans() {
        List<SlideMenuBean> menuBeans = new ArrayList<SlideMenuBean>();

        SlideMenuBean allRoom = new SlideMenuBean();
        allRoom.setContent(getString(R.string.all_room));
        allRoom.setDrawable(getResources().getDrawable(R.drawable.menu_all_room));

        SlideMenuBean my = new SlideMenuBean();
        my.setContent(getString(R.string.room_reserve));
        my.setDrawable(getResources().getDrawable(R.drawable.menu_my_reserve));
        menuBeans.add(allRoom);
        menuBeans.add(my);

        return menuBeans;
    }

    /**
     * 初始化侧滑条
     */
    private void initMenuList() {
        // Runs before getSlidChildView and menu are used below.
        initSlidMenu();
        menuListView = (ListView) getSlidChildView(R.id.menu_list);
        menuAdapter = new Menu_Adapter(this, getMenuBeans());
        menuListView.setAdapter(menuAdapter);
        // 当滑动到某个位置是不让滑动条响应滑动
        menu.addIgnoredView(findViewById(R.id.content_place));
    }

    /**
     * Passes true to the slide menu for both opening it and returning to the content.
     */
    protected void showMenu() {
        menu.showMenu(true);
    }

    protected void showContent() {
        menu.showContent(true);
    }
}
