package cn.com.pelrovio.projectk.act.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Main_Function;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager数据适配器
 */
public class EntranceViewFactory_2 implements OnClickListener {
    /* 是否不能启动目标activity */
    public static final String NO_START2ACTIVITY = "isTheSetNoStart";
    private List<View> views = new ArrayList<View>();
    private int currentPage = 0;
    private Activity act;
    private Resources res;
    private LinearLayout applicationView;
    private List<Main_Function> fuctionlist;

    public EntranceViewFactory_2(Activity act, List<Main_Function> fuctionlist) {
        this.act = act;
        this.fuctionlist = fuctionlist;
        res = act.getResources();
    }

    /**
     * Splits the function list into pages of 8 entries, e.g. 19 entries give 3 pages holding 8, 8
     * and 3; an empty list gives no pages.
     */
    private List<View> initViews() {
        views.clear();
        int pageCount;
        if (fuctionlist.size() % 8 == 0) {
            pageCount = fuctionlist.size() / 8;
        } else {
            pageCount = fuctionlist.size() / 8 + 1;
        }
        String pakgeName = act.getPackageName();
        for (int i = 0; i < pageCount; i++) {
            View view = act.getLayoutInflater().inflate(R.layout.main_centralay, null);
            /**
             * 当前页面的内容条数
             */
            int pageContentcount;
            /**
             * 如果是最后一页
             */
            if (i == pageCount - 1) {
                // A remainder of 0 means the last page is full, e.g. 16 entries leave 8 on page 2.
                pageContentcount = fuctionlist.size() % 8;
                if (pageContentcount == 0) {
                    pageContentcount = 8;
                }
            } else {
                pageContentcount = 8;
            }
            // Slot ids run main_centraimg_1 to _8, so j is 1-based and the list index is i * 8 + j
            // - 1.
            for (int j = 1; j < pageContentcount + 1; j++) {
                ImageView img = (ImageView) view.findViewById(res.getIdentifier("main_centraimg_" + j, "id", pakgeName));
                TextView text = (TextView) view.findViewById(res.getIdentifier("main_centratxt_" + j, "id", pakgeName));
                TextView num = (TextView) view.findViewById(res.getIdentifier("main_centratmsg_" + j, "id", pakgeName));
                Main_Function bean = fuctionlist.get(i * 8 + j - 1);
                // Only filled slots are made visible and clickable; any others keep the layout's
                // own visibility.
                img.setImageResource(bean.getF_imageId());
                ((View) img.getParent()).setVisibility(View.VISIBLE);
                ((View) img.getParent()).setOnClickListener(this);
                text.setText(bean.getF_name());
                // the function's unread count is that of the pushes kept for its app id
                bean.setF_msnNum(String.valueOf(NotificationUtil.getInstance(act).getAppNotificationCount(Integer.parseInt(bean.getF_id()))));
                // 如果消息数不为空且不为0
                if (null != bean.getF_msnNum() && !bean.getF_msnNum().equals("0")) {
                    num.setText(bean.getF_msnNum());
                    num.setVisibility(View.VISIBLE);
                } else {
                    num.setVisibility(View.GONE);
                }
            }
            views.add(view);
        }
        return views;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped slot to its 0-based index on the page; an unlisted id falls back to slot
        // 0.
        int currentItemIndex = 0;// 当前点击的位置索引
        switch (v.getId()) {
            case R.id.main_centralay_1:
                currentItemIndex = 0;
                break;
            case R.id.main_centralay_2:
                currentItemIndex = 1;
                break;
            case R.id.main_centralay_3:
                currentItemIndex = 2;
                break;
            case R.id.main_centralay_4:
                currentItemIndex = 3;
                break;
            case R.id.main_centralay_5:
                currentItemIndex = 4;
                break;
            case R.id.main_centralay_6:
                currentItemIndex = 5;
                break;
            case R.id.main_centralay_7:
                currentItemIndex = 6;
                break;
            case R.id.main_centralay_8:
                currentItemIndex = 7;
                break;
        }
        // currentPage must track the pager, which onPageSelected does; otherwise the tap resolves
        // to the wrong function.
        Main_Function bean = fuctionlist.get(currentPage * 8 + currentItemIndex);
        Intent intent = null;
        //外勤处理
        if (bean.getF_invokeTo().equals("cn.com.pelrovio.projectk.act.legwork.LegWorkActivity")){
            // The field-work entry is blocked with a toast when IS_OUTWROK is 0.
            if (GlobalVar.UserInfo.IS_OUTWROK==0){
                Toast.makeText(act, R.string.toast_main_prompt_1, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // 日志周报
        else if (bean.getF_invokeTo().equals("cn.com.pelrovio.projectk.act.dailyweekly.DayWeeklyAct")) {
            // Only users with junior == 1 open the daily/weekly screen with subId 21 and return;
            // others fall through to the plain launch below.
            if (GlobalVar.UserInfo.junior == 1) {
                try {
                    intent = new Intent(act, Class.forName(bean.getF_invokeTo()));
                    intent.putExtra("subId", 21);
                    act.startActivity(intent);
                } catch (Exception e) {
                    // If Class.forName fails, intent is still null here and this call throws.
                    if (!intent.getBooleanExtra(NO_START2ACTIVITY, false)) {
                        Toast.makeText(act, R.string.toast_main_prompt_2, Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                }
                return;
            }
        }
        // Every other entry starts the activity named by its class name; an unknown name shows a
        // toast.
        try {
            Intent intent1 = new Intent(act, Class.forName(bean.getF_invokeTo()));
            act.startActivity(intent1);
        } catch (Exception e) {
            Toast.makeText(act, R.string.toast_main_prompt_2, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all page views on each call.
     */
    public PagerAdapter getViewPagerAdapter() {
        initViews();
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and recreate pages on every data-set change.
                return POSITION_NONE;
            }
        };
        return mPagerAdapter;
    }

    /**
     * Must be called before NotifyDataChange, which fills this container and would fail on null.
     */
    public LinearLayout getApplicationView() {
        applicationView = new LinearLayout(act);
        return applicationView;
    }

    /**
     * 数据变化时的变更
     */
    public void NotifyDataChange() {
        // Rebuilds the whole block from scratch: optional network error bar, pager, page dots,
        // divider.
        applicationView.removeAllViews();
        float onePx = GlobalVar.getPx(act);
        applicationView.setOrientation(LinearLayout.VERTICAL);
        applicationView.setGravity(Gravity.CENTER);
        LayoutParams applicationViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (180 * onePx));
        ViewPager mViewPager = new ViewPager(act);
        mViewPager.setAdapter(getViewPagerAdapter());
        mViewPager.setBackgroundColor(act.getResources().getColor(R.color.light_gray));
        // 页码指示器
        final LinearLayout mPagecontrol = new LinearLayout(act);
        mPagecontrol.setBackgroundColor(act.getResources().getColor(R.color.light_gray));
        mPagecontrol.setPadding(0, 0, 0, 5);
        mPagecontrol.setGravity(Gravity.CENTER);
        mPagecontrol.setOrientation(LinearLayout.HORIZONTAL);
        // Dot sizes and margins are scaled by the value from GlobalVar.getPx, e.g. 14 units become
        // the dot's width and height.
        LayoutParams pageControlLP = new LayoutParams((int) (14 * onePx), (int) (14 * onePx));
        pageControlLP.leftMargin = (int) (10 * onePx);
        pageControlLP.rightMargin = (int) (10 * onePx);
        for (int i = 0; i < views.size(); i++) {
            ImageView image = new ImageView(act);
            // The first dot starts selected; dot drawables are looked up by name as pagecontrolN
            // and pagecontrolN_p, so one pair must exist per page.
            if (i == 0) {
                image.setImageResource(R.drawable.pagecontrol1_p);
            } else {
                int id = act.getResources().getIdentifier("pagecontrol" + (i + 1), "drawable", act.getPackageName());
                image.setImageResource(id);
            }
            mPagecontrol.addView(image, pageControlLP);
        }
        /**
         * 如果网络不可用的话
         */
        if (!NetworkUtils.isNetworkConnected(act)) {
            View netErrView = LayoutInflater.from(act).inflate(R.layout.main_net_err_view, null);
            applicationView.addView(netErrView);
            netErrView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.startActivity(new Intent(act, NetworkWarningActivity.class));
                }
            });
        }
        applicationView.addView(mViewPager, applicationViewLP);
        applicationView.addView(mPagecontrol);
        // 添加分隔线
        ImageView imgLine = new ImageView(act);
        LayoutParams linePL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linePL.topMargin = (int) (6 * onePx);
        imgLine.setBackgroundResource(R.drawable.listview_divider);
        LinearLayout lineLay = new LinearLayout(act);
        lineLay.setOrientation(LinearLayout.VERTICAL);
        lineLay.setBackgroundColor(act.getResources().getColor(R.color.light_gray));
        lineLay.addView(imgLine, linePL);
        applicationView.addView(lineLay);
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps currentPage in step so onClick computes currentPage * 8 + slot.
                setCurrentPage(arg0);
                for (int i = 0; i < mPagecontrol.getChildCount(); i++) {
                    ImageView iv = (ImageView) mPagecontrol.getChildAt(i);
                    if (i == arg0) {
                        int id = act.getResources().getIdentifier("pagecontrol" + (i + 1) + "_p", "drawable", act.getPackageName());
                        iv.setImageResource(id);
                    } else {
                        int id = act.getResources().getIdentifier("pagecontrol" + (i + 1), "drawable", act.getPackageName());
                        iv.setImageResource(id);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
}
