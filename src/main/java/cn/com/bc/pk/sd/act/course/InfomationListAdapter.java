/*
 * Binds course material items to rows with a type icon, a title, a creation time and a favourite
 * star that toggles when tapped. A tap flips the item's is_fav flag at once and redraws the row,
 * then sends a favourite or unfavourite request through AQuery. The item id for the request comes
 * from getAttachment_id. Server errors are shown through ShowServiceMessage, and the list it reads
 * is shared with the activity that created it.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfomationListAdapter extends BaseAdapter {
    private List<Infomation> mInfomation = new ArrayList<Infomation>();
    private Context mContext;
    private BitmapUtils mBitmapUtils;
    private AQuery mAQuery;

    public InfomationListAdapter(Context context, List<Infomation> infomations) {
        mContext = context;
        // The caller's list replaces the default, so items added or removed there appear after
        // notifyDataSetChanged.
        mInfomation = infomations;
        mBitmapUtils = new BitmapUtils(mContext);
        mAQuery = new AQuery(context);
    }

    @Override
    public int getCount() {
        return mInfomation.size();
    }

    @Override
    public Infomation getItem(int position) {
        return mInfomation.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        Holder holder = null;
        // Views are inflated and looked up only for a new row; recycled rows reuse the Holder kept
        // in the tag.
        if (convertview == null) {
            holder = new Holder();
            convertview = LayoutInflater.from(mContext).inflate(R.layout.infomation_list_item, null);
            holder.imgUserhead = (ImageView) convertview.findViewById(R.id.infomation_list_item_userhead);
            holder.imgIsCollected = (ImageView) convertview.findViewById(R.id.infomation_list_item_iscollect);
            holder.txtTitle = (TextView) convertview.findViewById(R.id.infomation_list_item_title);
            holder.txtCreateTime = (TextView) convertview.findViewById(R.id.infomation_list_item_createtime);
            convertview.setTag(holder);
        } else {
            holder = (Holder) convertview.getTag();
        }
        final Infomation infomation = getItem(position);
        // The icon URL is GL_ADDRESS joined with the item's file_type value.
        mBitmapUtils.display(holder.imgUserhead,
                HttpAddress.GL_ADDRESS + infomation.getFile_type());
        holder.txtTitle.setText("" + infomation.getTitle());
        holder.txtCreateTime.setText("" + infomation.getCreatetime());
        // is_fav 0 shows the plain collect icon; any other value shows the favourite star.
        if(infomation.getIs_fav()==0) { // 未收藏
            holder.imgIsCollected.setImageResource(R.drawable.collect_icon);
        } else {
            holder.imgIsCollected.setImageResource(R.drawable.my_favorites_start_icon);
        }
        // The listener is set on every bind, so a recycled star always acts on the item now shown
        // in that row.
        holder.imgIsCollected.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("zj", getItem(position).getTitle() + 
                        ", infomation.getIs_fav() = " + getItem(position).getIs_fav());
                // The current flag decides the direction: 1 cancels the favourite; anything else
                // adds it.
                if(getItem(position).getIs_fav() == 1) { // 收藏过
                    // The flag is changed locally before the request returns, so the star updates
                    // at once.
                    infomation.setIs_fav(0);
                    cancelFav(position, infomation);
                } else { // 未收藏
                    infomation.setIs_fav(1);
                    doFav(position, infomation);
                }
                // Redraws the rows so the star shows the flag that was just changed.
                notifyDataSetChanged();
            }
            
        });
        return convertview;
    }

    
    /**
     * Sends the unfavourite request for the item's attachment id with source "3" and type 2. A
     * non-zero response code is shown through ShowServiceMessage.
     */
    private void cancelFav(final int position, final Infomation infomation){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", HttpAddress.TOKEN);
        params.put("source", "3");
        params.put("type", 2);
        params.put("message_id", getItem(position).getAttachment_id());
        mAQuery.ajax(HttpAddress.CANCEL_FAV, params, String.class,
                new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String object,
                            AjaxStatus status) {
                        Log.i("zj", "url = " + url);
                        Log.i("zj", "object = " + object);
                        Log.i("zj", "code = " + status.getCode());
                        if (result == null) {
                            Toast.makeText(mContext,
                                    R.string.error_connect,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // The response body is parsed for its "code"; JSON errors are only
                                // printed.
                                JSONObject job = new JSONObject(object);
                                if (job.getInt("code") != 0) {
                                    ShowServiceMessage.Show(mContext,
                                            job.getString("code"));
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    
    /**
     * Sends the favourite request with the same parameters as cancelFav, but to FAV_DO.
     */
    private void doFav(int position, final Infomation infomation){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", HttpAddress.TOKEN);
        params.put("source", "3");
        params.put("type", 2);
        params.put("message_id", getItem(position).getAttachment_id());
        mAQuery.ajax(HttpAddress.FAV_DO, params, String.class,
                new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String object,
                            AjaxStatus status) {
                        Log.i("zj", "url = " + url);
                        Log.i("zj", "object = " + object);
                        Log.i("zj", "code = " + status.getCode());
                        if (result == null) {
                            Toast.makeText(mContext,
                                    R.string.error_connect,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject job = new JSONObject(object);
                                if (job.getInt("code") != 0) {
                                    ShowServiceMessage.Show(mContext,
                                            job.getString("code"));
                                } else {
                                    // On code 0 the flag is set to 1 again, the state the click
                                    // handler already set.
                                    infomation.setIs_fav(1);
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    
    class Holder {
        ImageView imgUserhead;
        ImageView imgIsCollected;
        TextView txtTitle;
        TextView txtCreateTime;
    }
}
