/*
 * List adapter for a flattened department tree. Each row is indented by its depth and shows an
 * arrow when the department has children, pointing one way when expanded and the other way when
 * collapsed. Clicking a row's checkbox flips that department and copies the new state to its
 * direct children. Unchecking is refused while the department's parent is checked. Rows read their
 * state from the DepartBean objects, so notifyDataSetChanged redraws them from the model.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.Iterator;
import java.util.List;

public class AdpMemb_Department extends BaseAdapter {

	List<DepartBean> listdatas;
	Context context;
	public AdpMemb_Department(Context context, List<DepartBean> listdatas) {
		this.context = context;
		this.listdatas = listdatas;
	}
	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		if(null == convertView)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.memberselect_department_item, null);
		}
		AQuery aq = new AQuery(convertView);
		DepartBean bean = listdatas.get(position);
		if(null != bean.getChilds() && bean.getChilds().size() != 0)
		{
			aq.id(R.id.menberselect_depart_title_array).visibility(View.VISIBLE);
			if(bean.isExpanbled)
			{
				aq.id(R.id.menberselect_depart_title_array).image(R.drawable.daojiao);
			}
			else
			{
				aq.id(R.id.menberselect_depart_title_array).image(R.drawable.youjiao);
			}
		}
		else
		{
			// A recycled row that once had children still holds an arrow image, so it is hidden
			// here; the branch above sets it back to visible.
			aq.id(R.id.menberselect_depart_title_array).visibility(View.INVISIBLE);
		}
		RelativeLayout layout = (RelativeLayout) aq.id(R.id.menberselect_depart_title_layout).getView();
		// Indent is 5 pixels per level below the top: level 1 gives 0 and level 3 gives 10.
		layout.setPadding((bean.getDeep_level()-1)*5, 0, 0, 0);
		CheckBox checkbox =  aq.id(R.id.menberselect_depart_title_checkbox).getCheckBox();
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the list again at click time instead of capturing the bean, so the current
				// state of the clicked department is checked.
				DepartBean Currentbean = listdatas.get(index);
				// A checked child cannot be unchecked while its parent department is checked
				if(Currentbean.isChecked()){
					Iterator<DepartBean> it = listdatas.iterator();
					while (it.hasNext()) {
						DepartBean bean = it.next();
						if(Currentbean.getDepartment_pid() == bean.getDepartment_id()){
							if(bean.isChecked){
								Toast.makeText(context, R.string.toast_memberselect_prompt_1, Toast.LENGTH_SHORT).show();
								// The CheckBox has already toggled itself visually; rebinding
								// restores it from the unchanged model.
								notifyDataSetChanged();
								return;
							}
						}
					}
				}
				listdatas.get(index).setChecked(!listdatas.get(index).isChecked());
				if (null != listdatas.get(index).getChilds()) {
					// Only direct children are updated; deeper descendants keep their own state.
					for (DepartBean bean : listdatas.get(index).getChilds()) {
						bean.setChecked(listdatas.get(index).isChecked());
					}
				}
				notifyDataSetChanged();
			}
		});
		// Set after the click listener is attached. setChecked does not fire click listeners, so
		// binding never changes the model.
		checkbox.setChecked(listdatas.get(index).isChecked());
		aq.id(R.id.menberselect_depart_title_txt).text(bean.getDepartment_name());
		return convertView;
	}
}
