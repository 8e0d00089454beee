/*
 * Hosts a sliding-menu screen whose seven menu entries each switch the content area to one list
 * fragment of meetings, summaries or network meetings. onCreate fills the fragment list and the
 * menu list first, in matching order. initWidget builds the adapter from the menus, and the
 * selection code uses the same mCurrentIndex on both lists. A fresh launch takes the starting
 * index from the "subId" extra; a recreation takes it from the "index" key written by
 * onSaveInstanceState. Tapping the avatar opens the profile screen, and its result refreshes the
 * avatar image.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class MainFragmentAct extends BaseFragActivity {
    Effect_shade_ImageView userimage;
    AQuery aq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // 调用父类的方法
        setContentView(R.layout.slidingmenu_content); // 设置其显示的layout
        aq = new AQuery(this); // Androidquery库的使用
        initFragment(); // 初始化这个要显示的meeting以及summary的fragment
        initmenulist(); // 初始化侧边可选的菜单
        initWidget(); // 初始化控件
        if (savedInstanceState == null) { // 无保存的状态，按传入的subId选择要显示的fragment
            int MessageSubID = getIntent().getIntExtra("subId", 0);
            // Only subId 87 and 88 map to other entries: 87 opens index 5 (the sixth entry) and 88
            // opens index 3. Every other value, including the default 0 when the extra is absent,
            // opens index 0.
            if (MessageSubID == 87) {
                mCurrentIndex = 5;
            } else if (MessageSubID == 88) {
                mCurrentIndex = 3;
            } else { // 其它情况默认显示第一项
                mCurrentIndex = 0;
            }
            changeFragment3(R.id.sliding_content, mFragments.get(mCurrentIndex), mCurrentIndex); // 进行切换fragment
            adapter.setSelectedItem(mCurrentIndex); // listview的单选
        } else { // 有保存数据的话，则隐藏所有fragment，只显示保存的那一个
            // The fragment manager restores the previously added fragments itself, so the fresh
            // instances in mFragments are not used on this path; a missing "index" key yields 0.
            mCurrentIndex = savedInstanceState.getInt("index");
            adapter.setSelectedItem(mCurrentIndex);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                transaction.hide(fragments.get(i));
            }
            // Looks up the restored fragment by its tag, the index as a string. If none is found,
            // nothing is committed, so the hide steps above are not applied either.
            Fragment showFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(mCurrentIndex));
            if (showFragment != null) {
                transaction.show(showFragment).commit();
            }
        }
    }

    private void initWidget() {
        initSlidMenu();
        showSlidmenuContent(true);
        listview = (ListView) getSlidChildView(R.id.menu_list);
        userimage = (Effect_shade_ImageView) findViewById(R.id.contact_main_user);

        // The avatar bitmap is set only when a cached one exists; the profile screen opens from
        // the avatar either way.
        Bitmap itmp = aq.getCachedImage(GlobalVar.UserInfo.avatar);
        if (itmp != null) {
            userimage.setImageBitmap(itmp);
        }
        userimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent personintent = new Intent(MainFragmentAct.this, PersonInfoAct.class);
                personintent.putExtra("isME", true);
                startActivityForResult(personintent, 0);
            }
        });
        // menus must already be filled by initmenulist, because the adapter is built from that
        // list.
        adapter = new Menu_Adapter(this, menus);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectFragment(position); // 点击按下时选择对应的fragment
            }
        });
    }

    /**
     * Prefers a fragment the manager already holds under the tag String.valueOf(position), which
     * after a recreation is the restored one. Otherwise it falls back to the new instance in
     * mFragments. position must lie within 0..6, the size of both lists.
     */
    private void selectFragment(int position) {
        mCurrentIndex = position;
        adapter.setSelectedItem(position); // listview 点击按下时做出响应
        // 切换至每一个fragment
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(position));
        if (fragment == null) {
            fragment = mFragments.get(mCurrentIndex);
        }
        changeFragment3(R.id.sliding_content, fragment, mCurrentIndex);
        showSlidmenuContent(true);
    }

    /**
     * Content fragments by menu position; they must stay in the same order and size as menus,
     * because one index selects from both.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private List<SlideMenuBean> menus = new ArrayList<SlideMenuBean>();

    /**
     * Builds the seven menu entries. The add order below, not the order of creation, fixes each
     * entry's position: the joined-meetings entry is position 0 and the created-meetings entry is
     * position 1.
     */
    private void initmenulist() {
        // 创建会议
        SlideMenuBean i_created = new SlideMenuBean();
        i_created.setContent(getString(R.string.create_meetings));
        i_created.setDrawable(getResources().getDrawable((R.drawable.menu_create_meeting)));
        // 已参加的会议
        SlideMenuBean i_joined = new SlideMenuBean();
        i_joined.setContent(getString(R.string.join_meetings));
        i_joined.setDrawable(getResources().getDrawable((R.drawable.menu_join_meeting)));
        // 分享给我的
        SlideMenuBean share2me = new SlideMenuBean();
        share2me.setContent(getString(R.string.share_meetings));
        share2me.setDrawable(getResources().getDrawable((R.drawable.menu_share_meeting)));
        // 我提交的总结
        SlideMenuBean i_createdSumm = new SlideMenuBean();
        i_createdSumm.setContent(getString(R.string.submit_summarys));
        i_createdSumm.setDrawable(getResources().getDrawable((R.drawable.menu_submit_summary)));
        // 我审核过的总结
        SlideMenuBean applyed_summ = new SlideMenuBean();
        applyed_summ.setContent(getString(R.string.apply_summarys));
        applyed_summ.setDrawable(getResources().getDrawable((R.drawable.menu_submit_summary)));
        // 待我审批的总结
        SlideMenuBean applyebyme_summ = new SlideMenuBean();
        applyebyme_summ.setContent(getString(R.string.apply_summarysbyme));
        applyebyme_summ.setDrawable(getResources().getDrawable((R.drawable.menu_submit_summary)));
        // 加入网络会议
        SlideMenuBean join_network_meeting = new SlideMenuBean();
        join_network_meeting.setContent(getString(R.string.join_network_meeting));
        join_network_meeting.setDrawable(getResources().getDrawable((R.drawable.menu_submit_summary)));

        menus.add(i_joined);
        menus.add(i_created);
        menus.add(share2me);
        menus.add(i_createdSumm);
        menus.add(applyed_summ);
        menus.add(applyebyme_summ);
        menus.add(join_network_meeting);
    }

    Menu_Adapter adapter;
    ListView listview;

    /**
     * Creates one fragment per menu entry in the same order as menus. Only the constructor
     * argument tells the three meeting lists apart, and likewise the three summary lists.
     */
    private void initFragment() {

        MeetingListFragment ijoinFrag = new MeetingListFragment(2);
        MeetingListFragment icreatFrag = new MeetingListFragment(1);
        MeetingListFragment share2meFrag = new MeetingListFragment(3);

        SummaryListFragment i_createdSumm = new SummaryListFragment(0);
        SummaryListFragment applyed_summ = new SummaryListFragment(1);
        SummaryListFragment applyebyme_summ = new SummaryListFragment(2);

        JoinNetworkListFragment joinNetworkMeet = new JoinNetworkListFragment(4);

        mFragments.add(ijoinFrag);
        mFragments.add(icreatFrag);
        mFragments.add(share2meFrag);
        mFragments.add(i_createdSumm);
        mFragments.add(applyed_summ);
        mFragments.add(applyebyme_summ);
        mFragments.add(joinNetworkMeet);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (GlobalVar.UserInfo.avatar.contains("sdcard")) {
            userimage.setImageBitmap(BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar));
        } else {
            Bitmap itmp = aq.getCachedImage(GlobalVar.UserInfo.avatar);
            if (itmp != null) {
                userimage.setImageBitmap(itmp);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", mCurrentIndex);
    }
}
