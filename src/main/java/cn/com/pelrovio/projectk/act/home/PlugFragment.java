/*
 * Builds the home screen grid of installed functions, with the user's avatar and name above it.
 * onViewCreated fills GlobalVar.UserInfo from the stored JSON, shows any cached function list at
 * once, and requests the current list from HttpAddress.INSTALLED. The cache and the response both
 * pass through parseFuction. It maps server app_id entries onto the static FunctionList entries in
 * mFuctionlist, writes the array back as the new cache and refreshes the adapter. The adapter and
 * the item click listener both read mFuctionlist, and a tapped item starts the activity whose
 * class name the function holds.
 */
package cn.com.pelrovio.projectk.act.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Main_Function;
import cn.com.pelrovio.projectk.gl.FunctionList;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.circleimageview.CircleImageView;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlugFragment extends Fragment
{
    /**
     * Intent extra key. When a daily-report launch fails, the error toast is skipped if the built
     * intent carries this extra as true.
     */
    public static final String NO_START2ACTIVITY = "isTheSetNoStart";
    private PullToRefreshGridView  mPlugLayout;
    private AQuery                 mAQuery;
    private PlugAdapter            mAdapter;
    private CircleImageView mImgAvatar;
    private ImageButton mBtnRight;
    private View mRootView;
    /**
     * Set true when a cached function list existed at start, and cleared again when the server's
     * array string differs in length from the cache.
     */
    boolean                        isHasFuctionCake = false;
    /**
     * The items shown in the grid, in display order. parseFuction rebuilds it, and the click
     * listener indexes it by position.
     */
    private List<Main_Function>    mFuctionlist     = new ArrayList<Main_Function>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated against the container without attaching; the fragment manager attaches the
        // returned view.
        mRootView = inflater.inflate(R.layout.home_fragment_layout, container, false);
        mImgAvatar = (CircleImageView)mRootView.findViewById(R.id.img_avatar);
        mBtnRight = (ImageButton)mRootView.findViewById(R.id.btn_right);
        mPlugLayout = (PullToRefreshGridView)mRootView.findViewById(R.id.gridview);
        setLoadingLayout();
        return mRootView;
    }

    private void setLoadingLayout()
    {
        // Blanks every label of the pull indicator and then removes its drawable, so pulling the
        // grid shows no text or icon.
        LoadingLayoutProxy loadingLayoutProxy = (LoadingLayoutProxy)mPlugLayout.getLoadingLayoutProxy();// 下拉刷新
        // 去掉下拉后的文字提示
        loadingLayoutProxy.setPullLabel("");// 刚下拉时，显示的提示
        loadingLayoutProxy.setLastUpdatedLabel("");
        loadingLayoutProxy.setRefreshingLabel("");
        loadingLayoutProxy.setReleaseLabel("");// 下来达到一定距离时，显示的提示
        // 去掉下拉后的图片提示
        mPlugLayout.getLoadingLayoutProxy().setLoadingDrawable(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity());
        // The adapter reads mFuctionlist directly, so it is attached before any data is parsed and
        // shows an empty grid until parseFuction notifies it.
        mAdapter = new PlugAdapter();
        mPlugLayout.setAdapter(mAdapter);
        mPlugLayout.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes mFuctionlist, the same list the adapter draws from.
                Main_Function bean = mFuctionlist.get(position);
                Intent intent = null;
                // 个人外勤判断权限
                if (bean.getF_invokeTo().equals("cn.com.pelrovio.projectk.act.legwork.LegWorkActivity"))
                {
                    // Field work opens only when IS_OUTWROK is non-zero. With 0 a toast is shown
                    // and nothing starts.
                    if (GlobalVar.UserInfo.IS_OUTWROK == 0)
                    {
                        Toast.makeText(getActivity(), R.string.toast_main_prompt_1, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (bean.getF_invokeTo().equals("cn.com.pelrovio.projectk.act.dailyweekly.DayWeeklyAct"))
                {
                    // 日报：junior为1时带上subId打开
                    if (GlobalVar.UserInfo.junior == 1)
                    {
                        // With junior equal to 1 the daily report opens with subId 21 and the
                        // method returns here; otherwise it falls through to the plain launch
                        // below.
                        try
                        {
                            intent = new Intent(getActivity(), Class.forName(bean.getF_invokeTo()));
                            intent.putExtra("subId", 21);
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            // intent is null when Class.forName failed, and then the toast is
                            // always shown. A built intent suppresses the toast only when it
                            // carries NO_START2ACTIVITY as true.
                            if (intent == null || !intent.getBooleanExtra(NO_START2ACTIVITY, false))
                            {
                                Toast.makeText(getActivity(), R.string.toast_main_prompt_2, Toast.LENGTH_SHORT).show();
                            }
                            e.printStackTrace();
                        }
                        return;
                    }

                }
                // The class is loaded by the full name stored in the function entry. An unknown
                // name or a failed start lands in the catch and shows toast_main_prompt_2.
                try
                {
                    intent = new Intent(getActivity(), Class.forName(bean.getF_invokeTo()));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    Toast.makeText(getActivity(), R.string.toast_main_prompt_2, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        mImgAvatar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same profile launch as the avatar in MyMoreFragment: PersonInfoAct with isME set
                // to true.
                Intent intent = new Intent();
                intent.setClass(getActivity(), PersonInfoAct.class);
                intent.putExtra("isME", true);
                startActivity(intent);
            }
        });

        // The user info loads first: the function list reads its member_id for function 20.
        setUserInfo();
        installFunction();
    }

    void setUserInfo()
    {
        // Null stored info or a parse failure leaves GlobalVar.UserInfo as it was, and the avatar
        // and name are then shown from those values.
        String jsonStr = UserPreferenceUtil.getInstance().getUserInfo(getActivity());
        if (jsonStr != null)
        {
            try
            {
                JSONObject jsonobj = new JSONObject(jsonStr);
                GlobalVar.UserInfo.insertData(jsonobj);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Avatars containing "http" load as given; others get HttpAddress.GL_ADDRESS in front,
        // e.g. "/img/a.png" becomes GL_ADDRESS + "/img/a.png".
        if (GlobalVar.UserInfo.avatar.contains("http"))
        {
            BaseApplication.getImageLoader().displayImage(GlobalVar.UserInfo.avatar, mImgAvatar, BaseApplication.getImageOptions(R.drawable.user_default_avator));
        } 
        else
        {
            BaseApplication.getImageLoader().displayImage(HttpAddress.GL_ADDRESS + GlobalVar.UserInfo.avatar, mImgAvatar, BaseApplication.getImageOptions(R.drawable.user_default_avator));
        }
        mAQuery.id(R.id.txt_username).text(GlobalVar.UserInfo.member_name);
    }

    /**
     * 安装功能
     */
    private void installFunction()
    {
        // The array saved by the last parse, or null when none was saved. With a cache the grid
        // fills before the network reply arrives.
        final String jsonCake = UserPreferenceUtil.getInstance().getInstallFuction(getActivity());
        if (jsonCake != null)
        {
            try
            {
               final  JSONArray jsonarrays = new JSONArray(jsonCake);
                parseFuction(jsonarrays);
                // When offline, the progress view is hidden right after the cache is shown, but
                // the request below is still sent.
                if (!NetworkUtils.isNetworkConnected(getActivity()))
                {
                    mAQuery.id(R.id.pub_progress).visibility(View.GONE);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Set after the try, so a cache that failed to parse still counts as present.
            isHasFuctionCake = true;
        }

        // Request parameters are the login token plus fixed source and version values.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        mAQuery.ajax(HttpAddress.INSTALLED, params, String.class, new AjaxCallback<String>()
        {
            public void callback(String url, String object_str, AjaxStatus status)
            {
                // A null body, as when the request fails, leaves the grid as built from the cache.
                if (object_str != null)
                {
                    // Removes the Unicode byte order mark so that JSONObject can parse a body that
                    // starts with it.
                    String s = object_str.replace("\ufeff", "");
                    try
                    {
                        JSONObject object = new JSONObject(s);
                        // A non-zero code is passed as a string to ShowServiceMessage, and the
                        // list is left unchanged.
                        if (object.getInt("code") != 0)
                        {
                            ShowServiceMessage.Show(getActivity(),object.getString("code"));
                        }
                        else
                        {
                            final JSONArray jsonarrays = object.getJSONArray("data");
                            // Only lengths are compared. A cache of "[]" against a reply with one
                            // entry differs and clears the flag, while a reply of equal length
                            // with other content keeps it.
                            if (jsonCake != null && jsonCake.length() != jsonarrays.toString().length())
                            {
                                isHasFuctionCake = false;
                            }
                            // The reply replaces the list and, through parseFuction, becomes the
                            // new cache.
                            parseFuction(jsonarrays);
                        }
                    }

                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    /**
	 * 解析
	 * @throws JSONException 
	 * 
	 * */
	private void parseFuction( JSONArray jsonarrays) throws JSONException
	{
		 // Saved before parsing, so the cache holds this array even if a later entry throws.
		 UserPreferenceUtil.getInstance().saveInstallFuction(getActivity(),jsonarrays.toString());
		// Cleared first, so each call rebuilds the list from scratch. A JSONException partway
		// through propagates to the caller and skips the prepend and the notify below.
		mFuctionlist.clear();
		for (int i=0;i< jsonarrays.length();i++)
		{
			JSONObject job = jsonarrays.getJSONObject(i);
			// Each server entry is compared with every static function by app_id. Entries with no
			// match are dropped, and an app_id listed twice is added twice.
			for(Main_Function fuc:FunctionList.fuctionlist)
			{
				if(job.getString("app_id").equals(fuc.getF_id()))
				{
					//app_id为20的功能需要判断权限
					if(job.getString("app_id").equals("20"))
					{
						//因为权限有分为管理员权限和一般的功能权限  所以首先检查这个人是否满足管理员权限要求，
						//如果不满足的话再对这个人是否具备这个功能做出一般的判断;
						boolean isAdded = false;
						// For app_id 20 the user qualifies by appearing in array_admin_member_id,
						// and isAdded then stops the admin_list check from adding the function
						// again. E.g. member_id "7" with ["3","7"] adds it once and skips
						// admin_list.
						JSONArray adminsArrays = job.optJSONArray("array_admin_member_id");
						if(adminsArrays != null)
						{
							int index = 0;
							for(index = 0; index < adminsArrays.length(); index++)
							{
								if(GlobalVar.UserInfo.member_id.equals(adminsArrays.getString(index)))
								{
									mFuctionlist.add(fuc);
									isAdded = true;
									break;
								}
							}
						}
						// If the function is not yet added, the user can still qualify through
						// usage_amount.admin_list. A missing object or array gives no access by
						// that route.
						JSONObject checkPermissionOjb 	= job.optJSONObject("usage_amount");
						if(checkPermissionOjb != null)
						{
							JSONArray checkPermissionArrays = checkPermissionOjb.optJSONArray("admin_list");
							if((!isAdded) && (checkPermissionArrays != null))
							{
								int index = 0;
								for(index = 0; index < checkPermissionArrays.length(); index++)
								{
									if(GlobalVar.UserInfo.member_id.equals(checkPermissionArrays.getString(index)))
									{
										mFuctionlist.add(fuc);
										break;
									}
								}
							}
						}
						
					}else
					{
						// Any other matched app_id is added without a permission check.
						mFuctionlist.add(fuc);
					}				
				}
			}
		}
			// Inserting index 1 and then index 0 at the front leaves fuctionlist[0] first and
			// fuctionlist[1] second, ahead of the server functions. These two show regardless of
			// the reply, and the static list must hold at least two entries.
			mFuctionlist.add(0, FunctionList.fuctionlist.get(1));
			mFuctionlist.add(0, FunctionList.fuctionlist.get(0));
		// The grid is notified only after the list is complete.
		mAdapter.notifyDataSetChanged();
	}
    
    

    class PlugAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // The count follows the current size of mFuctionlist.
            return mFuctionlist.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh item view is inflated for each call, and its name and icon resource come
            // from the function at position.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_plug_layout, parent, false);
            ImageView imageView = (ImageView)view.findViewById(R.id.img_plug);
            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(mFuctionlist.get(position).getF_name());
            imageView.setImageResource(mFuctionlist.get(position).getF_imageId());
            return view;
        }

    }
}
