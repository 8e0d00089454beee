/*
 * Binds a list of Question items to rows of one item layout and chooses what each row shows from
 * two switches: the mark given at construction, which is fixed for the adapter's life, and each
 * question's status. Rows are recycled through a Hodler kept as the view's tag, so child lookups
 * run once per inflated view. Text comes from the question itself or from its parent_data and
 * answer maps. Avatars load through AQuery with memory and file caching and a default icon as
 * fallback, and relative avatar paths are prefixed with HttpAddress.GL_ADDRESS.
 */
package cn.com.bc.pk.sd.act;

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

import java.util.List;

public class FgQuestion_Adapter extends BaseAdapter{
	Context context;
	List<Question> listDatas;
	/**
	 * Selects the row mode; getView handles 0 and 1, and any other value skips both mode branches.
	 */
	int mark;
	
	public FgQuestion_Adapter(Context context,List<Question> listDatas,int mark){
		this.context = context;
		this.listDatas = listDatas;
		this.mark = mark;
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
		// A new holder is built on each call but is kept only when a row is inflated; for a
		// recycled row it is replaced by the holder stored in the tag at inflation.
		Hodler hodler = new Hodler();
		AQuery aQuery = new AQuery(context);
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.fgquestion_list_item,null);
			hodler.linear_01 = convertView.findViewById(R.id.layout_01);
			hodler.linear_02 = convertView.findViewById(R.id.layout_02);
			hodler.PrirseNo = (TextView) convertView.findViewById(R.id.image_01);
			hodler.MemberName_01 = (TextView) convertView.findViewById(R.id.membername_01);
			hodler.MemberName_02 = (TextView) convertView.findViewById(R.id.memeber_name_02);
			
			hodler.QuestionTitle = (TextView) convertView.findViewById(R.id.quesion_title);
			hodler.QuestionText = (TextView) convertView.findViewById(R.id.question_text);
			hodler.TimeSource = (TextView) convertView.findViewById(R.id.time_source);
			hodler.MemberIcon_01 = (ImageView) convertView.findViewById(R.id.membericon_01);
			hodler.MemberIcon_02 = (ImageView) convertView.findViewById(R.id.membericon_02);
			
			convertView.setTag(hodler);
		}else{
			hodler = (Hodler)convertView.getTag();
		}
		Question question = (Question)getItem(position);
		
		
		
		// In mode 0 the first layout block is hidden, and the body text and time line come from
		// parent_data: status 0 uses the question's own time and source, status 1 uses those of
		// parent_data. Without parent_data these views are not set here.
		if(mark ==0){
			hodler.linear_01.setVisibility(View.GONE);
			if(question.getParent_data()!=null){
				hodler.QuestionText.setText((String) question.getParent_data().get("content"));
				if(question.getStatus() ==0){
					hodler.TimeSource.setText(question.getCreatetime()+"  来自："+question.getSource());
				}else if(question.getStatus() ==1){
					hodler.TimeSource.setText(question.getParent_data().get("createtime")+"  来自："+question.getParent_data().get("source"));
				}
			}
		}else if(mark ==1){
			// In mode 1 the second block and the count view are hidden, and the text and time line
			// come from the answer map instead.
			hodler.linear_02.setVisibility(View.GONE);
			hodler.PrirseNo.setVisibility(View.GONE);
			System.out.println("question.getAnswer():"+question.getAnswer());
			if(question.getAnswer()!=null){
				hodler.QuestionText.setText((String) question.getAnswer().get("content"));
				hodler.TimeSource.setText(question.getAnswer().get("createtime")+"  来自："+question.getAnswer().get("source"));
			}
		}
		
        ImageOptions options = new ImageOptions();
        options.memCache = true;
        options.fileCache = true;
        options.fallback = R.drawable.public_user_icon_defalt2;
        
        // Concatenating with "" turns the long count into text, e.g. 12 becomes "12".
        hodler.PrirseNo.setText(question.getCommendnum()+"");
		// Status 0 labels the member as having asked the question, hides the body text and loads
		// the question's own avatar; status 1 labels the member as having answered, shows the text
		// and loads the avatar from parent_data.
		if(question.getStatus() ==0){
			hodler.MemberName_01.setText(question.getMember_name()+" 提出了该问题");
			hodler.QuestionText.setVisibility(View.GONE);
			// An avatar containing "http" is used as is; any other value is treated as a path and
			// appended to GL_ADDRESS, e.g. "/a.png" becomes GL_ADDRESS + "/a.png".
			if(question.getAvatar().contains("http")){
				aQuery.id(hodler.MemberIcon_01).image(question.getAvatar(), options);
			}else {
				aQuery.id(hodler.MemberIcon_01).image(HttpAddress.GL_ADDRESS+question.getAvatar(), options);
			}
		}else if(question.getStatus() ==1){
			hodler.MemberName_01.setText(question.getMember_name()+" 回答了该问题");
			hodler.QuestionText.setVisibility(View.VISIBLE);
			if(question.getParent_data() !=null){
				if(question.getAvatar().contains("http")){
					aQuery.id(hodler.MemberIcon_01).image((String) question.getParent_data().get("avatar"), options);
				}else {
					aQuery.id(hodler.MemberIcon_01).image(HttpAddress.GL_ADDRESS+(String) question.getParent_data().get("avatar"), options);
				}
			}
		}
		
		hodler.QuestionTitle.setText(question.getTitle());
		// Without an answer map the second name is blanked and its icon reset to the default
		// drawable, so a recycled row does not keep the previous item's answerer.
		if(question.getAnswer() !=null){
			hodler.MemberName_02.setText((String) question.getAnswer().get("member_name"));
			if(question.getAvatar().contains("http")){
				aQuery.id(hodler.MemberIcon_02).image((String) question.getAnswer().get("avatar"), options);
			}else {
				aQuery.id(hodler.MemberIcon_02).image(HttpAddress.GL_ADDRESS+(String) question.getAnswer().get("avatar"), options);
			}
		}else {
			hodler.MemberName_02.setText("");
			aQuery.id(hodler.MemberIcon_02).image(R.drawable.public_user_icon_defalt2);
		}
		
		
		return convertView;
	}

	/**
	 * Caches one row's child views; it is stored as the row's tag so getView can skip findViewById
	 * when the row is reused.
	 */
	class Hodler{
		View linear_01;
		View linear_02;
		TextView PrirseNo;
		TextView MemberName_01;
		TextView MemberName_02;
		TextView QuestionTitle;
		TextView QuestionText;
		TextView TimeSource;
		ImageView MemberIcon_01;
		ImageView MemberIcon_02;
	}
}
