/*
 * Screen for picking people, departments or groups, opened with boolean extras that choose which
 * tab pages are built. In single-choice mode it shows one people page with the tab strip and
 * confirm button hidden. In multi-choice mode it shows either a single department page or a people
 * page, optionally followed by department and group pages and an external-contacts page. On
 * confirm it merges the selections of every page into one set and returns it as "selectMembers"
 * with RESULT_OK.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ActMemberSelect extends FragmentActivity
{
	public static final String ONT_CHOSE_DEPARTMENT = "one_chose_department";
	public static final String MULTI_CHOICE_KEY = "isMultiChoice";
	public static final String CHOSE_EXTERNAL_KEY = "chose_external";
	public static final String IS_SELECT_DEPART = "is_select_depart";

    /**
     * 是否是多选
     * */
    protected boolean       mIsMutilChoice       = false;
    /**
     * 是否选择外部联系人
     * */
    protected boolean       mChoseExternal       = false;
    /**
     * 是否显示部门和群组页
     * */
    protected boolean       is_select_depart = true;

    /**
     * 前一个界面传入的成员
     * */
    protected ArrayList<SortModel> members;
   
    /**
     * 是否单选部门
     * */
    protected boolean one_chose_department = false;
    private TextView mHeadTitle;
    private ImageButton mHeadRight;
    private ViewPager   mViewPager;
    private PagerTab    mPagerTab;
	/**
	 * A set, so a member picked on two pages appears once, by SortModel's equals and hashCode.
	 */
	private HashSet<SortModel> mAllDatas = new HashSet<SortModel>();
    private List<String>       mTitles  = new ArrayList<String>();
    private ArrayList<Fragment > mSubFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	setContentView(R.layout.memberselect);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras the defaults are single choice, no external contacts, department pages
        // allowed and no single-department mode.
        mIsMutilChoice = bundle != null ? bundle.getBoolean(MULTI_CHOICE_KEY, false) : false;
        mChoseExternal = bundle != null ? bundle.getBoolean(CHOSE_EXTERNAL_KEY, false) : false;
        is_select_depart = bundle!= null ? bundle.getBoolean(IS_SELECT_DEPART, true) : true;
        one_chose_department = bundle != null ? bundle.getBoolean(ONT_CHOSE_DEPARTMENT, false) : false;
        members = (ArrayList<SortModel>) getIntent().getSerializableExtra("Members");
        initViews();
        initData();
        initListener();
    }

	private void initListener()
	{
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mHeadRight.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mAllDatas.clear();
				// Each page must be a SelectBaseFragment, or the cast throws here.
				for(Fragment fragment : mSubFragments)
				{
					mAllDatas.addAll(((SelectBaseFragment)fragment).getSelectDatas());
				}
				Intent intent = new Intent();
				intent.putExtra("selectMembers", mAllDatas);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}

	private void initData()
	{
		// The title and fragment lists are filled in matching order, so tab titles line up with
		// pages. For example, multi-choice with departments and external contacts allowed gives
		// people, department, group and external-contacts pages, in that order.
		if(!mIsMutilChoice)
		{
			findViewById(R.id.tabs).setVisibility(View.GONE);
			mHeadRight.setVisibility(View.INVISIBLE);
			mTitles.add(getString(R.string.member_select_title_1));
			mSubFragments.add(AllPeopleFragment.newInstance(mIsMutilChoice));
		}
		else
		{
			mHeadRight.setVisibility(View.VISIBLE);
			mHeadRight.setImageResource(R.drawable.button_ensure_xml);
			if(one_chose_department)
			{
				findViewById(R.id.tabs).setVisibility(View.GONE);
				mHeadTitle.setText(R.string.person_department);
				mTitles.add(getString(R.string.person_department));
				mSubFragments.add(DepartmentFragment.newInstance());
			}
			else
			{
				mSubFragments.add(AllPeopleFragment.newInstance(mIsMutilChoice));
				mTitles.add(getString(R.string.member_select_title_1));
				if(is_select_depart)
				{
					mSubFragments.add(DepartmentFragment.newInstance());
					mSubFragments.add(GroupFragment.newInstance());
					mTitles.add(getString(R.string.person_department));
					mTitles.add(getString(R.string.group));
				}
				if(mChoseExternal)
				{
					mTitles.add(getString(R.string.contact_external));
					mSubFragments.add(SelectContackExternalFragment.newInstance());
				}
			}
		}
		mViewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager(),mSubFragments,mTitles));
		// Keeping every page alive off screen means each fragment still exists and still holds its
		// selection when confirm iterates over them.
		mViewPager.setOffscreenPageLimit(mSubFragments.size());
		mPagerTab.setViewPager(mViewPager); 
	}

	private void initViews()
	{
		mHeadTitle = (TextView) findViewById(R.id.title_text);
		mHeadRight = (ImageButton) findViewById(R.id.title_right);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerTab = (PagerTab) findViewById(R.id.tabs);
		mHeadTitle.setText(R.string.title_select_member);
	}
}
