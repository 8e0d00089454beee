/*
 * Adapter that draws each Question as a row showing its title, the asker's avatar and the fields
 * of its answer map. Rows are recycled through a ViewHolder kept as the view's tag. Avatars load
 * through AQuery with memory and file caching and a default icon as fallback.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class EssenceQuestionAdapter extends BaseAdapter {

    int type = 2;
    Context context;
    /**
     * Held by reference, not copied, so the rows follow whatever the caller adds or clears before
     * calling notifyDataSetChanged.
     */
    List<Question> listDatas;
    private BitmapUtils mBitmapUtils;
    AQuery aQuery;

    EssenceQuestionAdapter(Context context, List<Question> listDatas) {
        this.context = context;
        this.listDatas = listDatas;
        mBitmapUtils = new BitmapUtils(context);
        aQuery = new AQuery(context);
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is inflated; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.essencequestion_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.prompt = (TextView) convertView.findViewById(R.id.mfavv);

            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.source = (TextView) convertView.findViewById(R.id.source);
            holder.icon = (ImageView) convertView.findViewById(R.id.usericon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Question question = (Question) getItem(position);

        holder.title.setText(question.getTitle());
        // Items without an answer map show empty answer fields.
        if (question.getAnswer() != null) {
        holder.username.setText((String) question.getAnswer().get("member_name"));
        // The recommend count from the answer map is shown in parentheses, e.g. 5 becomes "(5)".
        holder.prompt.setText("("+question.getAnswer().get("commendnum") + ")");
        holder.content.setText((String) question.getAnswer().get("content"));
        holder.time.setText((String) question.getAnswer().get("createtime"));
        holder.source.setText("来自" + (String) question.getAnswer().get("source"));
        } else {
            // Blanking is needed because a recycled row would otherwise keep the answer text of
            // the item it last showed.
            holder.username.setText("");
            holder.prompt.setText("");
            holder.content.setText("");
            holder.time.setText("");
            holder.source.setText("");
        }

          ImageOptions options = new ImageOptions();
          options.memCache = true;
          options.fileCache = true;
          options.fallback = R.drawable.public_user_icon_defalt2;
          
          // The avatar comes from the question, not the answer. A value containing "http" is used
          // as is, and any other value is appended to HttpAddress.GL_ADDRESS, e.g. "/a.png"
          // becomes GL_ADDRESS + "/a.png". The fallback drawable shows if the load fails.
          if(question.getAvatar().contains("http")){
        	  aQuery.id(holder.icon).image(question.getAvatar(), options);
          }else {
        	  aQuery.id(holder.icon).image(HttpAddress.GL_ADDRESS+question.getAvatar(), options);
          }

        return convertView;
    }

    /**
     * Child views of one row, found once per inflation.
     */
    class ViewHolder {
        TextView title;
        
        TextView username;
        TextView prompt;
        TextView content;
        TextView time;
        TextView source;
        ImageView icon;
    }
}
