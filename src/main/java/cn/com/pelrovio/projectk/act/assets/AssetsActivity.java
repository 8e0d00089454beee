/*
 * Hosts the asset screens behind a sliding menu, showing one of eight fragments in
 * R.id.content_place. The fragments are created in a fixed order that matches the eight menu
 * entries. onCreate must build the menu (initView) before initData, which highlights an item
 * through menuAdapter, and before initListener, which attaches to the menu list that initView
 * looks up. The action intent extra picks the starting page; later, menu taps pick a fragment by
 * title and slide the content back into view.
 */
package cn.com.pelrovio.projectk.act.assets;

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
import cn.com.pelrovio.projectk.act.assets.fragment.ApplyRecordFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.AuditRecordFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.AuditedRecordFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.MyDeviceFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.MyUnderlingFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.ReturnRecordFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.ScrapRecordFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.TransferFragment;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class AssetsActivity extends BaseFragActivity{
    /**
     * Notification id cleared in initData, so opening this screen removes any notification posted
     * under the same id.
     */
    public static final int ASSET_APP_ID = 22;
    private static final String TAG = AssetsActivity.class.getSimpleName();
    private static final boolean DEBUG = true;
    private ListView menuListView;
    Effect_shade_ImageView userimage;

    /**
     * Index i here must match position i in getMenuBeans and the indexes used by the action switch
     * and the click listener.
     */
    private ArrayList<Fragment> mFragments = Lists.newArrayList();


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.legwork_layout);
        initVariable();
        initView();
        initData();
        initListener();
    }

    private void initData() {
        // Order matters: index 0 is MyDeviceFragment, 5 AuditRecordFragment and 7
        // MyUnderlingFragment, in step with the menu entries.
        mFragments.add(new MyDeviceFragment());
        mFragments.add(new ApplyRecordFragment());
        mFragments.add(new ReturnRecordFragment());
        mFragments.add(new ScrapRecordFragment());
        mFragments.add(new TransferFragment());
        mFragments.add(new AuditRecordFragment());
        mFragments.add(new AuditedRecordFragment());
        mFragments.add(new MyUnderlingFragment());
        // Only actions 1 to 5 select another page; any other value, including the default 0 when
        // the extra is absent, opens index 0. Example: action 3 shows ScrapRecordFragment and
        // highlights menu row 3.
        int action = getIntent().getIntExtra("action", 0);
        switch (action){
            case 1:
                changeFragment(R.id.content_place, mFragments.get(1));
                menuAdapter.setSelectedItem(1);
                break;
            case 2:
                changeFragment(R.id.content_place, mFragments.get(2));
                menuAdapter.setSelectedItem(2);
                break;
            case 3:
                changeFragment(R.id.content_place, mFragments.get(3));
                menuAdapter.setSelectedItem(3);
                break;
            case 4:
                changeFragment(R.id.content_place, mFragments.get(4));
                menuAdapter.setSelectedItem(4);
                break;
            case 5:
                changeFragment(R.id.content_place, mFragments.get(5));
                menuAdapter.setSelectedItem(5);
                break;
            default:
                changeFragment(R.id.content_place, mFragments.get(0));
                menuAdapter.setSelectedItem(0);
                break;
        }
        // Runs after the starting page is chosen, on every onCreate.
        NotificationUtil.getInstance(AssetsActivity.this).clearNotification(ASSET_APP_ID);
    }

    private void initView() {
        initMenuList();
        initUserImage();
    }

    private void initUserImage() {
        // The avatar view is looked up in the sliding menu, so initSlidMenu must have run first,
        // which initView ensures by calling initMenuList before this.
        userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);

        AQuery aq = new AQuery(this);

        // Only an avatar already in the AQuery cache is shown, with nothing fetched here; if it
        // isn't cached, the image gets no bitmap, but a tap still opens the profile.
        Bitmap preset = aq.getCachedImage(GlobalVar.UserInfo.avatar);
        if (preset != null) {
            userimage.setImageBitmap(preset);
        }
        // The profile opens with isME set to true and request code 0.
        userimage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent personintent = new Intent(AssetsActivity.this, PersonInfoAct.class);
                personintent.putExtra("isME",true);
                startActivityForResult(personintent, 0);
            }
        });
    }

    private void initVariable() {
    }

    private void initListener() {
        // menuListView is assigned in initMenuList, so this must run after initView.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The highlight follows the tapped position, but the fragment is chosen by title
                // text. A title matching none of the strings changes no page but still slides back
                // to the content.
                menuAdapter.setSelectedItem(position);
                SlideMenuBean menuBean = (SlideMenuBean) adapterView.getAdapter().getItem(position);
                String title = menuBean.getContent();
                if(getString(R.string.my_device).equals(title)){
                    changeFragment(R.id.content_place,mFragments.get(0));
                }else if(getString(R.string.apply_record).equals(title)){
                    changeFragment(R.id.content_place,mFragments.get(1));
                }else if(getString(R.string.return_record).equals(title)){
                    changeFragment(R.id.content_place,mFragments.get(2));
                }else if(getString(R.string.scrap_record).equals(title)){
                    changeFragment(R.id.content_place,mFragments.get(3));
                }else if(getString(R.string.transfer_record).equals(title)){
                    changeFragment(R.id.content_place,mFragments.get(4));
                }else if(getString(R.string.audit_record).equals(title)){
                    changeFragment(R.id.content_place,mFragments.get(5));
                }else if(getString(R.string.audited_record).equals(title)){
                    changeFragment(R.id.content_place,mFragments.get(6));
                }else if(getString(R.string.my_underling).equals(title)){
                    changeFragment(R.id.content_place,mFragments.get(7));
                }
                showContent();
            }
        });
    }

    /**
     * Each entry pairs a menu string with an icon; the order here defines menu positions 0 to 7
     * and must stay in step with mFragments.
     */
    private List<SlideMenuBean> getMenuBeans () {
        List<SlideMenuBean> menuBeans = new ArrayList<>();
        SlideMenuBean mydevice = new SlideMenuBean();
        mydevice.setContent(getString(R.string.my_device));
        mydevice.setDrawable(getResources().getDrawable(R.drawable.icon_wodeshebei));
        menuBeans.add(mydevice);

        SlideMenuBean applyRecord = new SlideMenuBean();
        applyRecord.setContent(getString(R.string.apply_record));
        applyRecord.setDrawable(getResources().getDrawable(R.drawable.clock_kaoqinjilu));
        menuBeans.add(applyRecord);

        SlideMenuBean returnRecord = new SlideMenuBean();
        returnRecord.setContent(getString(R.string.return_record));
        returnRecord.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
        menuBeans.add(returnRecord);

        SlideMenuBean scrapRecord = new SlideMenuBean();
        scrapRecord.setContent(getString(R.string.scrap_record));
        scrapRecord.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
        menuBeans.add(scrapRecord);

        SlideMenuBean transferRecord = new SlideMenuBean();
        transferRecord.setContent(getString(R.string.transfer_record));
        transferRecord.setDrawable(getResources().getDrawable(R.drawable.document_mydoc));
        menuBeans.add(transferRecord);

        //审核
        SlideMenuBean auditRecord = new SlideMenuBean();
        auditRecord.setContent(getString(R.string.audit_record));
        auditRecord.setDrawable(getResources().getDrawable(R.drawable.clock_daiwopifu));
        menuBeans.add(auditRecord);

        SlideMenuBean auditedRecord = new SlideMenuBean();
        auditedRecord.setContent(getString(R.string.audited_record));
        auditedRecord.setDrawable(getResources().getDrawable(R.drawable.clock_woyipifu));
        menuBeans.add(auditedRecord);

        SlideMenuBean myUnderling = new SlideMenuBean();
        myUnderling.setContent(getString(R.string.my_underling));
        myUnderling.setDrawable(getResources().getDrawable(R.drawable.linkbook_people));
        menuBeans.add(myUnderling);

        return menuBeans;
    }

    private void initMenuList() {
        // initSlidMenu runs first so getSlidChildView can find the list inside the sliding menu.
        // menuAdapter is an inherited field that initData and the click listener use later.
        initSlidMenu();
        menuListView = (ListView) getSlidChildView(R.id.menu_list);
        menuAdapter = new Menu_Adapter(AssetsActivity.this, getMenuBeans());
        menuListView.setAdapter(menuAdapter);
    }

    public void showMenu() {
        menu.showMenu(true);
    }

    public void showContent() {
        // Called after every menu tap so the chosen page comes back into view.
        menu.showContent(true);
    }
}
