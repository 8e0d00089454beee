/*
 * Shows the signed-in user's profile summary and a menu of account actions inside a fragment.
 * After the view is inflated, onViewCreated reloads the stored user JSON into the shared
 * GlobalVar.UserInfo and fills the avatar and text fields from it. It then attaches one click
 * listener to the avatar and the menu rows. The listener switches on the clicked view's id to
 * start the profile, password, ranking or settings screens.
 */
package cn.com.pelrovio.projectk.act.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.ModifyPw_AuthAct;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.act.person.PersonScoreList;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.circleimageview.CircleImageView;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoreFragment extends Fragment
{
    /**
     * Inflated in onCreateView and read by initData and initListener, which both run later from
     * onViewCreated, so it is set before they use it.
     */
    View     mRootView;
    AQuery   mAq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the view is not attached here; the fragment manager adds
        // the returned view to its container.
        mRootView = inflater.inflate(R.layout.my_main_layout, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initData must come first because it creates mAq, which initListener uses to find the
        // menu rows.
        initData();
        initListener();
    }

    private void initView()
    {
    }
    
    
    /**
     * 数据初始化
     */
    private void initData()
    {
        mAq = new AQuery(getActivity());
        
        /**
         * 初始化个人信息
         */
        String jsonStr = UserPreferenceUtil.getInstance().getUserInfo(getActivity());
        // With no stored user info the parse is skipped, and the fields below show whatever
        // GlobalVar.UserInfo already holds.
        if (jsonStr != null)
        {
            try
            {
                JSONObject jsonobj = new JSONObject(jsonStr);
                GlobalVar.UserInfo.insertData(jsonobj);
            }
            catch (JSONException e)
            {
                // A malformed stored string is only logged, and the display falls back to the
                // current GlobalVar.UserInfo values.
                e.printStackTrace();
            }
        }
        
        /**
         * 初始化UI
         */
        CircleImageView imageView = (CircleImageView)mRootView.findViewById(R.id.img_avatar);
        // An avatar value containing "http" anywhere is loaded as a full URL; anything else is
        // treated as a server path and prefixed, e.g. "/img/a.png" becomes HttpAddress.GL_ADDRESS
        // + "/img/a.png". Both branches pass the default avatar drawable to getImageOptions.
        if (GlobalVar.UserInfo.avatar.contains("http"))
        {
            BaseApplication.getImageLoader().displayImage(GlobalVar.UserInfo.avatar, imageView, BaseApplication.getImageOptions(R.drawable.user_default_avator));
        } else
        {
            BaseApplication.getImageLoader().displayImage(HttpAddress.GL_ADDRESS + GlobalVar.UserInfo.avatar, imageView, BaseApplication.getImageOptions(R.drawable.user_default_avator));
        }

        // The name, position, experience, score and company text come straight from
        // GlobalVar.UserInfo as loaded above.
        mAq.id(R.id.txt_member).text(GlobalVar.UserInfo.member_name);
        mAq.id(R.id.txt_position).text(GlobalVar.UserInfo.position_name);
        mAq.id(R.id.txt_level).text(GlobalVar.UserInfo.exp);
        mAq.id(R.id.txt_score).text(GlobalVar.UserInfo.score);
        mAq.id(R.id.current_enterprise_edit_tv).text(GlobalVar.UserInfo.company_name);
        
    }
    
    /**
     * 初始化监听器
     */
    private void initListener()
    {
    	 // One listener serves every clickable view and tells them apart by view id, so a new row
    	 // needs both a case here and a registration below.
    	 View.OnClickListener onClickListener = new View.OnClickListener()
         {

             @Override
             public void onClick(View v)
             {
                 switch (v.getId())
                 {
                     case R.id.img_avatar:
                     {
                         Intent intent = new Intent();
                         intent.setClass(getActivity(), PersonInfoAct.class);
                         // Starts PersonInfoAct with the extra isME set to true, the same launch
                         // the home grid fragment makes from its avatar.
                         intent.putExtra("isME", true);
                         startActivity(intent);
                         break;
                     }
                     case R.id.invite_colleagues_linearlayout:
                     {

                         break;
                     }
                     case R.id.recommend_gouuse_tofriends_linearlayout:
                     {

                         break;
                     }
                     case R.id.modify_pwd_linearlayout:
                     {
                         Intent modifyPwdIntent = new Intent(getActivity(), ModifyPw_AuthAct.class);
                         startActivity(modifyPwdIntent);
                         break;
                     }
                     case R.id.integral_ranking_linearlayout:
                     {
                         Intent scorelist = new Intent(getActivity(), PersonScoreList.class);
                         startActivity(scorelist);
                         break;
                     }
                     case R.id.third_party_login_linearlayout:
                     {

                         break;
                     }
                     case R.id.seting_linearLayout:
                     {
                        Intent setIntent = new Intent(getActivity(), MySetActivity.class);
                        startActivity(setIntent);
                         break;
                     }
                 }
             }
         };
         // The menu rows are looked up through mAq, which wraps the host activity, while the
         // avatar at the end is looked up directly in mRootView.
         mAq.id(R.id.invite_colleagues_linearlayout).getView().setOnClickListener(onClickListener);
         mAq.id(R.id.recommend_gouuse_tofriends_linearlayout).getView().setOnClickListener(onClickListener);
         mAq.id(R.id.modify_pwd_linearlayout).getView().setOnClickListener(onClickListener);
         mAq.id(R.id.integral_ranking_linearlayout).getView().setOnClickListener(onClickListener);
         mAq.id(R.id.third_party_login_linearlayout).getView().setOnClickListener(onClickListener);
         mAq.id(R.id.seting_linearLayout).getView().setOnClickListener(onClickListener);
         mRootView.findViewById(R.id.img_avatar).setOnClickListener(onClickListener);
    }
}
