/*
 * Binds Course objects to rows showing a cover image, the title, the speaker, the join count and
 * the commend count. It reads the list it was given in its constructor, so whoever fills that list
 * must call notifyDataSetChanged. Rows are recycled through a Holder stored in the view tag.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class HotCourseListAdapter extends BaseAdapter {
    private Context mContext;
    private BitmapUtils mBitmapUtils;
    private List<Course> mCourses = new ArrayList<Course>();
    private BitmapDisplayConfig displayConfig;
    
    public HotCourseListAdapter(Context context, ArrayList<Course> courses) {
        mContext = context;
        // Replaces the default empty list with the caller's list, so the adapter always shows the
        // caller's current contents.
        mCourses = courses;
        mBitmapUtils = new BitmapUtils(mContext);
        displayConfig = new BitmapDisplayConfig();
        // The same default avatar drawable is shown while a cover loads and when the load fails.
        displayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.user_default_avator));
        displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.user_default_avator));
    }


    @Override
    public int getCount() {
        return mCourses.size();
    }

    @Override
    public Course getItem(int position) {
        return mCourses.get(position);     
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated only when there is no recycled view; otherwise the Holder saved in
        // the tag supplies the child views without repeated lookups.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.courses_list_item, null);
            holder = new Holder();
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.course_list_item_avatar);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.course_list_item_title);
            holder.txtSpeaker = (TextView) convertView.findViewById(R.id.course_list_item_speaker);
            holder.txtNumPeople = (TextView) convertView.findViewById(R.id.number_people);
            holder.txtSave = (TextView) convertView.findViewById(R.id.save_tv);           
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
     // 头像
        mBitmapUtils.display(holder.imgAvatar, HttpAddress.GL_ADDRESS + getItem(position).getCover(), displayConfig);
        // Joining with "" makes each value a String, so setText treats it as text, even when a
        // getter returns a number, instead of as a resource id.
        holder.txtTitle.setText(""+ getItem(position).getTitle());
        holder.txtSpeaker.setText("讲师：" +getItem(position).getSpeaker());
        holder.txtNumPeople.setText(""+getItem(position).getJoinnum());
        holder.txtSave.setText(""+getItem(position).getCommendnum());
        return convertView;
    }
    
    class Holder {
        ImageView imgAvatar;
        TextView txtTitle;
        TextView txtSpeaker;
        TextView txtNumPeople;
        TextView txtSave;
    }

}
