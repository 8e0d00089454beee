/*
 * Hosts three task list fragments behind a sliding menu, with the user's avatar in the menu
 * opening the personal info screen. onCreate builds the fragments, sets up the menu and its click
 * listener, shows the first fragment and clears one notification. A menu tap uses its position to
 * pick the fragment from mFragments, so the menu entries and the fragment list must stay in the
 * same order. Results returned to this activity are routed by result code to one of the three
 * fragments.
 */
package cn.com.pelrovio.projectk.act.task2;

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
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;
import com.google.common.collect.Lists;

import java.util.List;

public class TaskActivity extends BaseFragActivity {

    ListView menuListView;
    Effect_shade_ImageView userimage;
    /**
     * These equal the second arguments passed to TaskFragment.newInstance for the three fragments,
     * in the same order.
     */
    public static final int ITEM1 = 4;
    public static final int ITEM2 = 5;
    public static final int ITEM3 = 7;

    /**
     * 当前选中的位置
     */
    int mIndex;

    /**
     * Index-aligned with the menu entries from getMenuBeans: positions 0, 1 and 2 select the
     * first, second and third fragment.
     */
    List<Fragment> mFragments = Lists.newArrayList();
    AQuery mAQuery;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidingmenu_content);

        mAQuery = new AQuery(this);

        // Fragments are built whenever the list is empty, on a fresh start and after a restore.
        if (mFragments.isEmpty()) {
            mFragments.add(TaskFragment.newInstance(getString(R.string.task_title_1), 4));
            mFragments.add(TaskFragment.newInstance(getString(R.string.task_title_2), 5));
            mFragments.add(TaskFragment.newInstance(getString(R.string.task_title_3), 7));
        }
        initSlidMenu();
        initMenuList();
        // initListener must come after initMenuList, because it attaches to menuListView, which
        // initMenuList assigns.
        initListener();

        userimage = (Effect_shade_ImageView)getSlidChildView(R.id.contact_main_user);
        Bitmap preset =  mAQuery.getCachedImage(GlobalVar.UserInfo.avatar);
        // The avatar image is set only when it is already cached; the click listener either way.
        if(preset !=null){
            userimage.setImageBitmap(preset);
        }
        userimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent personintent = new Intent(TaskActivity.this,PersonInfoAct.class);
                personintent.putExtra("isME",true);
                startActivityForResult(personintent,0);
            }
        });
        // mIndex still holds its default of 0 here, so the first fragment is shown at start.
        changeFragment3(R.id.sliding_content, mFragments.get(0), mIndex);
        NotificationUtil.getInstance(this).clearNotification(13);
    }

    private void initListener() {
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end of mFragments would make get throw
                // IndexOutOfBoundsException, so the menu must not list more than three entries.
                mIndex = position;
                //把当前的set为selected
                menuAdapter.setSelectedItem(position);
                changeFragment3(R.id.sliding_content, mFragments.get(position), position);
                //展示内容
                showSlidmenuContent(true);
            }
        });
    }

    private void initMenuList() {
        menuListView = (ListView) getSlidChildView(R.id.menu_list);
        // menuAdapter is inherited, and the item click listener later uses it to mark the
        // selection.
        menuAdapter = new Menu_Adapter(this, getMenuBeans());
        menuListView.setAdapter(menuAdapter);
    }


    /**
     * Appends to the inherited menuBeans list instead of a new one, so each call adds three more
     * entries; the order here must match the fragment order in onCreate.
     */
    public List<SlideMenuBean> getMenuBeans() {
        SlideMenuBean slideMenuBean1 = new SlideMenuBean();
        slideMenuBean1.setContent(getString(R.string.task_title_1));
        slideMenuBean1.setDrawable(getResources().getDrawable(R.drawable.document_mydoc));
        menuBeans.add(slideMenuBean1);
        SlideMenuBean slideMenuBean2 = new SlideMenuBean();
        slideMenuBean2.setContent(getString(R.string.task_title_2));
        slideMenuBean2.setDrawable(getResources().getDrawable(R.drawable.clock_kaoqinjilu));
        menuBeans.add(slideMenuBean2);
        SlideMenuBean slideMenuBean3 = new SlideMenuBean();
        slideMenuBean3.setContent(getString(R.string.task_title_3));
        slideMenuBean3.setDrawable(getResources().getDrawable(R.drawable.clock_kaoqinjilu));
        menuBeans.add(slideMenuBean3);
        return menuBeans;
    }

    /**
     * 返回数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch keys on resultCode, not requestCode: 100 goes to the first fragment, 101 to the
        // second and 102 to the third. Any other code, such as RESULT_OK (-1) from the avatar
        // screen, reaches only the super call.
        if (resultCode == 100) {
            ((TaskFragment) mFragments.get(0)).onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 101) {
            ((TaskFragment) mFragments.get(1)).onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 102) {
            ((TaskFragment) mFragments.get(2)).onActivityResult(requestCode, resultCode, data);
        }

    }

}
